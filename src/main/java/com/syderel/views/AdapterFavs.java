/*
 * Adapts a list of favorites into FavView rows. A view is created only when none is offered for
 * reuse; otherwise the recycled view is rebound to the favorite at that position. setListFavs must
 * run before the list is shown, because the count reads the list directly.
 */
package com.syderel.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syderel.logic.Favorite;

import java.util.ArrayList;

public class AdapterFavs extends BaseAdapter {

    private ArrayList<Favorite> listFavs;
    private Activity context;

    public AdapterFavs(Activity context) {
        super();
        this.context = context;
    }

    public void setListFavs(ArrayList<Favorite> listFavs) {
        this.listFavs = listFavs;
        // Replaces the whole list reference and asks attached views to rebind their visible rows.
        notifyDataSetChanged();
    }


    public int getCount() {
        return listFavs.size();
    }

    public Object getItem(int position) {
        return listFavs.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View collection, ViewGroup parent) {
        View view = null;
        Favorite favorite = listFavs.get(position);

        if (collection == null) {
            view = new FavView(context);
            ((FavView) view).setFav(favorite);
        } else {
            view = collection;
            ((FavView) view).setFav(favorite);
        }
        return view;
    }
}
