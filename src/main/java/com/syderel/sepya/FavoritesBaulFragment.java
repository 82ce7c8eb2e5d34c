/*
 * The viewer's favorite bauls (own profile only): a page of ProfileActivity's pager.
 */
package com.syderel.sepya;

import android.net.Uri;

import com.syderel.logic.Feed;

import java.util.ArrayList;

public class FavoritesBaulFragment extends OwnBaulsFragment {

    public static FavoritesBaulFragment newInstance(ArrayList<Feed> listFeeds) {
        return withBauls(new FavoritesBaulFragment(), listFeeds, R.string.here_you_have_favorites_bauls);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
