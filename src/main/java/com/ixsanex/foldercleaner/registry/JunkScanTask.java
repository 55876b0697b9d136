/*
 * Walks external storage on a background thread and sorts files into junk categories: empty
 * folders, temp files, APKs, thumbnail cache, backups, Downloads, Bluetooth, WhatsApp and Hike
 * media. It keeps a byte total and a path list for each category. Every directory visited is
 * published as progress, and each progress callback rebuilds the static junkRows table from the
 * running totals on the UI thread, so the rows update while the scan runs. When the scan ends, the
 * path lists are stored in the static junkFilesByCategory map under the same category labels, and
 * the listener is told. setListener must be called before execute, because onPreExecute calls the
 * listener and also creates the lists the scan writes to.
 */
package com.ixsanex.foldercleaner.registry;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.utilities.LogManager;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class JunkScanTask extends AsyncTask<Void, String, String>
{
    /**
     * Public static table of {category label, formatted size} rows shared by all instances;
     * buildJunkRows keeps its first row as is, so it must already hold a row when progress
     * arrives.
     */
    public static ArrayList<String[]> junkRows = new ArrayList<>();

    /**
     * Category label to file paths, filled when the scan completes; entries are replaced key by
     * key and the map is never cleared, so a key from an earlier run stays until overwritten.
     */
    public static HashMap<String, ArrayList<String>> junkFilesByCategory = new HashMap<>();

    /**
     * Weak so the task does not keep the context alive; each use calls get() again.
     */
    private WeakReference<Context> contextRef;

    /**
     * Holds one boolean per category, keyed by the category's label string; a missing key counts
     * as true.
     */
    private SharedPreferences prefs;

    private JunkScanListener listener;
    private ClipboardManager clipboard;
    /**
     * Set when the clipboard's first item has non-empty text; it adds a Clipboard row and category
     * that carry no size and no paths.
     */
    private boolean hasClipboardText;
    private int pendingCount = 0;
    /**
     * Byte totals kept as doubles, written by the background thread and read on the UI thread by
     * buildJunkRows, so the shown sizes are the totals reached at that moment.
     */
    private double backupSize, whatsappSize, downloadSize, bluetoothSize, thumbnailSize, apkFileSize, tempFileSize, emptyFolderSize, hikeSize;
    /**
     * Created in onPreExecute, not here, so they stay null until the task is executed.
     */
    private ArrayList<String> emptyFolderPaths, tempFilePaths, apkFilePaths, thumbnailPaths, downloadPaths,
            bluetoothPaths, whatsappPaths, backupPaths, hikePaths;

    public JunkScanTask(Context context)
    {
        contextRef = new WeakReference<>(context);
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        prefs = context.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE);
    }


    /**
     * Adds every entry directly inside subfolders whose name contains "backup" or "database". It
     * also adds the entries of the sent or Sent folder under each non-empty folder inside a
     * "media" subfolder. Any appTag other than "whatsapp" is counted as Hike. Entries are not
     * descended, so a folder entry adds its own File.length(), not the size of its contents.
     */
    private void collectMessagingMedia(File rootFile, String appTag)
    {
        // One try covers the whole walk: an exception, such as a null listFiles() result, ends the
        // walk of this root but keeps what was already counted.
        try {
            // Only the root is published, so the whole app folder causes one table rebuild.
            publishProgress(rootFile.getAbsolutePath());
            File[] files = rootFile.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    if (file.getName().toLowerCase().contains("backup")
                            || file.getName().toLowerCase().contains("database")) {
                        for (File mediaBackupFile : file.listFiles()) {
                            if (appTag.equals("whatsapp")) {
                                whatsappSize += mediaBackupFile.length();
                                whatsappPaths.add(mediaBackupFile.getAbsolutePath());
                            } else {
                                hikeSize += mediaBackupFile.length();
                                hikePaths.add(mediaBackupFile.getAbsolutePath());
                            }
                        }
                        continue;
                    } else if (file.isDirectory() && file.getName().toLowerCase().contains("media")) {
                        File[] folders = file.listFiles();
                        for (File mediaFolder : folders) {
                            // Plain files and empty folders inside media are skipped.
                            if (!(mediaFolder.isDirectory() && mediaFolder.listFiles().length > 0)) {
                                continue;
                            }

                            // Lowercase sent is checked first, and Sent is looked at only when
                            // sent does not exist, so at most one of the two is counted per media
                            // folder.
                            File sentDir = new File(mediaFolder.getAbsolutePath() + "/sent");
                            File capitalSentDir = new File(mediaFolder.getAbsolutePath() + "/Sent");

                            if (sentDir.exists()) {
                                // This continue moves on to the next media folder, so an empty
                                // sent folder also means Sent is never checked.
                                if (!(sentDir.isDirectory() && sentDir.listFiles().length > 0)) {
                                    continue;
                                }

                                for (File mfile : sentDir.listFiles()) {
                                    if (appTag.equals("whatsapp")) {
                                        whatsappSize += mfile.length();
                                        whatsappPaths.add(mfile.getAbsolutePath());
                                    } else {
                                        hikeSize += mfile.length();
                                        hikePaths.add(mfile.getAbsolutePath());
                                    }
                                }

                            } else if (capitalSentDir.exists()) {
                                if (!(capitalSentDir.isDirectory() && capitalSentDir.listFiles().length > 0)) {
                                    continue;
                                }

                                for (File sfile : capitalSentDir.listFiles()) {
                                    if (appTag.equals("whatsapp")) {
                                        whatsappSize += sfile.length();
                                        whatsappPaths.add(sfile.getAbsolutePath());
                                    } else {
                                        hikeSize += sfile.length();
                                        hikePaths.add(sfile.getAbsolutePath());
                                    }

                                }

                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Folders are classified by name, and only unclassified folders are descended. Files are
     * classified by name suffix. Downloads, and folders named WhatsApp, Hike, sent, Bluetooth or
     * .thumbnails, are never walked by this method. Files inside them therefore never count as
     * temp, APK or backup.
     */
    private void scanDirectory(File rootFile)
    {
        try {
            // The primary storage's Android folder fails this test and then matches no suffix
            // below, so it is ignored entirely; plain files also fail it and go on to the suffix
            // checks.
            if (!rootFile.getAbsolutePath().equals(Environment.getExternalStorageDirectory() + "/Android") && rootFile.isDirectory()) {
                publishProgress(rootFile.getAbsolutePath());
                File[] files = rootFile.listFiles();

                // A folder that cannot be listed (null) counts as empty too; only the folder
                // entry's own File.length() is added.
                if (files == null || files.length == 0) {
                    emptyFolderSize += rootFile.length();
                    emptyFolderPaths.add(rootFile.getAbsolutePath());
                } else if (rootFile.equals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            downloadSize += getFolderSize(file);
                        } else {
                            downloadSize += file.length();
                        }
                        collectFiles(file);
                    }
                } else if (rootFile.getName().equalsIgnoreCase("WhatsApp")) {
                    collectMessagingMedia(rootFile, "whatsapp");
                } else if (rootFile.getName().equalsIgnoreCase("Hike")) {
                    collectMessagingMedia(rootFile, "hike");
                } else if (rootFile.getName().equalsIgnoreCase("sent")) {
                    for (File file : files) {
                        whatsappSize += file.length();
                        whatsappPaths.add(file.getAbsolutePath());
                    }
                } else if (rootFile.getName().equalsIgnoreCase("Bluetooth")) {
                    for (File file : files) {
                        bluetoothSize += file.length();
                        bluetoothPaths.add(file.getAbsolutePath());
                    }
                } else if (rootFile.getName().equalsIgnoreCase(".thumbnails") && rootFile.isDirectory()) {
                    for (File file : files) {
                        thumbnailSize += file.length();
                        thumbnailPaths.add(file.getAbsolutePath());
                    }

                } else {

                    // Only unclassified, non-empty folders are descended, and each child call has
                    // its own try, so a failure in one subtree does not stop its siblings.
                    for (File file : files) {
                        scanDirectory(file);
                    }
                }

            } else if (rootFile.getName().endsWith(".tmt") || rootFile.getName().endsWith(".temp")
                    || rootFile.getName().endsWith(".tmp") || rootFile.getName().endsWith(".rsc_tmp")
                    || rootFile.getName().endsWith(".dov") || rootFile.getName().endsWith(".sqlite3-journal")
                    || rootFile.getName().endsWith(".jnk")) {
                // The suffix tests run in the order temp, APK, thumbnail, backup and stop at the
                // first match, so "a.apk.tmp" lands here and "a.tmp.apk" lands in APK.
                tempFileSize += rootFile.length();
                tempFilePaths.add(rootFile.getAbsolutePath());


            } else if (rootFile.getName().endsWith(".apk") || rootFile.getName().endsWith(".xapk")) {
                apkFileSize += rootFile.length();
                apkFilePaths.add(rootFile.getAbsolutePath());
            } else if (rootFile.getName().endsWith(".imgcache") || rootFile.getName().endsWith(".thumbnail")
                    || rootFile.getName().contains(".thumbdata") || rootFile.getName().endsWith(".dmp")
                    || rootFile.getName().endsWith(".mmsyscache") || rootFile.getName().endsWith(".objectcache")) {
                // ".thumbdata" is tested with contains, so a name with text after it, such as
                // "x.thumbdata3", also matches.
                thumbnailSize += rootFile.length();
                thumbnailPaths.add(rootFile.getAbsolutePath());
            } else if (rootFile.getName().endsWith(".bck") || rootFile.getName().endsWith(".bak")
                    || rootFile.getName().contains(".bkup") || rootFile.getName().endsWith(".gbk")
                    || rootFile.getName().endsWith(".backup")) {
                // ".bkup" is also tested with contains; a file that matches none of these lists is
                // not counted anywhere.
                backupSize += rootFile.length();
                backupPaths.add(rootFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records every regular file at any depth under file into downloadPaths; folders themselves
     * are not recorded. Each level has its own try, so an unreadable folder is skipped while its
     * siblings carry on.
     */
    private void collectFiles(File file)
    {
        try {

            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    collectFiles(f);
                }
            } else {
                downloadPaths.add(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sums File.length() of every regular file below rootFile, or returns the file's own length
     * when it is not a folder. Nothing is caught here: a null listing throws back to the caller,
     * and in scanDirectory that ends the Downloads pass.
     */
    public double getFolderSize(File rootFile)
    {
        double folderSize = 0;
        if (rootFile.isDirectory()) {
            File[] files = rootFile.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    folderSize += getFolderSize(file);
                } else {
                    folderSize += file.length();
                }
            }
        } else {

            folderSize += rootFile.length();
        }
        return folderSize;
    }


    @Override
    protected String doInBackground(Void... voids)
    {
        try {
            // Two or more app-specific external directories means more than one storage volume,
            // for example internal storage plus a removable card.
            if (ContextCompat.getExternalFilesDirs(contextRef.get(), null).length >= 2) {
                File[] filesDirs = ContextCompat.getExternalFilesDirs(contextRef.get(), null);
                // The loop stops at the first null entry, an unavailable volume, and no later
                // volume is scanned. For example, /storage/emulated/0/Android/data/<package>/files
                // climbs through <package>, data and Android to /storage/emulated/0.
                for (int i = 0; i < filesDirs.length && filesDirs[i] != null; i++) {
                    // Root of the storage volume holding this app files directory
                    File rootFile = filesDirs[i].getParentFile().getParentFile().getParentFile().getParentFile();
                    scanDirectory(rootFile);
                }

            } else {
                scanDirectory(Environment.getExternalStorageDirectory());
            }
            // Only the first clip item is checked; an item with null text throws inside the inner
            // try and leaves the flag false.
            if (clipboard.hasPrimaryClip()) {
                try {

                    if (!clipboard.getPrimaryClip().getItemAt(0).getText().toString().isEmpty()) {
                        hasClipboardText = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fixed result, passed unchanged to onComplete.
        return "task done";
    }

    public interface JunkScanListener
    {
        void onStart();

        void onComplete(String result);

        void onProgress(String path);
    }

    public void setListener(JunkScanListener listener)
    {
        this.listener = listener;
    }

    /**
     * Runs on the UI thread before doInBackground, so every run starts with fresh lists and zero
     * totals; the listener must already be set here.
     */
    protected void onPreExecute()
    {
        pendingCount = 0;
        hikeSize = 0;
        backupSize = 0;
        whatsappSize = 0;
        downloadSize = 0;
        bluetoothSize = 0;
        thumbnailSize = 0;
        apkFileSize = 0;
        tempFileSize = 0;
        emptyFolderSize = 0;
        emptyFolderPaths = new ArrayList<>();
        tempFilePaths = new ArrayList<>();
        apkFilePaths = new ArrayList<>();
        thumbnailPaths = new ArrayList<>();
        downloadPaths = new ArrayList<>();
        bluetoothPaths = new ArrayList<>();
        whatsappPaths = new ArrayList<>();
        backupPaths = new ArrayList<>();
        hikePaths = new ArrayList<>();
        hasClipboardText = false;
        listener.onStart();
    }

    @Override
    protected void onPostExecute(String result)
    {
        storeResults(result);
    }

    protected void storeResults(String result)
    {
        // Each list object itself becomes the map value, keyed by the same label used for its
        // preference and its table row.
        junkFilesByCategory.put(contextRef.get().getString(R.string.Junk_EmptyFolder), emptyFolderPaths);
        junkFilesByCategory.put(contextRef.get().getString(R.string.Junk_TemporaryFiles), tempFilePaths);
        junkFilesByCategory.put(contextRef.get().getString(R.string.Junk_APKFiles), apkFilePaths);
        junkFilesByCategory.put(contextRef.get().getString(R.string.Junk_ThumbnailCache), thumbnailPaths);
        junkFilesByCategory.put(contextRef.get().getString(R.string.Junk_Downloads), downloadPaths);
        junkFilesByCategory.put(contextRef.get().getString(R.string.Junk_BlueTooth), bluetoothPaths);
        junkFilesByCategory.put(contextRef.get().getString(R.string.Junk_Whatsapp), whatsappPaths);
        junkFilesByCategory.put(contextRef.get().getString(R.string.Junk_Hike), hikePaths);
        junkFilesByCategory.put(contextRef.get().getString(R.string.Junk_Backups), backupPaths);
        if (hasClipboardText) {
            // The Clipboard entry carries an empty list, since it has no files.
            junkFilesByCategory.put(contextRef.get().getString(R.string.Junk_ClipBoard), new ArrayList<>());
        }
        LogManager.getInstance(contextRef.get()).writeLog("Analysing Junk files Async task done");
        listener.onComplete(result);
    }


    protected void onProgressUpdate(String... paths)
    {
        buildJunkRows(paths);
    }

    protected void buildJunkRows(String... paths)
    {
        try {

            // Row 0 is kept and the rest are rebuilt each time. An empty junkRows makes get(0)
            // throw before the clear, so the table stays empty.
            String[] row = junkRows.get(0);
            junkRows.clear();
            junkRows.add(row);


            // Rows follow this fixed order, not the map's, and each row is added only when its
            // preference is true or absent.
            if (prefs.getBoolean(contextRef.get().getString(R.string.Junk_ThumbnailCache), true))
                junkRows.add(new String[]{contextRef.get().getString(R.string.Junk_ThumbnailCache), SizeFormatter.formatSize(thumbnailSize, 0)});

            if (prefs.getBoolean(contextRef.get().getString(R.string.Junk_TemporaryFiles), true))
                junkRows.add(new String[]{contextRef.get().getString(R.string.Junk_TemporaryFiles), SizeFormatter.formatSize(tempFileSize, 0)});

            if (prefs.getBoolean(contextRef.get().getString(R.string.Junk_EmptyFolder), true))
                junkRows.add(new String[]{contextRef.get().getString(R.string.Junk_EmptyFolder), SizeFormatter.formatSize(emptyFolderSize, 0)});


            // The Clipboard row has an empty size. Its flag is set only after the scan, so the row
            // appears only in rebuilds that run after that point.
            if (hasClipboardText && prefs.getBoolean(contextRef.get().getString(R.string.Junk_ClipBoard), true))
                junkRows.add(new String[]{contextRef.get().getString(R.string.Junk_ClipBoard), ""});


            if (prefs.getBoolean(contextRef.get().getString(R.string.Junk_APKFiles), true))
                junkRows.add(new String[]{contextRef.get().getString(R.string.Junk_APKFiles), SizeFormatter.formatSize(apkFileSize, 0)});

            if (prefs.getBoolean(contextRef.get().getString(R.string.Junk_Backups), true))
                junkRows.add(new String[]{contextRef.get().getString(R.string.Junk_Backups), SizeFormatter.formatSize(backupSize, 0)});

            if (prefs.getBoolean(contextRef.get().getString(R.string.Junk_Whatsapp), true))
                junkRows.add(new String[]{contextRef.get().getString(R.string.Junk_Whatsapp), SizeFormatter.formatSize(whatsappSize, 0)});

            if (prefs.getBoolean(contextRef.get().getString(R.string.Junk_Hike), true))
                junkRows.add(new String[]{contextRef.get().getString(R.string.Junk_Hike), SizeFormatter.formatSize(hikeSize, 0)});

            if (prefs.getBoolean(contextRef.get().getString(R.string.Junk_BlueTooth), true))
                junkRows.add(new String[]{contextRef.get().getString(R.string.Junk_BlueTooth), SizeFormatter.formatSize(bluetoothSize, 0)});

            if (prefs.getBoolean(contextRef.get().getString(R.string.Junk_Downloads), true))
                junkRows.add(new String[]{contextRef.get().getString(R.string.Junk_Downloads), SizeFormatter.formatSize(downloadSize, 0)});

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try, so the listener hears every published path even when the table
        // could not be rebuilt.
        listener.onProgress(paths[0]);
    }


}
