/*
 * The four pages of HomeActivity: feed, most seen, notifications and information. The page shown
 * is tracked in setPrimaryItem; getCurrentFragment is null until the first page is set.
 */
package com.syderel.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.syderel.sepya.FeedFragment;
import com.syderel.sepya.HotFragment;
import com.syderel.sepya.InformationFragment;
import com.syderel.sepya.NotificationsFragment;
import com.syderel.sepya.SepyaFragment;

public class SepyaPageAdapter extends FragmentPagerAdapter {
    /**
     * Must match the cases in getItem; any position past 3 gets a null fragment.
     */
    private static int NUM_ITEMS = 4;
    private SepyaFragment mCurrentFragment;

    public SepyaPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public SepyaFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; the FragmentManager keeps pages it already has, so
        // getItem is asked again only when a page is missing.
        SepyaFragment fragment = null;
        switch (position) {
            case 0:
                fragment = FeedFragment.newInstance(null, null);
                break;
            case 1:
                fragment = HotFragment.newInstance();
                break;
            case 2:
                fragment = NotificationsFragment.newInstance(null, null);
                break;
            case 3:
                fragment = InformationFragment.newInstance(null, null);
                break;
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager reports the page on screen here; the cast holds since getItem makes only
        // SepyaFragments, and reporting the same page again changes nothing.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((SepyaFragment) object);
        }
        // The superclass still runs so the outgoing and incoming fragments get their menu
        // visibility and user-visible hint updated.
        super.setPrimaryItem(container, position, object);
    }
}
