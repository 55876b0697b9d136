/*
 * Robolectric tests that reach the settings screen the way a user does: through the agreement
 * screen, the main page and the drawer. Each hop is built from the intent the previous screen
 * really started. One test sets each access grant by hand (the usage-stats app-op, the runtime
 * storage permissions, and the secure setting that lists notification listeners) and checks that
 * the switches follow and that tapping a row toasts, requests permissions or opens a system
 * screen. The other checks that the reminder rows write their flags and chosen values into the
 * MemoryCleaner preferences and schedule or cancel the alarms aimed at JunkAlarm and RamAlarm.
 */
package com.ixsanex.foldercleaner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import com.ixsanex.foldercleaner.receivers.JunkAlarm;
import com.ixsanex.foldercleaner.receivers.RamAlarm;
import com.ixsanex.foldercleaner.services.NotificationsListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preference file the screens read; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MemoryCleaner", 0);
    /**
     * The shadow can list the alarms that are set, which the real AlarmManager cannot, and
     * scheduled() relies on that.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private SettingsActivity openSettings() {
        // With DisplayAgreement false, the agreement screen's next started activity is taken as
        // the main page's intent; commit() writes synchronously, before that screen is built.
        prefs.edit().putBoolean("DisplayAgreement", false).commit();
        LicenseAgreementActivity launcher = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Building each screen from the intent the one before it started means a change in
        // navigation breaks this helper instead of being skipped over.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the row that holds the switch rather than toggling the switch, so the row's click
     * handling is what gets tested; idling the main looper then runs the work the click posted,
     * such as dialogs and toasts.
     */
    private static void tapRow(SettingsActivity settings, int switchId) {
        ((View) settings.findViewById(switchId).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isOn(SettingsActivity settings, int switchId) {
        return ((Switch) settings.findViewById(switchId)).isChecked();
    }

    /** Picks an option in the interval / threshold dialog the row opened and taps OK. */
    private static void choose(int optionId) {
        // Assumes the last dialog shown is the one the previous tapRow() opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(optionId)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog must be closed after OK, which shows the positive button was handled.
        assertFalse(dialog.isShowing());
    }

    private boolean scheduled(Class<?> receiver) {
        // An alarm counts as soon as its PendingIntent's saved intent targets the receiver's
        // class, whatever its trigger time or interval.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return true;
        return false;
    }

    @Test
    public void accessSwitchesShowGrantsAndRowsAskForThem() {
        // Only the usage-stats mode is allowed before the screen opens, so only the app-usage
        // switch should start on.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        SettingsActivity settings = openSettings();
        assertFalse(isOn(settings, R.id.storage));
        assertTrue(isOn(settings, R.id.appusage));
        assertFalse(isOn(settings, R.id.notification));

        tapRow(settings, R.id.appusage);
        // A row whose access is already granted only toasts and starts nothing.
        assertEquals("Permission is already granted", ShadowToast.getTextOfLatestToast());

        tapRow(settings, R.id.storage);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        // Robolectric does not answer permission requests itself: the grant is set on the app
        // first and the callback is then invoked by hand, so a recheck of the real permission
        // state agrees with the grant results.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(1, shadowOf(settings).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(isOn(settings, R.id.storage));

        tapRow(settings, R.id.notification);
        // The notification row starts the system listener settings for a result rather than asking
        // for a runtime permission.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", request.intent.getAction());
        assertEquals("Turn on Notification Access for \"Memory Cleaner\"", ShadowToast.getTextOfLatestToast());
        // The secure setting lists enabled listeners as package/class component names; writing
        // this app's service into it is the only change before the result comes back.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationsListenerService.class.getName());
        // Delivering the result (code 0, no data) is enough to turn the switch on, so the screen
        // reads the secure setting again rather than relying on the result code.
        shadowOf(settings).receiveResult(request.intent, 0, null);
        assertTrue(isOn(settings, R.id.notification));
    }

    @Test
    public void reminderRowsStoreChoicesAndScheduleOrCancelAlarms() {
        // The junk reminder was on when the phone last started, so its alarm is waiting.
        prefs.edit().putBoolean("Notify_Junk", true).commit();
        // Idling the main looper delivers the boot broadcast to the app's receivers before the
        // settings screen is opened.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity settings = openSettings();
        assertTrue(isOn(settings, R.id.switch1));
        assertTrue(scheduled(JunkAlarm.class));

        // Tapping a reminder that is on turns it off at once, clearing the flag and cancelling its
        // alarm without any dialog.
        tapRow(settings, R.id.switch1);
        assertFalse(prefs.getBoolean("Notify_Junk", true));
        assertFalse(scheduled(JunkAlarm.class));
        tapRow(settings, R.id.switch1);
        // Turning the junk reminder on opens the interval dialog; its third option stores 3 × 24 ×
        // 3600 × 1000 = 259200000 ms.
        choose(R.id.three);
        assertTrue(prefs.getBoolean("Notify_Junk", false));
        assertEquals(259200000L, prefs.getLong("JunkAlarm", 0));

        tapRow(settings, R.id.switch2);
        choose(R.id.three);
        // The same option id in the RAM dialog stores 90 under RamAlarm.
        assertEquals(90L, prefs.getLong("RamAlarm", 0));
        assertTrue(prefs.getBoolean("Notify_RAM", false));
        assertTrue(scheduled(RamAlarm.class));
        tapRow(settings, R.id.switch2);
        assertFalse(prefs.getBoolean("Notify_RAM", true));
        assertFalse(scheduled(RamAlarm.class));
        // No option is picked this time, yet the RAM alarm is scheduled again once the tap's
        // posted work has run.
        tapRow(settings, R.id.switch2);
        assertTrue(scheduled(RamAlarm.class));
    }
}
