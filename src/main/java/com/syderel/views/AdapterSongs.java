/*
 * Adapts a list of songs into SongView rows. It also offers the first song and a way to set or
 * clear the selected flag on every song at once. A view is created only when none is offered for
 * reuse; otherwise the recycled one is rebound. setListSongs must run before the list is shown,
 * since the count reads the list directly.
 */
package com.syderel.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syderel.logic.SongSepya;

import java.util.ArrayList;

public class AdapterSongs extends BaseAdapter {

    private ArrayList<SongSepya> listSongs;
    private Activity context;

    public AdapterSongs(Activity context) {
        super();
        this.context = context;
    }

    public void setListSongs(ArrayList<SongSepya> listSongs) {
        this.listSongs = listSongs;
        notifyDataSetChanged();
    }

    public SongSepya getFirstSong() {
        // Null when no list is set or when the list is empty.
        return listSongs != null && !listSongs.isEmpty() ? listSongs.get(0) : null;
    }
    public void setSelected(boolean selected) {
        // Sets the same flag on every song and then rebinds; on a null or empty list nothing
        // happens, not even a refresh.
        if (listSongs != null && !listSongs.isEmpty()) {
            for (SongSepya song : listSongs) {
                song.setSelected(selected);
            }
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return listSongs.size();
    }

    public Object getItem(int position) {
        return listSongs.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View collection, ViewGroup parent) {
        View view = null;
        SongSepya song = listSongs.get(position);

        if (collection == null) {
            view = new SongView(context);
            ((SongView) view).setSongSepya(song);
        } else {
            view = collection;
            ((SongView) view).setSongSepya(song);
        }
        return view;
    }
}
