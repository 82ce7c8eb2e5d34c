/*
 * Shows the public feeds of a profile as one page of ProfileActivity's pager. The list arrives
 * through newInstance as a serializable argument under "publics", survives state saves under the
 * same key, and is bound to an AdapterFeeds lazily: setFeedsInGUI fills the ListView only while it
 * is empty, both when the view is created and when the fragment's menu becomes visible. The host
 * must be a ProfileActivity that implements OnFragmentInteractionListener, because onAttach casts
 * to the listener and the view code casts getActivity to ProfileActivity.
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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PublicBaulFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PublicBaulFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PublicBaulFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;
    private ListView listFeeds;
    /**
     * Stays null when neither arguments nor saved state supply a list.
     */
    private ArrayList<Feed> listBauls;
    private AdapterFeeds adapterFeeds;
    /**
     * Kept across onCreateView calls so the previous root can be detached from its parent first.
     */
    private View viewRoot;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param listFeeds the list of feeds
     * @return A new instance of fragment PublicBaulFragment.
     */
    public static PublicBaulFragment newInstance(ArrayList<Feed> listFeeds) {
        // Storing the list in the arguments bundle lets the system recreate the fragment with the
        // same data.
        PublicBaulFragment fragment = new PublicBaulFragment();
        Bundle args = new Bundle();
        args.putSerializable("publics", listFeeds);
        fragment.setArguments(args);
        return fragment;
    }

    public PublicBaulFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence, and newInstance always sets them, so the saved-state branch
        // applies only to a fragment built without arguments.
        if (getArguments() != null) {
            listBauls = (ArrayList<Feed>) getArguments().getSerializable("publics");
        } else if(savedInstanceState!=null){
            listBauls = (ArrayList<Feed>) savedInstanceState.getSerializable("publics");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A root view still attached to an old parent is removed from it before a new root is
        // inflated.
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
        // The alert is added next to the list and becomes its empty view, so it shows while the
        // adapter has no rows. The message is generic for the viewer's own profile; for someone
        // else's it names that user, which needs the host's profile already loaded.
        AlertView alert = new AlertView(getActivity());
        alert.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (getProfileActivity().isMyProfile()) {
            alert.setStringAlert(getResources().getString(R.string.here_you_have_public_bauls));
        } else {
            alert.setStringAlert("Aquí tendrás la lista de baúles públicos que " + getProfileActivity().getProfileUser().getName() + " comparta.");
        }
        ((ViewGroup) listFeeds.getParent()).addView(alert);
        listFeeds.setEmptyView(alert);
        setFeedsInGUI();
        return viewRoot;
    }

    /**
     * Forwards a URI to the host activity when one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails at attach time with a
        // ClassCastException that names it.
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

    public ProfileActivity getProfileActivity() {
        return (ProfileActivity) getActivity();
    }

    /**
     * When the menu becomes visible and the list view exists, this refills the list if it is still
     * empty.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && listFeeds != null) {
            setFeedsInGUI();
        }
    }

    private void setFeedsInGUI() {
        // Binds only while the list shows no rows, so a list that is already filled is not
        // rebuilt. An empty listBauls is rebound on every call.
        if (listFeeds != null && listFeeds.getCount() == 0) {
            setListFeeds(listBauls);
        }
    }

    private void setListFeeds(ArrayList<Feed> feeds) {
        adapterFeeds = new AdapterFeeds(getActivity());
        adapterFeeds.setListFeeds(feeds);
        listFeeds.setAdapter(adapterFeeds);
        // Each row is a FeedView, and a tap opens the detail screen for that feed's id.
        listFeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeedView feed = (FeedView) view;
                HomeActivity.openDetailBaul(getActivity(), feed.getFeed().getId());
            }
        });
    }

    /**
     * Saves the list under the same key that onCreate falls back to.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listBauls != null) {
            outState.putSerializable("publics", listBauls);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
