/*
 * Exercises the RAM booster end to end, from the launcher through the main page's drawer, against
 * a fixed device. @Before installs one ordinary and one system app, writes a ps table to the file
 * named by DEVICE_PS, and sets each pid's PSS and the device's memory figures.
 * DeviceActivityManager answers memory per pid and records kills instead of killing;
 * HeldPackageManager can pause the analysis partway. The analysis runs while the main looper is
 * idle, so tests wait for it with waitFor(), then read rows through the adapter and drive taps,
 * the info action and the clean button. Static state shared between tests is reset or restored
 * around each one.
 */
package com.ixsanex.foldercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.functionalities.RamBooster;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * RAM booster, from the launcher through the drawer. The device's {@code ps} is the stand-in
 * src/test/device/ps, first on the test JVM's PATH, which prints the table written here to
 * $DEVICE_PS; the activity manager's shadow answers each pid's memory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RamBoosterTest.DeviceActivityManager.class, RamBoosterTest.HeldPackageManager.class})
public class RamBoosterTest {

    @Before
    public void device() throws IOException {
        // Notes is an ordinary app and System UI a system one; the rows below are advised Clean
        // and Keep accordingly.
        install("com.example.notes", "Notes", 0);
        install("com.example.sysui", "System UI", ApplicationInfo.FLAG_SYSTEM);
        // Rows cover two processes that are not installed packages (init, vold), an app with a
        // second :remote process, a system app and the app's own package; the PSS figures below
        // are keyed by these pids.
        Files.write(new File(System.getenv("DEVICE_PS")).toPath(), (""
                + "USER           PID  PPID     VSZ    RSS WCHAN            ADDR S NAME\n"
                + "root             1     0 1098212   4212 SyS_epoll_wait      0 S init\n"
                + "root           512     1   20488   3128 binder_ioctl        0 S /system/bin/vold\n"
                + "u0_a61        2001   690 1510020  99264 SyS_epoll_wait      0 S com.example.notes\n"
                + "system        2100   690 1498312  80024 SyS_epoll_wait      0 S com.example.sysui\n"
                + "u0_a61        2002   690 1460120  40120 SyS_epoll_wait      0 S com.example.notes:remote\n"
                + "u0_a90        2200   690 1460120  40120 SyS_epoll_wait      0 S com.ixsanex.foldercleaner\n"
                ).getBytes());
        // Static maps survive between tests, so they are cleared before refilling. PSS in kB:
        // notes 30720 + 10240 = 40960 kB = 40 MB, sysui 5120 kB = 5 MB, the app's own process
        // 8192.
        DeviceActivityManager.pss.clear();
        DeviceActivityManager.pss.put(2001, 30720);
        DeviceActivityManager.pss.put(2002, 10240);
        DeviceActivityManager.pss.put(2100, 5120);
        DeviceActivityManager.pss.put(2200, 8192);
        DeviceActivityManager.killed.clear();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4,000,000,000 bytes total with 1,000,000,000 available gives 3,000,000,000 used, shown
        // as Used : 75.0 %.
        memory.totalMem = 4000000000L;
        memory.availMem = 1000000000L;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @Test
    public void listsInstalledAppProcessesAndTapsSelect() {
        RamBooster booster = openBooster();
        ListView list = booster.findViewById(R.id.ramboosterlistview);
        // Two rows only: init and vold are not installed packages, notes' two processes merge into
        // one row, and the app's own package is left out although it is running.
        assertEquals(2, list.getCount());
        // Notes: 30720 + 10240 kB gives 40 MB; System UI: 5120 kB gives 5 MB.
        assertRow(list, 0, "Notes", "Advice : Clean", "40 MB");
        assertRow(list, 1, "System UI", "Advice : Keep", "5 MB");
        assertEquals("Used : 75.0 %", ((TextView) booster.findViewById(R.id.used)).getText().toString());

        // Selecting both rows sums 40 + 5 = 45, with number and unit in separate views;
        // deselecting Notes leaves 5.
        tap(list, 0);
        tap(list, 1);
        assertEquals("45", ((TextView) booster.findViewById(R.id.textView15)).getText().toString());
        assertEquals(" MB", ((TextView) booster.findViewById(R.id.textView16)).getText().toString());
        tap(list, 0);
        assertEquals("5", ((TextView) booster.findViewById(R.id.textView15)).getText().toString());
        // The checkboxes follow the selection as the adapter now draws each row.
        assertTrue(!((CheckBox) row(list, 0).findViewById(R.id.booster_selected)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.booster_selected)).isChecked());
    }

