/*
 * Decodes a server reply in three steps: it takes the first eight characters as the second key,
 * decrypts the rest with the shared first key plus that prefix, then parses the result as JSON.
 * The constructor fills the public fields error, success, message and script from the root object
 * and caches the "output" object. The getters read keys from the root object or from "output" and
 * return "", 0, false or null when a key is missing, instead of throwing.
 */
package com.evsarex.telegramlinks;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse {
    public String error = "";
    public boolean success = false;
    public String message = "";
    public String script = "";
    private String method;

    private JSONObject rootObject;
    private JSONObject outputObject;


    public APIResponse(String data) {
        // A reply shorter than eight characters cannot hold the key prefix, so only error is set
        // and every other field keeps its default.
        if (data.length() < 8) {
            error = "invalid response";
            return;
        }
        String secondKey = data.substring(0, 8);
        String key = APIRequest.EncryptionFirstKey + secondKey;
        String strInput = data.substring(8);

        rootObject = null;
        String jsonStr;
        // A decryption failure and a JSON parse failure are both swallowed here; either one leaves
        // rootObject null, which the next check reports.
        try {
            jsonStr = APIEncryption.decrypt(strInput, key);
            rootObject = new JSONObject(jsonStr);
        } catch (Exception e) {
        }

        if (rootObject == null) {
            error = "Error decrypting data";
            return;
        }
        // A non-empty "error" entry ends parsing early, so success stays false and message, method
        // and script stay empty.
        if (get("error").length() > 0) {
            error = get("error");
            return;
        }

        // When "success" is absent, success keeps its default of false.
        if (rootObject.has("success")) {
            success = getBoolean("success");
        }
        message = get("message");
        method = get("method");
        try {
            // The output object is cached for the getters below; getOutputObject instead reads it
            // from the root again on every call.
            outputObject = rootObject.getJSONObject("output");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (rootObject.has("script")) {
            script = get("script");
        }
    }

    /**
     * A missing key gives "" rather than an exception; getInt and getBoolean do the same with 0
     * and false.
     */
    public String get(String key) {
        String ret = "";
        try {
            ret = rootObject.getString(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    public int getInt(String key) {
        int ret = 0;
        try {
            ret = rootObject.getInt(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    public boolean getBoolean(String key) {
        boolean ret = false;
        try {
            ret = rootObject.getBoolean(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    public JSONObject getOutputObject() {
        JSONObject ret = null;
        try {
            ret = rootObject.getJSONObject("output");
        } catch (JSONException e) {
        }
        return ret;
    }

    public String getJsonString() {
        return rootObject.toString();
    }

    public String getStrOutput(String key) {
        String ret = "";
        try {
            ret = outputObject.getString(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    public Object getObjectOutput(String key) {
        Object ret = null;
        try {
            ret = outputObject.get(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    public int getIntOutput(String key) {
        int ret = 0;
        try {
            ret = outputObject.getInt(key);
        } catch (JSONException e) {
        }
        return ret;
    }

}
