/*
 * Lists every installed package into the shared static apps list, then works out each app's
 * storage sizes on a worker thread and reports each app through the callback as it is sized. Below
 * Android O it calls the hidden getPackageSizeInfo by reflection and counts outstanding observer
 * callbacks in pendingCount, polling until that count drops to zero. On O and later it queries
 * StorageStatsManager per uid. On both paths a failed query falls back to measuring the APK file,
 * the data directory and the app's cache folder under external Android/data. The final result is
 * the sum of cache bytes only, and the static running flag is true from onPreExecute until
 * deliverResult.
 */
package com.ixsanex.foldercleaner.registry;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.ixsanex.foldercleaner.utilities.AppInfo;
import com.ixsanex.foldercleaner.utilities.LogManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Takes no input; each progress update carries an AppInfo and the running cache total as a Double;
 * the result is the summed cache size.
 */
public class AppSizeTask extends AsyncTask<Void, Object, Double>{

    /**
     * onStarted and onFinished run on the main thread around the work; onProgress gets the values
     * array [AppInfo, Double].
     */
    public interface AppSizeCallback {
        void onStarted();
        void onProgress(Object...values);
        void onFinished(Double result);
    }

    private AppSizeCallback listener;
    /**
     * Static and shared: JunkCleanTask.clearAppCaches reads it, and every onPreExecute clears it,
     * so starting a new run empties it for all readers.
     */
    public static ArrayList<AppInfo> apps = new ArrayList<>();
    private WeakReference<Context> contextRef;
    private double totalSize = 0;
    private static boolean running;
    /**
     * Only used on the pre-O path: set to the app count, then decremented once per app by either
     * the observer or the fallback.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();
    private LogManager logger;

    public AppSizeTask(Context context) {
        super();
        this.contextRef = new WeakReference<>(context);
        logger = LogManager.getInstance(context);
    }

    /**
     * Adds the sizes of all files under file to sizeSoFar and returns the sum. Example: a folder
     * with 100- and 250-byte files and a subfolder holding a 50-byte file, started at 0, gives 400.
     */
    private double computeFileSize(File file, double sizeSoFar) {

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children != null ? children : new File[0]) {
                sizeSoFar = computeFileSize(child, sizeSoFar);
            }
        } else {
            sizeSoFar += file.length();
        }
        return sizeSoFar;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Runs on the worker thread; any exception outside the per-app handlers, such as a null
     * context from contextRef, makes the whole run return 0.0.
     */
    protected Double computeAppSizes(Void... params) {
        try {
            PackageManager pm = contextRef.get().getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
            for (PackageInfo p : packages) {
                AppInfo appInfo = new AppInfo();
                appInfo.label = p.applicationInfo.loadLabel(pm).toString();
                appInfo.packageName = p.packageName;
                appInfo.enabled = p.applicationInfo.enabled;
                // Bit test on the flags word; true when FLAG_SYSTEM is set.
                appInfo.system = (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                appInfo.versionName = p.versionName;
                appInfo.icon = p.applicationInfo.loadIcon(pm);
                appInfo.uid = p.applicationInfo.uid;
                apps.add(appInfo);
            }
            totalSize = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Set before any query starts so that early callbacks cannot drive the count to
                // zero while later apps are still being dispatched.
                pendingCount.set(apps.size());
                for (final AppInfo info : apps) {
                    try {

                        // The size call returns at once; the stats arrive later in
                        // onGetStatsCompleted, which is why the loop below waits on pendingCount.
                        pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class).invoke(pm, info.packageName,
                                new IPackageStatsObserver.Stub() {
                                    @Override
                                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

                                        if(succeeded) {
                                            info.cacheSize = pStats.cacheSize;
                                            info.dataSize = pStats.dataSize;
                                            info.externalCodeSize = pStats.externalCodeSize;
                                            info.externalCacheSize = pStats.externalCacheSize;
                                            info.externalDataSize = pStats.externalDataSize;
                                            info.externalMediaSize = pStats.externalMediaSize;
                                            info.externalObbSize = pStats.externalObbSize;
                                            info.codeSize = pStats.codeSize;
                                            // Adds all eight fields, e.g. code 10 MB, data 5 MB,
                                            // cache 2 MB and zero external sizes give 17 MB.
                                            info.totalSize =  info.codeSize+info.cacheSize+info.dataSize+
                                                    info.externalObbSize+info.externalMediaSize+
                                                        info.externalDataSize+info.externalCacheSize+
                                                        info.externalCodeSize;

                                            // Only internal and external cache bytes go into the
                                            // task result; several binder threads may add at once.
                                            synchronized (AppSizeTask.this) {
                                                totalSize += info.cacheSize + info.externalCacheSize;
                                            }
                                        }
                                        // Decremented whether or not the query succeeded, so a
                                        // failed query still counts toward ending the wait.
                                        pendingCount.decrementAndGet();

                                        // publishProgress may be called from this non-worker
                                        // thread; AsyncTask delivers onProgressUpdate on the main
                                        // thread.
                                        publishProgress(info, totalSize);
                                    }
                                });
                    } catch (Exception e) {
                        // Reached for any reflection failure, including a missing method; sizes
                        // are then measured from the file system.
                        String androidDataPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data";
                        try {

                            ApplicationInfo appInfo = pm.getApplicationInfo(info.packageName, 0);
                            // Code size is the length of the APK file alone; computeFileSize
                            // returns 0 for unreadable data directories because listFiles then
                            // gives null.
                            info.codeSize = new File(appInfo.sourceDir).length();
                            info.dataSize = computeFileSize(new File(appInfo.dataDir), 0);

                            // Cache folder is <external storage>/Android/data/<package>/cache; if
                            // it does not exist the app's cache stays at its default and adds
                            // nothing.
                            File cacheDir = new File(androidDataPath + "/" + info.packageName + "/cache");
                            if (cacheDir.exists()) {
                                info.cacheSize = computeFileSize(cacheDir, 0);
                                synchronized (this) {
                                    totalSize += info.cacheSize ;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Matches the decrement the observer would have made, keeping the count
                        // exact for this app.
                        pendingCount.decrementAndGet();
                        publishProgress(info, totalSize);
                    }
                }
                // Polls every 21 ms until all apps have reported.
                while (pendingCount.get() != 0) {
                    try {
                        Thread.sleep(21);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                totalSize = 0;
                StorageStatsManager storageStatsManager = (StorageStatsManager) contextRef.get().getSystemService(Context.STORAGE_STATS_SERVICE);
                for (final AppInfo info : apps) {
                    // Published before this app is queried, so the listener sees its old sizes and
                    // a total without its cache.
                    publishProgress(info, totalSize);
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(info.packageName, 0);
                        StorageStats storageStats = storageStatsManager.queryStatsForUid(appInfo.storageUuid, info.uid);
                        info.cacheSize = storageStats.getCacheBytes();
                        info.dataSize = storageStats.getDataBytes();
                        info.codeSize = storageStats.getAppBytes();
                        // As on the older path, only cache bytes go into the task result.
                        totalSize += info.cacheSize ;
                    } catch (Exception e) {
                        logger.writeLog("Getting Apps Memory Size of "+info.packageName +" : "+e.getMessage());
                        String androidDataPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data";
                        try {

                            ApplicationInfo appInfo = pm.getApplicationInfo(info.packageName, 0);
                            info.codeSize = new File(appInfo.sourceDir).length();
                            info.dataSize = computeFileSize(new File(appInfo.dataDir), 0);

                            File cacheDir = new File(androidDataPath + "/" + info.packageName + "/cache");
                            if (cacheDir.exists()) {
                                info.cacheSize = computeFileSize(cacheDir, 0);
                                totalSize += info.cacheSize ;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Only three fields here, e.g. code 10 MB + cache 2 MB + data 5 MB = 17 MB;
                    // external sizes are not set on this path.
                    info.totalSize = info.codeSize + info.cacheSize + info.dataSize;
                }
            }
            logger.writeLog("Getting Apps Memory Size Async task done");
            return totalSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0d;
    }

    public void setListener(AppSizeCallback listener) {
        this.listener = listener;
    }

    /**
     * Clears running before notifying, so the listener already sees isRunning() as false.
     */
    protected void deliverResult(Double result) {
        running = false;
        listener.onFinished(result);
    }

    @Override
    protected Double doInBackground(Void... params) {
        return computeAppSizes(params);
    }

    @Override
    protected void onPostExecute(Double result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        // The listener must be set before execute, since it is called here with no null check.
        listener.onStarted();
        running = true;
        // Cleared before the worker starts so a rerun does not append duplicates.
        apps.clear();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        listener.onProgress(values);
    }
}
