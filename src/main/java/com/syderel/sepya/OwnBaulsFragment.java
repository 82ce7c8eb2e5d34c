/*
 * One page of the viewer's own bauls (private, received or favorites: own profile only) in
 * ProfileActivity's pager, like PublicBaulFragment. The list arrives through withBauls as a
 * serializable argument under "bauls" together with the empty-list message, survives state saves
 * under the same key, and is bound to an AdapterFeeds while the ListView is empty, when the view is
 * created and when the page becomes visible.
 */
package com.syderel.sepya;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syderel.logic.Feed;
import com.syderel.views.AdapterFeeds;
import com.syderel.views.AlertView;
import com.syderel.views.FeedView;

import java.util.ArrayList;

public abstract class OwnBaulsFragment extends Fragment {

    private ListView listFeeds;
    private ArrayList<Feed> listBauls;
    private AdapterFeeds adapterFeeds;
    private View viewRoot;

    protected static <F extends OwnBaulsFragment> F withBauls(F fragment, ArrayList<Feed> listFeeds, int emptyMessage) {
        Bundle args = new Bundle();
        args.putSerializable("bauls", listFeeds);
        args.putInt("empty_message", emptyMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listBauls = (ArrayList<Feed>) getArguments().getSerializable("bauls");
        } else if (savedInstanceState != null) {
            listBauls = (ArrayList<Feed>) savedInstanceState.getSerializable("bauls");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (viewRoot != null) {
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null) {
                parent.removeView(viewRoot);
            }
        }
        try {
            viewRoot = inflater.inflate(R.layout.fragment_public_baul, container, false);
        } catch (InflateException e) {

        }

        listFeeds = (ListView) viewRoot.findViewById(R.id.listViewPublics);
        AlertView alert = new AlertView(getActivity());
        alert.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        alert.setStringAlert(getResources().getString(getArguments().getInt("empty_message")));
        ((ViewGroup) listFeeds.getParent()).addView(alert);
        listFeeds.setEmptyView(alert);
        setFeedsInGUI();
        return viewRoot;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && listFeeds != null) {
            setFeedsInGUI();
        }
    }

    private void setFeedsInGUI() {
        if (listFeeds != null && listFeeds.getCount() == 0) {
            setListFeeds(listBauls);
        }
    }

    private void setListFeeds(ArrayList<Feed> feeds) {
        adapterFeeds = new AdapterFeeds(getActivity());
        adapterFeeds.setListFeeds(feeds);
        listFeeds.setAdapter(adapterFeeds);
        listFeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeedView feed = (FeedView) view;
                HomeActivity.openDetailBaul(getActivity(), feed.getFeed().getId());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listBauls != null) {
            outState.putSerializable("bauls", listBauls);
        }
    }

}
