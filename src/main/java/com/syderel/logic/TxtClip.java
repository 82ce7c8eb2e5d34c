package com.syderel.logic;

import java.io.Serializable;

/**
 * The text of a text clip and its size code: 1 small (12sp), 2 medium (18sp), 3 big (25sp).
 * On the server it travels as the clip url, coded as "<size>|<text>".
 */
public class TxtClip implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private int size;

    public TxtClip(String text, int size) {
        this.text = text != null ? text : "";
        this.size = (size >= 1 && size <= 3) ? size : 2;
    }

    /**
     * Reads "<size>|<text>", split at the first '|'. Anything else is taken as plain text of
     * medium size.
     */
    static TxtClip fromTextAndSize(String payload) {
        if (payload == null) {
            return new TxtClip("", 2);
        }
        int bar = payload.indexOf('|');
        if (bar > 0) {
            try {
                return new TxtClip(payload.substring(bar + 1), Integer.parseInt(payload.substring(0, bar).trim()));
            } catch (NumberFormatException e) {
                // not a size code: the whole payload is the text
            }
        }
        return new TxtClip(payload, 2);
    }

    public String getText() {
        return text;
    }

    /**
     * Text size as a fraction of the clip width in the player.
     */
    public float getTextSizePercentajeHeight() {
        return pick(0.05f, 0.075f, 0.1f);
    }

    /**
     * Text size as a fraction of the preview height in a feed card.
     */
    public float getTextSizePercentajeHeightPreview() {
        return pick(0.1f, 0.15f, 0.2f);
    }

    /**
     * Text size as a fraction of the frame height in the creation timeline.
     */
    public float getTextSizePercentajeHeightFrame() {
        return pick(0.12f, 0.18f, 0.25f);
    }

    public String getTextAndSize() {
        return size + "|" + text;
    }

    private float pick(float small, float medium, float big) {
        return size == 1 ? small : (size == 3 ? big : medium);
    }
}
