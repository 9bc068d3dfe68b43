/*
 * Stand-in for Apache Cordova as this project modified it (the web view's go-back listener); none
 * is served. Only what the project's plugins call.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The arguments of a JavaScript call. */
public class CordovaArgs {

    private final JSONArray args;

    public CordovaArgs(JSONArray args) {
        this.args = args;
    }

    public int getLength() {
        return args.length();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        return args.getJSONObject(index);
    }

    public JSONObject optJSONObject(int index) {
        return args.optJSONObject(index);
    }

    @Override
    public String toString() {
        return args.toString();
    }
}
