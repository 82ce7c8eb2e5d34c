/*
 * Parses one list card from a JSON object: the item id, the owner's id, name and photo, the title,
 * the creation date, the phrase flag, three counters and an optional cover clip. listFromJSON
 * turns a whole array into cards one by one, in order. The counters can be overwritten after
 * parsing, while the other fields keep the values they were parsed with.
 */
package com.syderel.logic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One card of a feed, search or profile list: a baul or a phrase with its owner, counters and
 * cover clip.
 */
public class Feed implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String idUser;
    private String title;
    private String nameUser;
    private String urlPhoto;
    private String dateCreation;
    private boolean phrase;
    private int favs;
    private int comments;
    private int views;
    private Clip clip;

    public Feed(JSONObject json) {
        // A null object is read as an empty one, so every string becomes "", every counter 0,
        // phrase false and the clip null.
        if (json == null) {
            json = new JSONObject();
        }
        id = json.optString("id_baul");
        idUser = json.optString("id_usuario");
        title = json.optString("titulo");
        nameUser = json.optString("nombre");
        urlPhoto = json.optString("foto");
        dateCreation = json.optString("fecha_creacion");
        // Only a "tipo" equal to "frase", in any case, marks a phrase; "baul", any other value or
        // a missing key gives false.
        phrase = "frase".equalsIgnoreCase(json.optString("tipo"));
        favs = json.optInt("total_favoritos");
        comments = json.optInt("total_comentarios");
        views = json.optInt("total_vistos");
        JSONObject jsonClip = json.optJSONObject("clip");
        // Only an object value builds a Clip; a missing key or a value of another type leaves the
        // cover null.
        clip = jsonClip != null ? new Clip(jsonClip) : null;
    }

    /**
     * One Feed per element; a null array gives an empty list.
     */
    static ArrayList<Feed> listFromJSON(JSONArray array) {
        ArrayList<Feed> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object comes in as null and becomes an empty card, so
                // the list is always as long as the array: three elements, one of them a string,
                // give three cards.
                list.add(new Feed(array.optJSONObject(i)));
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getIdUser() {
        return idUser;
    }

    /**
     * The cover clip, or null when the item has none.
     */
    public Clip getClip() {
        return clip;
    }

    public boolean isPhrase() {
        return phrase;
    }

    public String getTitle() {
        return title;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public String getNameUser() {
        return nameUser;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getFavs() {
        return favs;
    }

    public void setFavs(int favs) {
        this.favs = favs;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getUrlPhoto() {
        return urlPhoto;
    }
}