    @Test
    public void fractionalSizesReadBackInACommaLocale() {
        Locale locale = Locale.getDefault();
        // Saves the shared formatter so the finally block can put it back for other tests.
        DecimalFormat formatter = ReflectionHelpers.getStaticField(SizeFormatter.class, "formatter");
        // As made when the app starts on a German device.
        Locale.setDefault(Locale.GERMANY);
        // A DecimalFormat made while the default locale is German uses a comma as decimal
        // separator.
        ReflectionHelpers.setStaticField(SizeFormatter.class, "formatter", new DecimalFormat("#.##"));
        try {
            // Notes' main process now reports 31232 kB, so 31232 + 10240 = 41472 kB = 40.5 MB,
            // printed 40,5.
            DeviceActivityManager.pss.put(2001, 31232);
            RamBooster booster = openBooster();
            ListView list = booster.findViewById(R.id.ramboosterlistview);
            assertRow(list, 0, "Notes", "Advice : Clean", "40,5 MB");
            tap(list, 0);
            // The selected total keeps the fraction under the comma separator rather than dropping
            // it.
            assertEquals("40,5", ((TextView) booster.findViewById(R.id.textView15)).getText().toString());
        } finally {
            // Locale and formatter are both restored even on failure, since the other tests expect
            // a decimal point.
            Locale.setDefault(locale);
            ReflectionHelpers.setStaticField(SizeFormatter.class, "formatter", formatter);
        }
    }

    @Test
    public void infoActionShowsDialogAndCleanOnOIsOnlyAToast() {
        RamBooster booster = openBooster();
        // The info action shows a dialog whose title explains the booster.
        shadowOf(booster).clickMenuItem(R.id.action_info);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getTitle().toString().contains("What Ram Booster will do?"));

