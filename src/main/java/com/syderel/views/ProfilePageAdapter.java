/*
 * Supplies the fragments for a profile pager: either one page built from a public feed list, or
 * four pages for public, private, received and favorite feed lists. The constructor used decides
 * which lists are held and sets num_items, which getCount reports, so the pager only asks getItem
 * for positions that have a list. Each getItem call passes the matching list to that fragment's
 * newInstance factory.
 */
package com.syderel.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syderel.logic.Feed;
import com.syderel.sepya.FavoritesBaulFragment;
import com.syderel.sepya.PrivateBaulFragment;
import com.syderel.sepya.PublicBaulFragment;
import com.syderel.sepya.ReceivedBaulFragment;

import java.util.ArrayList;

public class ProfilePageAdapter extends FragmentPagerAdapter {

    /**
     * Page count the pager reads through getCount; each constructor overwrites this starting
     * value.
     */
    private int num_items = 4;
    private ArrayList<Feed> listPublics;
    private ArrayList<Feed> listPrivates;
    private ArrayList<Feed> listReceived;
    private ArrayList<Feed> listFavorites;


    public ProfilePageAdapter(FragmentManager fm, ArrayList<Feed> listPublics) {
        super(fm);
        this.listPublics = listPublics;
        // With only one list, a count of 1 keeps the pager from requesting positions 1 to 3, whose
        // lists stay null here.
        num_items = 1;
    }

    public ProfilePageAdapter(FragmentManager fm, ArrayList<Feed> listPublics, ArrayList<Feed> listPrivates, ArrayList<Feed> listReceived, ArrayList<Feed> listFavorites) {
        super(fm);
        this.listPublics = listPublics;
        this.listPrivates = listPrivates;
        this.listReceived = listReceived;
        this.listFavorites = listFavorites;
        num_items = 4;
    }

    @Override
    public int getCount() {
        return num_items;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = PublicBaulFragment.newInstance(this.listPublics);
                break;
            case 1:
                fragment = PrivateBaulFragment.newInstance(this.listPrivates);
                break;
            case 2:
                fragment = ReceivedBaulFragment.newInstance(this.listReceived);
                break;
            case 3:
                fragment = FavoritesBaulFragment.newInstance(this.listFavorites);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }
}
