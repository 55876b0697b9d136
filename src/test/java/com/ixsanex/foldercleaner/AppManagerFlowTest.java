/*
 * Robolectric tests that walk from the licence screen through the main page drawer into the App
 * Manager, with three packages installed. They check the tabs, the long-press actions and
 * uninstall handling. Setup holds back the size task's background work until the App Manager has
 * started, so the progress dialog is seen open first and closed after that work runs. The tests
 * read both the visible lists and the static AppSizeTask.apps, which outlives a single test.
 */
package com.ixsanex.foldercleaner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.fragments.AppListFragment;
import com.ixsanex.foldercleaner.fragments.AppListFragment2;
import com.ixsanex.foldercleaner.fragments.ApplicationsFragment;
import com.ixsanex.foldercleaner.functionalities.AppManager;
import com.ixsanex.foldercleaner.registry.AppSizeTask;
import com.ixsanex.foldercleaner.utilities.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Drawer -> App Manager, with a user app, a system app and a disabled user app installed. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerFlowTest {
    /**
     * The App Manager activity built by setup, with sizes measured and tabs filled.
     */
    private AppManager manager;

    @Before
    public void openAppManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Written before the licence screen is built. Setup then relies on that screen having
        // started the main page.
        app.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE).edit().putBoolean("DisplayAgreement", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AppSizeTask.apps is static: a task of an earlier test must end before it is emptied.
        for (long end = System.currentTimeMillis() + 20000; AppSizeTask.isRunning()
                && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
        // Cleared only after the wait, so entries from an earlier test's task cannot arrive
        // afterwards. After 20 seconds the loop stops waiting and clears anyway.
        AppSizeTask.apps.clear();
        // Alpha is an enabled user app, Beta a system app and Gamma a disabled user app. The byte
        // count becomes the apk size, so Alpha's code size reads as 5 KB.
        install(app, "com.alpha", "Alpha", 0, true, 5120);
        install(app, "com.beta", "Beta", ApplicationInfo.FLAG_SYSTEM, true, 2048);
        install(app, "com.gamma", "Gamma", 0, false, 1024);
        ComponentName main = new ComponentName("com.alpha", "com.alpha.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only Alpha gets a launcher entry, which is why launching Gamma fails later.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        // Each screen's started intent builds the next activity, from licence to main page to App
        // Manager, so the path follows real navigation.
        Activity licence = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class,
                shadowOf(licence).getNextStartedActivity()).setup().get();
        ((NavigationView) page.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_appmanager, 0);
        // As on a device, the package sizes come in after the tabs are shown.
        List<Runnable> tasks = new ArrayList<>();
        // Queuing the AsyncTask work instead of running it lets the assertion below see the dialog
        // while sizes are still loading. The executor is restored once the activity is set up.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        manager = Robolectric.buildActivity(AppManager.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (Runnable task : tasks)
            task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void install(Application app, String pkg, String label, int flags, boolean enabled, int bytes) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = enabled;
        // The apk is a real file of the given size, so the measured code size equals bytes. The
        // data directory path is never created, and the data size reads as 0.
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[bytes]);
        }
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.dataDir = apk.getPath() + ".data";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private ExpandableListView tab(int position, Class<? extends Fragment> kind) {
        ((ViewPager) manager.findViewById(R.id.container)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : manager.getSupportFragmentManager().getFragments())
            if (kind.isInstance(fragment) && fragment.getView() != null)
                return (ExpandableListView) fragment.getView().findViewById(R.id.expandableListView);
        throw new AssertionError(kind + " not shown");
    }

    private static String labels(ExpandableListView list) {
        StringBuilder names = new StringBuilder();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            names.append(((AppInfo) list.getExpandableListAdapter().getGroup(g)).label).append(';');
        return names.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ShadowAlertDialog longPress(ExpandableListView list, int flatPosition) {
        // Calls the long-click listener directly with a flat position, where groups and expanded
        // children share one numbering. The listener must report the event as handled.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, flatPosition, 0));
        // The newest alert dialog is the menu this long press opened.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tabsListInstalledAppsWithSizesAndDetails() {
        ViewPager pager = (ViewPager) manager.findViewById(R.id.container);
        assertEquals("User Apps", pager.getAdapter().getPageTitle(0));
        assertEquals("Available", pager.getAdapter().getPageTitle(1));
        assertEquals("Visible", pager.getAdapter().getPageTitle(2));
        // Available and Visible leave out the disabled Gamma but include the system app Beta.
        // Memory Cleaner, the package under test, appears in every tab.
        assertEquals("Alpha;Beta;Memory Cleaner;", labels(tab(1, AppListFragment2.class)));
        assertEquals("Alpha;Beta;Memory Cleaner;", labels(tab(2, ApplicationsFragment.class)));
        ExpandableListView list = tab(0, AppListFragment.class);
        // User Apps drops the system app Beta but keeps the disabled Gamma.
        assertEquals("Alpha;Gamma;Memory Cleaner;", labels(list));

        View group = list.getAdapter().getView(0, null, list);
        assertEquals("Alpha", text(group, R.id.app_name));
        assertEquals("5 KB", text(group, R.id.app_size));
        list.expandGroup(0);
        // Expanding adds Alpha's four detail rows to the three groups, so the children sit at flat
        // positions 1 to 4.
        assertEquals(3 + 4, list.getAdapter().getCount());
        String[] details = {"Version: 1.0", "Code: 5 KB", "Data: 0 Bytes", "Cache: 0 Bytes"};
        for (int i = 0; i < details.length; i++)
            assertEquals(details[i], text(list.getAdapter().getView(1 + i, null, list), R.id.app_detail));
    }

    @Test
    public void longPressMenuStartsEachAction() {
        ExpandableListView list = tab(0, AppListFragment.class);
        ShadowActivity shadow = shadowOf(manager);
        // Menu items 0 to 4 are app details, launch, uninstall, share and store page, in that
        // order.
        longPress(list, 0).clickOnItem(0);
        Intent details = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.fromParts("package", "com.alpha", null), details.getData());
        longPress(list, 0).clickOnItem(1);
        assertEquals(new ComponentName("com.alpha", "com.alpha.Main"), shadow.getNextStartedActivity().getComponent());
        longPress(list, 0).clickOnItem(2);
        Intent uninstall = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.alpha", uninstall.getDataString());
        // The result code is needed to tell a completed uninstall from a cancelled one.
        assertTrue(uninstall.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
        longPress(list, 0).clickOnItem(3);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("(Alpha)"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.alpha"));
        longPress(list, 0).clickOnItem(4);
        // The store link uses the market scheme, while the shared text ends with the details path.
        assertEquals("market://details?id=com.alpha", shadow.getNextStartedActivity().getDataString());

        // Gamma has no launcher activity.
        longPress(list, 1).clickOnItem(1);
        // An app without a launcher activity starts nothing and shows a toast instead.
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Application can't be launched", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyASuccessfulUninstallRemovesTheApp() {
        ExpandableListView list = tab(0, AppListFragment.class);
        longPress(list, 0).clickOnItem(2);
        ShadowActivity.IntentForResult uninstall = shadowOf(manager).getNextStartedActivityForResult();
        // A cancelled result changes neither the tab nor the static list, which still holds all
        // four packages, including Beta.
        shadowOf(manager).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Alpha;Gamma;Memory Cleaner;", labels(list));
        assertEquals(4, AppSizeTask.apps.size());

        longPress(list, 0).clickOnItem(2);
        uninstall = shadowOf(manager).getNextStartedActivityForResult();
        // RESULT_OK removes Alpha both from the open tab and from the static AppSizeTask.apps.
        shadowOf(manager).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals("Uninstalled Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Gamma;Memory Cleaner;", labels(list));
        for (AppInfo app : AppSizeTask.apps)
            assertNotEquals("com.alpha", app.packageName);
    }
}