        tap((ListView) booster.findViewById(R.id.ramboosterlistview), 0);
        // Without the SDK lowered as clickOnNougat does, cleaning only shows a toast and kills
        // nothing, even with a row selected.
        booster.findViewById(R.id.button7).performClick();
        assertEquals("Ram Usage is already optimized by system", ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceActivityManager.killed.isEmpty());
    }

    @Test
    public void belowOCleanKillsExactlyTheSelectedPackages() {
        RamBooster booster = openBooster();
        ListView list = booster.findViewById(R.id.ramboosterlistview);
        // With nothing selected, the clean button only asks for a selection.
        clickOnNougat(booster.findViewById(R.id.button7));
        assertEquals("Select processes to clean", ShadowToast.getTextOfLatestToast());

        tap(list, 0);
        clickOnNougat(booster.findViewById(R.id.button7));
        // Waits, idling the main looper, until the booster has emptied its static
        // selectedProcesses; the 300 ms on the main clock then let its delayed UI updates run.
        waitFor(() -> RamBooster.selectedProcesses.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Notes ran as two processes but is killed once, by package; System UI, not selected, is
        // left alone.
        assertEquals(Collections.singletonList("com.example.notes"), DeviceActivityManager.killed);
        // After the clean the list is empty and the status reads Done Successfully.
        assertEquals(0, list.getCount());
        assertEquals("Done Successfully", ((TextView) booster.findViewById(R.id.last_clean)).getText().toString());
    }

    /**
     * The list is measured while the analysis is held after its first row, and laid out once the
     * analysis has ended but before onResult runs: it may only show what it was notified of.
     */
    @Test
    public void listChangesOnlyWhenNotified() throws Exception {
        // The hold state is static, so every field is reset; held opens when the analysis reaches
        // its second System UI lookup, and release lets it continue.
        HeldPackageManager.lookups = 0;
        HeldPackageManager.held = new CountDownLatch(1);
        HeldPackageManager.release = new CountDownLatch(1);
        RamBooster booster = startBooster();
        // Waits, for at most twenty seconds, for the analysis thread to reach the hold.
        assertTrue(HeldPackageManager.held.await(20, TimeUnit.SECONDS));
        // Runs what the analysis has posted so far, so the list has been notified of its first
        // row.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = booster.findViewById(R.id.ramboosterlistview);
        // Measuring records the adapter's count at this moment.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        HeldPackageManager.release.countDown();
        // Spins until the main looper has queued work, which is the analysis posting its end after
        // release, without running that work.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        // Layout happens before that work runs: a ListView throws IllegalStateException here if
        // its adapter's count changed without a notification.
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the posted result has run, both rows are present.
        assertEquals(2, list.getCount());
    }

    private static RamBooster openBooster() {
        RamBooster booster = startBooster();
        // Waits until resultlayout is no longer visible; from then on the list holds the
        // analysis's rows in these tests.
        waitFor(() -> booster.findViewById(R.id.resultlayout).getVisibility() != android.view.View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        return booster;
    }

    private static RamBooster startBooster() {
        // Same path as a user takes: licence accepted, launcher forwards to the main page, the
        // drawer's RAM entry starts the booster, which is built from that intent.
        RuntimeEnvironment.getApplication().getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE)
                .edit().putBoolean("DisplayAgreement", false).commit();
        Activity licence = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class,
                shadowOf(licence).getNextStartedActivity()).setup().get();
        // Lets the main page's posted setup work run before the drawer is used.
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_ramboost, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RamBooster.class, started).setup().get();
    }

    /** The host reports Android 7.1 while the button handles the tap. */
    private static void clickOnNougat(android.view.View button) {
        // SDK_INT is swapped through reflection, and the finally block puts the real value back
        // even if the click throws, so later code sees the real SDK.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            button.performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static void tap(ListView list, int position) {
        // performItemClick calls the list's item-click listener with a freshly drawn row and the
        // adapter's id; idle() runs what the listener posted.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row as the list's adapter draws it. */
    private static android.view.View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, so the result reflects the
        // current data whether or not the list has laid itself out.
        return list.getAdapter().getView(position, null, list);
    }

    private static void assertRow(ListView list, int position, String name, String advice, String memory) {
        android.view.View row = row(list, position);
        assertEquals(name, ((TextView) row.findViewById(R.id.textView12)).getText().toString());
        assertEquals(advice, ((TextView) row.findViewById(R.id.booster_advice)).getText().toString());
        assertEquals(memory, ((TextView) row.findViewById(R.id.size)).getText().toString());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Polls every 10 ms for up to twenty seconds, idling the main looper so work posted from
        // background threads is applied; the final assert fails the test if time ran out.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Holds the analysis at its second lookup of com.example.sysui, once Notes is listed. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class HeldPackageManager extends ShadowApplicationPackageManager {
        static CountDownLatch held, release;
        static int lookups;

        @Override
        @Implementation
        protected ApplicationInfo getApplicationInfo(String packageName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
            // Only the second lookup of com.example.sysui blocks, and only once a test has set
            // release; every other call goes straight to the standard shadow.
            if (release != null && packageName.equals("com.example.sysui") && ++lookups == 2) {
                // Tells the test the hold has been reached, then waits up to twenty seconds for
                // release.
                held.countDown();
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return super.getApplicationInfo(packageName, flags);
        }
    }

    /** The activity manager's part: each pid's PSS in kB, and every package killed. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        /**
         * Keyed by pid, in kB; pids missing from the map, such as init and vold, answer 0.
         */
        static final Map<Integer, Integer> pss = new HashMap<>();
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Each figure goes into otherPss with the other PSS fields left at zero, so a
                // process's total PSS equals its mapped value.
                infos[i].otherPss = pss.getOrDefault(pids[i], 0);
            }
            return infos;
        }

        @Override
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            // Records the package instead of killing anything, so tests can check exactly which
            // packages the clean asked to kill.
            killed.add(packageName);
        }
    }
}
