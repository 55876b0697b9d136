/*
 * Shows each app as an expandable group row with icon, label and formatted total size. Each group
 * has four fixed child rows for version and sizes, built on demand from the same AppInfo. Child
 * strings are rebuilt each time getChild runs, so they always reflect the current field values.
 * Ids are plain positions.
 */
package com.ixsanex.foldercleaner.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.utilities.AppInfo;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.util.List;

/**
 * One group per app with its icon, label and total size. Expanding it shows the version and the
 * code, data and cache sizes that AppSizeTask measured.
 */
public class AppExpandableAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private List<AppInfo> apps;

    public AppExpandableAdapter(Activity activity, List<AppInfo> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    /**
     * Builds the four child lines in the fixed order that getChild indexes into. A null
     * versionName shows as "-". Sizes use zero decimals, so 5120 bytes reads "5 KB" and 0 reads "0
     * Bytes".
     */
    private String[] details(AppInfo app) {
        return new String[]{
                "Version: " + (app.versionName == null ? "-" : app.versionName),
                "Code: " + SizeFormatter.formatSize(app.codeSize, 0),
                "Data: " + SizeFormatter.formatSize(app.dataSize, 0),
                "Cache: " + SizeFormatter.formatSize(app.cacheSize, 0)};
    }

    @Override
    public int getGroupCount() {
        return apps.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Must equal the length of the array from details(), or getChild would index past its end.
        return 4;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return apps.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition 0 to 3 selects version, code, data and cache, in that order.
        return details(apps.get(groupPosition))[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when an app is removed from the list, so they are
        // reported as not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.app_group_item, parent, false);
        }
        AppInfo app = apps.get(groupPosition);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(app.label);
        ((TextView) convertView.findViewById(R.id.app_size)).setText(SizeFormatter.formatSize(app.totalSize, 0));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.app_child_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.app_detail)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Detail rows are read-only text, so they are never selectable.
        return false;
    }
}
