/*
 * Shows the apps held in AppSizeTask.apps as an expandable list, keeping only enabled ones and
 * sorting them by label without regard to case. A long press on an app's group row opens a dialog
 * with three actions: its system settings page, a share text with its store link, or its store
 * page. Long presses on child rows are not handled here.
 */
package com.ixsanex.foldercleaner.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.AppExpandableAdapter;
import com.ixsanex.foldercleaner.registry.AppSizeTask;
import com.ixsanex.foldercleaner.utilities.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationsFragment extends android.support.v4.app.Fragment {

    ExpandableListView listView;
    List<AppInfo> apps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.common_expandablelistview, container, false);

        listView = (ExpandableListView)v.findViewById(R.id.expandableListView);
        // Removes the default expand arrow from group rows.
        listView.setGroupIndicator(null);

        apps = new ArrayList<>();

        // Copies only the enabled entries into a new list, so AppSizeTask.apps itself is not
        // filtered.
        for(AppInfo app : AppSizeTask.apps){
            if(app.enabled){
                apps.add(app);
            }
        }

        // Ignores case when comparing, so "camera" sorts before "Maps".
        Collections.sort(apps, new Comparator<AppInfo>() {
            public int compare(AppInfo left, AppInfo right) {
                return left.label.compareToIgnoreCase(right.label);
            }
        });

        final AppExpandableAdapter adapter = new AppExpandableAdapter(getActivity(), apps);
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position is a flat index over the visible group and child rows.
                // getExpandableListPosition turns it into a packed value that tells whether a
                // group or a child was pressed, and which group.
                long expPos = listView.getExpandableListPosition(position);

                int type = ExpandableListView.getPackedPositionType(expPos);
                int groupPosition = ExpandableListView.getPackedPositionGroup(expPos);

                switch (type) {
                    case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                        final AppInfo app = (AppInfo) adapter.getGroup(groupPosition);

                        // The order of these labels fixes the item index that the switch below
                        // maps to an action.
                        final CharSequence[] items = {"App Info", "Share App", "Playstore Link"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle(app.label);
                        builder.setIcon(app.icon);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                switch (item) {
                                    case 0:
                                        try {
                                            Intent i = new Intent();
                                            // Opens the app's details screen in system settings.
                                            // The data must be a package URI, built here from the
                                            // scheme "package" and the package name.
                                            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            i.setData(Uri.fromParts("package", app.packageName, null));
                                            getActivity().startActivity(i);
                                        } catch (Exception e) {
                                            // A failure is only printed; the user sees no message.
                                            e.printStackTrace();
                                        }

                                        break;

                                    case 1:
                                        try {
                                            Intent shareAppIntent = new Intent();
                                            shareAppIntent.setAction(Intent.ACTION_SEND);
                                            // A plain text share carrying the label and a web
                                            // store link built from the package name.
                                            shareAppIntent.putExtra(Intent.EXTRA_TEXT, "Check out this awesome App (" + app.label + ") at: https://play.google.com/store/apps/details?id=" + app.packageName);
                                            shareAppIntent.setType("text/plain");
                                            getActivity().startActivity(shareAppIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 2:
                                        try {
                                            // Tries the store app's market scheme first. If no
                                            // activity handles it, startActivity throws
                                            // ActivityNotFoundException and the web URL is opened
                                            // instead.
                                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + app.packageName)));

                                        } catch (ActivityNotFoundException anfe) {
                                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id=" + app.packageName)));
                                        }
                                        break;
                                }

                            }
                        });

                        builder.show();

                        // Tells the list that the long press was handled.
                        return true;
                    default:
                        // Child rows return false, so their long press is left unhandled.
                        return false;
                }
            }
        });

        return v;
    }



}
