/*
 * Extends a Person with the profile's follower and followed counts and four lists of cards:
 * public, private, received and favorite. The person fields come from the same JSON object through
 * the Person constructor, and each list is parsed with Feed.listFromJSON.
 */
package com.syderel.logic;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A user's profile page (getPerfil, and the setFollow response): the person with their counters
 * and the four lists of bauls.
 */
public class Profile extends Person {

    private static final long serialVersionUID = 1L;

    private int followers;
    private int follow;
    private ArrayList<Feed> publicBauls;
    private ArrayList<Feed> privateBauls;
    private ArrayList<Feed> receivedBauls;
    private ArrayList<Feed> favoritesBauls;

    public Profile(JSONObject json) {
        // Person's constructor handles a null object on its own, but the null check below is still
        // needed for the reads in this constructor.
        super(json);
        if (json == null) {
            json = new JSONObject();
        }
        followers = json.optInt("seguidores");
        follow = json.optInt("seguidos");
        // No list is ever null: a missing array or a value that is not an array gives an empty
        // list.
        publicBauls = Feed.listFromJSON(json.optJSONArray("baules_publicos"));
        privateBauls = Feed.listFromJSON(json.optJSONArray("baules_privados"));
        receivedBauls = Feed.listFromJSON(json.optJSONArray("baules_recibidos"));
        favoritesBauls = Feed.listFromJSON(json.optJSONArray("baules_favoritos"));
    }

    public int getFollowers() {
        return followers;
    }

    /**
     * The counts can be overwritten after parsing; nothing here keeps them in step with the lists.
     */
    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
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
