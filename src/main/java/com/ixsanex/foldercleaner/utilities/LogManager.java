/*
 * Appends timestamped lines to a text log in the app's private files folder. One eagerly created
 * instance is shared, and each getInstance call replaces the static context it uses, so
 * getInstance must run before writeLog or getLogFilePath. The first write creates the file with a
 * header of device details and schedules a LogFileDeletAlarm from the current time.
 */
package com.ixsanex.foldercleaner.utilities;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixsanex.foldercleaner.fragments.DeviceInfoFragment;
import com.ixsanex.foldercleaner.receivers.LogFileDeletAlarm;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManager {     // Maintain log file for Debug purpose
    private static LogManager instance = new LogManager();
    /**
     * Static and overwritten on every getInstance call, so the most recent caller's context serves
     * all later writes.
     */
    private static Context appContext;
    private final String logFileName = "MemoryCleanerLog.txt";

    private LogManager() {

    }

    //Single instance Of Class
    public static LogManager getInstance(Context ctx) {
        appContext = ctx;
        return instance;
    }

    // Create Log File in the app private folder and Adds a entry header Line in Log File
    private void createLogFile(File file) {
        // The passed file is only checked for existence; the header itself is written by name
        // through openFileOutput.
        if (!file.exists()) {
            File logFile = new File(appContext.getFilesDir(), logFileName);
            try (FileOutputStream outputStream = appContext.openFileOutput(logFile.getName(), Context.MODE_APPEND)) {
                String entry = "Log Report of Memory Cleaner Application" + "\n\n"
                        + "\t Device :" + Build.MANUFACTURER + " " + Build.MODEL + "\n" + "\t Os Version :" + DeviceInfoFragment.getAndroidVersionName() + "\n"
                        + "\t SDK Version :" + Build.VERSION.SDK_INT + "\n\n"
                        + " Log Details :" + "\n\n";


                outputStream.write(entry.getBytes());
                // Reached only after the header is written, so the alarm is scheduled when a new
                // file is created.
                new LogFileDeletAlarm().scheduleAlarm(appContext, System.currentTimeMillis());
            } catch (Exception e) {
            }
        }
    }

    // Timestamp Format
    private String currentTimestamp() {
        // Day/month/year with 24-hour time to the minute, so entries written within the same
        // minute share a timestamp.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return sdf.format(new Date());
    }

    public String getLogFilePath() {
        return appContext.getFilesDir().getAbsolutePath() + File.separator + logFileName;
    }

    //Write to Log file and automatically creates log File if its not there
    public void writeLog(String msgToLog) {
        String path = appContext.getFilesDir().getAbsolutePath() + File.separator + logFileName;
        File logFile = new File(path);
        if (!logFile.exists()) {
            createLogFile(logFile);
        }
        String entry = currentTimestamp() + "\t" + msgToLog + "\n";
        try (FileOutputStream outputStream = appContext.openFileOutput(logFileName, Context.MODE_APPEND)) {
            outputStream.write(entry.getBytes());
        } catch (Exception e) {
            Log.d("LogManager", "Unable to Write Log file");
        }
    }
}
