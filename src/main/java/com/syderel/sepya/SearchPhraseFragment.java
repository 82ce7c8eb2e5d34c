/*
 * Shows the phrases that match the search text held in SearchActivity.searchQuery, as a list of
 * FeedView rows. The results are cached in bauls, so the web service is called only while that
 * cache is empty. onCreateView and setMenuVisibility both go through setFeedsInGUI, which either
 * starts a search or rebinds the cached results. A successful response is parsed into Feed objects
 * and bound through a new AdapterFeeds, and tapping a row opens that item's detail screen. The
 * host must be a SearchActivity that implements OnFragmentInteractionListener, because onAttach
 * and getSearchActivity both cast it.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syderel.logic.Feed;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.views.AdapterFeeds;
import com.syderel.views.AlertView;
import com.syderel.views.FeedView;

import java.util.ArrayList;

import org.json.JSONArray;

public class SearchPhraseFragment extends SepyaFragment {

    private ListView listFeeds;
    private OnFragmentInteractionListener mListener;
    private AdapterFeeds adapterFeeds;
    /**
     * Cache of the last search result. An empty list stands both for "not searched yet" and
     * "search found nothing", so a search with zero hits is sent again each time the fragment
     * becomes visible.
     */
    private ArrayList<Feed> bauls = new ArrayList<>();

    /**
     * Kept across onCreateView calls so the previous root can be detached from its old container
     * before a new one is inflated.
     */
    private View viewRoot;

    /**
     * Factory method to create a new instance of this fragment.

     * @return A new instance of fragment SearchPhraseFragment.
     */
    public static SearchPhraseFragment newInstance(String param1, String param2) {
        SearchPhraseFragment fragment = new SearchPhraseFragment();
        // The arguments Bundle is attached empty, so onCreate finds a non-null but empty Bundle.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchPhraseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view can have only one parent, so the old root is removed from its container before
        // the field is overwritten below.
        if (viewRoot != null) {
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }
        try {
            viewRoot = inflater.inflate(R.layout.fragment_search_baul, container, false);
        } catch (InflateException e) {}

        listFeeds = (ListView) viewRoot.findViewById(R.id.listViewSearch);
        // A blank 50 dp header fills the first position of the list; it is not a FeedView, so the
        // click handler in setListFeeds ignores it.
        View myButton = new View(getSearchActivity());
        myButton.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroUI.dp2Px(getSearchActivity(),50)));
        listFeeds.addHeaderView(myButton);

        // The alert is added next to the list in the list's parent and registered as the empty
        // view, so it shows whenever the adapter has no rows, including before the first result
        // arrives.
        AlertView alert = new AlertView(getActivity());
        alert.setStringAlert("Ningúna frase encontrada");
        alert.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup)listFeeds.getParent()).addView(alert);
        listFeeds.setEmptyView(alert);

        setFeedsInGUI();

        return viewRoot;
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only while attached; onDetach clears the listener, so a call after detach does
        // nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails early for a host without the interface, and the rethrow adds the
            // host's name to the message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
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
        // Visibility can change before the fragment is attached, so the search or rebind runs only
        // when an activity is present.
        if (menuVisible && getActivity() != null) {
            setFeedsInGUI();
        }
    }

    private void setFeedsInGUI() {
        // Example: first visit with an empty cache sends a request; a return to the page after
        // results were cached and the list shows no rows rebinds the cache without a network call.
        if (this.bauls.isEmpty()) {
            searchPhrases();
        } else if (listFeeds.getCount() == 0) {
            setListFeeds(bauls);
        }
    }

    public void searchPhrases() {
        // With an empty query no request is made and the list keeps whatever it showed.
        if (!SearchActivity.searchQuery.isEmpty()) {
            WSSepya.getInstance().searchPPhrases(Sepya.getInstance().user.getId(), SearchActivity.searchQuery,
                    new WebResponsable() {
                        @Override
                        public void onPreExecute() {
                            // The dialog opened here is closed in onFinish.
                            AndroUI.getInstance().startProgressDialog(getSearchActivity());
                        }

                        @Override
                        public void onSuccess(WebObject response) {
                            // the screen may have been left before the answer came
                            if (getActivity() == null) {
                                return;
                            }
                            Log.d("Search", SearchActivity.searchQuery + " , " + response.getData());
                            // The cache is replaced before binding, so later visibility changes
                            // reuse these results.
                            bauls = listFromJSON(response.getJSONArray());
                            setListFeeds(bauls);
                        }

                        @Override
                        public void onFailure(WebObject response) {
                            // On failure the cache stays as it was, so an empty cache triggers a
                            // new attempt the next time the page becomes visible.
                            if (getActivity() == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), "Error al buscar las frases", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFinish(WebObject response) {
                            AndroUI.getInstance().stopProgressDialog();
                        }
                    });
        }
    }

    private ArrayList<Feed> listFromJSON(JSONArray arrayFeeds) {
        ArrayList<Feed> feeds = new ArrayList<>();
        for (int i = 0; i < arrayFeeds.length(); i++) {
            // optJSONObject yields null for an entry that is not a JSON object, and that null is
            // passed to the Feed constructor.
            feeds.add(new Feed(arrayFeeds.optJSONObject(i)));
        }
        return feeds;
    }

    private void setListFeeds(ArrayList<Feed> feeds) {
        // A new adapter is built on every bind and handed with the list to the host activity,
        // which attaches it to the list.
        adapterFeeds = new AdapterFeeds(getActivity());
        adapterFeeds.setListFeeds(feeds);
        getSearchActivity().addQuickReturnToAbsListView(listFeeds, adapterFeeds);
        listFeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The instanceof check skips the spacer header and any row that is not a FeedView.
                if (view instanceof FeedView) {
                    FeedView feed = (FeedView) view;
                    HomeActivity.openDetailBaul(getActivity(), feed.getFeed().getId());
                }
            }
        });
    }

    public SearchActivity getSearchActivity() {
        // Throws ClassCastException if the host is not a SearchActivity, and returns null once the
        // fragment is detached.
        return (SearchActivity)getActivity();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
