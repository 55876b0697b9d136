/*
 * Re-schedules the junk and RAM reminder alarms whose notification flags are set in the
 * "MemoryCleaner" preferences; a flag that is off or unset leaves its alarm untouched, and any
 * failure is only printed.
 */
package com.ixsanex.foldercleaner.receivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SharedPreferences myPrefs = context.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE);
            // The junk alarm takes an absolute base time and adds its own interval to it, so
            // passing the current time puts the first firing one interval from now.
            if (myPrefs.getBoolean("Notify_Junk", false))
                new JunkAlarm().scheduleAlarm(context, System.currentTimeMillis());
            // The RAM alarm takes a delay from now rather than a base time, here thirty minutes.
            if (myPrefs.getBoolean("Notify_RAM", false))
                new RamAlarm().scheduleAlarm(context, AlarmManager.INTERVAL_FIFTEEN_MINUTES * 2);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
