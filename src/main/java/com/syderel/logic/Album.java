/*
 * Builds a group of library songs from a JSON object by reading its "titulo" and turning each
 * element of its "sonidos" array into a SongSepya, and getAlbumsFromJSON does the same for a whole
 * array. openMenu is a flag kept only for the caller to set and read, and unSelectedSongs clears
 * the selected flag on every song of the group.
 */
package com.syderel.logic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A group of library songs: an album or an artist.
 */
public class Album {

    private String title;
    private ArrayList<SongSepya> listSongs = new ArrayList<>();
    private boolean openMenu = false;

    public Album(JSONObject json) {
        // A null object is read as an empty one, so the title becomes "" and the song list stays
        // empty.
        if (json == null) {
            json = new JSONObject();
        }
        title = json.optString("titulo");
        JSONArray songs = json.optJSONArray("sonidos");
        if (songs != null) {
            for (int i = 0; i < songs.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and that null is
                // passed on to SongSepya.
                listSongs.add(new SongSepya(songs.optJSONObject(i)));
            }
        }
    }

    /**
     * One album per element; a null array gives an empty list.
     */
    public static ArrayList<Album> getAlbumsFromJSON(JSONArray array) {
        ArrayList<Album> albums = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                albums.add(new Album(array.optJSONObject(i)));
            }
        }
        return albums;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the album's own list, so changes the caller makes to it change the album.
     */
    public ArrayList<SongSepya> getListSongs() {
        return listSongs;
    }

    public boolean isOpenMenu() {
        return openMenu;
    }

    public void setOpenMenu(boolean openMenu) {
        this.openMenu = openMenu;
    }

    public void unSelectedSongs() {
        for (SongSepya song : listSongs) {
            song.setSelected(false);
        }
    }
}
