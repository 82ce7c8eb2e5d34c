/*
 * Shows a paged list of feed entries kept in the Sepya singleton and fetched through WSSepya.feed,
 * with pull-to-refresh and load-more when the list is scrolled to its end. callFeedService sends
 * the current nextPage and decides from it what to do with the answer: page 0 rebuilds the shared
 * feeds and replaces the adapter, while any later page is appended to the existing adapter. The
 * scroll listener increments nextPage and sets loadingMore before each request, and onFinish
 * clears loadingMore again. Swipe refresh, refreshFragment and the app-level refresh flag checked
 * in onResume all reset nextPage to 0 before calling the service.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syderel.logic.Feed;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.views.AdapterFeeds;
import com.syderel.views.FeedView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FeedFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FeedFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class FeedFragment extends SepyaFragment implements SwipeRefreshLayout.OnRefreshListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View viewRoot;
    private ListView listFeeds;
    private AdapterFeeds adapterFeeds;
    /**
     * True from the moment a scroll-triggered request starts until its onFinish, so the repeated
     * onScroll callbacks that arrive while the list stays at its end cannot start a second
     * request.
     */
    private boolean loadingMore = false;
    /**
     * Page number sent to the feed service; 0 is the first page, whose result replaces the whole
     * list, and higher values are appended.
     */
    private int nextPage = 0;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FeedFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static FeedFragment newInstance(String param1, String param2) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public FeedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // viewRoot is kept across calls, so a view still attached to an earlier container is
        // detached first; Android rejects adding a view that already has a parent.
        if (viewRoot != null) {
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }
        // If inflation throws, viewRoot keeps whatever view an earlier call produced.
        try {
            viewRoot = inflater.inflate(R.layout.fragment_feed, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }

        swipeRefresh = (SwipeRefreshLayout)viewRoot.findViewById(R.id.swipeRefreshFeeds);
        swipeRefresh.setOnRefreshListener(this);

        listFeeds = (ListView)viewRoot.findViewById(R.id.listMainFeed);

        listFeeds.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean stopLoadingData = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index just past the last visible row, e.g. first visible 8 with 4 visible gives
                // 12; when that equals totalItemCount 12 the last row is on screen.
                int realFVT = firstVisibleItem + visibleItemCount;

                // realFVT != 0 keeps an empty list (0 == 0) from counting as scrolled to the end.
                if( realFVT == totalItemCount && !loadingMore && realFVT != 0 ){
                    // loadingMore is set before nextPage is incremented and the call is made, so
                    // the request asks for the following page and no second request starts while
                    // this one is in flight.
                    if (!stopLoadingData && nextPage >= 0){
                        loadingMore = true;
                        nextPage++;
                        callFeedService();
                    }
                }
            }
        });

        // Either starts the first fetch or binds the feeds already held by Sepya, so a re-created
        // view does not refetch needlessly.
        setFeedsInGUI();

        return viewRoot;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise the cast fails and is
            // rethrown with a message naming the activity.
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
    public void onRefresh() {
        // The swipe gesture restarts at page 0, so the answer replaces the list instead of
        // extending it.
        nextPage = 0;
        callFeedService();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Each time the fragment is marked visible, the rows are re-synced with the shared
            // feed data and redrawn, but only once an activity and adapter exist.
            if (getActivity() != null && adapterFeeds != null) {
                setFeedsInGUI();
                adapterFeeds.notifyDataSetChanged();
            }
        }
        // The Flurry event is timed: started when the fragment becomes visible and ended when it
        // is hidden, so its duration covers the visible period.
        if(menuVisible){
            FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_FEED,true);
        }else{
            FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_FEED);
        }
    }

    /**
     * Set list feeds
     */
    private void setFeedsInGUI() {
        // An empty shared list triggers a fetch; otherwise the shared list is bound only when the
        // ListView exists and shows no rows, leaving an existing adapter untouched.
        if (Sepya.getInstance().feeds.isEmpty()) {
            callFeedService();
        } else if (listFeeds != null && listFeeds.getCount() == 0){
            setListFeeds(Sepya.getInstance().feeds);
        }
    }


    /**
     * Call feed service
     */
    private void callFeedService(){
        // the page this request asks for; a refresh may reset nextPage before the answer comes
        final int page = nextPage;
        WSSepya.getInstance().feed(new WebResponsable() {
            @Override
            public void onPreExecute() {
                // Page 0 shows the swipe spinner and later pages a modal progress dialog;
                // setRefreshing is posted to the view's queue rather than called directly.
                if(nextPage == 0){
                    swipeRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(true);
                        }
                    });
                }else{
                    AndroUI.getInstance().startProgressDialog(getActivity(), getString(R.string.loading), getString(R.string.loading_baules));
                }
            }

            @Override
            public void onSuccess(WebObject response) {
                Log.d("Feed 2", response.getData());
                // page is the value captured when the request was built, so the answer is routed
                // to replace or append according to the page it was requested for.
                if(page == 0){
                    Sepya.getInstance().createFeeds(response.getJSONArray());
                    setListFeeds(Sepya.getInstance().feeds);
                }else{
                    addListFeeds(Sepya.getInstance().getFeedsFromJSON(response.getJSONArray()));
                }
            }

            @Override
            public void onFailure(WebObject response) {
                Toast.makeText(activity(), "Error al obtener el feed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish(WebObject response) {
                // Clearing loadingMore lets the next scroll to the end load another page, and both
                // indicators are hidden because either one may have been shown.
                loadingMore = false;
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                AndroUI.getInstance().stopProgressDialog();
            }
        }, nextPage);
    }

    /**
     * Set feeds in list
     * @param feeds feeds
     */
    private void setListFeeds(ArrayList<Feed> feeds) {
        // A fresh adapter is built on every full load; item clicks cast the row to FeedView and
        // open the detail screen for that feed's id.
        adapterFeeds = new AdapterFeeds(getActivity());
        adapterFeeds.setListFeeds(feeds);
        this.listFeeds.setAdapter(adapterFeeds);
        this.listFeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeedView feed = (FeedView) view;
                HomeActivity.openDetailBaul(getActivity(), feed.getFeed().getId());
            }
        });
    }

    /**
     * Add feeds to list
     * @param feeds feeds
     */
    private void addListFeeds(ArrayList<Feed> feeds) {
        // Relies on adapterFeeds already existing, which a page 0 load or setFeedsInGUI provides
        // before any later page can arrive.
        adapterFeeds.addListFeeds(feeds);
        adapterFeeds.notifyDataSetChanged();
    }


    @Override
    public void resetScrollToUp() {
        // setSelection is only called when the list has rows.
        if(listFeeds.getCount() > 0)
            listFeeds.setSelection(0);
    }

    @Override
    public void refreshFragment() {
        nextPage = 0;
        callFeedService();
    }

    @Override
    public void refreshOnResume() {
        super.refreshOnResume();
        // Redraws the existing rows without requesting new data.
        if(adapterFeeds != null){
            adapterFeeds.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("On resume", "Feed resume");

        // The app-wide flag requests a single reload from page 0; it is cleared right after the
        // call so later resumes do not refetch.
        if(getSepyaApp().isRefreshFeeds() && getActivity() != null){
            nextPage = 0;
            callFeedService();
            getSepyaApp().setRefreshFeeds(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("On pause", "Feed pause");
    }
}
