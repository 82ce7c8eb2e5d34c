/*
 * Parses one notification from a JSON object: who caused it, its text, its date string, whether it
 * is new, and the "tipo" and baul id that say what it refers to. The three type checks compare
 * "tipo" with different words, so at most one of them is true, and an empty or unknown type makes
 * all three false.
 */
package com.syderel.logic;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A notification of the user: who caused it, its text and date, and what a tap opens
 * (tipo "baul", "frase" or "perfil").
 */
public class Notification implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String idBaul;
    private String idUserNotifier;
    private String nameUser;
    private String photoUser;
    private String notification;
    private String dateString;
    private boolean notiNew;

    public Notification(JSONObject json) {
        // A null object is read as an empty one, so every string is "" and the notification is not
        // new.
        if (json == null) {
            json = new JSONObject();
        }
        type = json.optString("tipo");
        idBaul = json.optString("id_baul");
        idUserNotifier = json.optString("id_usuario_notificador");
        nameUser = json.optString("nombre");
        photoUser = json.optString("foto");
        notification = json.optString("notificacion");
        dateString = json.optString("fecha");
        // "nueva" is read as a number: 0 or a missing key means already seen, and any other value
        // means new.
        notiNew = json.optInt("nueva") != 0;
    }

    public String getNameUser() {
        return nameUser;
    }

    public String getNotification() {
        return notification;
    }

    public String getDateString() {
        return dateString;
    }

    public boolean isNotiNew() {
        return notiNew;
    }

    public String getPhotoUser() {
        return photoUser;
    }

    /**
     * The comparison ignores case, so "Frase" and "FRASE" both count as a phrase.
     */
    public boolean isPhrase() {
        return "frase".equalsIgnoreCase(type);
    }

    public boolean isBaulNotification() {
        return "baul".equalsIgnoreCase(type);
    }

    public boolean isProfileNotification() {
        return "perfil".equalsIgnoreCase(type);
    }

    public String getIdBaul() {
        return idBaul;
    }

    public String getIdUserNotifier() {
        return idUserNotifier;
    }
}
