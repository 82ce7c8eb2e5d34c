/*
 * "Lo más visto", page 1 of HomeActivity: the feeds the server lists as most seen, in one page
 * (no paging). They load when the view is first created and again on pull-to-refresh or
 * refreshFragment; a row tap opens the baul.
 */
package com.syderel.sepya;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syderel.logic.Feed;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.views.AdapterFeeds;
import com.syderel.views.FeedView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class HotFragment extends SepyaFragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Kept across onCreateView calls, so the pager can recreate the view without inflating again
     * when inflation fails.
     */
    private View viewRoot;
    private ListView listHot;
    private AdapterFeeds adapterFeeds;
    /**
     * Null until the first response arrives.
     */
    private ArrayList<Feed> hotFeeds;

    private SwipeRefreshLayout swipeRefresh;

    public static HotFragment newInstance() {
        return new HotFragment();
    }

    public HotFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view from an earlier call may still be attached to its old container, and it must be
        // removed before it can be returned again.
        if (viewRoot != null) {
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }
        try {
            viewRoot = inflater.inflate(R.layout.fragment_hot, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }

        swipeRefresh = (SwipeRefreshLayout) viewRoot.findViewById(R.id.swipeRefreshHot);
        swipeRefresh.setOnRefreshListener(this);

        listHot = (ListView) viewRoot.findViewById(R.id.listHot);

        // hotFeeds is set only by a successful response. A recreated view therefore shows the
        // loaded feeds without a request, while a failed first load leaves it null, so the next
        // onCreateView tries again.
        if (hotFeeds == null) {
            callHotService();
        } else {
            setListFeeds(hotFeeds);
        }

        return viewRoot;
    }



    @Override
    public void onRefresh() {
        // Pull-to-refresh and refreshFragment run the same request. Each success replaces hotFeeds
        // and builds a new adapter.
        callHotService();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_WHATS, true);
        } else {
            FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_WHATS);
        }
    }

    private void callHotService() {
        WSSepya.getInstance().whatsHot(new WebResponsable() {
            @Override
            public void onPreExecute() {
                // Posting to the view's queue lets the spinner start even when the request begins
                // during onCreateView, before the layout has run.
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });
            }

            @Override
            public void onSuccess(WebObject response) {
                // The whole list is replaced with the new response, never merged into the old one.
                hotFeeds = Sepya.getInstance().getFeedsFromJSON(response.getJSONArray());
                setListFeeds(hotFeeds);
            }

            @Override
            public void onFailure(WebObject response) {
                // On failure the previous list, if any, stays on screen.
                Toast.makeText(activity(), "Error al obtener lo más visto", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish(WebObject response) {
                // Stops the spinner started in onPreExecute, also posted to the view.
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void setListFeeds(ArrayList<Feed> feeds) {
        adapterFeeds = new AdapterFeeds(getActivity());
        adapterFeeds.setListFeeds(feeds);
        listHot.setAdapter(adapterFeeds);
        // Each row is a FeedView, and its feed id opens the baul's detail.
        listHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeedView feed = (FeedView) view;
                HomeActivity.openDetailBaul(getActivity(), feed.getFeed().getId());
            }
        });
    }

    @Override
    public void resetScrollToUp() {
        // Scrolls only when there are rows to select.
        if (listHot.getCount() > 0)
            listHot.setSelection(0);
    }

    @Override
    public void refreshFragment() {
        callHotService();
    }

    @Override
    public void refreshOnResume() {
        super.refreshOnResume();
        // adapterFeeds is null until the first list is shown. Notifying it redraws the rows from
        // the same feeds without a new request.
        if (adapterFeeds != null) {
            adapterFeeds.notifyDataSetChanged();
        }
    }
}
