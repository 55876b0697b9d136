/*
 * Lists a fixed set of sensors and input features, each paired with a present or absent mark, and
 * shows them through DeviceInfoAdapter in the same layout as the device info screen.
 * buildSensorRows first asks PackageManager about six declared hardware features. It then asks
 * SensorManager for a default sensor of each of nine further types. The order of the checks fixes
 * the row order.
 */
package com.ixsanex.foldercleaner.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.DeviceInfoAdapter;
import com.ixsanex.foldercleaner.utilities.LogManager;

import java.util.ArrayList;

public class SensorInfoFragment extends Fragment {

    public SensorInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The start is logged on each view creation, before any rows are built.
        LogManager.getInstance(getActivity()).writeLog("sensor Info Overview Started");
        View rootView = inflater.inflate(R.layout.fragment_device_info, container, false);
        ListView overView = (ListView) rootView.findViewById(R.id.overview);
        // buildSensorRows runs on the calling thread each time the view is created, so the rows
        // reflect the checks at that moment.
        DeviceInfoAdapter adapter = new DeviceInfoAdapter(getActivity(), buildSensorRows());
        overView.setAdapter(adapter);
        return rootView;
    }

    ArrayList<String[]> buildSensorRows() {
        // Each row is {label, mark}, with the first mark meaning present and the second absent in
        // every row.
        ArrayList<String[]> list = new ArrayList<>();
        // An exception, such as a null SensorManager, stops the checks and returns the rows added
        // so far.
        try {
            PackageManager manager = getActivity().getPackageManager();
            SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // These six checks ask PackageManager which features the device declares; they don't
            // query a sensor object.
            if (manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER))
                list.add(new String[]{"Accelerometer", "\u2714"});
            else
                list.add(new String[]{"Accelerometer", "\u274c"});
            if (manager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH))
                list.add(new String[]{"Multi-Touch", "\u2714"});
            else
                list.add(new String[]{"Multi-Touch", "\u274c"});
            if (manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE))
                list.add(new String[]{"Gyroscope", "\u2714"});
            else
                list.add(new String[]{"Gyroscope", "\u274c"});
            if (manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT))
                list.add(new String[]{"Light Sensor", "\u2714"});
            else
                list.add(new String[]{"Light Sensor", "\u274c"});
            if (manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_AMBIENT_TEMPERATURE))
                list.add(new String[]{"Temperature", "\u2714"});
            else
                list.add(new String[]{"Temperature", "\u274c"});
            if (manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_RELATIVE_HUMIDITY))
                list.add(new String[]{"Humidity Sensor", "\u2714"});
            else
                list.add(new String[]{"Humidity Sensor", "\u274c"});

            // From here on, presence means SensorManager returns a default sensor of the type. A
            // null result gives the absent mark.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
                list.add(new String[]{"Magnetic Field", "\u2714"});
            else
                list.add(new String[]{"Magnetic Field", "\u274c"});

            if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null)
                list.add(new String[]{"Pressure Sensor", "\u2714"});
            else
                list.add(new String[]{"Pressure Sensor", "\u274c"});

            if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null)
                list.add(new String[]{"Proximity Sensor", "\u2714"});
            else
                list.add(new String[]{"Proximity Sensor", "\u274c"});

            if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null)
                list.add(new String[]{"Gravity Sensor", "\u2714"});
            else
                list.add(new String[]{"Gravity Sensor", "\u274c"});

            if (sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null)
                list.add(new String[]{"Linear Acceleration", "\u2714"});
            else
                list.add(new String[]{"Linear Acceleration", "\u274c"});

            if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null)
                list.add(new String[]{"Rotation Sensor", "\u2714"});
            else
                list.add(new String[]{"Rotation Sensor", "\u274c"});

            if (sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE) != null)
                list.add(new String[]{"Heart Rate", "\u2714"});
            else
                list.add(new String[]{"Heart Rate", "\u274c"});

            if (sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) != null)
                list.add(new String[]{"Significant Motion", "\u2714"});
            else
                list.add(new String[]{"Significant Motion", "\u274c"});

            // Step counter and step detector are separate sensor types, so a device can show one
            // present and the other absent.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null)
                list.add(new String[]{"Step Counter", "\u2714"});
            else
                list.add(new String[]{"Step Counter", "\u274c"});

            if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null)
                list.add(new String[]{"Step Detector", "\u2714"});
            else
                list.add(new String[]{"Step Detector", "\u274c"});

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Never null. After an early failure the list may be empty or partial.
        return list;
    }
}
