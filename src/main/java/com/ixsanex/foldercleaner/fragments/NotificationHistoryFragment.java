package com.ixsanex.foldercleaner.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.NotificationBlockAdapter;
import com.ixsanex.foldercleaner.functionalities.NotificationBlocker;
import com.ixsanex.foldercleaner.utilities.NonScrollableListview;

/**
 * Shows the userApps list of the NotificationBlocker returned by getActivity(), in the same
 * layout as NotificationListFragment.
 */
public class NotificationHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_viewpager_fragment, container, false);
        NonScrollableListview lstViewChild = (NonScrollableListview) view.findViewById(R.id.notificationlist);
        // The cast throws ClassCastException if getActivity() returns anything other than a
        // NotificationBlocker.
        NotificationBlockAdapter adapter = new NotificationBlockAdapter(getActivity(), ((NotificationBlocker) getActivity()).userApps);
        lstViewChild.setAdapter(adapter);
        return view;
    }
}
