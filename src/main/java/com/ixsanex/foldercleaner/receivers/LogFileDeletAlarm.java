/*
 * Keeps the app log file from growing. scheduleAlarm sets an inexact repeating wakeup alarm every
 * twelve hours, with the first firing twelve hours after nextTime. Each firing deletes the log
 * file once its formatted size is in megabytes, and it writes the size and the outcome of the
 * delete to the log.
 */
package com.ixsanex.foldercleaner.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixsanex.foldercleaner.utilities.LogManager;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.io.File;

public class LogFileDeletAlarm extends BroadcastReceiver {

    public void scheduleAlarm(Context context, long nextTime) {

        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            long alarmTime = AlarmManager.INTERVAL_HALF_DAY;
            Intent alarmIntent = new Intent(context, LogFileDeletAlarm.class);
            // Because the target class and request code 0 are fixed, scheduling again yields an
            // equal PendingIntent, so AlarmManager replaces the earlier alarm instead of adding a
            // second one.
            PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextTime + alarmTime, alarmTime, pending_intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent incomingIntent) {
        LogManager logManager = LogManager.getInstance(context);
        try {
            File fl = new File(logManager.getLogFilePath());
            if (fl.exists()) {
                String szSize = SizeFormatter.formatSize(fl.length(), 0);
                // Only a size string containing "MB" leads to deletion, so the check depends on
                // the unit text that SizeFormatter chooses for this length.
                if (szSize.contains("MB")) {
                    logManager.writeLog("Log File Size is " + szSize);

                    logManager.writeLog(fl.delete() ? "Log File is deleted" : "Can't delete Log File");
                }
            }
        } catch (Throwable e) {
            logManager.writeLog("Log File Delete Alarm OnReceive Error : " + e.getMessage());
        }
    }
}
