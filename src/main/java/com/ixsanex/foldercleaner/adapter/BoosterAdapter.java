/*
 * Binds each AppEntry of a running app to a booster row showing icon, name, advice and memory
 * text. The checkbox is ticked from the static map in RamBooster, not from the entry. The adapter
 * holds the caller's list itself, so changes made elsewhere appear after notifyDataSetChanged.
 */
package com.ixsanex.foldercleaner.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.functionalities.RamBooster;
import com.ixsanex.foldercleaner.utilities.AppEntry;

import java.util.List;

/**
 * Rows of running apps with their advice and memory. A row is ticked while its name maps to
 * "added" in RamBooster.selectedProcesses.
 */
public class BoosterAdapter extends BaseAdapter {
    /**
     * Public and shared with the caller, so other code may read or change the same list this
     * adapter draws.
     */
    public List<AppEntry> items;
    private Activity activity;

    public BoosterAdapter(Activity activity, List<AppEntry> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Empties the list, which is ProcessAnalyzer.results itself, once the rows have faded out.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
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
            convertView = activity.getLayoutInflater().inflate(R.layout.booster_item, parent, false);
        }
        AppEntry entry = items.get(position);
        ((ImageView) convertView.findViewById(R.id.booster_icon)).setImageDrawable(entry.getIcon());
        ((TextView) convertView.findViewById(R.id.textView12)).setText(entry.getName());
        ((TextView) convertView.findViewById(R.id.booster_advice)).setText(entry.getDescription());
        ((TextView) convertView.findViewById(R.id.size)).setText(entry.getMemory());
        ((CheckBox) convertView.findViewById(R.id.booster_selected))
                .setChecked("added".equals(RamBooster.selectedProcesses.get(entry.getName())));
        return convertView;
    }
}
