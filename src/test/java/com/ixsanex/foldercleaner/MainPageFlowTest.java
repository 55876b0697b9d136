/*
 * Drives the app's front screens through Robolectric: the licence screen that forwards to the main
 * page once accepted, the main page's storage and memory meters fed from shadowed StatFs and
 * ActivityManager figures, the drawer and toolbar entries each checked by the screen it starts,
 * and the privacy page. Most tests reach the main page through mainPage(), which marks the licence
 * accepted in shared preferences and follows the launcher's forward. That helper leaves the main
 * looper idle and the started-activity queue empty, so next() reads only the screens a test itself
 * triggers, one per call.
 */
package com.ixsanex.foldercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsanex.foldercleaner.info.PrivacyPolicyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Licence agreement, main page meters, drawer and privacy page (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class MainPageFlowTest {

    /**
     * The shared application, used for preferences, secure settings, the activity manager and the
     * package name.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    // The app installs its CrashReportHandler (which ends the process) for every thread.
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Runs after every test, so a handler the activity installed during the test cannot catch an
     * exception thrown by a later test in the same JVM.
     */
    @After
    public void keepJvmHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void licenceAcceptedOnlyWithBoxTickedThenSkipped() {
        // setup() drives the activity through create, start and resume, so its layout and the
        // loaded licence page are in place.
        LicenseAgreementActivity eula = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        WebView page = eula.findViewById(R.id.webView);
        // The text of the eula string resource is loaded into the web view as data with a base
        // URL, not fetched from a link.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(eula.getString(R.string.eula)));

        // First press with the box unticked: only a toast, the screen stays open and nothing is
        // started.
        eula.findViewById(R.id.button).performClick();
        assertEquals("Please agree our LICENSE AGREEMENT (EULA)", ShadowToast.getTextOfLatestToast());
        assertFalse(eula.isFinishing());
        assertNull(shadowOf(eula).getNextStartedActivity());

        // Ticking the box makes the same button finish the screen and forward to the main page.
        eula.findViewById(R.id.checkBox).performClick();
        eula.findViewById(R.id.button).performClick();
        assertTrue(eula.isFinishing());
        assertEquals(".MainPageActivity", shadowOf(eula).getNextStartedActivity().getComponent().getShortClassName());

        // A fresh launch after acceptance finishes at once without inflating the licence layout,
        // so the checkbox lookup finds nothing; the acceptance outlives the first activity
        // instance.
        LicenseAgreementActivity again = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.checkBox));
        assertEquals(".MainPageActivity", shadowOf(again).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void metersShowStatFsAndMemoryFiguresAndRefreshUntilBackOrDestroy() {
        // 2560 blocks with 640 available: at the shadow's 4096-byte blocks that is 10 MB in all
        // and 2.5 MB free, so 7.5 MB used, or 75.0%.
        setStorage(2560, 640);
        // 4 GiB total with 1 GiB available gives 3 GB used of 4 GB, 75.0%, and a memory bar at 75.
        setMemory(4L << 30, 1L << 30);
        MainPageActivity main = mainPage();
        assertEquals("75.0%", text(main, R.id.textView2));
        assertEquals("7.5 MB/10 MB", text(main, R.id.textView4));
        // The storage bar is pinned at 786, not 75, so it is not on the same scale as the memory
        // bar.
        assertEquals(786, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
        assertEquals("75.0%", text(main, R.id.textView3));
        assertEquals("3 GB/4 GB", text(main, R.id.textView5));
        assertEquals(75, ((ProgressBar) main.findViewById(R.id.progressBar2)).getProgress());

        // New figures: 1280 of 2560 blocks free means 5 MB of storage used, and 2 GB of memory
        // used.
        setStorage(2560, 1280);
        setMemory(4L << 30, 2L << 30);
        // After two seconds the memory meter has refreshed while storage still shows the old
        // figure; eight more seconds, ten in all, bring the storage meter up to date.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2 GB/4 GB", text(main, R.id.textView5));
        assertEquals("7.5 MB/10 MB", text(main, R.id.textView4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("5 MB/10 MB", text(main, R.id.textView4));

        // Back finishes the page and stops both refreshes: twenty seconds with every byte free
        // leave the last figures shown.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        setStorage(2560, 2560);
        setMemory(4L << 30, 4L << 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("2 GB/4 GB", text(main, R.id.textView5));
        assertEquals("5 MB/10 MB", text(main, R.id.textView4));

        // Destroyed without back, as on rotation, a page stops refreshing too.
        MainPageActivity rotated = Robolectric.buildActivity(MainPageActivity.class).setup().pause().stop().destroy().get();
        // The destroyed page kept what it read at creation, when everything was free, and still
        // shows 0 Bytes used after twenty seconds of changed figures.
        setStorage(2560, 640);
        setMemory(4L << 30, 1L << 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("0 Bytes/4 GB", text(rotated, R.id.textView5));
        assertEquals("0 Bytes/10 MB", text(rotated, R.id.textView4));
    }

    @Test
    public void drawerItemsAndSettingsActionOpenTheirScreens() {
        MainPageActivity main = mainPage();
        // Storage permissions and an enabled notification listener are set before any pick, so the
        // entries below meet no access dialog before their screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/.services.NotificationsListenerService");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ArrayList<View> toggle = new ArrayList<>();
        // The drawer toggle is found as the toolbar view whose content description is the
        // navigation_drawer_open string.
        toolbar.findViewsWithText(toggle, main.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        // settle() lets the slide finish before the drawer's state is read.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // pick() triggers a menu entry and returns what it started: for an explicit intent, the
        // short class name.
        assertEquals(".functionalities.RamBooster", pick(main, menu, R.id.nav_ramboost));
        settle(drawer);
        // Choosing an entry also closes the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(".functionalities.NotificationBlocker", pick(main, menu, R.id.nav_notifyblock));
        assertEquals(".functionalities.AppManager", pick(main, menu, R.id.nav_appmanager));
        assertEquals(".functionalities.StorageAnalyser", pick(main, menu, R.id.nav_storageanalyser));
        assertEquals(".info.AppInfoActivity", pick(main, menu, R.id.nav_appinfo));
        assertEquals(".info.DeviceInfoActivity", pick(main, menu, R.id.nav_systeminfo));
        assertEquals(".SettingsActivity", pick(main, menu, R.id.nav_settings));
        assertEquals(".info.PrivacyPolicyActivity", pick(main, menu, R.id.nav_privacypolicy));
        // Entries that open an outside page start an implicit VIEW intent, which next() reports as
        // action and data URI.
        assertEquals("android.intent.action.VIEW market://details?id=com.ixsanex.foldercleaner",
                pick(main, menu, R.id.nav_rateus));
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/developer?id=Sample+Studio",
                pick(main, menu, R.id.nav_moreapps));
        // Tell-a-friend wraps a SEND intent in a chooser, so the shared intent is read from the
        // chooser's EXTRA_INTENT extra; its text carries the app's package id.
        menu.performIdentifierAction(R.id.nav_tellafrd, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ixsanex.foldercleaner"));

        // The two meter frames are shortcuts to the same screens as the drawer's storage and RAM
        // entries.
        main.findViewById(R.id.storageFrame).performClick();
        assertEquals(".functionalities.StorageAnalyser", next(main));
        main.findViewById(R.id.ramFrame).performClick();
        assertEquals(".functionalities.RamBooster", next(main));
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(".SettingsActivity", next(main));
    }

    @Test
    public void privacyPageShowsItsTextAndUpCloses() {
        // The privacy page sets its own title view and loads its policy text into a web view as
        // data.
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("Privacy Policy", text(privacy, R.id.app_title));
        WebView page = privacy.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("collects no personal data"));
        // The toolbar's home (up) item finishes the page rather than starting another.
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());
    }

    /** Behind the licence: the user accepted it before, so the launcher forwards to the main page. */
    private MainPageActivity mainPage() {
        // DisplayAgreement false in the MemoryCleaner preferences makes the launcher finish at
        // once and forward; commit() writes synchronously, before the launcher reads it.
        app.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE).edit().putBoolean("DisplayAgreement", false).commit();
        LicenseAgreementActivity eula = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        // The main page is built from the very intent the launcher started, as the system would
        // build it.
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class,
                shadowOf(eula).getNextStartedActivity()).setup().get();
        // Runs whatever the page posted during setup, so its first meter figures are in place.
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the started-activity queue so next() sees only screens the test itself triggers.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private void setStorage(int blocks, int available) {
        // Sets total, free and available blocks of external storage; free and available are given
        // the same count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, available, available);
    }

    private void setMemory(long total, long available) {
        // Replaces the figures the shadowed activity manager returns from getMemoryInfo; only
        // total and available memory are set.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** The drawer slides in computeScroll, which the host's draw pass calls. */
    private static void settle(DrawerLayout drawer) {
        // Advancing the clock a second lets the slide run to its end; computeScroll then moves the
        // drawer there, and idle() runs anything that step posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pick(Activity activity, Menu menu, int id) {
        menu.performIdentifierAction(id, 0);
        return next(activity);
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give the short class name, such as ".SettingsActivity"; implicit ones
        // give the action and the data URI joined by a space.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName()
                : intent.getAction() + " " + intent.getData();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
