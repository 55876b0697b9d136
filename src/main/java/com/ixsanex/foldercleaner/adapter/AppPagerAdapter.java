/*
 * Supplies the three App Manager tab fragments by position. Their titles come from the titles
 * array, whose length also sets the tab count.
 */
package com.ixsanex.foldercleaner.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixsanex.foldercleaner.fragments.AppListFragment;
import com.ixsanex.foldercleaner.fragments.AppListFragment2;
import com.ixsanex.foldercleaner.fragments.ApplicationsFragment;

/**
 * The App Manager tabs. Each fragment copies its apps out of AppSizeTask.apps when its view is
 * created, so refresh() has the live pages build their views again once the task has finished.
 */
public class AppPagerAdapter extends FragmentPagerAdapter {
    /**
     * The index order must match the cases in getItem. A title without a case would give that page
     * a null fragment.
     */
    private final String titles[] = {"User Apps", "Available", "Visible"};

    public AppPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * getItemPosition answers POSITION_NONE, so ViewPager detaches every live page and attaches
     * it again, which runs its onCreateView anew.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page is what makes refresh() work. It also means any
        // notifyDataSetChanged call rebuilds all live pages.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AppListFragment();
            case 1:
                return new AppListFragment2();
            case 2:
                return new ApplicationsFragment();
        }
        // Only reached for a position outside 0 to 2, which getCount never offers.
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
