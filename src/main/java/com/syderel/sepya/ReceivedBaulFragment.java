/*
 * The viewer's received bauls (own profile only): a page of ProfileActivity's pager.
 */
package com.syderel.sepya;

import android.net.Uri;

import com.syderel.logic.Feed;

import java.util.ArrayList;

public class ReceivedBaulFragment extends OwnBaulsFragment {

    public static ReceivedBaulFragment newInstance(ArrayList<Feed> listFeeds) {
        return withBauls(new ReceivedBaulFragment(), listFeeds, R.string.here_you_have_received_bauls);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
