/*
 * Reminds the user to clean junk files. scheduleAlarm sets a repeating inexact wakeup alarm aimed
 * at this receiver, and cancelAlarm removes it by rebuilding an equal PendingIntent. On each
 * firing, onReceive posts a notification saying how long ago the last clean was. The enable flag
 * "Notify_Junk", the repeat interval "JunkAlarm" and the last clean time "LASTCLEAN", stored as
 * formatted text, all come from the "MemoryCleaner" preferences. Tapping the notification opens
 * MainPageActivity.
 */
package com.ixsanex.foldercleaner.receivers;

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
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.ixsanex.foldercleaner.MainPageActivity;
import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.utilities.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JunkAlarm extends BroadcastReceiver {

    /**
     * Channel id shared by the builder and by the channel created on O and later; the notification
     * itself is posted with id 5.
     */
    private static String CHANNEL_JUNK_ALARM = "5";
    /**
     * Turns an elapsed time in milliseconds into a coarse phrase using integer division. Over one
     * day it counts whole days and shows months above 30 days and weeks above 7, so 40 days gives
     * "1 Month(s) ago" and 10 days gives "1 Weeks(s) ago". Up to one day it counts whole hours,
     * and anything under one hour, including zero or negative input, gives " long time ago".
     */
    String formatTimeAgo(long time) {
        StringBuilder formatedTime = new StringBuilder();
        if (time > 24 * 60 * 60 * 1000) {
            long days = time / (24 * 60 * 60 * 1000);

            if (days > 30)
                formatedTime.append(days / 30 + " Month(s) ago");
            else if (days > 7)
                formatedTime.append(days / 7 + " Weeks(s) ago");
            else
                formatedTime.append(days + " Day(s) ago");
        } else {
            long hours = time / (60 * 60 * 1000);
            if (hours <= 0)
                formatedTime.append(" long time ago");
            else
                formatedTime.append(hours + " Hour(s) ago");
        }
        return formatedTime.toString();
    }

    public void cancelAlarm(Context context) {

        try {
            // The target class and request code 0 must match scheduleAlarm so the PendingIntent
            // resolves to the same one and the cancel removes that alarm.
            Intent alarmIntent = new Intent(context, JunkAlarm.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void scheduleAlarm(Context context, long nextTime) {

        try {
            SharedPreferences myPrefs = context.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntent = new Intent(context, JunkAlarm.class);
            PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Repeat interval in milliseconds, twelve hours when unset; the first firing comes one
            // interval after nextTime.
            long alarmTime = myPrefs.getLong("JunkAlarm", AlarmManager.INTERVAL_HALF_DAY);

            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextTime + alarmTime, alarmTime, pending_intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent incomingIntent) {
        SharedPreferences myPrefs = context.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE);
        try {
            if (myPrefs.getBoolean("Notify_Junk", false)) {

                // Stays 0 when the stored text does not match the pattern, and formatTimeAgo then
                // shows " long time ago".
                long timeDiff = 0;

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
                try {
                    String last_clean_time = myPrefs.getString("LASTCLEAN", "");
                    Date last_clean_date = dateFormat.parse(last_clean_time);
                    long last_clean_lng = last_clean_date.getTime();
                    timeDiff = System.currentTimeMillis() - last_clean_lng;
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, CHANNEL_JUNK_ALARM)
                                .setSmallIcon(R.drawable.junknotification_icon)
                                .setContentTitle("Clean Junk Files")
                                .setContentText("Last Clean was " + formatTimeAgo(timeDiff))
                                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

                //Create Intent
                Intent resultIntent = new Intent(context, MainPageActivity.class);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                Notification mNotification = mBuilder.build();
                // Auto-cancel removes the notification from the shade once the user taps it.
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // On O and later a notification needs a channel; creating it again on each firing
                // is allowed, and an existing channel with this id is kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_JUNK_ALARM,
                            "News Update", NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                    mBuilder.setChannelId(CHANNEL_JUNK_ALARM);

                }

                // Issues the notification.
                mNotificationManager.notify(5, mNotification);
            }
        } catch (Throwable e) {
            LogManager.getInstance(context).writeLog("Junk Alarm OnReceive Error : " + e.getMessage());
        }
    }
}
