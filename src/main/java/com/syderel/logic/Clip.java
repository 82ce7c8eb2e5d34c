package com.syderel.logic;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One slide of a baul: an image (by URL), a text clip, or the credits slide the player appends.
 * Equality is identity: the player looks clips up with indexOf.
 */
public class Clip implements Serializable {

    private static final long serialVersionUID = 1L;

    private int position;
    private String type;
    private String url;
    private boolean credits = false;
    private TxtClip txtClip;

    public Clip(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        position = json.optInt("posicion");
        type = json.optString("tipo");
        url = json.optString("url");
        if (isTextClip()) {
            txtClip = TxtClip.fromTextAndSize(url);
        }
    }

    /**
     * Credits slide with the default music; the argument is its index in the show.
     */
    public Clip(String position) {
        this.position = Integer.parseInt(position);
        this.type = "imagen";
        this.credits = true;
    }

    /**
     * Credits slide for the baul's song.
     */
    public Clip(String title, String artist) {
        this.type = "imagen";
        this.credits = true;
        this.txtClip = new TxtClip(title + " - " + artist, 2);
    }

    int getPosition() {
        return position;
    }

    public boolean isImageClip() {
        return !"texto".equalsIgnoreCase(type);
    }

    public boolean isTextClip() {
        return !isImageClip();
    }

    public boolean isCredits() {
        return credits;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return txtClip != null ? txtClip.getText() : "";
    }

    public TxtClip getTxtClip() {
        return txtClip;
    }
}
