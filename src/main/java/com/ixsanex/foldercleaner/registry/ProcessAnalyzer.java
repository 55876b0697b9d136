/*
 * Measures the memory used by running app processes and turns each app into an AppEntry with
 * keep-or-clean advice. In the background it runs the shell ps command and reads its columns. It
 * then asks ActivityManager for each process's PSS and merges processes of the same package into
 * one AppProcess in the static processInfos list. From that list it builds AppEntry objects in a
 * private list. onPreExecute clears the static results list, and onPostExecute copies the new
 * entries into it on the UI thread before reporting the result. A Listener must be set before
 * execute, since onPreExecute, onProgressUpdate and onPostExecute all call it.
 */
package com.ixsanex.foldercleaner.registry;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;

import com.ixsanex.foldercleaner.utilities.AppEntry;
import com.ixsanex.foldercleaner.utilities.AppProcess;
import com.ixsanex.foldercleaner.utilities.LogManager;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ProcessAnalyzer extends AsyncTask {
    /**
     * Shared by all instances. Each constructor call replaces it with a new empty list, so a new
     * analyzer discards the previous one's processes.
     */
    static ArrayList<AppProcess> processInfos;
    /**
     * Emptied in onPreExecute and refilled in onPostExecute, so it stays empty while a run is in
     * progress.
     */
    public static ArrayList<AppEntry> results = new ArrayList<AppEntry>();
    // Filled in the background and put into results on the UI thread, where the list is notified.
    private ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
    public static double totalMemory = 0;
    private Listener listener;
    private WeakReference<Context> contextRef;

    public ProcessAnalyzer(Context context) {
        processInfos = new ArrayList<AppProcess>();
        totalMemory = 0;
        contextRef = new WeakReference<>(context);
    }

    protected String analyzeProcesses(Void... params) {
        PackageManager packageManager;
        ApplicationInfo appInfo = null;

        try {
            packageManager = contextRef.get().getPackageManager();
            ActivityManager activityManager = (ActivityManager) contextRef.get().getSystemService(Context.ACTIVITY_SERVICE);
            BufferedReader bufferedReader = null;

            try {
                Process process = null;
                // From Android O, plain ps lists only the caller's own processes, so -A is added
                // to list all of them.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    process = Runtime.getRuntime().exec("ps");
                } else {
                    process = Runtime.getRuntime().exec("ps -A");
                }

                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                // the first line is the column header
                String line = bufferedReader.readLine();

                do {

                    try {
                        line = bufferedReader.readLine();

                        // Columns are separated by runs of spaces, so splitting on one space
                        // yields empty strings. Those are dropped and the remaining tokens are
                        // packed to the front of target.
                        String[] arr = line.split(" ");
                        String[] target = new String[arr.length];


                        int count = 0;
                        for (String item : arr) {

                            if (!item.isEmpty()) {

                                target[count++] = item;
                            }
                        }
                        // The ninth token is taken as the process name, and the second is used
                        // below as the PID. A null here means the line had fewer than nine
                        // non-empty tokens.
                        String packageName = target[8];
                        if (packageName == null) {
                            // In a do-while, continue jumps to the while test, so the next line is
                            // read.
                            continue;
                        }
                        // A secondary process such as "com.example.app:remote" is counted under
                        // its package "com.example.app".
                        if (packageName.contains(":")) {
                            packageName = packageName.substring(0, packageName.indexOf(":"));

                        }

                        // getApplicationInfo throws for names that are not installed packages,
                        // which sends the line to the catch below.
                        appInfo = packageManager.getApplicationInfo(packageName, 0);


                        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{Integer.parseInt(target[1])});
                        long memory = 0;
                        for (Debug.MemoryInfo info : memoryInfo) {
                            // getTotalPss is given in kilobytes, and with a single PID the array
                            // has one element.
                            memory += info.getTotalPss();
                        }


                        if (memory == 0) {
                            continue;
                        }
                        // Progress is reported for every measured process, so an app with two
                        // processes triggers two progress updates.
                        publishProgress(appInfo);
                        boolean isDone = false;
                        if (processInfos.size() > 0) {
                            int i = 0;
                            for (AppProcess existing : processInfos) {

                                // Merging keeps one AppProcess per package. The stored size text
                                // is parsed back to a number, the new PSS times 1024 (to go from
                                // kilobytes) is added, and the sum is formatted again.
                                if ((i < processInfos.size()) && (processInfos.get(i).getPackageName() != null) && ((processInfos.get(i).getPackageName().equals(packageName)))) {
                                    double mem = SizeFormatter.parseSize(processInfos.get(i).getMemory());
                                    mem += (memory * 1024);
                                    processInfos.get(i).setMemory(SizeFormatter.formatSize(mem, 0));
                                    isDone = true;
                                    break;
                                }
                                i++;
                            }

                        }
                        if (!isDone) {

                            processInfos.add(new AppProcess(target[0], target[1], SizeFormatter.formatSize(memory, 1), packageName, appInfo.loadLabel(packageManager).toString()));
                        }


                    } catch (Exception e) {
                        // lines that are not installed app processes are skipped; a null line ends the loop
                    }
                } while (line != null);
                bufferedReader.close();
                process.destroy();

            } catch (Exception e) {

                LogManager logManager = LogManager.getInstance(contextRef.get());
                logManager.writeLog("Error in Analysing Processes Async task " + e.getMessage());
            }

            Iterator<AppProcess> iterator = processInfos.iterator();
            while (iterator.hasNext()) {
                AppProcess p = iterator.next();
                if (p.getPackageName().equals(contextRef.get().getPackageName())) {
                    continue;
                }
                try {
                    appInfo = packageManager.getApplicationInfo(p.getPackageName(), 0);
                    String advice = "Advice : Keep";
                    // Apps without the FLAG_SYSTEM bit get the clean advice, and system apps keep
                    // the keep advice.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        advice = "Advice : Clean";
                    }
                    entries.add(new AppEntry(p.getLabel(), advice, p.getMemory(), appInfo.loadIcon(packageManager)));

                } catch (Exception e) {

                }

            }
            LogManager logManager = LogManager.getInstance(contextRef.get());
            logManager.writeLog("Analysing Process Async task done");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same "done" string is returned whether or not an exception was caught above.
        return "done";
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void reportResult(String result) {
        listener.onResult(result);
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        return analyzeProcesses();
    }

    @Override
    protected void onPostExecute(Object o) {
        // Copying here, on the UI thread, means the background thread never touches the static
        // list.
        results.addAll(entries);
        reportResult((String) o);

    }

    @Override
    protected void onPreExecute() {
        results.clear();
        listener.onStart();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        listener.onProgress(values[0]);
    }

    public interface Listener {
        void onStart();


        void onProgress(Object progress);


        void onResult(String result);
    }
}
