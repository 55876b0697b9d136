/*
 * Shows the GPU renderer, vendor and OpenGL version strings as three label/value rows, read once
 * from fields of the hosting DeviceInfoActivity when the view is created.
 */
package com.ixsanex.foldercleaner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.DeviceInfoAdapter;
import com.ixsanex.foldercleaner.info.DeviceInfoActivity;
import com.ixsanex.foldercleaner.utilities.LogManager;

import java.util.ArrayList;

public class GpuInfoFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.getInstance(getActivity()).writeLog("GPU Info Overview Started");
        View v = inflater.inflate(R.layout.fragment_device_info, container, false);

        ListView mListView = (ListView) v.findViewById(R.id.overview);

        DeviceInfoAdapter mAdapter = new DeviceInfoAdapter(getActivity(), getDeviceRows());
        mListView.setAdapter(mAdapter);

        return v;
    }

    ArrayList<String[]> getDeviceRows() {

        ArrayList<String[]> rows = new ArrayList<>();

        // The cast requires the host to be a DeviceInfoActivity. The GL strings are copied as they
        // are at this moment and are never refreshed.
        rows.add(new String[]{"Model", ((DeviceInfoActivity)getActivity()).glRenderer});
        rows.add(new String[]{"Manufacturer", ((DeviceInfoActivity)getActivity()).glVendor});
        rows.add(new String[]{"version", ((DeviceInfoActivity)getActivity()).glVersion});

        return rows;
    }


}
