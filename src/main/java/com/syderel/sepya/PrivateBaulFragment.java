/*
 * The viewer's private bauls (own profile only): a page of ProfileActivity's pager.
 */
package com.syderel.sepya;

import android.net.Uri;

import com.syderel.logic.Feed;

import java.util.ArrayList;

public class PrivateBaulFragment extends OwnBaulsFragment {

    public static PrivateBaulFragment newInstance(ArrayList<Feed> listFeeds) {
        return withBauls(new PrivateBaulFragment(), listFeeds, R.string.here_you_have_private_bauls);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
