// Stand-in for svenkapudija's ImageResizer library class com.svenkapudija.imageresizer.ImageResizer
// (not served by any registry): decodes an image file down-sampled and scales it to the requested size.
package com.svenkapudija.imageresizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.svenkapudija.imageresizer.operations.ResizeMode;

import java.io.File;

public final class ImageResizer {

    private ImageResizer() {
    }

    /**
     * FIT_EXACT stretches to width x height; FIT_TO_WIDTH and FIT_TO_HEIGHT keep the aspect ratio from the given
     * side; AUTOMATIC fits the width of a landscape image and the height of a portrait one. Null when the file
     * cannot be decoded.
     */
    public static Bitmap resize(File original, int width, int height, ResizeMode mode) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original.getAbsolutePath(), bounds);
        int srcWidth = bounds.outWidth;
        int srcHeight = bounds.outHeight;
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }
        if (mode == ResizeMode.AUTOMATIC) {
            mode = srcWidth >= srcHeight ? ResizeMode.FIT_TO_WIDTH : ResizeMode.FIT_TO_HEIGHT;
        }
        if (mode == ResizeMode.FIT_TO_WIDTH) {
            height = Math.max(1, Math.round((float) srcHeight * width / srcWidth));
        } else if (mode == ResizeMode.FIT_TO_HEIGHT) {
            width = Math.max(1, Math.round((float) srcWidth * height / srcHeight));
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (srcWidth / (options.inSampleSize * 2) >= width && srcHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(original.getAbsolutePath(), options);
        if (decoded == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
