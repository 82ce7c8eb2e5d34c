package com.syderel.logic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Full detail of one baul or phrase (getBaul): header, clips, sound, phrase images and the
 * favorites, comments and views lists. A null or error payload gives an empty baul without access.
 */
public class Baul {

    private String dateModification;
    private String type;
    private boolean access;
    private boolean favorite;
    private int totalViews;
    private ArrayList<Clip> clips = new ArrayList<>();
    private String urlSound;
    private String soundTitle;
    private String soundArtist;
    private int typeSong;
    private String phraseText;
    private String phraseImageWithText;
    private String phraseImageWithOutText;
    private ArrayList<Favorite> favs = new ArrayList<>();
    private ArrayList<Comment> comments = new ArrayList<>();
    private ArrayList<Viewed> views = new ArrayList<>();
    private Feed feed;

    public Baul(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        // The header (id, owner, title, type, cover clip) is the feed card's.
        feed = new Feed(json);
        dateModification = json.optString("fecha_modificacion");
        type = json.optString("tipo");
        access = json.optInt("acceso") != 0;
        favorite = isFavoriteFromJSON(json);
        urlSound = json.optString("url_sonido");
        soundTitle = json.optString("titulo_sonido");
        soundArtist = json.optString("artista_sonido");
        typeSong = json.optInt("tipo_sonido");
        phraseText = json.optString("texto");
        phraseImageWithText = json.optString("image_text");
        phraseImageWithOutText = json.optString("image_nontext");

        JSONArray array = json.optJSONArray("clips");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                clips.add(new Clip(array.optJSONObject(i)));
            }
        }
        Collections.sort(clips, new Comparator<Clip>() {
            @Override
            public int compare(Clip c1, Clip c2) {
                return Integer.compare(c1.getPosition(), c2.getPosition());
            }
        });

        array = json.optJSONArray("favoritos");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                favs.add(new Favorite(array.optJSONObject(i)));
            }
        }
        array = json.optJSONArray("comentarios");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                comments.add(new Comment(array.optJSONObject(i)));
            }
        }
        createViewsFromJSONArray(json.optJSONArray("vistos"));
        totalViews = json.optInt("total_vistos", totalViews);
    }

    /**
     * The favorite state after a setFavorito toggle.
     */
    public static boolean isFavoriteFromJSON(JSONObject json) {
        return json != null && json.optInt("is_favorito") != 0;
    }

    /**
     * Replaces the views with the given list and recounts the total views from it.
     */
    public void createViewsFromJSONArray(JSONArray array) {
        ArrayList<Viewed> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new Viewed(array.optJSONObject(i)));
            }
        }
        setViews(list);
    }

    public String getId() {
        return feed.getId();
    }

    public String getIdUser() {
        return feed.getIdUser();
    }

    public String getTitle() {
        return feed.getTitle();
    }

    public String getNameUser() {
        return feed.getNameUser();
    }

    public String getPhotoUser() {
        return feed.getUrlPhoto();
    }

    public String getDateModification() {
        return dateModification;
    }

    public int getTotalViews() {
        return totalViews;
    }

    /**
     * The clips in position order, as a new list each call: the player appends its credits clip
     * to the list it is given.
     */
    public ArrayList<Clip> getClips() {
        return new ArrayList<>(clips);
    }

    public String getUrlSound() {
        return urlSound;
    }

    public String getSoundTitle() {
        return soundTitle;
    }

    public String getSoundArtist() {
        return soundArtist;
    }

    /**
     * 0 app library, 1 the user's own music, 2 a recording (as SongSepya.getTypeSong).
     */
    public int getTypeSong() {
        return typeSong;
    }

    public boolean isAccess() {
        return access;
    }

    /**
     * A legacy baul without its own sound, played with the default loop.
     */
    public boolean isOldBaul() {
        return urlSound.isEmpty();
    }

    public boolean isBaul() {
        return "baul".equalsIgnoreCase(type);
    }

    public boolean isPhrase() {
        return feed.isPhrase();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ArrayList<Favorite> getFavs() {
        return favs;
    }

    public void setFavs(ArrayList<Favorite> favs) {
        this.favs = favs != null ? favs : new ArrayList<Favorite>();
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments != null ? comments : new ArrayList<Comment>();
    }

    public ArrayList<Viewed> getViews() {
        return views;
    }

    /**
     * Replaces the views; the total views become the sum of each viewer's count.
     */
    public void setViews(ArrayList<Viewed> views) {
        this.views = views != null ? views : new ArrayList<Viewed>();
        totalViews = 0;
        for (Viewed viewed : this.views) {
            totalViews += viewed.getVieweds();
        }
    }

    public String getPhraseText() {
        return phraseText;
    }

    public String getPhraseImageWithText() {
        return phraseImageWithText;
    }

    public String getPhraseImageWithOutText() {
        return phraseImageWithOutText;
    }

    /**
     * The same item as a feed card (for the report screen).
     */
    public Feed getFeed() {
        return feed;
    }
}
