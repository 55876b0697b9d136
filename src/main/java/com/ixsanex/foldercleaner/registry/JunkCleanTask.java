/*
 * Deletes the junk categories chosen by the user, reading each category's state from the static
 * junkSelections map, keyed by category names from string resources, and the matching paths from
 * JunkScanTask.junkFilesByCategory. Categories whose state is exactly "selected" delete every
 * listed path. Categories that also accept "half selected" delete only paths found in the matching
 * static path list and then drop the deleted paths from the scan results. Cache cleanup first
 * calls the hidden freeStorageAndNotify by reflection and falls back to deleting each app's cache
 * folder under Android/data, using the apps gathered by AppSizeTask. Each deletion sends a message
 * through onProgressUpdate to the callback. A non-cancelable progress dialog is shown in
 * onPreExecute and dismissed when the task finishes.
 */
package com.ixsanex.foldercleaner.registry;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.utilities.AppInfo;
import com.ixsanex.foldercleaner.utilities.LogManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class JunkCleanTask extends AsyncTask<Void, String, String> {


    private WeakReference<Context> contextRef;
    /**
     * Values are compared to "selected" and "half selected"; a missing key or any other value
     * skips that category.
     */
    public static HashMap<String, String> junkSelections;
    private JunkCleanCallback callback;
    private DeleteObserver deleteObserver;
    /**
     * Must be filled before execute for the partially selectable categories; a path listed in the
     * scan results but not here is kept.
     */
    public static ArrayList<String> apkPaths, downloadPaths, bluetoothPaths, whatsappPaths, hikePaths, backupPaths;
    private ClipboardManager clipboard;
    private ProgressDialog progressDialog;
    private LogManager logger;

    /**
     * Handed to freeStorageAndNotify; created on first use and reused.
     */
    private class DeleteObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
            // The outcome of freeing storage is not used.
        }
    }

    /**
     * onStart and onFinish run on the main thread; onMessage receives one message per progress
     * update, and onFinish receives "done".
     */
    public interface JunkCleanCallback {
        void onStart();

        void onFinish(String result);

        void onMessage(String message);
    }

    /**
     * The dialog is built here but only shown in onPreExecute; its message is fixed for the whole
     * task.
     */
    public JunkCleanTask(Context context) {
        super();
        logger = LogManager.getInstance(context);

        contextRef = new WeakReference<>(context);
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Deleting Junks...");
        progressDialog.setCancelable(false);
    }

    /**
     * Only SecurityException is caught at this level; any other exception, such as a null list for
     * a selected category, propagates out of doInBackground.
     */
    private void cleanJunkFiles() {
        try {

            // Cache clearing runs only when the state is exactly "selected", not "half selected".
            if (junkSelections.get(contextRef.get().getString(R.string.Junk_Cache)) != null && junkSelections.get(contextRef.get().
                    getString(R.string.Junk_Cache)).equals("selected")) {
                if (deleteObserver == null)
                    deleteObserver = new DeleteObserver();
                PackageManager pm = contextRef.get().getPackageManager();
                // The parameter types must match the hidden method's (long, IPackageDataObserver)
                // signature exactly, or getMethod throws NoSuchMethodException.
                Class<?>[] types = new Class[]{long.class, IPackageDataObserver.class};
                // Passed as a boxed Long; Method.invoke unboxes it into the long parameter.
                Long size = Long.MAX_VALUE;
                try {
                    Method m = pm.getClass().getMethod("freeStorageAndNotify", types);
                    m.setAccessible(true);
                    try {
                        // Any failure inside the call, which invoke wraps in an exception,
                        // switches to deleting cache folders directly.
                        m.invoke(pm, size, deleteObserver);
                    } catch (Exception e) {
                        e.printStackTrace();
                        clearAppCaches();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    clearAppCaches();
                }
            }

            if (junkSelections.get(contextRef.get().getString(R.string.Junk_EmptyFolder)) != null &&
                    junkSelections.get(contextRef.get().getString(R.string.Junk_EmptyFolder)).equals("selected")) {

                // Every listed path is deleted; the message is published before delete, so it
                // appears even when delete returns false, and File.delete fails on a non-empty
                // directory.
                for (String path : JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_EmptyFolder))) {
                    File file = new File(path);
                    publishProgress(file.getName() + " is deleted");
                    file.delete();
                }
            }

            if (junkSelections.get(contextRef.get().getString(R.string.Junk_TemporaryFiles)) != null &&
                    junkSelections.get(contextRef.get().getString(R.string.Junk_TemporaryFiles)).equals("selected")) {

                for (String path : JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_TemporaryFiles))) {
                    File file = new File(path);
                    publishProgress(file.getName() + " is deleted");
                    file.delete();
                }
            }

            // Accepts "half selected", so only paths also present in apkPaths are removed.
            if (junkSelections.get(contextRef.get().getString(R.string.Junk_APKFiles)) != null &&
                    (junkSelections.get(contextRef.get().getString(R.string.Junk_APKFiles)).equals("selected")
                            || junkSelections.get(contextRef.get().getString(R.string.Junk_APKFiles)).equals("half selected"))
                    ) {
                // Deleted paths are collected and removed after the loop, because removing from
                // the list while iterating over it would throw ConcurrentModificationException.
                ArrayList<String> deletedPaths = new ArrayList<String>();
                for (String path : JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_APKFiles))) {
                    File file = new File(path);
                    // File normalizes its path, e.g. "/sdcard/a.apk/" becomes "/sdcard/a.apk", so
                    // apkPaths must hold paths in that normalized form to match.
                    if (apkPaths.contains(file.getPath())) {
                        publishProgress(file.getName() + " is deleted");
                        // Only successful deletions leave the scan results; files that could not
                        // be deleted stay listed.
                        if(file.delete()){
                            deletedPaths.add(file.getPath());
                        }
                    }
                }
                for(String path : deletedPaths) {
                    JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_APKFiles)).remove(path);
                }
            }

            // Like temporary files, this category needs the exact "selected" state and deletes
            // every listed path.
            if (junkSelections.get(contextRef.get().getString(R.string.Junk_ThumbnailCache)) != null &&
                    junkSelections.get(contextRef.get().getString(R.string.Junk_ThumbnailCache)).equals("selected")) {

                for (String path : JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_ThumbnailCache))) {
                    File file = new File(path);
                    publishProgress(file.getName() + " is deleted");
                    file.delete();
                }
            }


            // Same filter-delete-remove scheme as APK files, filtered by downloadPaths.
            if (junkSelections.get(contextRef.get().getString(R.string.Junk_Downloads)) != null &&
                    (junkSelections.get(contextRef.get().getString(R.string.Junk_Downloads)).equals("selected")
                            || junkSelections.get(contextRef.get().getString(R.string.Junk_Downloads)).equals("half selected"))) {
                ArrayList<String> deletedPaths = new ArrayList<>();
                for (String path : JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_Downloads))) {
                    File file = new File(path);
                    if (downloadPaths.contains(file.getPath())) {
                        publishProgress(file.getName() + " is deleted");
                        if(file.delete()){
                            deletedPaths.add(file.getPath());
                        }
                    }
                }

                for(String path : deletedPaths) {
                    JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_Downloads)).remove(path);
                }

            }

            // Same scheme, filtered by bluetoothPaths.
            if (junkSelections.get(contextRef.get().getString(R.string.Junk_BlueTooth)) != null &&
                    (junkSelections.get(contextRef.get().getString(R.string.Junk_BlueTooth)).equals("selected")
                            || junkSelections.get(contextRef.get().getString(R.string.Junk_BlueTooth)).equals("half selected"))) {
                ArrayList<String> deletedPaths = new ArrayList<>();
                for (String path : JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_BlueTooth))) {
                    File file = new File(path);
                    if (bluetoothPaths.contains(file.getPath())) {
                        publishProgress(file.getName() + " is deleted");
                        if(file.delete()){
                            deletedPaths.add(file.getPath());
                        }
                    }
                }

                for (String path : deletedPaths) {
                    JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_BlueTooth)).remove(path);
                }
            }


            // Same scheme, filtered by whatsappPaths.
            if (junkSelections.get(contextRef.get().getString(R.string.Junk_Whatsapp)) != null &&
                    (junkSelections.get(contextRef.get().getString(R.string.Junk_Whatsapp)).equals("selected")
                            || junkSelections.get(contextRef.get().getString(R.string.Junk_Whatsapp)).equals("half selected"))) {
                ArrayList<String> deletedPaths = new ArrayList<>();
                for (String path : JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_Whatsapp))) {
                    File file = new File(path);
                    if (whatsappPaths.contains(file.getPath())) {
                        publishProgress(file.getName() + " is deleted");
                        if(file.delete()){
                            deletedPaths.add(file.getPath());
                        }
                    }
                }

                for (String path : deletedPaths) {
                    JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_Whatsapp)).remove(path);
                }
            }

            // Same scheme, filtered by hikePaths.
            if (junkSelections.get(contextRef.get().getString(R.string.Junk_Hike)) != null &&
                    (junkSelections.get(contextRef.get().getString(R.string.Junk_Hike)).equals("selected")
                            || junkSelections.get(contextRef.get().getString(R.string.Junk_Hike)).equals("half selected"))) {
                ArrayList<String> deletedPaths = new ArrayList<>();
                for (String path : JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_Hike))) {
                    File file = new File(path);
                    if (hikePaths.contains(file.getPath())) {
                        publishProgress(file.getName() + " is deleted");
                        if(file.delete()){
                            deletedPaths.add(file.getPath());
                        }
                    }
                }

                for(String path : deletedPaths){
                    JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_Hike)).remove(path);
                }
            }

            // Same scheme, filtered by backupPaths.
            if (junkSelections.get(contextRef.get().getString(R.string.Junk_Backups)) != null &&
                    (junkSelections.get(contextRef.get().getString(R.string.Junk_Backups)).equals("selected")
                            || junkSelections.get(contextRef.get().getString(R.string.Junk_Backups)).equals("half selected"))) {
                ArrayList<String> deletedPaths = new ArrayList<>();
                for (String path : JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_Backups))) {
                    File file = new File(path);
                    if (backupPaths.contains(file.getPath())) {
                        publishProgress(file.getName() + " is deleted");
                        if(file.delete()){
                            deletedPaths.add(file.getPath());
                        }
                    }
                }

                for(String path : deletedPaths) {
                    JunkScanTask.junkFilesByCategory.get(contextRef.get().getString(R.string.Junk_Backups)).remove(path);
                }

            }

            if (junkSelections.get(contextRef.get().getString(R.string.Junk_ClipBoard)) != null &&
                    junkSelections.get(contextRef.get().getString(R.string.Junk_ClipBoard)).equals("selected")) {
                // Replaces the primary clip with an empty plain-text clip rather than removing it.
                ClipData clipData = ClipData.newPlainText("", "");
                clipboard.setPrimaryClip(clipData);
            }

            // Sent after all categories have been handled, including when none was selected.
            publishProgress("Done cleaning");
            logger.writeLog("Junk Files Cleaning Async task done");
            try {
                // Delays the return, and with it onPostExecute, which dismisses the dialog, by at
                // least 100 ms after the last message is posted.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are deleted before their parent, because File.delete only removes
     * empty directories. If listFiles returns null, the exception is caught and this entry is left
     * in place.
     */
    private void deleteRecursive(File fileOrDirectory) {

        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }

            fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the shared Android/data directory from this app's own external cache dir, e.g.
     * /storage/x/Android/data/<own package>/cache gives /storage/x/Android/data, then deletes
     * <package>/cache there for each entry in AppSizeTask.apps. If no AppSizeTask has filled that
     * list, nothing is deleted.
     */
    private void clearAppCaches() {
        try {
            // Two or more external file dirs mean more than one storage volume, so each volume's
            // Android/data is cleaned.
            if (ContextCompat.getExternalFilesDirs(contextRef.get(), null).length >= 2) {
                File[] cacheDirs = ContextCompat.getExternalCacheDirs(contextRef.get());
                // The loop stops at the first null cache dir, so volumes listed after an
                // unavailable one are not visited.
                for (int i = 0; i < cacheDirs.length
                        && cacheDirs[i] != null; ++i) {
                    File destination = cacheDirs[i];
                    String androidDataPath = destination.getParentFile().getParent();
                    for (AppInfo info : AppSizeTask.apps) {
                        try {
                            File cacheDir = new File(androidDataPath + File.separator + info.packageName + File.separator + "cache");
                            if (cacheDir.exists()) {
                                deleteRecursive(cacheDir);
                            }
                        } catch (Exception e) {
                            // A failure for one package is logged and the loop moves on to the
                            // next.
                            Log.d("Err", "at Package", e);
                        }
                    }
                }
            } else {
                // A null external cache dir throws here, and the outer catch ends the fallback
                // without deleting anything.
                String androidDataPath = contextRef.get().getExternalCacheDir().getParentFile().getParent();
                for (AppInfo info : AppSizeTask.apps) {
                    try {
                        File cacheDir = new File(androidDataPath + File.separator + info.packageName + File.separator + "cache");
                        if (cacheDir.exists()) {
                            deleteRecursive(cacheDir);
                        }
                    } catch (Exception e) {
                        Log.d("Err", "at Package", e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String cleanInBackground(Void... params) {
        cleanJunkFiles();
        // Returns "done" even when nothing was deleted or the cleaning stopped on a
        // SecurityException.
        return "done";
    }

    public void setCallback(JunkCleanCallback callback) {
        this.callback = callback;
    }

    /**
     * Dismisses the dialog before notifying; the callback must be set, as there is no null check.
     */
    protected void onCleaningFinished(String result) {
        progressDialog.dismiss();
        callback.onFinish(result);
    }

    protected void onCleanProgress(String... messages) {
        // Only the first value is forwarded; each publishProgress call here passes a single
        // string.
        callback.onMessage(messages[0]);
    }

    @Override
    protected String doInBackground(Void... voids) {
        return cleanInBackground(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        onCleaningFinished(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground; setCallback must have been called before
        // execute.
        progressDialog.show();
        callback.onStart();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        onCleanProgress(values);
    }
}
