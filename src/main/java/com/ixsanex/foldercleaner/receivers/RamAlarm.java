/*
 * Watches memory use with a one-shot alarm that onReceive re-arms while "Notify_RAM" is on.
 * scheduleAlarm sets a single wakeup a given number of milliseconds from now, and onReceive
 * compares the used-memory percentage with the "RamAlarm" threshold. Above the threshold it posts
 * a notification that opens MainPageActivity with RamBooster on top, then checks again in twelve
 * minutes; otherwise it checks again in fifteen minutes. Once the flag is off, onReceive schedules
 * nothing, so the chain stops.
 */
package com.ixsanex.foldercleaner.receivers;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixsanex.foldercleaner.MainPageActivity;
import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.functionalities.RamBooster;
import com.ixsanex.foldercleaner.utilities.LogManager;

public class RamAlarm extends BroadcastReceiver {

    /**
     * Channel id used for both the builder and the O channel; the notification itself is posted
     * with id 21.
     */
    private static String CHANNEL_RAM_ALARM = "0";

    public void cancelAlarm(Context context) {

        Intent alarmIntent = new Intent(context, RamAlarm.class);
        // Flags 0 and request code 0 match scheduleAlarm, so this finds the same PendingIntent and
        // cancels the pending alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    public void scheduleAlarm(Context context, long nextTime) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, RamAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        // set replaces any pending alarm for an equal PendingIntent, so repeated scheduling keeps
        // a single alarm; nextTime is a delay here, not an absolute time.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + nextTime, sender);
    }

    @Override
    public void onReceive(Context context, Intent incomingIntent) {
        try {
            SharedPreferences myPrefs = context.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE);
            if (myPrefs.getBoolean("Notify_RAM", false)) {

                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                double totalBytes = mi.totalMem;

                double availableBytes = mi.availMem;
                // This is the used-memory fraction times 100. Example: 4000 MB total with 500 MB
                // available gives 0.875, that is 87.5%.
                double usedPercent = (totalBytes - availableBytes) / totalBytes * 100;
                // Threshold in percent, stored as a long and 85 when unset; usedPercent must
                // strictly exceed it, so exactly 85.0 does not notify.
                double alarm_ram = myPrefs.getLong("RamAlarm", 85);

                if (usedPercent > alarm_ram) {
                    try {
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context, CHANNEL_RAM_ALARM)
                                        .setSmallIcon(R.drawable.ramnotification_icon)
                                        .setContentTitle("Boost RAM")
                                        .setContentText("RAM usage is greater than 85%");

                        Intent mainIntent = new Intent(context, MainPageActivity.class);
                        // Both intents go into one PendingIntent, so tapping starts
                        // MainPageActivity at the bottom of the stack with RamBooster above it.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent boosterIntent = new Intent(context, RamBooster.class);

                        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code
                        // 0 before this one is created.
                        PendingIntent mainPending = PendingIntent.getActivities(context, 0, new Intent[]{mainIntent, boosterIntent}, PendingIntent.FLAG_CANCEL_CURRENT);
                        mBuilder.setContentIntent(mainPending);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_RAM_ALARM,
                                    "News Update", NotificationManager.IMPORTANCE_HIGH);
                            mNotifyMgr.createNotificationChannel(notificationChannel);
                            mBuilder.setChannelId(CHANNEL_RAM_ALARM);
                        }
                        Notification mNotification = mBuilder.build();
                        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                        if (mNotifyMgr != null) {
                            mNotifyMgr.notify(21, mNotification);
                        }
                    } catch (Exception e) {
                        LogManager.getInstance(context).writeLog("Ram Alarm OnReceive Error : " + e.getMessage());
                    }
                }

                // Re-arming runs even if the notification step failed and was logged; 720000 ms is
                // twelve minutes after a high reading, and a normal reading waits fifteen minutes.
                if (usedPercent > alarm_ram)
                    scheduleAlarm(context, 720000L);
                else
                    scheduleAlarm(context, AlarmManager.INTERVAL_FIFTEEN_MINUTES);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
