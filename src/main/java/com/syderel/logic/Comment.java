/*
 * Holds one comment on a baul as it is parsed from the server's JSON: the comment id, the author's
 * id, name and photo, the text, and the owner flag. After construction only the text can be
 * changed, through setComment.
 */
package com.syderel.logic;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A comment on a baul. isOwner tells whether the viewer wrote it (the server computes it).
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String idUser;
    private String nameUser;
    private String photoUser;
    private String comment;
    private boolean owner;

    public Comment(JSONObject json) {
        // A null object is read as an empty one, which leaves every string "" and owner false.
        if (json == null) {
            json = new JSONObject();
        }
        id = json.optString("id_comentario");
        idUser = json.optString("id_usuario");
        nameUser = json.optString("nombre");
        photoUser = json.optString("foto");
        comment = json.optString("comentario");
        // "is_owner" is read as a number: a missing key gives 0 and so false, and any non-zero
        // value gives true.
        owner = json.optInt("is_owner") != 0;
    }

    public String getId() {
        return id;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getNameUser() {
        return nameUser;
    }

    public String getPhotoUser() {
        return photoUser;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isOwner() {
        return owner;
    }
}
