/*
 * Holds one viewer of a baul as read from a server JSON object; the constructor reads every field
 * once and the getters only return them afterwards.
 */
package com.syderel.logic;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user who viewed a baul, with how many times they opened it.
 */
public class Viewed implements Serializable {

    private static final long serialVersionUID = 1L;

    private String idUser;
    private String nameUser;
    private String photo;
    private int vieweds;

    /**
     * A null object is swapped for an empty one, so each opt call below returns its default: empty
     * strings for the text fields and 0 for the count.
     */
    public Viewed(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        idUser = json.optString("id_usuario");
        nameUser = json.optString("nombre");
        photo = json.optString("foto");
        // optInt gives 0 when the key is absent or not a number.
        vieweds = json.optInt("num_vistos");
    }

    public String getIdUser() {
        return idUser;
    }

    public String getNameUser() {
        return nameUser;
    }

    public String getPhoto() {
        return photo;
    }

    public int getVieweds() {
        return vieweds;
    }
}
