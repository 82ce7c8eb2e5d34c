/*
 * Lists baul search results on one search page. On creation, and whenever its page becomes
 * visible, setFeedsInGUI either starts a search or rebuilds the list from results kept in bauls.
 * The search uses the query stored in SearchActivity.searchQuery. A successful search turns the
 * returned JSON array into Feed objects and shows them through an AdapterFeeds that the activity
 * wraps for its quick-return tab row. Tapping a row opens that baul's detail. The host must be a
 * SearchActivity, which the fragment casts to directly, and must implement
 * OnFragmentInteractionListener.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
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

/**
 * Activities that contain this fragment must implement the
 * {@link com.syderel.sepya.SearchBaulFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link com.syderel.sepya.SearchBaulFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SearchBaulFragment extends SepyaFragment {

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while detached.
     */
    private OnFragmentInteractionListener mListener;

    private AdapterFeeds adapterFeeds;
    private ListView listFeeds;

    /**
     * Results of the last successful search. It starts empty, so the first display triggers a
     * search.
     */
    private ArrayList<Feed> bauls = new ArrayList<Feed>();

    /**
     * The inflated view, kept between onCreateView calls of this instance.
     */
    private View viewRoot;
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchBaulFragment.
     */
    public static SearchBaulFragment newInstance(String param1, String param2) {
        // Both parameters are ignored and the arguments bundle stays empty.
        SearchBaulFragment fragment = new SearchBaulFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchBaulFragment() {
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
        // Inflate the layout for this fragment
        if(viewRoot != null){
            // A view can have only one parent, so the kept view is detached from its old container
            // before anything else happens.
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if(parent != null)
                parent.removeView(viewRoot);
        }
        try{
            // An InflateException is swallowed, and viewRoot then keeps the previously inflated
            // view.
            viewRoot  = inflater.inflate(R.layout.fragment_search_baul, container, false);
        }catch (InflateException e){}

        listFeeds = (ListView)viewRoot.findViewById(R.id.listViewSearch);
        // A blank header row 50dp tall sits above the results. It is not a FeedView, so tapping it
        // opens nothing.
        View myButton = new View(getSearchActivity());
        myButton.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroUI.dp2Px(getSearchActivity(), 50)));
        listFeeds.addHeaderView(myButton);
        // The alert goes into the list's parent and becomes its empty view, so the list can show
        // it in place of rows when there is nothing to list.
        AlertView alert = new AlertView(getActivity());
        alert.setStringAlert("Ningún baúl encontrado");
        alert.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup)listFeeds.getParent()).addView(alert);
        listFeeds.setEmptyView(alert);
        setFeedsInGUI();
        return viewRoot;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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
        // Runs as the page is shown or hidden. getActivity() is checked because setFeedsInGUI
        // needs the host activity, and this call can arrive before attachment.
        if(menuVisible && getActivity() != null){
            setFeedsInGUI();;
        }
    }

    private void setFeedsInGUI(){
        // With no results yet, a search is attempted. With results kept, the list is rebuilt only
        // while listFeeds reports a count of 0, as after a fresh onCreateView before any adapter
        // is set.
        if(bauls.isEmpty()){
            searchBaules();
        }
        else {
            if(listFeeds.getCount() == 0)
                setListFeeds(bauls);
        }
    }
    public void searchBaules(){
        // An empty query sends no request and leaves the list as it is.
        if(!SearchActivity.searchQuery.isEmpty()){
            WSSepya.getInstance().searchPBaules(Sepya.getInstance().user.getId(), SearchActivity.searchQuery, new WebResponsable() {
                @Override
                public void onPreExecute() {
                    AndroUI.getInstance().startProgressDialog(getSearchActivity());
                }

                @Override
                public void onSuccess(WebObject response) {
                    // the screen may have been left before the answer came
                    if (getActivity() == null) {
                        return;
                    }
                    // Replaces the earlier results entirely and rebuilds the list, so each
                    // submitted query shows only its own baules.
                    bauls = listFromJSON(response.getJSONArray());
                    setListFeeds(bauls);
                }

                @Override
                public void onFailure(WebObject response) {
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(),"Error al buscar los baúles", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish(WebObject response) {
                    AndroUI.getInstance().stopProgressDialog();
                }
            });
        }

    }

    private ArrayList<Feed> listFromJSON(JSONArray array){
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        // One Feed per array element, in array order. An empty array yields an empty list.
        for(int i = 0; i < array.length(); i++){
            feeds.add(new Feed(array.optJSONObject(i)));
        }

        return feeds;
    }

    private void setListFeeds(ArrayList<Feed> feeds){

        // A new adapter is built on every call. addQuickReturnToAbsListView wraps it and sets the
        // wrapper on listFeeds.
        adapterFeeds = new AdapterFeeds(getActivity());
        adapterFeeds.setListFeeds(feeds);

        this.getSearchActivity().addQuickReturnToAbsListView(listFeeds,adapterFeeds);
        listFeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only FeedView rows open a detail, using the id of the Feed that row displays.
                if(view instanceof FeedView){
                    FeedView feed = (FeedView)view;
                    HomeActivity.openDetailBaul(getActivity(),feed.getFeed().getId());

                }

            }
        });
    }

    public SearchActivity getSearchActivity(){
        // Cast without a check, so any host other than SearchActivity raises ClassCastException
        // here.
        return (SearchActivity) getActivity();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
