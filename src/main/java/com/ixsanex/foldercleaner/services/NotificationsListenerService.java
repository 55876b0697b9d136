/*
 * Removes notifications from apps the user marked as blocked. Each posted notification goes
 * through handleNotification, and so does each active one when a "NotificationBroadcast" broadcast
 * arrives. handleNotification looks up the package name in the "MemoryCleaner" preferences and
 * acts only when the stored drawable id equals R.drawable.block. The refresh receiver is
 * registered in onCreate and unregistered in onDestroy, so refreshes arrive only while the service
 * exists. On N and later, a lost listener connection asks the system to rebind.
 */
package com.ixsanex.foldercleaner.services;

import android.annotation.TargetApi;
import android.app.INotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.ixsanex.foldercleaner.R;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationsListenerService extends NotificationListenerService {

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshActiveNotifications();
        }
    };

    public void refreshActiveNotifications() {
        try {
            StatusBarNotification[] statusBarNotifications = getActiveNotifications();
            // A null or empty result leaves nothing to do; any exception is logged and stops the
            // loop.
            if (statusBarNotifications != null && statusBarNotifications.length > 0) {
                for (StatusBarNotification sbn_old : statusBarNotifications) {
                    handleNotification(sbn_old);
                }
            }
        } catch (Exception ex) {
            Log.e("NotificationListener.", ex.toString());
        }
    }

    void handleNotification(StatusBarNotification sbn) {

        SharedPreferences prefs = getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE);
        // Each package's state is kept as a drawable resource id under its package name, and
        // packages without an entry count as unblocked.
        if (prefs.getInt(sbn.getPackageName(), R.drawable.unblock) == R.drawable.block) {

            if (sbn.isClearable()) {
                // Before Lollipop a notification is cancelled by package, tag and id; from
                // Lollipop on, its key identifies it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                } else {
                    cancelNotification(sbn.getKey());
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A non-clearable notification cannot be cancelled, so on O and later it is
                    // snoozed for the longest time that the system can add to the clock.
                    snoozeNotification(sbn.getKey(), Long.MAX_VALUE - System.currentTimeMillis());
                } else {
                    // Non-clearable notification on older versions: go through the hidden notification interface
                    try {
                        // Reflection reaches the private getNotificationInterface method of the
                        // base class; any failure, such as the method being absent, is caught
                        // below and logged.
                        Method getNotificationInterface = NotificationListenerService.class.getDeclaredMethod("getNotificationInterface");
                        getNotificationInterface.setAccessible(true);
                        INotificationManager noMan = (INotificationManager) getNotificationInterface.invoke(this);
                        // uid stays 0 if the package cannot be found, and the cancel still runs
                        // with that value.
                        int uid = 0;
                        try {
                            ApplicationInfo info = getPackageManager().getApplicationInfo(sbn.getPackageName(), 0);
                            uid = info.uid;
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.d("NotificationListener", e.toString());
                        }
                        // This clears every notification of the package, not only the one being
                        // handled.
                        noMan.cancelAllNotifications(sbn.getPackageName(), uid);
                    } catch (Exception ex) {
                        Log.d("NotificationListener", ex.toString());
                    }
                }
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter refreshFilter = new IntentFilter("NotificationBroadcast");
        registerReceiver(refreshReceiver, refreshFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        Log.d("NotificationListener", "listenerconnected");
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onListenerDisconnected() {
        // The runtime check guards the API level N call; the annotation only silences lint and
        // does not stop older devices from reaching this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestRebind(new ComponentName(this, NotificationsListenerService.class));
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        handleNotification(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.d("NotificationListener", "removed " + sbn.getPackageName() + " notification");
    }
}
