package com.syderel.logic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Application state: the logged-in user and the caches of the feed and the notifications.
 * SepyaApp saves and restores the whole instance through the activities' saved state.
 */
public class Sepya implements Serializable {

    private static final long serialVersionUID = 1L;

    private static Sepya instance;

    public Person user;
    public ArrayList<Feed> feeds = new ArrayList<>();
    public ArrayList<Notification> notifications = new ArrayList<>();

    /**
     * Never null: after setInstance(null) (logout) a fresh, empty instance is created.
     */
    public static Sepya getInstance() {
        if (instance == null) {
            instance = new Sepya();
        }
        return instance;
    }

    public static void setInstance(Sepya sepya) {
        instance = sepya;
    }

    /**
     * Builds the user from the login response.
     */
    public void createUser(JSONObject json) {
        user = new Person(json);
    }

    /**
     * Replaces the feed cache with the first page.
     */
    public void createFeeds(JSONArray array) {
        feeds = getFeedsFromJSON(array);
    }

    /**
     * Parses a later page into a new list; the adapter appends it to feeds itself.
     */
    public ArrayList<Feed> getFeedsFromJSON(JSONArray array) {
        return Feed.listFromJSON(array);
    }

    public void createNotifications(JSONArray array) {
        ArrayList<Notification> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new Notification(array.optJSONObject(i)));
            }
        }
        notifications = list;
    }

    /**
     * Copies the counters of a baul seen in detail into its card of the feed cache.
     */
    public void localUpdateFeed(Baul baul) {
        if (baul == null || baul.getId() == null) {
            return;
        }
        for (Feed feed : feeds) {
            if (baul.getId().equalsIgnoreCase(feed.getId())) {
                feed.setFavs(baul.getFavs().size());
                feed.setComments(baul.getComments().size());
                feed.setViews(baul.getTotalViews());
            }
        }
    }
}
