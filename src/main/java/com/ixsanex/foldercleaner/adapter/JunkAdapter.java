/*
 * Lists apps for the cache category, each row with icon, label, and cache and data sizes in whole
 * units behind a fixed prefix. The caller's list is read on each bind, so it shows whatever that
 * list holds when drawn.
 */
package com.ixsanex.foldercleaner.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.utilities.AppInfo;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.util.List;

/**
 * Rows of the cache category: each app with its cache and data sizes.
 */
public class JunkAdapter extends BaseAdapter {
    private Activity activity;
    private List<AppInfo> apps;

    public JunkAdapter(Activity activity, List<AppInfo> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is. Every field is set again below, so no value from
            // a previous app remains.
            convertView = activity.getLayoutInflater().inflate(R.layout.junk_cache_item, parent, false);
        }
        AppInfo app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.junk_app_icon)).setImageDrawable(app.icon);
        ((TextView) convertView.findViewById(R.id.junk_app_name)).setText(app.label);
        ((TextView) convertView.findViewById(R.id.junk_app_cache)).setText("Cache: " + SizeFormatter.formatSize(app.cacheSize, 0));
        ((TextView) convertView.findViewById(R.id.junk_app_data)).setText("Data: " + SizeFormatter.formatSize(app.dataSize, 0));
        return convertView;
    }
}
