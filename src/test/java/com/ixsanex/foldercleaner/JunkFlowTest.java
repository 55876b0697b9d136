/*
 * Exercises the junk cleaner from launch. Files written under external storage are scanned into
 * JunkScanTask.junkFilesByCategory, shown as category rows on the main page, opened in
 * JunkItemsDisplayActivity, selected, and deleted through JunkCleanTask. Scans and cleans finish
 * on other threads, so until() idles the main looper while polling those static results: scanned()
 * waits for a non-empty category map and clean() for emptied selections. setUp resets both statics
 * and skips the agreement, launch() goes through the licence screen, and launchGranted() also
 * clears the first-start flag and grants storage so a scan starts at once. Views are located by
 * their text with a depth-first search.
 */
package com.ixsanex.foldercleaner;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.info.JunkItemsDisplayActivity;
import com.ixsanex.foldercleaner.receivers.JunkAlarm;
import com.ixsanex.foldercleaner.registry.JunkCleanTask;
import com.ixsanex.foldercleaner.registry.JunkScanTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Junk analysis, review, clean and customise analysis, from the launcher with files put into
 * Robolectric's external storage. The tests play the system's part: permissions, usage access,
 * installed packages.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkFlowTest {
    /**
     * Both storage permissions, which every flow grants or refuses together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Skips the agreement for every test so the licence screen forwards to the main page.
        app.getSharedPreferences("MemoryCleaner", 0).edit().putBoolean("DisplayAgreement", false).commit();
        // The app keeps scan results and selections in statics, which outlive a test.
        JunkScanTask.junkFilesByCategory.clear();
        JunkCleanTask.junkSelections = null;
    }

    @Test
    public void analyseAfterFirstStartPermissions() throws Exception {
        put("junk/a.apk", 3000);
        put("junk/b.apk", 1000);
        put("junk/x.tmp", 500);
        put("old.bak", 2048);
        put("WhatsApp/Databases/msgstore.db", 1024);
        put("bluetooth/song.mp3", 3333);
        MainPageActivity main = launch();
        // On first start, the first dialog's OK asks for storage with request code 111.
        clickDialog();
        assertEquals(111, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(111, STORAGE, new int[]{0, 0});
        // With storage granted, a second dialog opens the usage access settings for a result;
        // RESULT_OK coming back lets the scan start.
        clickDialog();
        Intent usage = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.getAction());
        shadowOf(main).receiveResult(usage, Activity.RESULT_OK, null);
        scanned();

        Map<String, String> rows = rows(main);
        // All ten categories are listed in this order, even those with nothing found, such as Hike
        // Files at 0 Bytes.
        assertEquals(Arrays.asList("System Cache Visible", "Thumbnail Cache", "Temporary Files", "Empty Folders",
                "Apk Files", "Backups", "WhatsApp Files", "Hike Files", "Bluetooth Files", "Downloaded Files"),
                new ArrayList<>(rows.keySet()));
        // Worked sizes: Apk Files is 3000 + 1000 = 4000 bytes, and 4000/1024 = 3.91 KB. x.tmp
        // stays in bytes below 1024, old.bak is exactly 2048 = 2 KB, and 3333/1024 = 3.25 KB.
        assertEquals("3.91 KB", rows.get("Apk Files"));
        assertEquals("500 Bytes", rows.get("Temporary Files"));
        assertEquals("2 KB", rows.get("Backups"));
        assertEquals("1 KB", rows.get("WhatsApp Files"));
        assertEquals("0 Bytes", rows.get("Hike Files"));
        assertEquals("3.25 KB", rows.get("Bluetooth Files"));
    }

    @Test
    public void reviewListsFilesSortsThemAndListsAppCaches() throws Exception {
        // An installed package whose 2048-byte file under Android/data/<package>/cache shows as 2
        // KB, both on the cache row and on Junky's entry.
        PackageInfo junky = new PackageInfo();
        junky.packageName = "com.example.junky";
        junky.applicationInfo = new ApplicationInfo();
        junky.applicationInfo.packageName = junky.packageName;
        junky.applicationInfo.nonLocalizedLabel = "Junky";
        junky.applicationInfo.sourceDir = "/data/app/junky.apk";
        junky.applicationInfo.dataDir = "/data/data/junky";
        shadowOf(app.getPackageManager()).installPackage(junky);
        put("Android/data/com.example.junky/cache/img", 2048);
        // Apk files at the root, in a subfolder and at a much larger size, so sorting by name and
        // by size give opposite orders.
        put("a.apk", 1000);
        put("x/b.apk", 3000);
        try (RandomAccessFile big = new RandomAccessFile(put("c.apk", 0), "rw")) {
            // setLength makes c.apk 3 GiB (3 << 30 bytes) without writing any data.
            big.setLength(3L << 30);
        }
        MainPageActivity main = launchGranted();

        View cacheRow = row(main, "System Cache Visible");
        assertEquals("Tap to clean 2 KB", ((TextView) cacheRow.findViewById(R.id.warning)).getText().toString());
        // Tapping the warning area, not the whole row, opens the per-app cache list.
        click(cacheRow.findViewById(R.id.warninglayout));
        JunkItemsDisplayActivity caches = display(main);
        View junkyRow = find(caches.getWindow().getDecorView(), "Junky");
        // The cache size sits in a sibling of the label, so the lookup goes through the label's
        // parent.
        assertEquals("Cache: 2 KB", ((TextView) ((View) junkyRow.getParent()).findViewById(R.id.junk_app_cache)).getText().toString());

        click(row(main, "Apk Files"));
        JunkItemsDisplayActivity apks = display(main);
        assertEquals("Apk Files", apks.getSupportActionBar().getTitle());
        // names() reads the rows as laid out, so the checked order is the one displayed after each
        // sort.
        shadowOf(apks).clickMenuItem(R.id.action_byname);
        assertEquals(Arrays.asList("a.apk", "b.apk", "c.apk"), names(apks));
        shadowOf(apks).clickMenuItem(R.id.action_bysize);
        assertEquals(Arrays.asList("c.apk", "b.apk", "a.apk"), names(apks));
        ListView list = apks.findViewById(R.id.junkdisplayListview);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.selected).getVisibility());
    }

    @Test
    public void cleanDeletesSelectedFilesAndCategories() throws Exception {
        File a = put("junk/a.apk", 3000), b = put("junk/b.apk", 1000), tmp = put("junk/x.tmp", 500);
        File song = put("Bluetooth/song.mp3", 3333);
        // With Notify_Junk on, the clean is expected to schedule the JunkAlarm reminder checked
        // below.
        app.getSharedPreferences("MemoryCleaner", 0).edit().putBoolean("Notify_Junk", true).commit();
        MainPageActivity main = launchGranted();
        // With nothing selected, Clean only shows a prompt.
        click(find(main.getWindow().getDecorView(), "Clean"));
        assertNotNull(find(main.getWindow().getDecorView(), "Select files to clean it"));

        click(row(main, "Apk Files"));
        JunkItemsDisplayActivity apks = display(main);
        ListView list = apks.findViewById(R.id.junkdisplayListview);
        // The row index is found by name, since the display order is not fixed in this test.
        int ia = names(apks).indexOf("a.apk");
        // Selects only a.apk inside its category; the Temporary Files checkbox below selects that
        // whole category.
        click(list.getChildAt(ia).findViewById(R.id.selected));
        apks.finish();
        click(row(main, "Temporary Files").findViewById(R.id.checkBox));
        clean(main);
        assertFalse(a.exists());
        assertTrue(b.exists());
        // a.apk and x.tmp are gone and b.apk stays, so Apk Files holds 1000 bytes, shown in bytes
        // because it is under 1 KB.
        assertFalse(tmp.exists());
        assertEquals("Cleaned !!!", ShadowToast.getTextOfLatestToast());
        assertEquals("1000 Bytes", rows(main).get("Apk Files"));
        assertEquals("0 Bytes", rows(main).get("Temporary Files"));
        boolean reminder = false;
        // Looks through every scheduled alarm for a PendingIntent aimed at JunkAlarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            reminder |= shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(JunkAlarm.class.getName());
        assertTrue(reminder);

        // Second round: the category checkboxes select what is left, b.apk and the Bluetooth file.
        // Afterwards the page shows its finished state.
        click(row(main, "Apk Files").findViewById(R.id.checkBox));
        click(row(main, "Bluetooth Files").findViewById(R.id.checkBox));
        clean(main);
        assertFalse(b.exists());
        assertFalse(song.exists());
        assertEquals("Done Successfully", ((TextView) main.findViewById(R.id.last_clean)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.defaultlayout).getVisibility());
    }

    @Test
    public void customiseTurnsCategoryOffForNextScan() throws Exception {
        put("a.apk", 1000);
        MainPageActivity main = launchGranted();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The text view is matched, but its parent row is what takes the click.
        click((View) find(settings.getWindow().getDecorView(), "Customise junk analysis").getParent());
        CustomisedAnalysisActivity customise = Robolectric.buildActivity(CustomisedAnalysisActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        View apk = (View) find(customise.getWindow().getDecorView(), "Apk Files").getParent();
        ImageView icon = apk.findViewById(R.id.analysis_icon);
        // The drawable resource distinguishes on from off; clicking the row swaps the apk icon.
        assertEquals(R.drawable.customiseanalysis_apk_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(apk);
        assertEquals(R.drawable.customiseanalysis_apk_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        customise.finish();
        settings.finish();

        // Cleared so that scanned() waits for the new scan instead of returning on the old
        // results.
        JunkScanTask.junkFilesByCategory.clear();
        click(find(main.getWindow().getDecorView(), "Analyse"));
        scanned();
        // Apk Files is dropped from the rescan while other categories remain.
        assertFalse(rows(main).containsKey("Apk Files"));
        assertTrue(rows(main).containsKey("Backups"));
        // The cache row, bound again on the second scan, keeps its box hidden on Android 8+.
        assertEquals(View.GONE, row(main, "System Cache Visible").findViewById(R.id.checkBox).getVisibility());
    }

    @Test
    public void refusalsAndCleanBeforeAnalysis() throws Exception {
        MainPageActivity main = launch();
        clickDialog();
        // Refusing the first-start request shows a toast and leaves nothing scanned, so Clean then
        // asks for an analysis.
        main.onRequestPermissionsResult(111, STORAGE, new int[]{-1, -1});
        assertEquals("Permissions not granted", ShadowToast.getTextOfLatestToast());
        click(find(main.getWindow().getDecorView(), "Clean"));
        assertNotNull(find(main.getWindow().getDecorView(), "Analyse storage to detect junks"));

        // Analyse asks for storage again (request 1); usage access is then refused in its settings.
        click(find(main.getWindow().getDecorView(), "Analyse"));
        // This request uses code 1, not the first-start 111.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Setting the usage stats op to ignored makes usage access count as off, so the dialog
        // clicked next appears.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        main.onRequestPermissionsResult(1, STORAGE, new int[]{0, 0});
        clickDialog();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Usage Access is denied", ShadowToast.getTextOfLatestToast());
        // No scan ran, so the list has no rows.
        assertTrue(rows(main).isEmpty());
    }

    @Test
    public void analyseScansOnceStorageIsGrantedWithUsageAccessOn() throws Exception {
        put("junk/a.apk", 3000);
        MainPageActivity main = launch();
        clickDialog();
        main.onRequestPermissionsResult(111, STORAGE, new int[]{-1, -1});
        // Storage granted through Analyse's request 1 leads into the scan without the test
        // answering any usage access dialog.
        click(find(main.getWindow().getDecorView(), "Analyse"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(1, STORAGE, new int[]{0, 0});
        scanned();
        // 3000/1024 = 2.93 KB.
        assertEquals("2.93 KB", rows(main).get("Apk Files"));
    }

    private MainPageActivity launch() {
        // The licence screen forwards to the main page because setUp turned the agreement off.
        Activity licence = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        return Robolectric.buildActivity(MainPageActivity.class, shadowOf(licence).getNextStartedActivity()).setup().get();
    }

    /** A later start: permissions were given before, so the scan starts with the main page. */
    private MainPageActivity launchGranted() throws InterruptedException {
        // FORFIRST false skips the first-start dialogs, and storage is granted before the page is
        // created.
        app.getSharedPreferences("MemoryCleaner", 0).edit().putBoolean("FORFIRST", false).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainPageActivity main = launch();
        scanned();
        return main;
    }

    private JunkItemsDisplayActivity display(MainPageActivity main) {
        // Opens the display screen from the intent the main page just started; idling lets its
        // list fill.
        JunkItemsDisplayActivity display = Robolectric.buildActivity(JunkItemsDisplayActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return display;
    }

    private static File put(String path, int bytes) throws Exception {
        // Parent folders are created as needed; the file holds the given count of zero bytes.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the tasks' threads are done, bounded in time. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Waits up to 20 seconds in 10 ms steps. One more idle after completion runs callbacks
        // posted as the task finished, and the assertion fails the test on timeout.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    private static void scanned() throws InterruptedException {
        // Only waits for a non-empty map and returns at once if an earlier scan left results,
        // which is why tests clear the map before rescanning.
        until(() -> !JunkScanTask.junkFilesByCategory.isEmpty());
    }

    private static void clean(MainPageActivity main) throws InterruptedException {
        click(find(main.getWindow().getDecorView(), "Clean"));
        // Relies on the clean task emptying junkSelections once its deletions are done.
        until(() -> JunkCleanTask.junkSelections.isEmpty());
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void clickDialog() {
        // Idles first so a dialog posted by the last step exists before the latest one is taken.
        idle();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static View find(View view, String text) {
        // Depth-first search: it returns the first TextView whose text equals the string exactly,
        // or null when none does.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The category rows the main page shows: title to size text. */
    private static Map<String, String> rows(MainPageActivity main) {
        // Reads only the rows the RecyclerView has laid out. The LinkedHashMap keeps their screen
        // order, which the category order check relies on.
        RecyclerView list = main.findViewById(R.id.junkcleanlistview);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.put(((TextView) list.getChildAt(i).findViewById(R.id.textView10)).getText().toString(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.textView11)).getText().toString());
        return rows;
    }

    private static View row(MainPageActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.junkcleanlistview);
        // Climbs from the title's TextView to the root view of its row.
        return list.findContainingItemView(find(list, title));
    }

    private static List<String> names(JunkItemsDisplayActivity display) {
        // Idles first so a sort just chosen is laid out before the names are read.
        idle();
        ListView list = display.findViewById(R.id.junkdisplayListview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }
}
