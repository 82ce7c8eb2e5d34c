package com.syderel.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * A cell of the media picker and a clip of the creation timeline: a photo (device gallery,
 * camera, Facebook, Instagram or already on the server), a text clip, or a navigation cell of the
 * picker (camera button, Facebook album/friend/back/friends, Instagram user, text).
 */
public class CellMedia implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_LOCAL = 2;
    public static final int TYPE_SOURCE_CAMERA = 3;
    public static final int TYPE_CAMERA = 4;
    public static final int TYPE_INSTAGRAM = 5;
    public static final int TYPE_TEXT_CLIP = 6;
    public static final int TYPE_FACEBOOK_FRIEND = 7;
    public static final int TYPE_FACEBOOK_ALBUM = 8;
    public static final int TYPE_BACK = 9;
    public static final int TYPE_FRIENDS = 10;
    public static final int TYPE_INSTAGRAM_USER = 11;
    public static final int TYPE_TEXT_CELL = 12;
    public static final int TYPE_IN_SERVER = 13;

    /** Longest side, in pixels, of the thumbnails decoded from local files. */
    private static final int THUMBNAIL_SIZE = 256;

    private int type;
    /** Facebook photo/album/friend id, Instagram media id. */
    private String id;
    /** Label of a navigation cell, or the text of a text clip. */
    private String text;
    private String urlThumbnail;
    /** Full image to upload (Facebook, Instagram) or the clip URL on the server. */
    private String url;
    private String pathLocal;
    private long idMediaStore;
    private TxtClip txtClip;
    private boolean selected = false;
    private transient Bitmap thumbnailCamera;

    private CellMedia(int type) {
        this.type = type;
    }

    /**
     * A Facebook Graph item: photo (1), friend (7) or album (8).
     */
    public CellMedia(JSONObject json, int type) {
        this(type);
        if (json == null) {
            json = new JSONObject();
        }
        id = json.optString("id");
        text = json.optString("name");
        url = json.optString("source");
        // a photo's "picture" is its thumbnail URL; a friend's is {"data":{"url":..}}
        JSONObject picture = json.optJSONObject("picture");
        if (picture == null) {
            urlThumbnail = json.optString("picture");
        } else if (picture.optJSONObject("data") != null) {
            urlThumbnail = picture.optJSONObject("data").optString("url");
        }
    }

    /**
     * A text clip; sizeType is the size code 1, 2 or 3.
     */
    public CellMedia(String text, int sizeType) {
        this(TYPE_TEXT_CLIP);
        this.text = text;
        this.txtClip = new TxtClip(text, sizeType);
    }

    /**
     * A navigation cell with a label (types 7 to 12), e.g. the "back" cell (9).
     */
    public CellMedia(String text, String id, int type) {
        this(type);
        this.text = text;
        this.id = id;
    }

    /**
     * An image of the device gallery.
     */
    public CellMedia(String pathLocal, long idMediaStore) {
        this(TYPE_LOCAL);
        this.pathLocal = pathLocal;
        this.idMediaStore = idMediaStore;
    }

    /**
     * The "take photo" cell.
     */
    public static CellMedia cameraSource() {
        return new CellMedia(TYPE_SOURCE_CAMERA);
    }

    /**
     * A photo taken with the camera.
     */
    public CellMedia(File photoFromCamera) {
        this(TYPE_CAMERA);
        this.pathLocal = photoFromCamera.getAbsolutePath();
    }

    /**
     * A clip of a baul already on the server (editing a baul): a text clip or an image by URL.
     */
    public CellMedia(Clip clipInServer) {
        this(clipInServer.isTextClip() ? TYPE_TEXT_CLIP : TYPE_IN_SERVER);
        if (clipInServer.isTextClip()) {
            txtClip = clipInServer.getTxtClip();
            text = txtClip.getText();
        } else {
            url = clipInServer.getUrl();
        }
    }

    /**
     * The cell with the name of the Instagram user.
     */
    public static CellMedia instagramUser(String name) {
        return new CellMedia(name, null, TYPE_INSTAGRAM_USER);
    }

    /**
     * An Instagram photo from the media JSON (images.thumbnail / images.standard_resolution).
     */
    public CellMedia(JSONObject instagramItem) {
        this(TYPE_INSTAGRAM);
        if (instagramItem == null) {
            instagramItem = new JSONObject();
        }
        id = instagramItem.optString("id");
        JSONObject images = instagramItem.optJSONObject("images");
        if (images == null) {
            images = new JSONObject();
        }
        JSONObject thumbnail = images.optJSONObject("thumbnail");
        JSONObject standard = images.optJSONObject("standard_resolution");
        urlThumbnail = thumbnail != null ? thumbnail.optString("url") : "";
        url = standard != null ? standard.optString("url") : "";
    }

    public int getType() {
        return type;
    }

    /**
     * A media item that can become a clip (a tap selects it), not a navigation cell.
     */
    public boolean isItemAnimable() {
        return type == TYPE_FACEBOOK || type == TYPE_LOCAL || type == TYPE_CAMERA || type == TYPE_INSTAGRAM
                || type == TYPE_TEXT_CLIP || type == TYPE_IN_SERVER;
    }

    public boolean isLocal() {
        return type == TYPE_LOCAL;
    }

    /**
     * A down-sampled thumbnail of the local file, or the MediaStore thumbnail.
     */
    public Bitmap getBitmapThumbnail(Context context) {
        Bitmap bitmap = decodeSampled(pathLocal);
        if (bitmap == null && idMediaStore > 0) {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), idMediaStore,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        }
        return bitmap;
    }

    public boolean isSourceCamera() {
        return type == TYPE_SOURCE_CAMERA;
    }

    public boolean isCamera() {
        return type == TYPE_CAMERA;
    }

    public Bitmap getThumbnailCamera() {
        if (thumbnailCamera == null) {
            thumbnailCamera = decodeSampled(pathLocal);
        }
        return thumbnailCamera;
    }

    /**
     * A navigation cell showing a label (types 7 to 12).
     */
    public boolean isTextExecutable() {
        return type >= TYPE_FACEBOOK_FRIEND && type <= TYPE_TEXT_CELL;
    }

    public boolean isText() {
        return type == TYPE_TEXT_CLIP;
    }

    /**
     * The text clip; other cells give an empty one, so the frame can always size its text.
     */
    public TxtClip getTxtClip() {
        if (txtClip == null) {
            txtClip = new TxtClip("", 2);
        }
        return txtClip;
    }

    public boolean isFacebook() {
        return type == TYPE_FACEBOOK;
    }

    public String getThumbnailFace() {
        return urlThumbnail;
    }

    public boolean isInstgram() {
        return type == TYPE_INSTAGRAM;
    }

    public String getThumbnailInst() {
        return urlThumbnail;
    }

    public boolean isInServer() {
        return type == TYPE_IN_SERVER;
    }

    public String getUrlLocalServer() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getNameAlbum() {
        return text;
    }

    public String getNameFriend() {
        return text;
    }

    public String getNameUserInstagram() {
        return text;
    }

    /**
     * The label of a navigation cell.
     */
    public String getTextClip() {
        return text;
    }

    public String getIdAlbum() {
        return id;
    }

    public String getIdFriend() {
        return id;
    }

    /**
     * The clip "tipo" for the server: "texto" for a text clip, else "imagen".
     */
    public String getTypeServer() {
        return isText() ? "texto" : "imagen";
    }

    /**
     * What setClip receives as url: the full image URL (Facebook, Instagram, server clip) or the
     * text payload of a text clip; null for the cells uploaded as files.
     */
    public String getUrlToUpload() {
        if (isText()) {
            return txtClip.getTextAndSize();
        }
        if (isFacebook() || isInstgram() || isInServer()) {
            return url;
        }
        return null;
    }

    /**
     * The local file of a gallery or camera photo, else null.
     */
    public String getPathLocal() {
        return pathLocal;
    }

    public boolean isToUploadAsFile() {
        return isLocal() || isCamera();
    }

    /**
     * Same cell when the type and the source (Facebook/Instagram id, local file) match, so cells
     * built again from the same JSON match the selected ones. Text and server clips are equal
     * only to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CellMedia)) {
            return false;
        }
        CellMedia other = (CellMedia) o;
        String key = key();
        return key != null && type == other.type && key.equals(other.key());
    }

    @Override
    public int hashCode() {
        String key = key();
        return key != null ? type * 31 + key.hashCode() : System.identityHashCode(this);
    }

    private String key() {
        if (type == TYPE_TEXT_CLIP || type == TYPE_IN_SERVER) {
            return null;
        }
        if (type == TYPE_LOCAL || type == TYPE_CAMERA) {
            return pathLocal;
        }
        return id != null ? id : text;
    }

    private static Bitmap decodeSampled(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
