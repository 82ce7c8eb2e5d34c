package com.syderel.logic;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's profile page (getPerfil, and the setFollow response): counters, whether the viewer
 * follows them, and the four lists of bauls.
 */
public class Profile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String photo;
    private int followers;
    private int follow;
    private boolean following;
    private ArrayList<Feed> publicBauls;
    private ArrayList<Feed> privateBauls;
    private ArrayList<Feed> receivedBauls;
    private ArrayList<Feed> favoritesBauls;

    public Profile(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        id = json.optString("id_usuario");
        name = json.optString("nombre");
        photo = json.optString("foto");
        followers = json.optInt("seguidores");
        follow = json.optInt("seguidos");
        following = json.optInt("is_siguiendo") != 0;
        publicBauls = Feed.listFromJSON(json.optJSONArray("baules_publicos"));
        privateBauls = Feed.listFromJSON(json.optJSONArray("baules_privados"));
        receivedBauls = Feed.listFromJSON(json.optJSONArray("baules_recibidos"));
        favoritesBauls = Feed.listFromJSON(json.optJSONArray("baules_favoritos"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public boolean isFollowing() {
        return following;
    }

    public ArrayList<Feed> getPublicBauls() {
        return publicBauls;
    }

    public ArrayList<Feed> getPrivateBauls() {
        return privateBauls;
    }

    public ArrayList<Feed> getReceivedBauls() {
        return receivedBauls;
    }

    public ArrayList<Feed> getFavoritesBauls() {
        return favoritesBauls;
    }
}
