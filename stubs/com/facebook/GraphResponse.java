// Stand-in for the Facebook SDK 4.x class com.facebook.GraphResponse: the JSON a GraphRequest got back, or its
// error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** The "data" array of a list answer (friends, albums, photos); null on error. */
    public JSONArray getJSONArray() {
        return jsonObject == null ? null : jsonObject.optJSONArray("data");
    }

    public FacebookRequestError getError() {
        return error;
    }
}
