package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in helper, part of the stand-in for the Parse LiveQuery Android client
 * (com.parse:parse-livequery-android, not served; see com.parse.livequery.ParseLiveQueryClient).
 * It lives in package com.parse to reach what parse-android 1.17.3 keeps package-private and the
 * LiveQuery protocol needs: the server URL, application id, client key and current session token,
 * a query's class name, where-clause and selected keys as JSON, and turning an object sent by the
 * server back into a ParseObject.
 */
public final class ParseLiveQueryBridge {

    private ParseLiveQueryBridge() {
    }

    public static String serverURL() {
        return ParseRESTCommand.server.toString();
    }

    public static String applicationId() {
        return ParsePlugins.get().applicationId();
    }

    public static String clientKey() {
        return ParsePlugins.get().clientKey();
    }

    public static String sessionToken() {
        return ParseUser.getCurrentSessionToken();
    }

    public static JSONObject queryJSON(ParseQuery<?> query) throws JSONException {
        ParseQuery.State<?> state = query.getBuilder().build();
        JSONObject json = new JSONObject();
        json.put("className", state.className());
        json.put("where", PointerEncoder.get().encode(state.constraints()));
        if (state.selectedKeys() != null) {
            json.put("fields", new JSONArray(state.selectedKeys()));
        }
        return json;
    }

    public static <T extends ParseObject> T decodeObject(JSONObject json, String className) {
        return ParseObject.fromJSON(json, className, ParseDecoder.get());
    }
}
