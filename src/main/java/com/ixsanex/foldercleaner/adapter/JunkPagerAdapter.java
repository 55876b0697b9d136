package com.ixsanex.foldercleaner.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixsanex.foldercleaner.fragments.NotificationHistoryFragment;
import com.ixsanex.foldercleaner.fragments.NotificationListFragment;

/**
 * Two fixed pages. Position 0 is the history fragment and position 1 is the list fragment.
 */
public class JunkPagerAdapter extends FragmentPagerAdapter {
    private final String titles[] = {"Installed", "System"};

    public JunkPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Called once the app lists are filled. getItemPosition answers POSITION_NONE, so ViewPager
     * detaches every live page and attaches it again, which builds its list view anew.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new NotificationHistoryFragment();
            case 1:
                return new NotificationListFragment();
        }

        // Reached only for positions outside 0..1, which getCount excludes.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position above 1 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
