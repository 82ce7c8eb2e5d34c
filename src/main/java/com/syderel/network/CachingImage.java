/*
 * Keeps bitmaps in memory by key through one shared instance created on first use; callers look a
 * bitmap up before fetching it and add it afterwards. Sizes are counted in kilobytes, so the cap
 * is an eighth of the VM's maximum heap.
 */
package com.syderel.network;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of downloaded bitmaps, by URL: an LruCache of 1/8 of the VM's memory.
 */
public class CachingImage {

    private static CachingImage cachingImage;

    private LruCache<String, Bitmap> memoryCache;

    private CachingImage() {
        // maxMemory is in bytes: dividing by 1024 gives kilobytes, then by 8 an eighth, so a 256
        // MB heap gives a cap of 32768 KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must be in the same unit as the cap, kilobytes, or eviction would happen at the
                // wrong total.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static CachingImage getCachingImage() {
        if (cachingImage == null) {
            cachingImage = new CachingImage();
        }
        return cachingImage;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key != null ? memoryCache.get(key) : null;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept, not replaced, so adding a key twice does nothing.
        if (key != null && bitmap != null && memoryCache.get(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }
}
