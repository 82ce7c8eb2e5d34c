package com.syderel.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * File name, URL, counter and file helpers.
 */
public class Util {

    /**
     * The extension with its dot (".jpg") of the last path segment, or "" when it has none.
     */
    public static String getExtensionFile(String pathOrUrl) {
        if (pathOrUrl == null) {
            return "";
        }
        String name = getNameFileFromUrl(pathOrUrl);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    public static String getExtensionFile(File file) {
        return getExtensionFile(file.getName());
    }

    /**
     * The last path segment, as it is (not decoded).
     */
    public static String getNameFileFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The whole path without the extension of its file name.
     */
    public static String getNameFileWOExtension(String path) {
        return path.substring(0, path.length() - getExtensionFile(path).length());
    }

    /**
     * The bare file name without its extension.
     */
    public static String getNameFileWOExtension(File file) {
        return getNameFileWOExtension(file.getName());
    }

    /**
     * The URL with its file name percent-encoded in UTF-8 (spaces as %20).
     */
    public static String getUrlFileUTF8(String url) {
        String name = getNameFileFromUrl(url);
        try {
            return url.substring(0, url.length() - name.length())
                    + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * A compact count: 999 gives "999", 1200 "1.2k", 3400000 "3.4M".
     */
    public static String withSuffix(long count) {
        if (count < 1000) {
            return "" + count;
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Copies src over dst.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Duration of an audio file in seconds, 0 when it cannot be read.
     */
    public static int getDurationFile(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? (int) (Long.parseLong(duration) / 1000) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }
}
