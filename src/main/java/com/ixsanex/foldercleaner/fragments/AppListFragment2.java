/*
 * Builds an expandable list from the cached app entries whose enabled flag is set, sorted
 * case-insensitively by label, and adds a long-press menu. The menu works only on group rows. It
 * turns the flat list position into a packed position, gets that group's AppInfo from the adapter,
 * and shows a four-item dialog. The chosen index decides which intent is fired: settings details,
 * launch, text share or store page. The list is a snapshot taken in onCreateView and sorted before
 * the adapter is built, so group positions follow the sorted order.
 */
package com.ixsanex.foldercleaner.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

/**
 * Lists cached apps that are enabled, sorted by name, with a long-press menu
 * per app.
 */
public class AppListFragment2 extends Fragment {
	/**
	 * Assigned in onCreateView; the long-press listener reads it to translate flat positions.
	 */
	ExpandableListView expandableList;
    /**
     * A filtered, sorted copy of AppSizeTask.apps; the adapter is built over this same list.
     */
    List<AppInfo> apps;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_expandablelistview, container, false);
	  // get the listview
		expandableList = (ExpandableListView)view.findViewById(R.id.expandableListView);
		// Passing null removes the default expand/collapse arrow drawn on group rows.
		expandableList.setGroupIndicator(null);
		apps=new ArrayList<AppInfo>();
		// Built from the static cache at creation time; apps added to the cache later appear only
		// after onCreateView runs again.
		for (AppInfo appInfo:AppSizeTask.apps){
			if(appInfo.enabled)apps.add(appInfo);
		}
		// The comparison ignores case, so "alarm" sorts before "Zoom"; labels that compare equal
		// keep their cache order because Collections.sort is stable.
		Collections.sort(apps, new Comparator<AppInfo>() {
			public int compare(AppInfo app1, AppInfo app2) {
				return app1.label.compareToIgnoreCase(app2.label);
			}
		});
		final AppExpandableAdapter adapter = new AppExpandableAdapter(getActivity(), apps);
	    // setting list adapter
		expandableList.setAdapter(adapter);
		expandableList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The flat position also counts the visible children of expanded groups; if group
				// 0 is expanded with 2 children, flat position 3 is group 1.
				long packedPos = expandableList.getExpandableListPosition(position);
				final int itemType = ExpandableListView.getPackedPositionType(packedPos);
				final int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);

				// Child rows return false, so the long press is left unconsumed for them.
				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					final AppInfo group = (AppInfo) adapter.getGroup(groupPosition);
					// The order of these labels defines the which index handled in the switch
					// below, so reordering them means changing the cases too.
					final CharSequence[] arrayOptions = {"App Info","Launch App", "Share App","Playstore Link"};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(group.label);
					builder.setIcon(group.icon);
					builder.setItems(arrayOptions, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0: {//app info
									try {
										Intent intent = new Intent();
										// This action with a package: URI opens the system
										// settings page for that app; any failure is only printed.
										intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
										Uri uri = Uri.fromParts("package", group.packageName, null);
										intent.setData(uri);
										getActivity().startActivity(intent);
									}catch (Exception e){
										e.printStackTrace();
									}
								}
								break;
								case 1://Launch App
									try{
										// getLaunchIntentForPackage returns null for a package
										// with no launcher activity; startActivity then throws and
										// the toast is shown instead.
										Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(group.packageName);
										getActivity().startActivity(LaunchIntent);
									}catch (Exception e){
										Toast.makeText(getActivity(),"Application can't be launched",Toast.LENGTH_SHORT).show();
									}
									break;
								case 2: {//Share App
									// Sends plain text with the label and a web store link; the
									// system lets the user pick the receiving app.
									Intent sharingIntent = new Intent();
									sharingIntent.setAction(Intent.ACTION_SEND);
									sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out this awesome App (" + group.label + ") at: https://play.google.com/store/apps/details?id=" + group.packageName);
									sharingIntent.setType("text/plain");
									getActivity().startActivity(sharingIntent);
								}
								break;
								case 3://playstore link
									try {
										// The market: scheme is tried first; when no activity
										// handles it, ActivityNotFoundException switches to the
										// http page.
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + group.packageName));
										getActivity().startActivity(intent);
									} catch (ActivityNotFoundException e) {
										Intent intent = new Intent(Intent.ACTION_VIEW,
												Uri.parse("http://play.google.com/store/apps/details?id=" + group.packageName));
										getActivity().startActivity(intent);
									}
									break;
							}
						}
					});
					builder.show();
					// Returning true consumes the long press, so no further click handling follows
					// on the group.
					return true;
				} else return false;
			}
		});
		return view;
	}
}
