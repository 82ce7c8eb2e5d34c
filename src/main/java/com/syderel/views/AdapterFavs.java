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
        View layoutApartament = null;
        Favorite newEvent = listFavs.get(position);

        if (collection == null) {
            layoutApartament = new FavView(context);
            ((FavView) layoutApartament).setFav(newEvent);
        } else {
            layoutApartament = (FavView) collection;
            ((FavView) layoutApartament).setFav(newEvent);
        }
        return layoutApartament;
    }
}
