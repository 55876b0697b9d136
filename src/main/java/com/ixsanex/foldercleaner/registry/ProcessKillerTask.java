/*
 * Kills the background processes of apps marked "added" in the RamBooster selection, working
 * through the process list held by ProcessAnalyzer on a background thread. Each kill is reported
 * to the listener as progress. On completion the selection is cleared and the listener is told.
 * setListener must be called before execute, since onPreExecute calls the listener.
 */
package com.ixsanex.foldercleaner.registry;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.ixsanex.foldercleaner.functionalities.RamBooster;
import com.ixsanex.foldercleaner.utilities.AppProcess;
import com.ixsanex.foldercleaner.utilities.LogManager;

import java.lang.ref.WeakReference;

public class ProcessKillerTask extends AsyncTask<Void, String, String>
{
    private WeakReference<Context> contextRef;

    private ProcessKillerListener listener;

    public ProcessKillerTask(Context context)
    {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Acts only on processes mapped to "added" in the selection. Each one is looked up by its label
     * (the name the booster's row shows) but killed by package name. Progress is reported even
     * without an activity manager. Any exception stops the loop and is logged.
     */
    protected String killProcesses(Void... params)
    {

        try {
            ActivityManager activityManager = (ActivityManager) contextRef.get().getSystemService(Context.ACTIVITY_SERVICE);
            System.out.println(RamBooster.selectedProcesses);
            for (AppProcess process : ProcessAnalyzer.processInfos) {
                if (RamBooster.selectedProcesses.get(process.getLabel()) != null && RamBooster.selectedProcesses.get(process.getLabel()).equals("added")) {
                    if (activityManager != null) {
                        activityManager.killBackgroundProcesses(process.getPackageName());
                    }
                    publishProgress(process.getPackageName() + " process killed");
                }
            }
            LogManager.getInstance(contextRef.get()).writeLog("Killing Processes Async task done");
        } catch (Exception e) {
            LogManager.getInstance(contextRef.get()).writeLog("Error in Killing Processes Async task :" + e.getMessage());
        }

        // Returns "done" even when the loop failed, so the log is the only record of the error.
        return "done";
    }

    public interface ProcessKillerListener
    {
        void onStart();

        void onComplete(String result);

        void onProgress(String message);
    }

    public void setListener(ProcessKillerListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        return killProcesses(voids);
    }

    protected void onPreExecute()
    {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(String result)
    {
        reportResult(result);
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        reportProgress(values);
    }

    protected void reportResult(String result)
    {
        // Runs on the UI thread after all kills; clearing the selection means a later task starts
        // with nothing marked.
        RamBooster.selectedProcesses.clear();
        listener.onComplete(result);
    }

    protected void reportProgress(String... values)
    {
        // Each publishProgress call passes a single message, so only the first value is forwarded.
        listener.onProgress(values[0]);
    }
}
