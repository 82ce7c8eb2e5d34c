// Stand-in for the Facebook SDK 4.x class com.facebook.GraphResponse: the JSON a GraphRequest got back (null when
// the request failed).
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** The "data" array of a list answer (friends, albums, photos); null on error. */
    public JSONArray getJSONArray() {
        return jsonObject == null ? null : jsonObject.optJSONArray("data");
    }
}
