/*
 * Shows the user-installed apps as an alphabetical expandable list and offers per-app actions when
 * a group row is long-pressed. onCreateView copies the non-system entries of the shared
 * AppSizeTask.apps list into its own list, sorts them and hands them to AppExpandableAdapter. A
 * long press records the app in selectedApp and opens a five-item dialog whose choices start
 * system screens or share intents. An uninstall is started for a result, and onActivityResult then
 * drops selectedApp from both lists and refreshes the adapter.
 */
package com.ixsanex.foldercleaner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.AppExpandableAdapter;
import com.ixsanex.foldercleaner.registry.AppSizeTask;
import com.ixsanex.foldercleaner.utilities.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListFragment extends Fragment {

    /**
     * Fragment-local list holding the same AppInfo objects as AppSizeTask.apps, so one selected
     * object can be removed from both lists.
     */
    List<AppInfo> apps = new ArrayList<AppInfo>();
    ExpandableListView listView;
    AppExpandableAdapter adapter;
    /**
     * App of the latest group long press. onActivityResult reads it when the uninstall result
     * arrives, so it must be set before the uninstall is launched.
     */
    AppInfo selectedApp;

    public AppListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.common_expandablelistview, container, false);


        listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        // Passing null hides the default expand indicator on group rows.
        listView.setGroupIndicator(null);
        // onCreateView runs again whenever the view is recreated, and the list is a field, so
        // clearing it first keeps entries from being added twice.
        apps.clear();
        // Only entries not flagged as system apps (the user apps) are shown. The shared
        // AppSizeTask.apps list itself is left unfiltered.
        for (AppInfo app : AppSizeTask.apps)
            if (!app.system)
                apps.add(app);
        // Case-insensitive order by label, so "apple" sorts before "Banana" even though plain
        // String order puts every uppercase letter before lowercase.
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo app1, AppInfo app2) {
                return app1.label.compareToIgnoreCase(app2.label);
            }
        });

        adapter = new AppExpandableAdapter(getActivity(), apps);
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The listener gets a flat position over the visible rows. Converting it to a
                // packed position tells group rows from child rows: with group 0 expanded to two
                // children, flat position 3 is group 1.
                long packedPosition = listView.getExpandableListPosition(position);

                int itemType = ExpandableListView.getPackedPositionType(packedPosition);
                int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);

                // Only group rows open the menu. A child row falls through to return false,
                // leaving the long press unconsumed.
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    final AppInfo app = (AppInfo) adapter.getGroup(groupPosition);
                    selectedApp = app;
                    // The switch below handles clicks by index into this array, so reordering
                    // these labels means reordering its cases.
                    final CharSequence[] items = {"App Info", "Launch App",
                            "Uninstall App", "Share App", "Playstore Link"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setTitle(app.label);
                    builder.setIcon(app.icon);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int item) {

                                    switch (item) {
                                        case 0:
                                            try {
                                                Intent i = new Intent();
                                                // Opens the system app details page for the package,
                                                // addressed by a package: URI built from its parts.
                                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                i.setData(Uri.fromParts("package", app.packageName, null));
                                                getActivity().startActivity(i);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 1:
                                            try {
                                                // Any exception here, such as one from a null intent
                                                // for a package with no launchable activity, is
                                                // reported as a toast instead of crashing.
                                                Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(app.packageName);
                                                getActivity().startActivity(i);
                                            } catch (Exception e) {
                                                Toast.makeText(getActivity(),
                                                        "Application can't be launched",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                        case 2:
                                            try {
                                                Intent i = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                                                i.setData(Uri.parse("package:" + app.packageName));
                                                // EXTRA_RETURN_RESULT asks the uninstaller to report
                                                // back. Calling the fragment's own
                                                // startActivityForResult routes that result to this
                                                // fragment's onActivityResult under request code 1.
                                                i.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                                                startActivityForResult(i, 1);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 3:
                                            Intent i = new Intent();
                                            i.setAction(Intent.ACTION_SEND);
                                            // Shares a plain-text message naming the app and
                                            // giving its Play Store web address.
                                            i.putExtra(Intent.EXTRA_TEXT, "Check out this awesome App (" + app.label + ") at: https://play.google.com/store/apps/details?id=" + app.packageName);
                                            i.setType("text/plain");
                                            getActivity().startActivity(i);
                                            break;
                                        case 4:

                                            try {
                                                // Tries the market: scheme first, which needs an
                                                // installed store app to handle it. If no activity
                                                // handles it, ActivityNotFoundException falls back
                                                // to the web URL.
                                                getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id="
                                                                + app.packageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                                + app.packageName)));
                                            }
                                            break;
                                    }
                                }
                            }

                    );
                    builder.show();
                    // Returning true consumes the long press, so no ordinary item click follows
                    // it.
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code the uninstall action passes to startActivityForResult.
        switch (requestCode) {
            case 1:
                // A cancelled or failed uninstall leaves both lists untouched.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(), "Uninstalled Successfully", Toast.LENGTH_SHORT).show();
                    // Removed from both the local list and the shared AppSizeTask.apps, so readers
                    // of the shared list no longer see it. notifyDataSetChanged then redraws the
                    // rows.
                    apps.remove(selectedApp);
                    AppSizeTask.apps.remove(selectedApp);
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }
}
