/*
 * Robolectric tests that drive the app's alarm receivers through broadcasts and fired alarms. They
 * check which notifications are posted and which alarms are scheduled against the "MemoryCleaner"
 * preferences. The helpers send a receiver's broadcast, find a scheduled alarm by the receiver it
 * targets, and fake the system memory figures. Preferences start empty in each test.
 */
package com.ixsanex.foldercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixsanex.foldercleaner.receivers.JunkAlarm;
import com.ixsanex.foldercleaner.receivers.LogFileDeletAlarm;
import com.ixsanex.foldercleaner.receivers.RamAlarm;
import com.ixsanex.foldercleaner.utilities.LogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlarmsFlowTest {

    /**
     * One mebibyte, used both for the faked memory sizes and for the padding written to the log.
     */
    private static final long MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MemoryCleaner", 0);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** The broadcast the alarm manager sends when the receiver's alarm goes off. */
    private void fire(Class<?> receiver) {
        app.sendBroadcast(new Intent(app, receiver));
        // Broadcasts are delivered on the main looper, so idling it runs onReceive before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager.ScheduledAlarm alarmOf(Class<?> receiver) {
        // Matches on the component class saved in each alarm's PendingIntent and returns the first
        // match. Null means no alarm targets that receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        return null;
    }

    private void usedMemory(long usedMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Total memory is fixed at 1000 MB, so used megabytes read as tenths of a percent. For
        // example, 950 used is 95% and 850 used is 85%.
        info.totalMem = 1000 * MB;
        info.availMem = (1000 - usedMb) * MB;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    public void junkReminderPostsLastCleanNotificationOnlyWhenOn() {
        // One extra minute keeps the gap just over three days, so a whole-day count gives the 3
        // that the text check expects.
        String threeDaysAgo = new SimpleDateFormat("yyyy MMM dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 3 * AlarmManager.INTERVAL_DAY - 60000));
        prefs.edit().putString("LASTCLEAN", threeDaysAgo).commit();
        fire(JunkAlarm.class);
        // With Notify_Junk unset, nothing is posted, even though the last clean is three days old.
        assertEquals(0, notifications.size());

        prefs.edit().putBoolean("Notify_Junk", true).commit();
        fire(JunkAlarm.class);
        Notification notification = notifications.getNotification(5);
        assertEquals("Clean Junk Files", shadowOf(notification).getContentTitle());
        assertEquals("Last Clean was 3 Day(s) ago", shadowOf(notification).getContentText());
    }

    @Test
    public void ramAlertNotifiesAboveThresholdAndSchedulesNextCheck() {
        usedMemory(950);
        fire(RamAlarm.class);
        // While Notify_RAM is off, even 95% use neither notifies nor schedules another check.
        assertEquals(0, notifications.size());
        assertNull(alarmOf(RamAlarm.class));

        // The stored 90 acts as a percent threshold: 85% stays below it and 95% is above it.
        prefs.edit().putBoolean("Notify_RAM", true).putLong("RamAlarm", 90L).commit();
        usedMemory(850);
        fire(RamAlarm.class);
        assertEquals(0, notifications.size());
        long next = alarmOf(RamAlarm.class).triggerAtTime - System.currentTimeMillis();
        // Below the threshold, the next check is about 15 minutes away. The one-minute window
        // allows for time passing during the test.
        assertTrue(next > 14 * 60000 && next <= 15 * 60000);

        usedMemory(950);
        // fireAlarm runs the scheduled PendingIntent itself, so the alarm is tested exactly as it
        // was set.
        alarms.fireAlarm(alarmOf(RamAlarm.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Boost RAM", shadowOf(notifications.getNotification(21)).getContentTitle());
        next = alarmOf(RamAlarm.class).triggerAtTime - System.currentTimeMillis();
        // Above the threshold, the notification uses id 21 and the next check comes sooner, about
        // 12 minutes out.
        assertTrue(next > 11 * 60000 && next <= 12 * 60000);
    }

    @Test
    public void bootSchedulesAlarmsOfSettingsThatAreOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With no settings stored, boot schedules no alarm at all.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        prefs.edit().putBoolean("Notify_Junk", true).putLong("JunkAlarm", AlarmManager.INTERVAL_DAY)
                .putBoolean("Notify_RAM", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm junk = alarmOf(JunkAlarm.class);
        // The junk alarm repeats at the stored JunkAlarm interval and first fires one interval
        // from now.
        assertEquals(AlarmManager.INTERVAL_DAY, junk.interval);
        long first = junk.triggerAtTime - System.currentTimeMillis();
        assertTrue(first > AlarmManager.INTERVAL_DAY - 60000 && first <= AlarmManager.INTERVAL_DAY);
        long ram = alarmOf(RamAlarm.class).triggerAtTime - System.currentTimeMillis();
        // The RAM check starts 30 minutes after boot, even with no RamAlarm threshold stored.
        assertTrue(ram > 29 * 60000 && ram <= 30 * 60000);
    }

    @Test
    public void logCleanUpDeletesTheLogOnceItReachesMegabytes() throws Exception {
        LogManager.getInstance(app).writeLog("Settings option started");
        // Creating the LogManager and writing one line is what leaves a LogFileDeletAlarm
        // scheduled for this test to fire.
        File log = new File(LogManager.getInstance(app).getLogFilePath());

        alarms.fireAlarm(alarmOf(LogFileDeletAlarm.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Settings option started"));

        try (FileOutputStream out = new FileOutputStream(log, true)) {
            // Appending 1 MB of zero bytes brings the log to megabyte size, so the next clean-up
            // run deletes it.
            out.write(new byte[(int) MB]);
        }
        alarms.fireAlarm(alarmOf(LogFileDeletAlarm.class));
        shadowOf(Looper.getMainLooper()).idle();
        String text = new String(Files.readAllBytes(log.toPath()));
        assertFalse(text.contains("Settings option started"));
        // The log is recreated with a note of the deletion, and none of the old lines remain.
        assertTrue(text.contains("Log File is deleted"));
    }
}
