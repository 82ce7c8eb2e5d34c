/*
 * One page of the viewer's own bauls (private, received or favorites: own profile only) in
 * ProfileActivity's pager: a PublicBaulFragment over another list, with its own empty-list message.
 */
package com.syderel.sepya;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syderel.logic.Feed;
import com.syderel.views.AlertView;

import java.util.ArrayList;

public abstract class OwnBaulsFragment extends PublicBaulFragment {

    protected static <F extends OwnBaulsFragment> F withBauls(F fragment, ArrayList<Feed> listFeeds, int emptyMessage) {
        Bundle args = new Bundle();
        args.putSerializable("publics", listFeeds);
        args.putInt("empty_message", emptyMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = super.onCreateView(inflater, container, savedInstanceState);
        ListView listFeeds = (ListView) viewRoot.findViewById(R.id.listViewPublics);
        ((AlertView) listFeeds.getEmptyView()).setStringAlert(getString(getArguments().getInt("empty_message")));
        return viewRoot;
    }
}
