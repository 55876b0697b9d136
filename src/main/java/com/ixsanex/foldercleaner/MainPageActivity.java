/*
 * Runs the home screen of a storage and memory cleaner. It binds the views, keeps a storage meter
 * and a RAM meter updating, runs a two-stage junk scan and cleans the groups the user selected. A
 * scan first runs AppSizeTask for per-app cache sizes and then, from its onFinished, JunkScanTask
 * for the folder groups; the results go into the static JunkScanTask.junkRows list, which
 * JunkGroupAdapter shows. An action that needs storage, usage or notification access stores a
 * pendingAction code and asks for that access; onRequestPermissionsResult or onActivityResult
 * resumes it once the access is granted. Interstitial ads are refreshed by a Timer started on the
 * first resume, and the static foregroundActivity and the paused flag tell that timer whether the
 * screen is in front.
 */
package com.ixsanex.foldercleaner;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsanex.foldercleaner.adapter.JunkGroupAdapter;
import com.ixsanex.foldercleaner.registry.AppSizeTask;
import com.ixsanex.foldercleaner.registry.JunkCleanTask;
import com.ixsanex.foldercleaner.registry.JunkScanTask;
import com.ixsanex.foldercleaner.registry.LogEmailTask;
import com.ixsanex.foldercleaner.functionalities.AppManager;
import com.ixsanex.foldercleaner.functionalities.NotificationBlocker;
import com.ixsanex.foldercleaner.functionalities.RamBooster;
import com.ixsanex.foldercleaner.functionalities.StorageAnalyser;
import com.ixsanex.foldercleaner.info.AppInfoActivity;
import com.ixsanex.foldercleaner.info.DeviceInfoActivity;
import com.ixsanex.foldercleaner.info.PrivacyPolicyActivity;
import com.ixsanex.foldercleaner.utilities.AppInfo;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;
import com.ixsanex.foldercleaner.utilities.LogManager;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the drawer's item listener, so the meter frames and the permission callbacks can
 * reuse onNavigationItemSelected by passing in a menu item taken at a fixed position.
 */
