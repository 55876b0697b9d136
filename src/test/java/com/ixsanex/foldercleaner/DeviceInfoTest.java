/*
 * Reaches DeviceInfoActivity through the licence screen and the drawer's system info item. Before
 * that, Robolectric shadows are preset for build names, memory, storage, a gyroscope feature and a
 * proximity sensor. openSystemInfo then runs the GL renderer's onSurfaceCreated on its own thread
 * with a proxy GL10 answering glGetString, and the GPU rows show those answers. Tabs are read
 * through rows(), which selects a tab and finds its pager fragment by tag, and text(), which
 * always reads the status tab. The second test advances the main looper clock to show that
 * periodic refreshing runs only while the activity is resumed.
 */
package com.ixsanex.foldercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.info.DeviceInfoActivity;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** System info, from the launcher through the drawer; the test plays the GL host's part. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * A binary gigabyte. 32 * GB needs a long, but divided by 4096 it fits in an int.
     */
    private static final long GB = 1024L * 1024 * 1024;
    private DeviceInfoActivity info;

    @Test
    public void glStringsThenSixTabsWithTheirRows() throws Exception {
        // The device's /proc/stat, through the cat stand-in: user 600 + nice 200, system 200, idle 1000.
        Files.write(Paths.get(System.getenv("DEVICE_STAT")), "cpu  600 200 200 1000 0 0 0 0 0 0\n".getBytes());
        openSystemInfo();
        TabLayout tabs = info.findViewById(R.id.tabs);
        // The helpers rely on this tab order: 0 device, 1 status, 2 CPU, 3 GPU, 4 sensors, 5
        // thermal.
        assertEquals(6, tabs.getTabCount());
        assertEquals("GPU", tabs.getTabAt(3).getText().toString());

        ListAdapter device = rows(0);
        // The manufacturer and model set in openSystemInfo, joined by a space.
        assertEquals("Model: Pixel Maker Pixel 9", row(device, 0));
        assertEquals("Android Version: VANILLA_ICE_CREAM " + Build.VERSION.RELEASE, row(device, 1));
        // RAM comes from the 4 GB total passed to setMemory; storage comes from the 32 GB of
        // registered blocks.
        assertTrue(contains(device, "RAM: 4 GB") && contains(device, "Storage: 32 GB"));

        tab(1);
        getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        // The battery broadcast is sticky and sent after the status tab is shown; idling delivers
        // it so the battery fields update.
        shadowOf(Looper.getMainLooper()).idle();
        // Used is total minus available: storage 32 GB - 8 GB = 24 GB, RAM 4 GB - 1 GB = 3 GB.
        assertEquals("24 GB", text(R.id.internalused));
        assertEquals("3 GB", text(R.id.ramused));
        // From the stat line written above, the total is 600+200+200+1000 = 2000. User includes
        // nice, so (600+200)/2000 = 40%; system is 200/2000 = 10%; idle is 1000/2000 = 50%.
        assertEquals("40%", text(R.id.cpuuser));
        assertEquals("10%", text(R.id.cpusystem));
        assertEquals("50%", text(R.id.cpuidle));
        assertEquals("76%", text(R.id.batterylevel));
        // EXTRA_TEMPERATURE is in tenths of a degree, so 312 shows as 31.2 °C.
        assertEquals("31.2 \u00B0C", text(R.id.batterytemp));
        assertEquals("OFF", text(R.id.wifi));

        ListAdapter cpu = rows(2);
        // The first row gives the processor count; the last that many rows must be per-core lines
        // numbered from 0, whatever rows sit between.
        int processors = Integer.parseInt(row(cpu, 0).substring("Processors: ".length()));
        assertTrue(processors > 0);
        for (int i = 0; i < processors; i++)
            assertTrue(row(cpu, cpu.getCount() - processors + i).startsWith("CPU " + i + ": "));

        ListAdapter gpu = rows(3);
        // These come from the GL10 proxy: GL_RENDERER, GL_VENDOR, then the default branch for the
        // version.
        assertEquals("Model: Mali-G710", row(gpu, 0));
        assertEquals("Manufacturer: ARM", row(gpu, 1));
        assertEquals("version: OpenGL ES 3.2", row(gpu, 2));

        ListAdapter sensors = rows(4);
        // There are 16 sensor rows. Gyroscope is ticked from the declared feature and proximity
        // from the registered sensor, while ones not set up show a cross.
        assertEquals(16, sensors.getCount());
        assertTrue(contains(sensors, "Gyroscope: \u2714") && contains(sensors, "Proximity Sensor: \u2714"));
        assertTrue(contains(sensors, "Accelerometer: \u274c") && contains(sensors, "Heart Rate: \u274c"));

        ListAdapter thermal = rows(5);
        // Accepts either an explicit no-details row or a first row ending in degrees Celsius.
        assertTrue(contains(thermal, "No Thermal Details: ") || row(thermal, 0).endsWith(" \u2103"));
    }

    @Test
    public void refreshingTabsStopOnPause() throws Exception {
        ActivityController<DeviceInfoActivity> controller = openSystemInfo();
        ListAdapter cpu = rows(2);
        Object cpuRow = last(cpu);
        setMemory(4 * GB, 2 * GB);
        // Just over 2 seconds of looper time is enough for a refresh after setup. The last CPU
        // item is compared by identity to show the list was rebuilt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("2 GB", text(R.id.ramused));
        assertNotSame(cpuRow, last(cpu));

        controller.pause();
        cpuRow = last(cpu);
        // 3 GB available would show 1 GB used; the text still reads 2 GB after 4100 ms, so no
        // refresh ran while paused.
        setMemory(4 * GB, 3 * GB);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals("2 GB", text(R.id.ramused));
        assertSame(cpuRow, last(cpu));

        controller.resume();
        // After resuming, the thermal tab must refresh again and stop again on the next pause.
        ListAdapter thermal = rows(5);
        Object thermalRow = last(thermal);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNotSame(thermalRow, last(thermal));
        controller.pause();
        thermalRow = last(thermal);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertSame(thermalRow, last(thermal));
    }

    private static Object last(ListAdapter rows) {
        // Returns the last row's item; its identity tells a rebuilt list from an untouched one.
        return rows.getItem(rows.getCount() - 1);
    }

    private ActivityController<DeviceInfoActivity> openSystemInfo() throws Exception {
        Application app = getApplication();
        ShadowBuild.setManufacturer("Pixel Maker");
        ShadowBuild.setModel("Pixel 9");
        setMemory(4 * GB, 1 * GB);
        // Total, free and available counts of 4096-byte blocks: 8388608 blocks is 32 GB and
        // 2097152 is 8 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (32 * GB / 4096), (int) (8 * GB / 4096), (int) (8 * GB / 4096));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));

        // Skips the agreement so the licence screen starts the main page at once.
        app.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE).edit().putBoolean("DisplayAgreement", false).commit();
        LicenseAgreementActivity licence = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, shadowOf(licence).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_systeminfo, 0);
        ActivityController<DeviceInfoActivity> controller = Robolectric.buildActivity(DeviceInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        info = controller.get();

        // The GL thread's part: the renderer's surface is created with a context that answers glGetString.
        GLSurfaceView glView = (GLSurfaceView) ((android.view.ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        // The renderer is read from GLSurfaceView's private field so the test can call it
        // directly.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(glView, "mRenderer");
        // Every GL10 method other than glGetString returns null; glGetString answers according to
        // its name constant.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (!method.getName().equals("glGetString"))
                return null;
            switch ((Integer) args[0]) {
                case GL10.GL_VENDOR: return "ARM";
                case GL10.GL_RENDERER: return "Mali-G710";
                default: return "OpenGL ES 3.2";
            }
        });
        // onSurfaceCreated runs off the main thread. The join waits for it, and the idle then
        // applies whatever it posted to the main looper before returning.
        Thread glThread = new Thread(() -> renderer.onSurfaceCreated(gl, null));
        glThread.start();
        glThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private void tab(int position) {
        ((TabLayout) info.findViewById(R.id.tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListAdapter rows(int position) {
        tab(position);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds the fragment for the tab just selected.
        Fragment fragment = info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
        return ((ListView) fragment.getView().findViewById(R.id.overview)).getAdapter();
    }

    private static String row(ListAdapter rows, int position) {
        // getView with no convert view builds a fresh row, so rows off screen can be read too. The
        // result is the label, a colon and the value.
        android.view.View row = rows.getView(position, null, null);
        return ((TextView) row.findViewById(R.id.info_label)).getText() + ": " + ((TextView) row.findViewById(R.id.info_value)).getText();
    }

    private static boolean contains(ListAdapter rows, String text) {
        // Matches the whole row text exactly, not a substring.
        for (int i = 0; i < rows.getCount(); i++)
            if (row(rows, i).equals(text))
                return true;
        return false;
    }

    private String text(int id) {
        // Always reads the status page at position 1; its view must already exist, so the tab must
        // have been shown before.
        Fragment status = info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1");
        return ((TextView) status.getView().findViewById(id)).getText().toString();
    }

    private static void setMemory(long total, long available) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        // Read by the device tab's RAM row and by the status tab's used figure.
        shadowOf((ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static Application getApplication() {
        return RuntimeEnvironment.getApplication();
    }
}
