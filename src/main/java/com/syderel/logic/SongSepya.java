package com.syderel.logic;

import android.content.Context;

import org.json.JSONObject;

/**
 * A sound to pick for a baul. Type -1: the baul's current sound; 0: a library song (by id);
 * 1: a music file of the device; 2: a recording (both local files, uploaded).
 */
public class SongSepya {

    private String id = "";
    private String name;
    private String artist;
    private String url;
    private int typeSong;
    private boolean selected = false;

    /**
     * A library song.
     */
    public SongSepya(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        id = json.optString("id_sonido");
        name = json.optString("titulo");
        artist = json.optString("artista");
        url = json.optString("url");
        typeSong = 0;
    }

    /**
     * The sound the baul already has (edit mode).
     */
    public SongSepya(String title, String artist, String url) {
        this.name = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.url = url;
        this.typeSong = -1;
    }

    /**
     * A recording made with the microphone, saved as a WAV file.
     */
    public SongSepya(String wavPath, Context context) {
        Person user = Sepya.getInstance().user;
        this.name = "Grabación";
        this.artist = user != null ? user.getName() : "";
        this.url = wavPath;
        this.typeSong = 2;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public int getTypeSong() {
        return typeSong;
    }

    /**
     * The type sent to the server with the sound: the type code as text.
     */
    public String getTypeAudio() {
        return String.valueOf(typeSong);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
