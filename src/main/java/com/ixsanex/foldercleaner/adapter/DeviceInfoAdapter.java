/*
 * Renders each string array as a label row and a value row. The list is read live on every bind,
 * so in-place edits appear after notifyDataSetChanged.
 */
package com.ixsanex.foldercleaner.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsanex.foldercleaner.R;

import java.util.List;

/**
 * Rows of {label, value} pairs. The fragments keep the list and may change it in place before
 * calling notifyDataSetChanged.
 */
public class DeviceInfoAdapter extends BaseAdapter {
    private Activity activity;
    private List<String[]> rows;

    public DeviceInfoAdapter(Activity activity, List<String[]> rows) {
        this.activity = activity;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed so layout params apply, but the view is not attached, because
            // the list attaches it.
            convertView = activity.getLayoutInflater().inflate(R.layout.device_info_item, parent, false);
        }
        // Each row needs at least two elements: index 0 is the label and index 1 is the value.
        String[] row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.info_label)).setText(row[0]);
        ((TextView) convertView.findViewById(R.id.info_value)).setText(row[1]);
        return convertView;
    }
}
