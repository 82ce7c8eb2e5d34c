package com.syderel.logic;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;

/**
 * A user in the people lists, and the logged-in user (login adds the unread notification count).
 * The id is the Facebook id.
 */
public class Person implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String photo;
    private boolean following;
    private int notifications;
    private boolean selected = false;

    public Person(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        id = json.optString("id_usuario");
        name = json.optString("nombre");
        photo = json.optString("foto");
        following = json.optInt("is_siguiendo") != 0;
        notifications = json.optInt("notificaciones");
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setIsFollowing(boolean following) {
        this.following = following;
    }

    public int getNotifications() {
        return notifications;
    }

    /**
     * Two persons are the same user when their ids match, ignoring case.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Person)) {
            return false;
        }
        return id.equalsIgnoreCase(((Person) o).id);
    }

    @Override
    public int hashCode() {
        return id.toLowerCase(Locale.ROOT).hashCode();
    }
}
