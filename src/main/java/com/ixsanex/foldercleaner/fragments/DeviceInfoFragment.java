/*
 * Builds a list of label-value string pairs describing the device and shows them through
 * DeviceInfoAdapter. onCreateView logs its start and calls buildInfoRows, which gathers the
 * following: build fields, system properties, memory and storage totals, screen size and density,
 * and a rooted flag. Some rows are added only on certain SDK levels. RAM comes from
 * ActivityManager or, on older releases, from /proc/meminfo. The rooted flag combines a build-tag
 * check, a scan of fixed su paths and a which su lookup.
 */
package com.ixsanex.foldercleaner.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.DeviceInfoAdapter;
import com.ixsanex.foldercleaner.utilities.LogManager;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoFragment extends Fragment {
    /**
     * Each row is {label, value}. The list is rebuilt from scratch on every buildInfoRows call.
     */
    ArrayList<String[]> infoRows;

    // Takes the last number on the first line of /proc/meminfo and scales it by 1024
    private long readTotalMemoryFromProc() {
        // Stays 0 when the file can't be read or its first line holds no number: parsing then
        // fails, the exception is caught, and 0 is returned.
        double ret = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String line = reader.readLine();

            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(line);
            String value = "";
            // Each match overwrites value, so the last number on the line wins. For "MemTotal:
            // 2048 kB" that is 2048, returned as 2048 * 1024 = 2097152.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            ret = Double.parseDouble(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (long) ret * 1024;
    }

    public DeviceInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogManager.getInstance(getActivity()).writeLog("device Info Overview Started");
        View rootView = inflater.inflate(R.layout.fragment_device_info, container, false);
        ListView overView = (ListView) rootView.findViewById(R.id.overview);
        DeviceInfoAdapter adapter = new DeviceInfoAdapter(getActivity(), buildInfoRows());
        overView.setAdapter(adapter);
        return rootView;
    }

    String getRamSize() {
        ActivityManager actManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // Without an ActivityManager, memInfo keeps its defaults, so totalMem is read as 0.
        if (actManager != null)
            actManager.getMemoryInfo(memInfo);
        long ram = 0;
        try {
            // MemoryInfo.totalMem exists only from Jelly Bean on, so older releases fall back to
            // parsing /proc/meminfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                ram = memInfo.totalMem;
            else
                ram = readTotalMemoryFromProc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return SizeFormatter.formatSize(ram, 0);

    }

    String getStorageSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are widened to long before multiplying: 4096-byte blocks times 1,000,000
        // blocks is 4,096,000,000, which is past the int range.
        long bytesTotal = ((long) stat.getBlockSize() * (long) stat.getBlockCount());
        return SizeFormatter.formatSize(bytesTotal, 0);
    }

    // Picks the name of the Build.VERSION_CODES int field whose value is the SDK level; the log
    // header uses it too
    public static String getAndroidVersionName() {
        // getFields returns the public static members of VERSION_CODES. The int check skips other
        // types, and getInt(null) works because the fields are static. When several share the SDK
        // value, the last one visited is kept; SDK_INT 23 with RELEASE "6.0" gives "M 6.0".
        Field[] fields = Build.VERSION_CODES.class.getFields();
        String codeName = "";
        try {
            // Matched by value, as getFields returns the fields in no set order; no match leaves
            // the name empty.
            for (Field field : fields)
                if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT)
                    codeName = field.getName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return codeName + " " + Build.VERSION.RELEASE;
    }

    boolean isRooted() {
        // Short-circuit order runs the cheap checks first. The which process is spawned only when
        // neither the build tags nor any fixed path indicates root.
        return hasTestKeys() || hasSuBinaryFile() || hasSuInPath();
    }

    boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // Build.TAGS can be null, hence the check before contains.
        return buildTags != null && buildTags.contains("test-keys");
    }

    boolean hasSuBinaryFile() {
        final String[] paths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"};
        // Returns true at the first path that exists. All ten paths are checked only when none
        // exists.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    boolean hasSuInPath()
    {
        final String[] whichSuCommand = {
                "/system/xbin/which",
                "su"
        };
        Process process = null;
        boolean suFound = false;
        try {
            // Runs which su; any line of output means su was found on the search path.
            process = Runtime.getRuntime().exec(whichSuCommand);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null)
                suFound = true;
        } catch (Throwable t) {
            // Any failure, such as the which binary being absent, counts as no su found.
            suFound = false;
        } finally {
            // The child process is ended in finally whether or not reading succeeded.
            if (process != null)
                process.destroy();
        }
        return suFound;
    }

    ArrayList<String[]> buildInfoRows() {
        // Rows are added in display order. The outer catch stops adding rows on an exception and
        // returns the rows gathered so far.
        infoRows = new ArrayList<String[]>();
        try {
            infoRows.add(new String[]{"Model", Build.MANUFACTURER + " " + Build.MODEL});
            infoRows.add(new String[]{"Android Version", getAndroidVersionName()});
            infoRows.add(new String[]{"API Level", "" + Build.VERSION.SDK_INT});
            // SECURITY_PATCH exists from Marshmallow on. The JVM row is written only from Lollipop
            // on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                infoRows.add(new String[]{"Security Patch Level", "" + Build.VERSION.SECURITY_PATCH});
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                infoRows.add(new String[]{"JVM", "ART " + System.getProperty("java.vm.version")});
            infoRows.add(new String[]{"Kernal Architecture", System.getProperty("os.arch")});
            infoRows.add(new String[]{"Kernal Version", System.getProperty("os.version")});
            infoRows.add(new String[]{"Bootloader Version", "" + Build.BOOTLOADER});
            infoRows.add(new String[]{"CPU", Build.HARDWARE + " " + Build.BOARD});
            // The serial row appears only below N_MR1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
                infoRows.add(new String[]{"Serial", Build.SERIAL});
            infoRows.add(new String[]{"RAM", getRamSize()});
            infoRows.add(new String[]{"Storage", getStorageSize()});

            // A failure in this block drops only the resolution and density rows; the Rooted row
            // is still added after it.
            try {
                DisplayMetrics dm = new DisplayMetrics();
                Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
                display.getMetrics(dm);
                int screenHeight = dm.heightPixels;
                int screenWidth = dm.widthPixels;
                // Below Jelly Bean MR1, the raw width and height come from Display methods reached
                // by reflection. From MR1 on, getRealSize fills a Point instead. The two version
                // checks never both apply.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                    screenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point realSize = new Point();
                    Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                    screenWidth = realSize.x;
                    screenHeight = realSize.y;
                }

                // Diagonal in inches, used to derive the effective density
                double wi = screenWidth / dm.xdpi;
                double hi = screenHeight / dm.ydpi;
                double x = Math.pow(wi, 2);
                double y = Math.pow(hi, 2);
                double screenInches = Math.sqrt(x + y);

                int actualDensity;
                // Pixels along the diagonal divided by inches along it. For example, 1080 x 1920
                // at 440 xdpi and ydpi is 2.45 by 4.36 inches, about 5.01 inches diagonal, and
                // 2202.9 px / 5.01 gives 440 dpi. A zero diagonal falls back to densityDpi instead
                // of dividing by zero.
                if (screenInches > 0)
                    actualDensity = (int) (Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) / screenInches);
                else
                    actualDensity = dm.densityDpi;

                // Height is written before width, e.g. "1920 x 1080 pixels".
                infoRows.add(new String[]{"Screen Resolution", screenHeight + " x " + screenWidth + " pixels"});
                infoRows.add(new String[]{"Screen Density", actualDensity + " dpi"});

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);


            // The value is one of two marks: the first when any root check succeeds, the second
            // otherwise.
            infoRows.add(new String[]{"Rooted", (isRooted() ? "\u2714" : "\u274c")});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return infoRows;
    }
}
