/*
 * Shows the viewer's favorite bauls (own profile only) as one page of ProfileActivity's pager,
 * like PublicBaulFragment. The list arrives through newInstance as a serializable argument under
 * "favorites", survives state saves under the same key, and is bound to an AdapterFeeds while the
 * ListView is empty, when the view is created and when the page becomes visible.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.net.Uri;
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

public class FavoritesBaulFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ListView listFeeds;
    private ArrayList<Feed> listBauls;
    private AdapterFeeds adapterFeeds;
    private View viewRoot;

    public static FavoritesBaulFragment newInstance(ArrayList<Feed> listFeeds) {
        FavoritesBaulFragment fragment = new FavoritesBaulFragment();
        Bundle args = new Bundle();
        args.putSerializable("favorites", listFeeds);
        fragment.setArguments(args);
        return fragment;
    }

    public FavoritesBaulFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listBauls = (ArrayList<Feed>) getArguments().getSerializable("favorites");
        } else if (savedInstanceState != null) {
            listBauls = (ArrayList<Feed>) savedInstanceState.getSerializable("favorites");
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
        alert.setStringAlert(getResources().getString(R.string.here_you_have_favorites_bauls));
        ((ViewGroup) listFeeds.getParent()).addView(alert);
        listFeeds.setEmptyView(alert);
        setFeedsInGUI();
        return viewRoot;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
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
            outState.putSerializable("favorites", listBauls);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
