/*
 * Shared helpers for Origin API payload classes. They cover turning JSON strings into JSONObject
 * with null on failure, sending commands through native code with or without JSON parameters, and
 * reading cached command state as JSON. Two helpers only log diagnostics: one for JSON keys a
 * payload class doesn't declare, and one for fields of the wrong type or missing required fields.
 * Neither helper throws or changes the object.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OriginApiBase {
    private final static String TAG = "OriginApi";

    /**
     * Returns null both for null input and for malformed JSON. The parse error is printed, and
     * callers can't tell the two cases apart.
     */
    public static JSONObject JSONObjectFromString(String jsonString) {
        if (jsonString != null) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null params object selects the native overload that takes no parameters, instead of
     * sending the string "null".
     */
    public static int sendCommand(int commandID, JSONObject params) {
        if (params != null) {
            return sendCommand(commandID, params.toString());
        }
        return sendCommand(commandID);
    }

    /**
     * Returns null when there is no cached state string or when it doesn't parse.
     */
    static public JSONObject getCachedStateAsJSONObject(int commandID) {
        return JSONObjectFromString(getCachedStateForCommand(commandID));
    }

    /**
     * Logs at debug level each key that is neither a common envelope field nor in fieldNames. For
     * example, with fieldNames {"State"} and keys SequenceID, State and Foo, only Foo is logged.
     */
    public static void reportExtraFields(JSONObject o, String className, String[] fieldNames) {
        if (className.equals("BaseResponsePayload")) {  // we don't report unknowns for base payload
            return;
        }

        String[] commonFields = {
                "ErrorCode",
                "ErrorMessage",
                "SequenceID",
                "Source",
                "Type",
                "Command",
                "Destination"
        };

        ArrayList<String> commonList = new ArrayList<>(Arrays.asList(commonFields));
        ArrayList<String> fieldsList = new ArrayList<>(Arrays.asList(fieldNames));
        for (Iterator<String> i = o.keys(); i.hasNext(); ) {
            String s = i.next();
            if (!commonList.contains(s) && !fieldsList.contains(s)) {
                Log.d (TAG, className + ".initializeFromJson: unknown field '" + s + "'");
            }
        }
    }

    // code to determine if we have a bogus field type in the incoming JSON
    public static void reportFieldException(Exception e, JSONObject o, String className, String fieldName, boolean required) {
        if (o.has(fieldName)) {
            Log.i(TAG, e.getMessage());
            Log.d(TAG, className + ".initializeFromJson: field '" + fieldName + "' should be of type string");
        } else if (required) {
            Log.d (TAG, className + ".initializeFromJson: required field '" + fieldName + "' does not exist in payload");
        }
    }

    static public native String getCachedStateForCommand(int commandID);
    static public native int sendCommand(int commandID, String jsonParams);
    static public native int sendCommand(int commandID);


}
