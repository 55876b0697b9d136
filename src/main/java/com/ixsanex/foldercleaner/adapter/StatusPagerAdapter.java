/*
 * Maps each of six positions to a new device info fragment. Tab titles come from the matching
 * entry in titles, whose length sets the page count.
 */
package com.ixsanex.foldercleaner.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixsanex.foldercleaner.fragments.CpuInfoFragment;
import com.ixsanex.foldercleaner.fragments.DeviceInfoFragment;
import com.ixsanex.foldercleaner.fragments.GpuInfoFragment;
import com.ixsanex.foldercleaner.fragments.SensorInfoFragment;
import com.ixsanex.foldercleaner.fragments.StatusInfoFragment;
import com.ixsanex.foldercleaner.fragments.ThermalInfoFragment;

/**
 * The six device info tabs, in the order of titles.
 */
public class StatusPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order must follow the cases in getItem. Adding a title without a matching case leaves
     * that page null.
     */
    private final String titles[] = {"Device", "Status", "CPU", "GPU", "Sensors", "Thermal"};

    public StatusPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position. Each
        // tab is therefore created once and then reused.
        switch (position) {
            case 0:
                return new DeviceInfoFragment();
            case 1:
                return new StatusInfoFragment();
            case 2:
                return new CpuInfoFragment();
            case 3:
                return new GpuInfoFragment();
            case 4:
                return new SensorInfoFragment();
            case 5:
                return new ThermalInfoFragment();
        }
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
