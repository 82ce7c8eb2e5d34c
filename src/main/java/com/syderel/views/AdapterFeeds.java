/*
 * Adapts a growing list of feeds into FeedView rows. A new view is made only when none is offered
 * for reuse; otherwise the recycled one is rebound. setListFeeds must run before the list is shown
 * or appended to, since the count and addListFeeds both read the stored list directly.
 */
package com.syderel.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syderel.logic.Feed;

import java.util.ArrayList;

public class AdapterFeeds extends BaseAdapter {

    private ArrayList<Feed> listFeeds;
    private Activity context;

    public AdapterFeeds(Activity context) {
        super();
        this.context = context;
    }

    public void setListFeeds(ArrayList<Feed> listFeeds) {
        this.listFeeds = listFeeds;
        notifyDataSetChanged();
    }

    public void addListFeeds(ArrayList<Feed> listFeeds) {
        // Appends into the same list object last passed to setListFeeds, so the caller's list
        // grows as well.
        this.listFeeds.addAll(listFeeds);
    }

    @Override
    public int getCount() {
        return listFeeds.size();
    }

    @Override
    public Object getItem(int position) {
        return listFeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View collection, ViewGroup parent) {
        View view;
        Feed feed = listFeeds.get(position);

        if (collection == null) {
            view = new FeedView(context);
            ((FeedView) view).setFeed(feed);
        } else {
            view = collection;
            ((FeedView) view).setFeed(feed);
        }
        return view;
    }
}
