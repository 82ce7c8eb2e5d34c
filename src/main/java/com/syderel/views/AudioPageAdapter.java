/*
 * Supplies three audio fragment pages to a ViewPager and keeps the fragment made for each page, so
 * other pages can be told to clear their list selections. It also tracks which page is on screen.
 * getItem creates a new fragment for a position and stores it in that position's array slot.
 * FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for that page
 * yet. setPrimaryItem records the fragment on screen, which getAudioFragment returns cast to
 * AudioFragment.
 */
package com.syderel.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.syderel.sepya.AudioAppFragment;
import com.syderel.sepya.AudioArtistFragment;
import com.syderel.sepya.AudioFragment;
import com.syderel.sepya.AudioRecordFragment;

public class AudioPageAdapter extends FragmentPagerAdapter {

    private Fragment mCurrentFragment;
    /**
     * Sets both the page count and the size of the fragment array.
     */
    private static int NUM_ITEMS = 3;
    private AudioFragment[] audioFragments = new AudioFragment[NUM_ITEMS];

    public AudioPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                audioFragments[0] = AudioAppFragment.newInstance();
                fragment = audioFragments[0];
                break;
            case 1:
                audioFragments[1] = AudioArtistFragment.newInstance();
                fragment = audioFragments[1];
                break;
            case 2:
                audioFragments[2] = AudioRecordFragment.newInstance();
                fragment = audioFragments[2];
                break;
            default:
                // Positions outside 0 to 2 give null.
                return null;
        }
        return fragment;
    }

    // Returns the page title
    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // mCurrentFragment stays null until the pager first reports a primary item, so both
        // getters can return null before then.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    public AudioFragment getAudioFragment() {
        return (AudioFragment) mCurrentFragment;
    }

    public void unSelectExcept(int positionExcept) {
        for (int i = 0; i<audioFragments.length; i++) {
            // Empty slots are skipped, since a page's fragment exists only once getItem has run
            // for that page.
            if (i != positionExcept) {
                if (audioFragments[i]!=null) {
                    audioFragments[i].unSelectListView();
                }
            }
        }
    }
}
