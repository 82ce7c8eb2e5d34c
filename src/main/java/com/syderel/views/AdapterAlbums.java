/*
 * Adapts a list of albums into AlbumSongView rows and keeps them in step, so that only one album
 * is open and only one song is marked at a time. Each bound row gets two callbacks. Before its
 * menu toggles, every album is closed and the album listener gets the row position. Before a song
 * tap is handled, song marks in every album are cleared. setListAlbums must run before the list is
 * shown, since the count reads the list directly.
 */
package com.syderel.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syderel.logic.Album;

import java.util.ArrayList;

public class AdapterAlbums extends BaseAdapter {

    private ArrayList<Album> listAlbums;
    private Activity context;
    private OnSelectedSong onSelectedSong;

    public AdapterAlbums(Activity context, OnSelectedSong onSelectedSong, OnSelectedAlbum atOpenMenu) {
        super();
        this.context = context;
        this.onSelectedSong = onSelectedSong;
        this.atOpenMenu=atOpenMenu;
    }

    public void setListAlbums(ArrayList<Album> listAlbums) {
        this.listAlbums = listAlbums;
        notifyDataSetChanged();
    }

    public Album getFirstAlbum() {
        // Null when no list has been set or when the list is empty.
        return listAlbums != null && !listAlbums.isEmpty() ? listAlbums.get(0) : null;
    }

    public void setSelected(boolean selected) {
        if (listAlbums != null && !listAlbums.isEmpty()) {
            // Sets the open flag on every album model; the rows pick it up when
            // notifyDataSetChanged makes them rebind.
            for (Album album : listAlbums) {
                album.setOpenMenu(selected);
            }
            notifyDataSetChanged();
        }
    }

    public void unSelectedSongs() {
        if (listAlbums != null && !listAlbums.isEmpty()) {
            for (Album album : listAlbums) {
                album.unSelectedSongs();
            }
            notifyDataSetChanged();
        }
    }


    public int getCount() {
        return listAlbums.size();
    }

    public Object getItem(int position) {
        return listAlbums.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so it is not stable when the list changes.
        return position;
    }

    /**
     * Although it is declared after the constructor, this initializer runs before the constructor
     * body, so the constructor's assignment is kept.
     */
    private OnSelectedAlbum atOpenMenu = null;
    public View getView(final int position, View collection, ViewGroup parent) {
        View view = null;
        Album album = listAlbums.get(position);

        if (collection == null) {
            view = new AlbumSongView(context);
            ((AlbumSongView) view).setAlbum(album);
            ((AlbumSongView) view).setBeforeOpenMenu(new Runnable() {
                @Override
                public void run() {
                    // Closes all albums first; AlbumSongView sets its own album's flag after this
                    // returns, so this row's new state is not overwritten.
                    setSelected(false);
                    // Runs on both opening and closing, with the position captured when this row
                    // was last bound.
                    if (atOpenMenu!=null)
                        atOpenMenu.selectedAlbum(position);
                }
            });
            ((AlbumSongView) view).setAtOnClickSong(new Runnable() {
                @Override
                public void run() {
                    unSelectedSongs();
                }
            });
            ((AlbumSongView) view).setSelectedSong(onSelectedSong);
        } else {
            // A recycled row gets fresh callbacks bound to its new position, replacing the ones
            // left from its previous album.
            view = collection;
            ((AlbumSongView) view).setAlbum(album);
            ((AlbumSongView) view).setBeforeOpenMenu(new Runnable() {
                @Override
                public void run() {
                    setSelected(false);
                    if (atOpenMenu!=null)
                        atOpenMenu.selectedAlbum(position);
                }
            });
            ((AlbumSongView) view).setAtOnClickSong(new Runnable() {
                @Override
                public void run() {
                    unSelectedSongs();
                }
            });
            ((AlbumSongView) view).setSelectedSong(onSelectedSong);

        }
        return view;
    }
}
