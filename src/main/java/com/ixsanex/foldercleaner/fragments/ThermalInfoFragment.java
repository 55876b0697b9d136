/*
 * Reads temperatures from sysfs thermal zones, falling back to hwmon entries, into a shared list
 * of label/value pairs that backs the list adapter. onCreateView builds the adapter over that list
 * and starts a runnable. The runnable refills the list, notifies the adapter and reposts itself
 * every 2000 ms until onPause removes the pending post. The refill and the notify both run on the
 * handler's thread, one after the other.
 */
package com.ixsanex.foldercleaner.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.DeviceInfoAdapter;
import com.ixsanex.foldercleaner.utilities.LogManager;

import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists sensor temperatures, re-read every 2 seconds until onPause() removes the callback.
 */
public class ThermalInfoFragment extends Fragment {
    Runnable refreshRunnable;
    Handler refreshHandler;
    /**
     * Each element is {sensor type, formatted temperature}. The adapter holds this instance, so it
     * is cleared and refilled in place, never replaced.
     */
    ArrayList<String[]> entries = new ArrayList<String[]>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogManager.getInstance(getActivity()).writeLog("temperature Info Overview Started");
        View view = inflater.inflate(R.layout.fragment_device_info, container, false);
        try {
            ListView listView = (ListView) view.findViewById(R.id.overview);
            final DeviceInfoAdapter adapter = new DeviceInfoAdapter(getActivity(), entries);
            listView.setAdapter(adapter);
            refreshHandler = new Handler();
            refreshRunnable = new Runnable() {
                public void run() {
                    readThermalZones();
                    adapter.notifyDataSetChanged();
                    refreshHandler.postDelayed(this, 2000);
                }
            };
            // The first call runs synchronously inside onCreateView, so the list has rows before
            // the view is returned.
            refreshRunnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    void readThermalZones() {
        boolean temperatureFound = false;
        entries.clear();
        // Zones are read in order from 0 to 29, and the loop stops at the first index whose files
        // cannot be opened or parsed. Only a gap-free run from zone 0 is listed.
        for (int i = 0; i < 30; i++) {
            try {
                RandomAccessFile tempReader = new RandomAccessFile("/sys/class/thermal/thermal_zone" + i + "/temp", "r");
                String tempStr = tempReader.readLine();
                tempReader.close();
                RandomAccessFile typeReader = new RandomAccessFile("/sys/class/thermal/thermal_zone" + i + "/type", "r");
                String type = typeReader.readLine();
                typeReader.close();
                if (tempStr != null && tempStr.length() > 0 && type != null) {
                    double temp = Double.parseDouble(tempStr);
                    // values above 100 are given in millidegrees
                    if (temp > 100) temp = temp / 1000;
                    // A reading of "45000" becomes 45.0 and shows "45.0 ℃"; a reading of "38"
                    // stays as is and shows "38.0 ℃".
                    entries.add(new String[]{type, new DecimalFormat("##.0").format(temp) + " \u2103"});
                    temperatureFound = true;
                }
            } catch (Exception e) {
                break;
            }
        }
        if (!temperatureFound) {
            // Unlike the first loop, failures here are ignored and all 30 indices are tried, using
            // temp1_input and name.
            for (int i = 0; i < 30; i++) {
                try {
                    RandomAccessFile tempReader = new RandomAccessFile("sys/class/hwmon/hwmon" + i + "/temp1_input", "r");
                    String tempStr = tempReader.readLine();
                    tempReader.close();
                    RandomAccessFile typeReader = new RandomAccessFile("sys/class/hwmon/hwmon" + i + "/name", "r");
                    String type = typeReader.readLine();
                    typeReader.close();
                    if (tempStr != null && tempStr.length() > 0&&type!=null) {
                        double temp = Double.parseDouble(tempStr);
                        if (temp > 100) temp = temp / 1000;
                        entries.add(new String[]{type, new DecimalFormat("##.0").format(temp) + " \u2103"});
                        temperatureFound = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        if (!temperatureFound) {
            // A single placeholder row keeps the list from being empty.
            entries.add(new String[]{"No Thermal Details", ""});
        }
    }

    @Override
    public void onPause() {
        try {
            // If onCreateView's setup threw before refreshHandler was assigned, the resulting
            // NullPointerException is ignored here.
            refreshHandler.removeCallbacks(refreshRunnable);
        } catch (Exception e) {
        }
        super.onPause();
    }
}
