/*
 * Rows of the people who viewed a baul, one ViewedView each, for SepyaDialogBaulActivity.
 */
package com.syderel.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syderel.logic.Viewed;

import java.util.ArrayList;

public class AdapterViews extends BaseAdapter {

    /**
     * Stays null until setListViews is called, so a list must be given before any row count is
     * asked for.
     */
    private ArrayList<Viewed> listViews;
    private Activity context;

    public AdapterViews(Activity context) {
        super();
        this.context = context;
    }

    public void setListViews(ArrayList<Viewed> listViews) {
        this.listViews = listViews;
        // Tells attached lists to rebuild their rows from the new list.
        notifyDataSetChanged();
    }

    public int getCount() {
        return listViews.size();
    }

    public Object getItem(int position) {
        return listViews.get(position);
    }

    public long getItemId(int position) {
        // The position is the id, so ids are not stable across setListViews.
        return position;
    }

    public View getView(final int position, View collection, ViewGroup parent) {
        ViewedView viewedView;
        if (collection == null) {
            viewedView = new ViewedView(context);
        } else {
            // The cast holds because every row this adapter hands out is a ViewedView, so a
            // recycled row is always one.
            viewedView = (ViewedView) collection;
        }
        viewedView.setViewed(listViews.get(position));
        return viewedView;
    }
}
