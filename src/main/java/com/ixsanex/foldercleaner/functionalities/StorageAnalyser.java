/*
 * Shows how device storage is used. On creation it fills a used/total bar for primary storage, and
 * for a second external volume when one exists. It then runs FileScanTask, after AppSizeTask has
 * computed app sizes if none are cached. FileScanTask walks storage on a background thread and
 * sorts files by name suffix into per-category path lists and byte totals. Totals reach the screen
 * through publishProgress and setCategoryText, which also reveals each category's row. Tapping a
 * row opens ViewActivity with a copy of that category's list under a request code, and the files
 * it reports removed are subtracted in removeFromCategory.
 */
package com.ixsanex.foldercleaner.functionalities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsanex.foldercleaner.MainPageActivity;
import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.info.ViewActivity;
import com.ixsanex.foldercleaner.registry.AppSizeTask;
import com.ixsanex.foldercleaner.utilities.AppInfo;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;
import com.ixsanex.foldercleaner.utilities.LogManager;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class StorageAnalyser extends AppCompatActivity {

    // Instantiating for Image Storage
    double imageSize = 0d;
    /**
     * Each category has a byte total and a path list; the list is created fresh in
     * FileScanTask.onPreExecute, grown by scanDirectory on the background thread and shrunk by
     * removeFromCategory on the UI thread.
     */
    ArrayList<String> imageFiles;

    // Instantiating For Video Storage
    double videoSize = 0d;
    ArrayList<String> videoFiles;

    // Instantiating for Apk Storage
    double apkSize = 0d;
    ArrayList<String> apkFiles;

    // Instantiating for Others Storage
    double othersSize = 0d;
    ArrayList<String> otherFiles;

    // Instantiating for Audio Storage
    double audioSize = 0d;
    ArrayList<String> audioFiles;

    // Instantiating for Document Storage
    double documentSize = 0d;
    ArrayList<String> documentFiles;

    // Declaration of Variables
    TextView appSizeView;
    TextView imageSizeView;
    TextView videoSizeView;
    TextView apkSizeView;
    TextView otherSizeView;
    TextView audioSizeView;
    TextView documentSizeView;
    TextView progressView;

    /**
     * One row per category; setCategoryText makes a row visible when it first sets its text, and
     * removeFromCategory hides it once its list is empty.
     */
    LinearLayout appsLayout;
    LinearLayout imagesLayout;
    LinearLayout videosLayout;
    LinearLayout apksLayout;
    LinearLayout audiosLayout;
    LinearLayout documentsLayout;
    LinearLayout othersLayout;


    /**
     * Indeterminate spinner shown while app sizes and files are being counted, and hidden again by
     * FileScanTask.onPostExecute.
     */
    ProgressBar progressBar;

    /**
     * Called on the UI thread once per file that ViewActivity reports gone. The upper-case
     * category names match the ones the click handlers send, and each is translated to the
     * lower-case key setCategoryText expects. The method is synchronized on the activity, the same
     * monitor scanDirectory holds while adding, so a scan that is still running cannot interleave
     * with a removal.
     */
    private synchronized void removeFromCategory(String category, String path,
                                    double size) {
        String categoryKey = null;
        double value = 0d;
        switch (category) {
            case "IMAGES": {
                imageFiles.remove(path);
                // When the last path goes, the row is hidden and the method returns before the
                // total or text is touched; a later publish from a running scan for this category
                // would make the row visible again through setCategoryText.
                if (imageFiles.size() == 0) {
                    imagesLayout.setVisibility(View.GONE);
                    return;
                }
                categoryKey = "image";
                // The compound assignment lowers the stored total and yields the new value in one
                // step, so value is exactly what gets formatted below.
                value = imageSize -= size;
                break;
            }
            case "AUDIOS": {
                audioFiles.remove(path);
                if (audioFiles.size() == 0) {
                    audiosLayout.setVisibility(View.GONE);
                    return;
                }
                categoryKey = "audio";
                value = audioSize -= size;
                break;
            }
            case "VIDEOS": {
                videoFiles.remove(path);
                if (videoFiles.size() == 0) {
                    videosLayout.setVisibility(View.GONE);
                    return;
                }
                categoryKey = "video";
                value = videoSize -= size;
                break;
            }
            case "APKS": {
                apkFiles.remove(path);
                if (apkFiles.size() == 0) {
                    apksLayout.setVisibility(View.GONE);
                    return;
                }
                categoryKey = "apk";
                value = apkSize -= size;
                break;
            }

            case "DOCUMENTS": {
                documentFiles.remove(path);
                if (documentFiles.size() == 0) {
                    documentsLayout.setVisibility(View.GONE);
                    return;
                }
                categoryKey = "document";
                value = documentSize -= size;
                break;
            }
            case "OTHERS": {
                otherFiles.remove(path);
                if (otherFiles.size() == 0) {
                    othersLayout.setVisibility(View.GONE);
                    return;
                }
                categoryKey = "others";
                value = othersSize -= size;
                break;
            }
            // An unrecognised category removes nothing and changes no text.
            default:
                return;
        }
        // The category's stored byte total is lowered by this one file's size and shown. For
        // example, 5,000,000 stored and a 1,200,000-byte file leave 3,800,000 bytes, formatted.
        setCategoryText(categoryKey,
                SizeFormatter.formatSize(value, 0));
    }

    /**
     * Every view is looked up first, because the AppSizeTask callback and FileScanTask write into
     * these fields. Only then does the method decide whether app sizes must be computed before the
     * file scan. An exception anywhere here, including in a lookup, is printed and the rest is
     * skipped, so in that case no scan starts.
     */
    private void initViews() {
        try {
            LogManager logManager = LogManager.getInstance(this);
            // Getting all views reference
            appSizeView = (TextView) findViewById(R.id.appsize);
            imageSizeView = (TextView) findViewById(R.id.imagesize);
            videoSizeView = (TextView) findViewById(R.id.videosize);
            audioSizeView = (TextView) findViewById(R.id.audiosize);
            documentSizeView = (TextView) findViewById(R.id.documentsize);
            apkSizeView = (TextView) findViewById(R.id.apksize);
            otherSizeView = (TextView) findViewById(R.id.othersize);
            progressBar = (ProgressBar) findViewById(R.id.displayprogress);

            appsLayout = (LinearLayout) findViewById(R.id.apps);
            imagesLayout = (LinearLayout) findViewById(R.id.images);
            videosLayout = (LinearLayout) findViewById(R.id.videos);
            audiosLayout = (LinearLayout) findViewById(R.id.audios);
            documentsLayout = (LinearLayout) findViewById(R.id.documents);
            apksLayout = (LinearLayout) findViewById(R.id.apks);
            othersLayout = (LinearLayout) findViewById(R.id.others);
            progressView = (TextView) findViewById(R.id.progress);
            // App sizes are computed only when none are cached and no computation is already
            // running; otherwise the file scan starts at once and sums whatever AppSizeTask.apps
            // holds at that moment.
            if (AppSizeTask.apps.size() == 0 && !AppSizeTask.isRunning()) {
                AppSizeTask.AppSizeCallback callback = new AppSizeTask.AppSizeCallback() {
                    @Override
                    public void onStarted() {
                        // Block touches while the app sizes are being computed
                        getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        progressView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(true);
                    }

                    @Override
                    public void onProgress(Object[] values) {
                        // values[0] carries the AppInfo currently being measured; only its label
                        // reaches the status line.
                        AppInfo app = (AppInfo) values[0];

                        progressView.setText(String.format(
                                "Analysing Application %s...", app.label));
                    }

                    // Touches are allowed again before the file scan starts, so rows can be opened
                    // while files are still being counted. The scan starts only after app sizes
                    // exist, because its first step sums AppSizeTask.apps.
                    @Override
                    public void onFinished(Double result) {
                        try {
                            getWindow()
                                    .clearFlags(
                                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            new FileScanTask().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };

                AppSizeTask task = new AppSizeTask(getApplicationContext());
                task.setListener(callback);
                task.execute();
            } else {
                new FileScanTask().execute();
            }

            logManager.writeLog("Storage Analyser activity opened");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the primary storage bar and, when a second external files directory exists, the memory
     * card bar, each with a used/total text. Byte counts are divided by 10,000 before they reach
     * the int-based ProgressBar so that large volumes fit. For example, 64,000,000,000 bytes total
     * and 16,000,000,000 free give max 6,400,000 and progress 4,800,000, a bar three quarters
     * full.
     */
    private void showStorageInfo() {
        try {
            ProgressBar internal = (ProgressBar) this
                    .findViewById(R.id.storageinfo);
            TextView internalDetail = (TextView) this
                    .findViewById(R.id.useddetail);
            double used, total, avail;
            String detail;
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            int max, progress;
            // blockSize is a long, so the block products are computed in long arithmetic before
            // being widened to double, which keeps large volumes from overflowing int.
            long blockSize = stat.getBlockSize();
            total = blockSize * stat.getBlockCount();
            avail = blockSize * stat.getAvailableBlocks();
            used = total - avail;
            detail = SizeFormatter.formatSize(used, 0) + " / "
                    + SizeFormatter.formatSize(total, 0);
            max = (int) (total / 10000);
            progress = max - (int) (avail / 10000);
            internal.setMax(max);
            internal.setProgress(progress);
            internalDetail.setText(detail);

            // getting the size from exsternal storage
            File[] storages = ContextCompat.getExternalFilesDirs(this, null);

            if (storages.length >= 2) {
                File[] sdCardFiles = ContextCompat.getExternalFilesDirs(this,
                        null);
                // An entry is null while its volume is unavailable, and then the card section
                // stays hidden.
                if (sdCardFiles[1] != null) {
                    Log.d("checking size", sdCardFiles[1].getParentFile()
                            .getParentFile().getParentFile().getParentFile()
                            .getAbsolutePath());
                    // The app's files directory sits at volume/Android/data/package/files, so four
                    // getParentFile calls climb to the volume root that StatFs measures.
                    StatFs external = new StatFs(sdCardFiles[1].getParentFile()
                            .getParentFile().getParentFile().getParentFile()
                            .getAbsolutePath());
                    blockSize = external.getBlockSize();
                    total = blockSize * external.getBlockCount();
                    avail = blockSize * external.getAvailableBlocks();
                    used = total - avail;
                    detail = SizeFormatter.formatSize(used, 0) + " / "
                            + SizeFormatter.formatSize(total, 0);

                    max = (int) (total / 10000);
                    progress = max - (int) (avail / 10000);

                    ProgressBar externalBar = (ProgressBar) findViewById(R.id.memorycardinfo);
                    TextView externalDetail = (TextView) findViewById(R.id.sduseddetail);
                    externalBar.setMax(max);
                    externalBar.setProgress(progress);
                    externalDetail.setText(detail);
                    // The card section becomes visible only after its bar and text have been set.
                    findViewById(R.id.sdcard).setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the text for a lower-case category key and, for the app and file categories, makes that
     * row visible as a side effect; this is how rows first appear during a scan. The "progress"
     * key only changes the status line, and an unknown key does nothing. It touches views, so the
     * scan reaches it only through onProgressUpdate on the UI thread.
     */
    public void setCategoryText(String type, String text) {
        TextView targetView = null;
        switch (type) {
            case "app":
                appsLayout.setVisibility(View.VISIBLE);
                targetView = appSizeView;
                break;
            case "image":
                imagesLayout.setVisibility(View.VISIBLE);
                targetView = imageSizeView;
                break;
            case "video":
                videosLayout.setVisibility(View.VISIBLE);
                targetView = videoSizeView;
                break;
            case "audio":
                audiosLayout.setVisibility(View.VISIBLE);
                targetView = audioSizeView;
                break;
            case "apk":
                apksLayout.setVisibility(View.VISIBLE);
                targetView = apkSizeView;
                break;
            case "others":
                othersLayout.setVisibility(View.VISIBLE);
                targetView = otherSizeView;
                break;
            case "document":
                documentsLayout.setVisibility(View.VISIBLE);
                targetView = documentSizeView;
                break;
            case "progress":
                targetView = progressView;
                break;
            default:

                break;
        }
        if (targetView != null)
            targetView.setText(text);
    }

    /**
     * Each entry is a path and size pair; the size string is parsed as a double. A non-numeric
     * size throws NumberFormatException, which propagates to the try in onActivityResult, leaving
     * the earlier entries already removed.
     */
    void showFilesResult(String type, ArrayList<String[]> filesList) {
        for (String[] entry : filesList) {
            removeFromCategory(type, entry[0], Double.parseDouble(entry[1]));
        }
    }

    /**
     * A category's files as they stand, taken under the lock that the scan counts each file under,
     * so the opened list is not the one the scan still adds to.
     */
    private synchronized ArrayList<String> copyOf(ArrayList<String> files) {
        return new ArrayList<>(files);
    }

    /**
     * Request code 4 must match the APKS case in onActivityResult, which maps a result back to its
     * category by the code alone; images use 2, videos 3, others 5, audios 6 and documents 7.
     */
    public void apksOnClick(View view) {
        Intent intent = new Intent(getApplicationContext(),
                ViewActivity.class);
        intent.putExtra("type", "APKS");
        intent.putExtra("files", copyOf(apkFiles));
        startActivityForResult(intent, 4);
    }

    /**
     * Apps open AppManager without asking for a result, so the app total shown here is not
     * adjusted when the user comes back.
     */
    public void appsOnClick(View view) {

        Intent startapp = new Intent(getApplicationContext(),
                AppManager.class);
        startActivity(startapp);
    }

    public void audiosOnClick(View view) {
        Intent intent = new Intent(getApplicationContext(),
                ViewActivity.class);
        intent.putExtra("type", "AUDIOS");
        intent.putExtra("files", copyOf(audioFiles));
        startActivityForResult(intent, 6);
    }

    public void documetsOnClick(View view) {
        Intent intent = new Intent(getApplicationContext(),
                ViewActivity.class);
        intent.putExtra("type", "DOCUMENTS");
        intent.putExtra("files", copyOf(documentFiles));
        startActivityForResult(intent, 7);
    }

    public void imagesOnClick(View view) {
        Intent intent = new Intent(getApplicationContext(),
                ViewActivity.class);
        intent.putExtra("type", "IMAGES");
        intent.putExtra("files", copyOf(imageFiles));
        startActivityForResult(intent, 2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        try {
            // The "List" extra holds the removed files as String arrays of path and size.
            // resultCode is not checked, and a missing intent or extra throws inside this try and
            // is only printed, so nothing is removed.
            ArrayList<String[]> filesList = (ArrayList<String[]>) i
                    .getSerializableExtra("List");
            String type = null;
            // Codes 2 to 7 are the ones the category click handlers send; any other code returns
            // without changing anything.
            switch (requestCode) {
                case 2: {
                    type = "IMAGES";
                    break;
                }
                case 3: {
                    type = "VIDEOS";
                    break;
                }
                case 4: {
                    type = "APKS";
                    break;
                }

                case 5: {
                    type = "OTHERS";
                    break;
                }
                case 6: {
                    type = "AUDIOS";
                    break;
                }
                case 7: {
                    type = "DOCUMENTS";
                    break;
                }
                default:
                    return;
            }
            showFilesResult(type, filesList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The layout must be set before any findViewById call, and the storage bars are filled before
     * initViews starts the background work. The crash handler is installed as the default for
     * every thread in the process, not just this screen.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_analyser);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so an action bar exists to enable the Up arrow on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        showStorageInfo();
        initViews();

        try {
            // Ad loading has its own try so that a failure there cannot disturb the analysis that
            // initViews has already started.
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar offers only the Up arrow handled in
        // onOptionsItemSelected.
        return true;
    }

    public void onDestroy() {
        try {
            // The shared MainPageActivity.foregroundActivity slot is cleared here and in onPause
            // and set in onResume, so it points to this activity only while it is in the
            // foreground.
            MainPageActivity.foregroundActivity = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate; any other item returns false and
        // is left to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        try {
            MainPageActivity.foregroundActivity = null;
            super.onPause();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            MainPageActivity.foregroundActivity = this;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    public void othersOnClick(View view) {
        Intent intent = new Intent(getApplicationContext(),
                ViewActivity.class);
        intent.putExtra("type", "OTHERS");
        intent.putExtra("files", copyOf(otherFiles));
        startActivityForResult(intent, 5);
    }

    public void videosOnClick(View view) {
        Intent intent = new Intent(getApplicationContext(),
                ViewActivity.class);
        intent.putExtra("type", "VIDEOS");
        intent.putExtra("files", copyOf(videoFiles));
        startActivityForResult(intent, 3);
    }

    /**
     * onPreExecute creates fresh lists on the UI thread. doInBackground then sums app sizes and
     * walks storage off the UI thread, and each publishProgress call is applied on the UI thread
     * by onProgressUpdate. onPostExecute hides the progress views. As an inner class, the task
     * reads and writes the activity's fields directly.
     */
    public class FileScanTask extends AsyncTask<Void, String[], Void> {

        @Override
        protected Void doInBackground(Void... params) {
            double size = 0d;
            // The app total is published after each app, so the row counts up: apps of 10 MB and
            // 20 MB first show 10 MB and then 30 MB.
            for (AppInfo app : AppSizeTask.apps) {
                size += app.totalSize;
                publishProgress(new String[]{"app",
                        SizeFormatter.formatSize(size, 0)});
            }

            // With two or more external files directories, each volume root is scanned in order,
            // and the loop stops at the first unavailable (null) entry; otherwise only the primary
            // external storage root is walked.
            if (ContextCompat.getExternalFilesDirs(
                    StorageAnalyser.this, null).length >= 2) {
                File[] sdCardFiles = ContextCompat.getExternalFilesDirs(
                        StorageAnalyser.this, null);
                for (int i = 0; i < sdCardFiles.length; i++) {
                    if (sdCardFiles[i] != null) {
                        // The same four-level climb used in showStorageInfo turns each app files
                        // directory into its volume root.
                        scanDirectory(sdCardFiles[i].getParentFile()
                                .getParentFile().getParentFile()
                                .getParentFile());
                    } else
                        break;
                }
            } else {
                scanDirectory(Environment.getExternalStorageDirectory());
            }
            // Published after the whole walk, so the status line ends on this text until
            // onPostExecute hides it.
            publishProgress(new String[]{"progress", "Analysis Completed"});
            return null;
        }

        /**
         * Hides the spinner and the status line once the scan has finished.
         */
        protected void hideProgress(Void result) {
            progressBar.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void result) {
            hideProgress(result);
        }

        @Override
        protected void onPreExecute() {
            // The lists are created here on the UI thread before doInBackground runs, so a new
            // scan starts from empty path lists that scanDirectory fills and the row handlers
            // copy.
            imageFiles = new ArrayList<>();
            videoFiles = new ArrayList<>();
            apkFiles = new ArrayList<>();
            documentFiles = new ArrayList<>();
            otherFiles = new ArrayList<>();
            audioFiles = new ArrayList<>();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String[]... values) {
            applyProgress(values);
        }

        protected void applyProgress(String[]... values) {
            // Only the first array is read; every publishProgress call in this task passes exactly
            // one key and text pair.
            String type = values[0][0];
            String size = values[0][1];
            setCategoryText(type, size);
        }

        /**
         * A depth-first walk: each directory's path is published as status, and each subdirectory
         * is walked completely when it is met, before its later siblings. listFiles returns null
         * for a directory that cannot be read, so such directories are skipped along with empty
         * ones.
         */
        private void scanDirectory(File file) {

            File[] files = file.listFiles();
            publishProgress(new String[]{"progress",
                    "path  : " + file.getPath()});
            if (files != null && files.length > 0) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        scanDirectory(child);
                    } else synchronized (StorageAnalyser.this) {
                        // Counted under the activity's lock, which removeFromCategory and the
                        // rows' copyOf take on the UI thread.
                        // Extension checks are case-sensitive and the first matching branch wins.
                        // So .PNG matches nothing, and .png counts under others, not images. Files
                        // matching no branch are counted nowhere.
                        if (child.getName().endsWith(".jpg")
                                || child.getName().endsWith(".jpeg")) {
                            // image(jpg,jpeg)
                            imageFiles.add(child.getAbsolutePath());
                            // child.length() is in bytes, and every match republishes the
                            // category's running total, so the row grows live during the scan.
                            imageSize += child.length();
                            publishProgress(new String[]{"image",
                                    SizeFormatter.formatSize(imageSize, 0)});

                        } else if (child.getName().endsWith(".mp4")
                                || child.getName().endsWith(".3gp")
                                || child.getName().endsWith(".mkv")) {
                            // video(mp4,3gp,mkv)
                            videoFiles.add(child.getAbsolutePath());

                            videoSize += child.length();
                            publishProgress(new String[]{"video",
                                    SizeFormatter.formatSize(videoSize, 0)});

                        } else if (child.getName().endsWith(".apk")) {
                            // apk
                            apkFiles.add(child.getAbsolutePath());

                            apkSize += child.length();
                            publishProgress(new String[]{"apk",
                                    SizeFormatter.formatSize(apkSize, 0)});

                        } else if (child.getName().endsWith(".mp3") || child
                                .getName().endsWith(".m4a")) {
                            // audio(mp3,m4a)
                            audioFiles.add(child.getAbsolutePath());

                            audioSize += child.length();
                            publishProgress(new String[]{"audio",
                                    SizeFormatter.formatSize(audioSize, 0)});

                        } else if (child.getName().endsWith(".text")
                                || child.getName().endsWith(".txt")
                                || child.getName().endsWith(".pdf")
                                || child.getName().endsWith(".html")
                                || child.getName().endsWith(".conf")
                                || child.getName().endsWith(".cfg")
                                || child.getName().endsWith(".htm")
                                || child.getName().endsWith(".epub")) {
                            documentFiles.add(child.getAbsolutePath());

                            documentSize += child.length();
                            publishProgress(new String[]{"document",
                                    SizeFormatter.formatSize(documentSize, 0)});

                        } else if (child.getName().endsWith(".log")
                                || child.getName().endsWith(".tmp")
                                || child.getName().endsWith(".imgcache")
                                || child.getName().endsWith(".mmsyscache")
                                || child.getName().endsWith(".png")
                                || child.getName().endsWith(".gif")
                                || child.getName().endsWith(".nomedia")
                                || child.getName().contains(".thumbdata")
                                || child.getName().endsWith(".thumnail")
                                || child.getName().endsWith(".xapk")
                                || child.getName().endsWith(".tmt")
                                || child.getName().endsWith(".child")
                        ) {

                            otherFiles.add(child.getAbsolutePath());
                            othersSize += child.length();
                            publishProgress(new String[]{"others",
                                    SizeFormatter.formatSize(othersSize, 0)});

                        }

                    }
                }
            }
        }
    }

}
