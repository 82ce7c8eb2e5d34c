package com.syderel.logic;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user who marked a baul as favorite.
 */
public class Favorite implements Serializable {

    private static final long serialVersionUID = 1L;

    private String idUser;
    private String name;
    private String photoUser;
    private boolean following;

    public Favorite(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        idUser = json.optString("id_usuario");
        name = json.optString("nombre");
        photoUser = json.optString("foto");
        following = json.optInt("is_siguiendo") != 0;
    }

    /**
     * The favorite the given user has just toggled (setFavorito response): the user's id, name
     * and photo come from the user.
     */
    public Favorite(JSONObject json, Person user) {
        this(json);
        if (user != null) {
            idUser = user.getId();
            name = user.getName();
            photoUser = user.getPhoto();
        }
    }

    public String getIdUser() {
        return idUser;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUser() {
        return photoUser;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
