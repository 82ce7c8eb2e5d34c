/*
 * Provides a pager with three search fragments and keeps a reference to each one, so callers can
 * reach the live instance through the getters. getItem creates fresh fragments, while
 * instantiateItem records whichever fragment FragmentPagerAdapter actually attaches, whether newly
 * made or found again in the FragmentManager. Each getter returns null for its page until the
 * pager has instantiated that page.
 */
package com.syderel.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.syderel.sepya.SearchBaulFragment;
import com.syderel.sepya.SearchPeopleFragment;
import com.syderel.sepya.SearchPhraseFragment;

public class SearchPageAdapter extends FragmentPagerAdapter {

    private int num_items = 3;

    private SearchBaulFragment baulSearch = null;
    private SearchPhraseFragment phraseSearch = null;
    private SearchPeopleFragment peopleSearch = null;

    public SearchPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return num_items;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // FragmentPagerAdapter calls this only when no fragment for the position exists yet in the
        // FragmentManager, so the field set here can be replaced by the one instantiateItem sees.
        switch (position) {
            case 0:
                baulSearch = SearchBaulFragment.newInstance("param1", "param2");
                fragment = this.baulSearch;
                break;
            case 1:
                phraseSearch = SearchPhraseFragment.newInstance("param1", "param2");
                fragment = this.phraseSearch;
                break;
            case 2:
                peopleSearch = SearchPeopleFragment.newInstance("param1", "param2");
                fragment = this.peopleSearch;
                break;
        }
        return fragment;
    }

    /**
     * After a recreation the pager restores its pages without getItem, so the pages it shows are
     * the ones kept here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either reuses the fragment it finds in the FragmentManager or calls
        // getItem, so caching here covers both paths.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                baulSearch = (SearchBaulFragment) fragment;
                break;
            case 1:
                phraseSearch = (SearchPhraseFragment) fragment;
                break;
            case 2:
                peopleSearch = (SearchPeopleFragment) fragment;
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }

    public SearchBaulFragment getBaulSearch() {
        return baulSearch;
    }

    public SearchPeopleFragment getPeopleSearch() {
        return peopleSearch;
    }

    public SearchPhraseFragment getPhraseSearch() {
        return phraseSearch;
    }
}
