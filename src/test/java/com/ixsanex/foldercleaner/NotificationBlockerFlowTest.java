/*
 * Follows the notification blocker from the main page's drawer: the access dialog and its settings
 * request, the blocker screen with Installed and System tabs, blocking an app by tapping its row,
 * and the listener service cancelling blocked apps' notifications. Access counts as granted only
 * when the enabled_notification_listeners secure setting names the app's listener, which
 * enableListener() writes. Block state lives in the MemoryCleaner preferences, keyed by package
 * and holding the block or unblock drawable id. AppsReader replaces the hidden package manager so
 * the test can see which thread lists the installed apps.
 */
package com.ixsanex.foldercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.functionalities.NotificationBlocker;
import com.ixsanex.foldercleaner.services.NotificationsListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationBlockerFlowTest.AppsReader.class)
public class NotificationBlockerFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is private; these preferences hold both the licence flag and each package's block
     * state.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MemoryCleaner", 0);

    private MainPageActivity openMainPage() {
        // Licence already accepted, so the launcher forwards straight to the main page.
        prefs.edit().putBoolean("DisplayAgreement", false).commit();
        LicenseAgreementActivity launcher = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        return Robolectric.buildActivity(MainPageActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private void tapDrawerBlocker(MainPageActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notifyblock, 0);
        // Lets the drawer's choice run any work it posted, such as showing the access dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps GRANT in the access dialog and returns what it started for result. */
    private ShadowActivity.IntentForResult grantInDialog(MainPageActivity main) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the plain started-activity queue first, so later checks for the blocker's start,
        // or for no start at all, are not answered by the settings request.
        shadowOf(main).getNextStartedActivity();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void enableListener() {
        // The entry is the package name, a slash and the listener's full class name; with it
        // present the app treats access as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationsListenerService.class.getName());
    }

    private void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The system flag decides the tab: flagged apps are listed under System, the rest under
        // Installed.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static List<String> packagesOf(StatusBarNotification[] active) {
        List<String> packages = new ArrayList<>();
        for (StatusBarNotification sbn : active)
            packages.add(sbn.getPackageName());
        return packages;
    }

    @Test
    public void grantedAccessOpensTabsAndTapBlocksAppNotifications() throws Exception {
        // Installed out of label order; sorting by package name would put the app's own
        // com.ixsanex package first, so the expected order below shows sorting by label.
        install("org.zeta", "zeta", false);
        install("org.alpha", "Alpha", false);
        install("org.sys", "Sys Thing", true);
        MainPageActivity main = openMainPage();
        tapDrawerBlocker(main);
        ShadowActivity.IntentForResult request = grantInDialog(main);
        // GRANT asks for the listener settings screen with request code 13.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", request.intent.getAction());
        assertEquals(13, request.requestCode);
        // Access is switched on before the result comes back; the result code is 0 here just as in
        // the denied test, so the setting alone decides the outcome.
        enableListener();
        shadowOf(main).receiveResult(request.intent, 0, null);

        NotificationBlocker blocker = Robolectric.buildActivity(NotificationBlocker.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Twenty milliseconds let the screen's first posted work run, so the loading dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The apps are read off the UI thread; the dialog stays up until their rows arrive.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Polls for up to twenty seconds, idling the main looper every 5 ms so rows posted from
        // the reading thread are applied, and stops once the dialog has closed.
        for (long end = System.currentTimeMillis() + 20000; loading.isShowing() && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
        // The installed apps were read on a thread other than the main one.
        assertNotSame(Looper.getMainLooper().getThread(), AppsReader.thread);
        // The system binds the listener the blocker starts; two apps have notifications showing.
        NotificationsListenerService service = Robolectric.buildService(NotificationsListenerService.class,
                shadowOf(blocker).getNextStartedService()).create().get();
        ShadowNotificationListenerService system = shadowOf(service);
        system.addActiveNotification("org.zeta", 1, new Notification());
        system.addActiveNotification("org.alpha", 2, new Notification());

        TabLayout tabs = blocker.findViewById(R.id.tabs);
        assertEquals("Installed", tabs.getTabAt(0).getText());
        assertEquals("System", tabs.getTabAt(1).getText());
        ViewPager pager = blocker.findViewById(R.id.container);
        ListView installed = pager.getChildAt(0).findViewById(R.id.notificationlist);
        ListView systemList = pager.getChildAt(1).findViewById(R.id.notificationlist);
        // Rows by child index: Alpha, Memory Cleaner (the app itself), zeta, ordered by label with
        // the system app left out.
        assertEquals(Arrays.asList("Alpha", "Memory Cleaner", "zeta"), Arrays.asList(
                rowText(installed, 0), rowText(installed, 1), rowText(installed, 2)));
        // Only the system-flagged package appears under System.
        assertEquals(1, systemList.getChildCount());
        assertEquals("Sys Thing", rowText(systemList, 0));

        // Tapping zeta's row stores block under org.zeta and cancels zeta's notification that is
        // already showing, leaving only org.alpha's.
        installed.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.block, prefs.getInt("org.zeta", 0));
        assertEquals(Arrays.asList("org.alpha"), packagesOf(service.getActiveNotifications()));

        // A second tap flips the stored value back to unblock.
        installed.getChildAt(2).performClick();
        assertEquals(R.drawable.unblock, prefs.getInt("org.zeta", 0));
    }

    /** Notes the thread that reads the installed apps. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class AppsReader extends ShadowApplicationPackageManager {
        /**
         * Static so the test can read it after the reading thread has set it; it holds the last
         * caller and is never reset.
         */
        static Thread thread;

        @Override
        @Implementation
        protected List<ApplicationInfo> getInstalledApplications(int flags) {
            // Records the calling thread, then answers as the standard shadow would.
            thread = Thread.currentThread();
            return super.getInstalledApplications(flags);
        }
    }

    private static String rowText(ListView list, int row) {
        // Reads the row view attached at that child index, so only rows already laid out can be
        // read.
        return ((TextView) list.getChildAt(row).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void listenerCancelsPostedNotificationOfBlockedPackageOnly() {
        // Preset state: org.zeta blocked, org.alpha unblocked; no activity is involved here.
        prefs.edit().putInt("org.zeta", R.drawable.block).putInt("org.alpha", R.drawable.unblock).commit();
        NotificationsListenerService service = Robolectric.buildService(NotificationsListenerService.class).create().get();
        ShadowNotificationListenerService system = shadowOf(service);
        system.addActiveNotification("org.zeta", 1, new Notification());
        system.addActiveNotification("org.alpha", 2, new Notification());
        // Each active notification is handed to the listener as if just posted; only the blocked
        // package's is cancelled.
        for (StatusBarNotification posted : service.getActiveNotifications())
            service.onNotificationPosted(posted);
        assertEquals(Arrays.asList("org.alpha"), packagesOf(service.getActiveNotifications()));
    }

    @Test
    public void accessDeniedLowRamAndAlreadyGrantedBranches() {
        MainPageActivity main = openMainPage();
        tapDrawerBlocker(main);
        ShadowActivity.IntentForResult request = grantInDialog(main);
        // The result arrives without the setting written, so access stays denied: a toast and no
        // blocker.
        shadowOf(main).receiveResult(request.intent, 0, null);
        assertEquals("Notification Access is denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        enableListener();
        // With access granted, the drawer entry starts the blocker directly, without the dialog.
        tapDrawerBlocker(main);
        assertEquals(NotificationBlocker.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A low-RAM device stops the blocker even with access granted: only a toast, nothing
        // started.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        tapDrawerBlocker(main);
        assertEquals("Notification Blocker will not work on LOW RAM", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
