// Stand-in for the Facebook SDK 4.x class com.facebook.GraphRequest: "me" is answered from the signed-in
// account; every other graph path is an HTTP GET to http://graph.facebook.com/<path>, which the project's stub
// server answers. Callbacks run on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    /**
     * Plain HTTP is used here, where the SDK talks to the Graph API over HTTPS.
     */
    private static final String GRAPH_URL = "http://graph.facebook.com/";

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONArray(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * This returns nothing, where the SDK's executeAsync returns a GraphRequestAsyncTask that the
     * caller can cancel or wait on.
     */
    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (graphPath == null) {
            final GraphResponse response = meResponse();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompleted(response);
                }
            });
            return;
        }
        final String url = buildUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = get(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(response);
                    }
                });
            }
        }, "GraphRequest").start();
    }

    private GraphResponse meResponse() {
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || profile == null) {
            return new GraphResponse(null);
        }
        String id = profile.getId();
        try {
            JSONObject me = new JSONObject();
            me.put("id", id);
            me.put("name", profile.getName());
            // The SDK fetches these fields from the Graph API; here the email comes from the
            // system property sepya.fb.email, or a fixed default when it is not set.
            me.put("email", System.getProperty("sepya.fb.email", "ana@example.com"));
            me.put("link", "http://www.facebook.com/" + id);
            me.put("picture", new JSONObject().put("data",
                    new JSONObject().put("url", GRAPH_URL + id + "/picture")));
            return new GraphResponse(me);
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
    }

    private String buildUrl() {
        StringBuilder url = new StringBuilder(GRAPH_URL).append(graphPath).append('?');
        try {
            for (String key : parameters.keySet()) {
                url.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameters.getString(key)), "UTF-8")).append('&');
            }
            url.append("access_token=");
            if (accessToken != null) {
                url.append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    private static GraphResponse get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // HTTP errors, I/O failures and unparsable JSON all end as a response with null JSON
            // and no error details, whereas the SDK's GraphResponse reports them through
            // getError().
            if (code >= 400) {
                return new GraphResponse(null);
            }
            return new GraphResponse(new JSONObject(read(connection.getInputStream())));
        } catch (IOException | JSONException e) {
            return new GraphResponse(null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