public class MainPageActivity extends SettingsActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read and reset only in onResume: when it is true, the next resume clears it and calls
     * showInterstitialAd, so each true value gives one ad request.
     */
    public static boolean showAdOnResume;
    /**
     * Set once a clean has finished and reset to false when a scan starts. Together with scanning,
     * it picks the snackbar text in cleanJunkFiles when no selection exists.
     */
    private boolean analysisComplete;
    // 1 junk clean, 2 app manager, 3 storage analyser, 4 notification blocker, 21 contact us, 50 analyse button
    int pendingAction = 1;
    /**
     * True from the start of startJunkScan until a clean finishes. cleanJunkFiles uses it to
     * choose between "select files" and "analyse first".
     */
    boolean scanning = false;

    /**
     * The "MemoryCleaner" preferences file, opened in onCreate before setupViews reads it. It
     * holds FORFIRST, STORAGEPERMISSION, PHONESTATEPERMISSION, LASTCLEAN, Notify_Junk, and one
     * on/off switch per junk group keyed by that group's display string.
     */
    private SharedPreferences prefs2;
    RelativeLayout defaultLayout;
    /**
     * Created lazily by loadInterstitialAd, called from onResume or showInterstitialAd, and reused
     * for every later load.
     */
    InterstitialAd interstitialAd;
    /**
     * Rebuilt on each scan around the current junkRows list. It is null until the first scan,
     * which is why onResume checks it before refreshing.
     */
    JunkGroupAdapter junkAdapter;
    RecyclerView junkList;
    /**
     * Shared log writer obtained in setupViews. startJunkScan, cleanJunkFiles and the permission
     * callbacks write to it, so it must be assigned before any of them runs.
     */
    LogManager logger;
    /**
     * Created on the main thread in startMemoryMonitor. MemoryUpdater reposts itself on it every
     * 2000 ms until onBackPressed or onDestroy removes memoryUpdater.
     */
    Handler memoryHandler;
    private Runnable memoryUpdater;
    Button analyseButton;
    NavigationView navigationView;
    /**
     * True between onPause and onResume. AdRefreshTask reads it from the timer thread.
     */
    boolean paused = false;
    /**
     * Created in onResume only while it is null, and cancelled and cleared in onDestroy, so each
     * activity instance has at most one ad timer.
     */
    Timer adTimer;
    /**
     * Created on the main thread in startStorageMonitor. StorageUpdater reposts itself on it every
     * 10000 ms.
     */
    Handler storageHandler;
    private Runnable storageUpdater;

    /**
     * Built while the activity object is constructed on the main thread, so runnables that
     * AdRefreshTask posts from its timer thread run on the main thread.
     */
    Handler adHandler = new Handler();
    /**
     * Total cache size from AppSizeTask's onFinished for the latest scan; reset to 0 each time a
     * scan starts.
     */
    public static double cacheSize;
    /**
     * Holds this from onResume until onPause sets it back to null. AdRefreshTask treats a non-null
     * value as the screen being in front.
     */
    public static Object foregroundActivity;

    /**
     * Binds the toolbar, list, drawer and buttons, installs the crash handler and decides whether
     * to scan at launch. The Runnable is invoked with run(), not start(), so its body executes on
     * the calling thread and every view is bound before onCreate starts the monitors. If an
     * exception occurs part way, it is printed and the fields after that point stay unassigned.
     */
    private void setupViews() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                        setSupportActionBar(toolbar);

                        defaultLayout = (RelativeLayout) findViewById(R.id.defaultlayout);
                        junkList = (RecyclerView) findViewById(R.id.junkcleanlistview);
                        junkList.setNestedScrollingEnabled(false);
                        navigationView = (NavigationView) findViewById(R.id.nav_view);

                        analyseButton = (Button) findViewById(R.id.analyse);

                        logger = LogManager.getInstance(MainPageActivity.this);
                        // From here on, an uncaught exception on any thread goes to
                        // CrashReportHandler, which is built with this activity.
                        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(MainPageActivity.this));

                        // First launch: below Android 6, storage access comes with the install, so
                        // the scan starts at once; on 6 and later the explanation dialog comes
                        // first, and its GRANT button sends request 111. FORFIRST is cleared on
                        // both paths, and setupViews is the only place that shows the dialog.
                        if (prefs2.getBoolean("FORFIRST", true)) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                startJunkScan();
                            } else {
                                showPermissionsDialog();
                            }
                            prefs2.edit().putBoolean("FORFIRST", false).apply();
                        } else if (!lacksStoragePermission()) {
                            startJunkScan();
                        }

                        navigationView.setNavigationItemSelectedListener(MainPageActivity.this);
                        navigationView.setItemIconTintList(null);

                        // Tapping the storage meter acts as picking menu position 4, and the RAM
                        // meter as position 1. onNavigationItemSelected dispatches by item id, so
                        // reordering the drawer menu changes which screen these taps open.
                        findViewById(R.id.storageFrame).setOnClickListener(new View.OnClickListener() {
                            @SuppressWarnings("ConstantConditions")
                            @Override
                            public void onClick(View v) {
                                onNavigationItemSelected(navigationView.getMenu().getItem(4));
                            }
                        });
                        findViewById(R.id.ramFrame).setOnClickListener(new View.OnClickListener() {
                            @SuppressWarnings("ConstantConditions")
                            @Override
                            public void onClick(View v) {
                                onNavigationItemSelected(navigationView.getMenu().getItem(1));
                            }
                        });

                        // The toggle links the drawer to the toolbar's home icon, and syncState
                        // sets the icon to match the drawer's current open or closed state.
                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(MainPageActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                        drawer.setDrawerListener(toggle);
                        toggle.syncState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls StorageUpdater once directly; that first pass fills the bar and its two labels and
     * posts the next pass. storageHandler is assigned before run() because that first pass already
     * reposts onto it.
     */
    private void startStorageMonitor() {
        try {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            TextView percentView = (TextView) findViewById(R.id.textView2);
            TextView sizeview = (TextView) findViewById(R.id.textView4);

            storageHandler = new Handler();
            storageUpdater = new StorageUpdater(MainPageActivity.this,progressBar,percentView,sizeview);
            storageUpdater.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startMemoryMonitor() {
        try {
            TextView percentView = (TextView) findViewById(R.id.textView3);
            TextView summaryView = (TextView) findViewById(R.id.textView5);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar2);
            // The bar is measured in percent, 0 to 100, to match the int cast of memoryPercent in
            // MemoryUiUpdate. memoryHandler is set before run() for the same repost reason as in
            // the storage monitor.
            progressBar.setMax(100);

            memoryHandler = new Handler();
            memoryUpdater = new MemoryUpdater(MainPageActivity.this,progressBar,percentView,summaryView);
            memoryUpdater.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only creates the ad and its listener; loading happens in showInterstitialAd. The overridden
     * onAdLoaded() shows the ad and then defers to the base class. Throwable is caught so errors
     * from the ad library cannot end the activity.
     */
    private void loadInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                    super.onAdLoaded();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the ad lazily and requests a new one only while isLoaded() returns false. Showing
     * happens later, from the listener.
     */
    private void showInterstitialAd() {
        try {
            if (interstitialAd == null)
                loadInterstitialAd();
            AdRequest adRequest = new AdRequest.Builder().build();
            if (!interstitialAd.isLoaded())
                interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new background thread. It clears the old rows, builds the row list from the
     * enabled groups, shows the progress panel on the UI thread, then runs AppSizeTask and, from
     * that task's onFinished, JunkScanTask. startJunkAnalysis and the junk-clean drawer item
     * disable the analyse button before calling this; the button is re-enabled only in
     * JunkScanTask's onComplete.
     */
    private void startJunkScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Empties the rows the adapter still holds from an earlier scan before the list
                // object is replaced.
                if (junkAdapter != null)
                    junkAdapter.clearGroups();
                scanning = true;
                analysisComplete = false;
                logger.writeLog("Junk Analyzing Started");
                // Views of the progress panel, captured as finals so the callbacks below can
                // update them.
                final LinearLayout resultlayout = (LinearLayout) findViewById(R.id.resultlayout);
                final ProgressBar resultprogress = (ProgressBar) findViewById(R.id.resultprogress);
                final ImageView resultimage = (ImageView) findViewById(R.id.resultimage);
                final TextView resulttext = (TextView) findViewById(R.id.resulttext);

                // junkRows is static and shared with JunkScanTask; a new list stops repeated scans
                // from piling up duplicate rows, and leaves the shown list to the UI thread.
                JunkScanTask.junkRows = new ArrayList<>();
                cacheSize = 0;

                // The cache row is always added and always sits at index 0. Both callbacks below
                // overwrite index 0, and the scan's onProgress refreshes rows from index 1 on, so no row
                // may be inserted ahead of it.
                JunkScanTask.junkRows.add(new String[]{getString(R.string.Junk_Cache), "0 Bytes"});

                // Each later group gets a row only when its preference, keyed by the group's
                // display string, is missing or true, so switched-off groups never appear. The
                // order of these checks fixes the order of rows 1 onward.
                if (prefs2.getBoolean(getString(R.string.Junk_ThumbnailCache), true))
                    JunkScanTask.junkRows.add(new String[]{getString(R.string.Junk_ThumbnailCache), "0 Bytes"});
                if (prefs2.getBoolean(getString(R.string.Junk_TemporaryFiles), true))
                    JunkScanTask.junkRows.add(new String[]{getString(R.string.Junk_TemporaryFiles), "0 Bytes"});
                if (prefs2.getBoolean(getString(R.string.Junk_EmptyFolder), true))
                    JunkScanTask.junkRows.add(new String[]{getString(R.string.Junk_EmptyFolder), "0 Bytes"});

                if (prefs2.getBoolean(getString(R.string.Junk_APKFiles), true))
                    JunkScanTask.junkRows.add(new String[]{getString(R.string.Junk_APKFiles), "0 Bytes"});
                if (prefs2.getBoolean(getString(R.string.Junk_Backups), true))
                    JunkScanTask.junkRows.add(new String[]{getString(R.string.Junk_Backups), "0 Bytes"});
                if (prefs2.getBoolean(getString(R.string.Junk_Whatsapp), true))
                    JunkScanTask.junkRows.add(new String[]{getString(R.string.Junk_Whatsapp), "0 Bytes"});
                if (prefs2.getBoolean(getString(R.string.Junk_Hike), true))
                    JunkScanTask.junkRows.add(new String[]{getString(R.string.Junk_Hike), "0 Bytes"});
                if (prefs2.getBoolean(getString(R.string.Junk_BlueTooth), true))
                    JunkScanTask.junkRows.add(new String[]{getString(R.string.Junk_BlueTooth), "0 Bytes"});
                if (prefs2.getBoolean(getString(R.string.Junk_Downloads), true))
                    JunkScanTask.junkRows.add(new String[]{getString(R.string.Junk_Downloads), "0 Bytes"});

                // The adapter wraps the same list object that the set() calls below write to, so
                // those changes show after a notify call.
                junkAdapter = new JunkGroupAdapter(MainPageActivity.this, JunkScanTask.junkRows);
                // Attaching the adapter and swapping the default panel for the list are posted to
                // the UI thread because this code runs on the background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultprogress.setIndeterminate(true);
                        resultlayout.setVisibility(View.VISIBLE);
                        junkList.setAdapter(junkAdapter);
                        junkList.setLayoutManager(new LinearLayoutManager(MainPageActivity.this));
                        defaultLayout.setVisibility(View.GONE);
                    }
                });

                // The reads below show the shape of this task's progress values: values[0] is an
                // AppInfo and values[1] is a Double running cache total.
                AppSizeTask appSizeTask = new AppSizeTask(getApplicationContext());
                appSizeTask.setListener(new AppSizeTask.AppSizeCallback() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onProgress(final Object[] values) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppInfo app = (AppInfo) values[0];
                                resulttext.setText(String.format("Analysing %s", app.label));
                                resultimage.setImageDrawable(app.icon);
                                // Below Android 6, row 0 follows AppSizeTask's running total. On 6
                                // and later it stays at "0 Bytes" until JunkScanTask completes and
                                // onComplete measures the cache folders on disk instead.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                                    JunkScanTask.junkRows.set(0, new String[]{getString(R.string.Junk_Cache), SizeFormatter.formatSize((Double) values[1],0)});
                                junkAdapter.notifyItemChanged(0);
                            }
                        });
                    }

                    // Stage one is done: its total goes to cacheSize, and only now is JunkScanTask
                    // created and started, so the two tasks never run side by side.
                    @Override
                    public void onFinished(Double size) {
                        cacheSize = size;
                        // The panel icon goes back to the generic Android image once per-app
                        // analysis ends, before the folder stage starts reporting names.
                        resultimage.setImageResource(R.drawable.systeminfo_android);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                            JunkScanTask.junkRows.set(0, new String[]{getString(R.string.Junk_Cache), SizeFormatter.formatSize(size,0)});
                        final JunkScanTask task = new JunkScanTask(getApplicationContext());
                        task.setListener(new JunkScanTask.JunkScanListener() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(String message) {
                                // On Android 6 and later, row 0 is recomputed from disk. Going up
                                // two levels from an external cache dir gives the shared
                                // Android/data folder, and each app in AppSizeTask.apps adds the
                                // size of its cache folder there. For example,
                                // /storage/emulated/0/Android/data/com.ixsanex.foldercleaner/cache
                                // gives /storage/emulated/0/Android/data, and then
                                // /storage/emulated/0/Android/data/<package>/cache is summed for
                                // each app.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    double foldSize = 0.0;
                                    // getExternalFilesDirs returns one entry per external storage
                                    // volume. With two or more volumes, every external cache dir
                                    // is scanned and a package that throws is logged and skipped.
                                    if (ContextCompat.getExternalFilesDirs(MainPageActivity.this, null).length >= 2) {
                                        for (File file : ContextCompat.getExternalCacheDirs(MainPageActivity.this)) {
                                            String dataDir = file.getParentFile().getParent();
                                            for (AppInfo app : AppSizeTask.apps) {
                                                try {
                                                    File f = new File(dataDir + File.separator + app.packageName + File.separator + "cache");
                                                    if (f.exists()) {
                                                        foldSize += task.getFolderSize(f);
                                                    }
                                                } catch (Exception e) {
                                                    Log.d("Err","at Package",e);
                                                }
                                            }
                                        }
                                    } else {
                                        // Single-volume case: the same two-level climb from this
                                        // app's cache dir gives the data folder. This loop has no
                                        // per-package catch.
                                        String dataDir = getExternalCacheDir().getParentFile().getParent();
                                        for (AppInfo app : AppSizeTask.apps) {
                                            File f = new File(dataDir + File.separator + app.packageName + File.separator + "cache");
                                            if (f.exists()) {
                                                foldSize += task.getFolderSize(f);
                                            }
                                        }
                                    }
                                    // Row 0 receives the sum, formatted by SizeFormatter. For
                                    // example, cache folders of 1, 2 and 5 MiB add up to 8388608
                                    // bytes.
                                    JunkScanTask.junkRows.set(0, new String[]{getString(R.string.Junk_Cache), SizeFormatter.formatSize(foldSize,0)});
                                }

                                // Refreshes every row and hides the panel. If the notify call
                                // throws, the panel is still hidden and the button re-enabled, so
                                // the screen does not stay stuck in the scanning state.
                                try {
                                    junkAdapter.notifyDataSetChanged();
                                    resultlayout.setVisibility(View.GONE);
                                    analyseButton.setEnabled(true);
                                } catch (Exception e) {
                                    try {
                                        resultlayout.setVisibility(View.GONE);
                                        analyseButton.setEnabled(true);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onProgress(final String folderName) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resulttext.setText(String.format("Analysing %s", folderName));
                                        for (int u = 1; u < junkAdapter.getItemCount(); u++)
                                            junkAdapter.notifyItemChanged(u);
                                    }
                                });
                            }
                        });
                        task.execute();
                    }
                });
                appSizeTask.execute();
            }
        }).start();
    }

    /**
     * If this app's listener is not enabled, explains why and offers the system listener settings
     * with request code 13, which onActivityResult re-checks. If it is enabled, opens
     * NotificationBlocker directly.
     */
    private void showNotificationAccessDialog(){
        try {
            if (lacksNotificationAccess()) {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        MainPageActivity.this).setTitle("Permission Required").
                        setMessage("Dear Android " + Build.VERSION.RELEASE + " User , Without notification access permission, Notification blocker will " +
                                "not work." + " To block unwanted notifications , " +
                                "We need your permission. Kindly " +
                                "enable it for further actions.")
                        .setPositiveButton(" GRANT ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(
                                                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
                                        13);
                                Toast.makeText(getApplicationContext(),
                                        "Turn on Notification Access for \"Memory Cleaner\"",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton(" Not Now ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                alertDialog.show();
                // The dialog's message, button and title views exist only after show(), so the
                // styling follows it. The inner try stops a missing view, such as a title lookup
                // that returns id 0, from ending the method.
                try {
                    TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                    textView.setTextSize(15);
                    textView.setTextColor(Color.GRAY);
                    textView.setLineSpacing(1.2f, 1.2f);
                    // The " Not Now " button.
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    // The dialog title view is not exposed as a public android.R.id constant, so
                    // it is looked up by name in the android package.
                    int alertTitle = getResources().getIdentifier("alertTitle", "id",
                            "android");
                    ((TextView) alertDialog.findViewById(alertTitle)).setTextSize(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Access is already on, so pendingAction is cleared and no permission callback
                // later replays this item.
                pendingAction = 0;
                startActivity(new Intent(this, NotificationBlocker.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the drawer and dispatches on the item id. Items that need storage access first record
     * their pendingAction code; without the permission they only call requestStoragePermission,
     * and a permission callback later calls this method again with the item at a fixed menu
     * position. Returns true on every path, so the selection counts as handled; exceptions are
     * printed and swallowed.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
            int id = item.getItemId();
            Intent intent;
            // The RAM booster needs no permission, so it opens directly with a fade.
            if (id == R.id.nav_ramboost) {
                intent = new Intent(getApplicationContext(), RamBooster.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (id == R.id.nav_storageanalyser) {
                pendingAction = 3;
                if (lacksStoragePermission()) {
                    requestStoragePermission();
                } else {
                    intent = new Intent(getApplicationContext(), StorageAnalyser.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            } else if (id == R.id.nav_appmanager) {
                pendingAction = 2;
                if (lacksStoragePermission()) {
                    requestStoragePermission();
                } else {
                    intent = new Intent(getApplicationContext(), AppManager.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            } else if (id == R.id.nav_privacypolicy) {
                intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (id == R.id.nav_contactus) {
                // Contact us needs storage access before LogEmailTask runs. After the user grants
                // access through the app settings screen, code 21 makes onActivityResult replay
                // menu position 9.
                pendingAction = 21;
                if (lacksStoragePermission()) {
                    requestStoragePermission();
                } else {
                    new LogEmailTask(this).execute();
                }
            } else if (id == R.id.nav_rateus) {
                // The market: URI is handled by an installed store app; with none present,
                // startActivity throws and the catch ignores the tap.
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.ixsanex.foldercleaner"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.nav_tellafrd) {
                // The share text goes through a chooser, so the user picks the sending app each
                // time.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "This is a great app to clean your storage and save battery and Manage RAM space. Download it via:https://play.google.com/store/apps/details?id=com.ixsanex.foldercleaner");
                startActivity(Intent.createChooser(intent, "Share"));
            } else if (id == R.id.nav_moreapps) {
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.nav_junkclean) {
                // Ignored while the analyse button is disabled, which covers a scan started from
                // the button or this item, so a second scan cannot be started from here over a
                // running one.
                if (analyseButton.isEnabled()) {
                    pendingAction = 1;
                    if (lacksStoragePermission()) {
                        requestStoragePermission();
                    } else {
                        analyseButton.setEnabled(false);
                        startJunkScan();
                    }
                }

            } else if (id == R.id.nav_appinfo) {
                intent = new Intent(getApplicationContext(), AppInfoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (id == R.id.nav_systeminfo) {
                intent = new Intent(getApplicationContext(), DeviceInfoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (id == R.id.nav_notifyblock) {
                pendingAction = 4;
                // Notification listener access needs API 18 or later, so older versions get a
                // toast. Above API 26, low-RAM devices also get a toast instead of the dialog.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice()) {
                        Toast.makeText(getApplicationContext(), "Notification Blocker will " +
                                "not work on LOW RAM", Toast.LENGTH_SHORT).show();
                    } else {
                        showNotificationAccessDialog();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Notification Blocker is not supported" +
                            " for this version", Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.nav_settings) {
                intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Handler for the clean button, ignored while the analyse button is disabled. junkSelections
     * maps a group name to a selection state. A clean runs only if at least one group is
     * "selected" or "half selected"; it then records LASTCLEAN, may schedule the junk reminder and
     * runs JunkCleanTask. Otherwise a snackbar asks the user to select files or, before any scan,
     * to analyse first.
     */
    public void cleanJunkFiles(View view) {
        if (analyseButton.isEnabled()) {
            final ImageView defaultImage = (ImageView) findViewById(R.id.defaultscreen);
            final TextView lastCleanText = (TextView) findViewById(R.id.last_clean);
            if (JunkCleanTask.junkSelections != null && JunkCleanTask.junkSelections.size() > 0) {
                if (JunkCleanTask.junkSelections.containsValue("selected") || JunkCleanTask.junkSelections.containsValue("half selected")) {
                    logger.writeLog("Junk files are being cleaned");
                    // The month in this pattern is a name in the default locale, so the stored
                    // LASTCLEAN text varies by language.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
                    prefs2.edit().putString("LASTCLEAN", format.format(new Date())).apply();
                    // With Notify_Junk on (it defaults to off), an alarm is scheduled starting
                    // from the current time.
                    if (prefs2.getBoolean("Notify_Junk", false)) {
                        junkAlarm.scheduleAlarm(getApplicationContext(), System.currentTimeMillis());
                    }
                    final JunkCleanTask task = new JunkCleanTask(MainPageActivity.this);
                    task.setCallback(new JunkCleanTask.JunkCleanCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onMessage(String message) {

                        }

                        // Refreshes each group that was fully or partly selected. If no group has
                        // content left, it clears the list and fades the default panel in from
                        // alpha 0 to 1 over 2000 ms. The selections are cleared last, so the next
                        // tap starts from an empty map.
                        @Override
                        public void onFinish(String message) {
                            Toast.makeText(getApplicationContext(), "Cleaned !!!", Toast.LENGTH_SHORT).show();
                            // Covers every group, including the clipboard, which never gets a scan
                            // row in startJunkScan. A group missing from junkSelections is skipped
                            // by the null check below.
                            String[] categories = new String[]{
                                    getString(R.string.Junk_Cache),
                                    getString(R.string.Junk_ThumbnailCache),
                                    getString(R.string.Junk_TemporaryFiles),
                                    getString(R.string.Junk_EmptyFolder), getString(R.string.Junk_ClipBoard), getString(R.string.Junk_APKFiles), getString(R.string.Junk_Backups), getString(R.string.Junk_Whatsapp),
                                    getString(R.string.Junk_Hike), getString(R.string.Junk_BlueTooth),
                                    getString(R.string.Junk_Downloads)};

                            for (String category : categories) {
                                // Only groups still marked fully or partly selected are refreshed
                                // in the adapter; the notify call and both flag updates run on
                                // every pass of the loop.
                                if (JunkCleanTask.junkSelections.get(category) != null && (JunkCleanTask.junkSelections.get(category).equals("selected") || JunkCleanTask.junkSelections.get(category).equals("half selected")))
                                    junkAdapter.refreshGroup(category);
                                junkAdapter.notifyDataSetChanged();
                                analysisComplete = true;
                                scanning = false;
                            }

                            if (junkAdapter.allGroupsEmpty()) {
                                scanning = false;
                                junkAdapter.clearGroups();
                                lastCleanText.setText("Done Successfully");
                                defaultImage.setImageResource(R.drawable.defaultimage_afterclean);
                                defaultLayout.setVisibility(View.VISIBLE);
                                defaultLayout.setAlpha(0.0f);
                                defaultLayout.animate().alpha(1.0f).setDuration(2000).setListener(null);
                            }
                            // The map ends up empty but not null. With analysisComplete now true,
                            // a later tap gets the "Select files to clean it" snackbar.
                            JunkCleanTask.junkSelections.clear();
                        }
                    });
                    task.execute();
                } else {
                    Snackbar.make(findViewById(R.id.parent), "Select files to clean it", Snackbar.LENGTH_LONG).show();
                }
            } else if (scanning || analysisComplete) {
                Snackbar.make(findViewById(R.id.parent), "Select files to clean it", Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(findViewById(R.id.parent), "Analyse storage to detect junks", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    // true when the notification listener of this app is not enabled
    boolean lacksNotificationAccess() {
        // The secure setting lists the enabled listener components. A plain substring test against
        // the package name is used, so any entry containing it counts; null means no listener is
        // enabled.
        String enabledListeners = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        String packageName = getPackageName();

        return enabledListeners == null || !enabledListeners.contains(packageName);
    }

    // true when a storage permission is still missing
    boolean lacksStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16 both READ and WRITE must be granted; below that only WRITE is checked.
            return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        }
    }

    // false only when usage access is allowed on Android 8+
    boolean lacksUsageAccess() {
        // Asks AppOpsManager for the usage-stats op under this app's uid and package. Any mode
        // other than MODE_ALLOWED counts as lacking. Below Android 8 the method returns true
        // without checking.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageManager packageManager = getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                return mode != AppOpsManager.MODE_ALLOWED;
            }else
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    // requests the storage permissions, or sends the user to the app settings once they were refused for good
    void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // While STORAGEPERMISSION is true (the default), the system prompt is shown with
            // request code 1. Once case 1 of onRequestPermissionsResult has stored false, this
            // dialog sends the user to the app details screen instead.
            if (prefs2.getBoolean("STORAGEPERMISSION", true)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        MainPageActivity.this).setTitle("Permission Required").
                        setMessage("Dear Android " + Build.VERSION.RELEASE + " User , Storage permission is most important to use all the features of " +
                                "Memory Cleaner."
                                + " To analyse storage and also for cleaning junk files, " +
                                "We need this permission. Kindly " +
                                "enable it for further actions.")
                        .setPositiveButton(" GRANT ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Opens this app's page in the system settings, built from a
                                // package: URI. The return arrives in onActivityResult with code
                                // 2813.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 2813);
                                Toast.makeText(getApplicationContext(),
                                        "Go to permissions and turn on it.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton(" Not Now ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                alertDialog.show();
                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                textView.setTextSize(15);
                textView.setTextColor(Color.GRAY);
                textView.setLineSpacing(1.2f, 1.2f);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                int alertTitle = getResources().getIdentifier("alertTitle", "id",
                        "android");
                ((TextView) alertDialog.findViewById(alertTitle)).setTextSize(20);
            }
        }
    }

    /**
     * First-run explanation, shown from setupViews on Android 6 and later. GRANT requests read and
     * write storage with code 111; that result either leads to the usage-access dialog on API 26
     * and later or starts the scan. Not Now only dismisses, leaving the scan to the user.
     */
    void showPermissionsDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(
                MainPageActivity.this).setTitle("Permission Required").
                setMessage("Dear Android " + Build.VERSION.RELEASE + " User, " +
                        "In order to get best features from this application, We need some permissions. " +
                        "This permissions are needed for cleaning junks, boosting ram and for analysing " +
                        "storage. Kindly enable the following permissions.")
                .setPositiveButton(" GRANT ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainPageActivity.this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                    }
                }).setNegativeButton(" Not Now ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        alertDialog.show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setTextSize(15);
        textView.setTextColor(Color.GRAY);
        textView.setLineSpacing(1.2f, 1.2f);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        int alertTitle = getResources().getIdentifier("alertTitle", "id",
                "android");
        ((TextView) alertDialog.findViewById(alertTitle)).setTextSize(20);
    }

    /**
     * Handles returns from settings screens this activity opened: 2113 for usage access, 13 for
     * notification listener access and 2813 for app details. resultCode is never read; each branch
     * re-checks the access itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try{
            // Usage access must be on and storage permission still held before the scan starts; if
            // either is missing, only a toast appears.
            if(requestCode==2113){
                if (lacksUsageAccess())
                    Toast.makeText(getApplicationContext(), "Usage Access is denied",
                            Toast.LENGTH_SHORT).show();
                else {
                    if(lacksStoragePermission())
                        Toast.makeText(getApplicationContext(), "Storage Access is not granted yet     ",
                            Toast.LENGTH_SHORT).show();
                    else {
                        logger.writeLog("Accessing Usage Status Permission granted");
                        startJunkScan();
                    }
                }
            } else if (requestCode == 13) {
                String enabledListeners = Settings.Secure.getString(
                        getContentResolver(), "enabled_notification_listeners");
                String packageName = getPackageName();

                // Same listener test as lacksNotificationAccess, inverted.
                if (enabledListeners != null && enabledListeners.contains(packageName)) {
                    logger.writeLog("Accessing Notifications Permission Granted");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.d("ThreadSleep", e.getMessage());
                    }
                    Intent intent = new Intent(this, NotificationBlocker.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // pendingAction 0 matches no case anywhere, so later permission results resume
                    // nothing.
                    pendingAction = 0;
                } else
                    Toast.makeText(getApplicationContext(), "Notification Access is denied",
                            Toast.LENGTH_SHORT).show();

            } else if (requestCode == 2813) {
                if (!lacksStoragePermission()) {
                    Toast.makeText(this, "Storage Permission is granted ",
                            Toast.LENGTH_SHORT).show();
                    // Back from the app details screen with storage granted: code 21 replays menu
                    // position 9 and code 50 replays position 0. Other codes get only the toast.
                    if (pendingAction == 21) {
                        try {
                            onNavigationItemSelected(navigationView.getMenu().getItem(9));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else if (pendingAction == 50) {
                        try {
                            onNavigationItemSelected(navigationView.getMenu().getItem(0));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else
                    Toast.makeText(this, "Storage Permission is not granted ",
                            Toast.LENGTH_SHORT).show();
            } else if (requestCode == 5555) {
                // Code 5555 needs only storage permission to start the scan.
                if (!lacksStoragePermission())
                    startJunkScan();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START))
                drawer.closeDrawer(GravityCompat.START);
            else {
                memoryHandler.removeCallbacks(memoryUpdater);
                storageHandler.removeCallbacks(storageUpdater);
                logger.writeLog("Application is closed");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs2 is opened first because setupViews reads FORFIRST from it. After setContentView,
        // the order is: setupViews binds the views, the two monitors start their loops, and then
        // the banner ad loads.
        prefs2 = getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        setupViews();
        startStorageMonitor();
        startMemoryMonitor();
        try {
            ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_page, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        Log.d("CHECK", "Destroy");
        try {
            // Cancelling the timer stops further AdRefreshTask runs, so no ad posts arrive after
            // the activity is gone.
            if (adTimer != null) {
                adTimer.cancel();
                adTimer = null;
            }
            // The meters' loops repost themselves, so they end here as on back.
            memoryHandler.removeCallbacks(memoryUpdater);
            storageHandler.removeCallbacks(storageUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's settings item opens SettingsActivity. Every item, handled here or not, is
        // still passed to the superclass, and its return value is returned.
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Marks the screen as not in front for AdRefreshTask.
            paused = true;
            foregroundActivity = null;
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            Intent intent;
            switch (requestCode) {
                case 1:
                    try {
                        // Request 1 comes from requestStoragePermission; both READ and WRITE must
                        // be granted.
                        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                            // If the system will still show the prompt for both permissions, the
                            // next request uses it again. Otherwise the flag is cleared so
                            // requestStoragePermission sends the user to the app details screen.
                            if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE") &&
                                    shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                                prefs2.edit().putBoolean("STORAGEPERMISSION", true).apply();
                                Toast.makeText(getApplicationContext(), "Permission denied to access External storage", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            prefs2.edit().putBoolean("STORAGEPERMISSION", false).apply();
                            return;
                        } else {
                            logger.writeLog("Accessing Storage Permission Granted");
                            // Below API 26 the pending action resumes at once. On 26+ usage access
                            // must also be granted first.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                // Codes 2 and 3 replay menu positions 3 and 4, 1 and 50 start the
                                // scan, and any other code, such as 21 or 4, resumes nothing here.
                                switch (pendingAction) {
                                    case 1:
                                        startJunkScan();
                                        return;
                                    case 2:
                                        onNavigationItemSelected(navigationView.getMenu().getItem(3));
                                        return;
                                    case 3:
                                        onNavigationItemSelected(navigationView.getMenu().getItem(4));
                                        return;
                                    case 50:
                                        startJunkScan();
                                        return;
                                    default:
                                        return;
                                }
                            }else {
                                // On API 26 and later with usage access still missing, the usage
                                // dialog comes first. Its return under code 2113 starts the scan
                                // whatever the pending action was.
                                if (lacksUsageAccess()) {
                                    showUsageAccessDialog();
                                    return;
                                }else {
                                    switch (pendingAction) {
                                        case 1:
                                        case 50:
                                            startJunkScan();
                                            return;
                                        case 2:
                                            onNavigationItemSelected(navigationView.getMenu().getItem(3));
                                            return;
                                        case 3:
                                            onNavigationItemSelected(navigationView.getMenu().getItem(4));
                                            return;
                                        default:
                                            return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                // Phone-state result: the device info screen opens whether access was granted or
                // not. PHONESTATEPERMISSION records whether the system would still show its
                // prompt.
                case 2:
                    try {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            logger.writeLog("Reading Phone State Permission Granted");
                            intent = new Intent(getApplicationContext(), DeviceInfoActivity.class);
                            startActivity(intent);
                        } else {
                            if (shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE"))
                                prefs2.edit().putBoolean("PHONESTATEPERMISSION", true).apply();
                            else
                                prefs2.edit().putBoolean("PHONESTATEPERMISSION", false).apply();
                            Toast.makeText(getApplicationContext(), "Permission denied to read Phone State", Toast.LENGTH_SHORT).show();
                            intent = new Intent(getApplicationContext(), DeviceInfoActivity.class);
                            startActivity(intent);
                        }
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 111:
                    try {
                        // Both results must be granted, and length > 1 is checked before indexing.
                        // N_MR1 is API 25, so API 26 and later go on to the usage-access dialog
                        // and older versions scan at once.
                        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                            logger.writeLog("Storage Permission Granted");
                            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                                showUsageAccessDialog();
                            else
                                startJunkScan();
                        } else {
                            Toast.makeText(getApplicationContext(), "Permissions not granted", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        if (junkAdapter != null) {
            try {
                junkAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            foregroundActivity = this;
            paused = false;
            // The first AdRefreshTask run comes 480000 ms after this call, then one every 480000
            // ms. The ad object is prepared alongside the timer.
            if (adTimer == null) {
                adTimer = new Timer();
                AdRefreshTask adTimerTask = new AdRefreshTask();
                adTimer.scheduleAtFixedRate(adTimerTask, 480000, 480000);//8 minutes
                if (interstitialAd == null)
                    loadInterstitialAd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // The flag is cleared before showInterstitialAd, so a failure there does not lead to a
            // retry on the next resume.
            if (showAdOnResume) {
                showAdOnResume = false;
                showInterstitialAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Android 8 and later only: GRANT opens the usage access settings with request code 2113,
     * which onActivityResult handles. On older versions nothing is shown.
     */
    void showUsageAccessDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    MainPageActivity.this).setTitle("Permission Required").
                    setMessage("Dear Android " + Build.VERSION.RELEASE + " User , For 8+ android versions , We need Usage access permission to perform " +
                            "cache cleaning and storage analysing since some changes are done for 8+ versions. Kindly " +
                            "enable it for better performance.")
                    .setPositiveButton(" GRANT ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(
                                    Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivityForResult(i, 2113);
                            Toast.makeText(getApplicationContext(),
                                    "Turn on Usage Access for \"Memory Cleaner\"",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton(" Not Now ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            alertDialog.show();
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setTextSize(15);
            textView.setTextColor(Color.GRAY);
            textView.setLineSpacing(1.2f, 1.2f);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            int alertTitle = getResources().getIdentifier("alertTitle", "id",
                    "android");
            ((TextView) alertDialog.findViewById(alertTitle)).setTextSize(20);
        }
    }

    /**
     * Fallback source for total RAM, used by MemoryUpdater below API 16. It reads only the first
     * line of /proc/meminfo, keeps the last digit run on it and multiplies by 1024 because the
     * value is in kB: "MemTotal: 2048000 kB" gives 2048000 × 1024 = 2097152000 bytes.
     */
    public double getTotalMemoryBytes() {
        double totalMemory = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            Matcher m = Pattern.compile("(\\d+)").matcher(reader.readLine());
            String memory = "";

            // Each match replaces the previous one, so the last number on the line wins. If there
            // are no digits, parsing throws, the exception is caught and the method returns 0.
            while (m.find()) {
                memory = m.group(1);
            }
            reader.close();
            totalMemory = Double.parseDouble(memory);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalMemory * 1024;
    }

    /**
     * Handler for the analyse button. It records pendingAction 50, then either asks for storage
     * access or disables the button and scans; the button stays disabled until the scan's
     * onComplete.
     */
    public void startJunkAnalysis(View view) {
        pendingAction = 50;
        if (lacksStoragePermission()) {
            requestStoragePermission();
        } else {
            analyseButton.setEnabled(false);
            startJunkScan();
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts showInterstitialAd to adHandler and leaves
     * the ad calls to the main thread. It posts when foregroundActivity is set or the activity is
     * not paused.
     */
    public class AdRefreshTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (foregroundActivity != null || !MainPageActivity.this.paused)
                    adHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showInterstitialAd();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
            } catch (Exception e) {
            }
        }
    }
}
