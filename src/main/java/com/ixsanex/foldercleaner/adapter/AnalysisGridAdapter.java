/*
 * Binds each junk category to a grid cell that shows its label and an on or off icon. Each tap is
 * saved as a boolean in shared preferences under the label string. The item's checked flag is
 * reloaded from preferences on every bind, so the preferences hold the state between views, not
 * the item.
 */
package com.ixsanex.foldercleaner.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.utilities.JunkList;

import java.util.List;

/**
 * The junk categories the scan may include. Each one is on or off in the "MemoryCleaner"
 * preferences, keyed by its label text and on when missing, as JunkScanTask reads it. A tap flips
 * it.
 */
public class AnalysisGridAdapter extends BaseAdapter {
    private Activity activity;
    private List<JunkList.JunkItem> items;
    private SharedPreferences prefs;

    public AnalysisGridAdapter(Activity activity, List<JunkList.JunkItem> items) {
        this.activity = activity;
        this.items = items;
        // Opened once here so that every bind and every tap read and write the same preferences
        // file.
        prefs = activity.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.analysis_grid_item, parent, false);
        }
        final JunkList.JunkItem item = items.get(position);
        // The displayed label is also the preference key. If the label text changes, for example
        // in another language, the saved choice is not found and reads as on again.
        final String key = activity.getString(item.labelRes);
        final ImageView icon = (ImageView) convertView.findViewById(R.id.analysis_icon);
        ((TextView) convertView.findViewById(R.id.analysis_label)).setText(key);

        // Reloading on every bind keeps a recycled cell from showing the previous item's state. A
        // key that was never written reads as true.
        item.setChecked(prefs.getBoolean(key, true));
        icon.setImageResource(item.checked ? item.onIcon : item.offIcon);

        // A new listener is set on each bind and replaces the one a recycled view held. A tap
        // therefore always toggles this position's item, using the key and icon captured here.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setChecked(!item.checked);
                // apply() writes to disk in the background, but the in-memory copy changes at
                // once, so a later getBoolean in this process already sees the new value.
                prefs.edit().putBoolean(key, item.checked).apply();
                icon.setImageResource(item.checked ? item.onIcon : item.offIcon);
            }
        });
        return convertView;
    }
}
