/*
 * Reads the "setting" preferences once, when the object is built, so later changes are not seen.
 * Callers build a fresh object instead, as WebAPIRequest does for each request.
 */
package com.evsarex.telegramlinks;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved settings. Empty JSON means the bundled strings are used.
 */
public class Setting {
    public String tabsJson;
    public String categoriesJson;
    public boolean enableFilter;
    public String apiAddress;

    public Setting(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        tabsJson = prefs.getString("tabs_json", "");
        categoriesJson = prefs.getString("categories_json", "");
        enableFilter = prefs.getBoolean("enable_filter", true);
        // The tests overwrite api_address in this same file to send requests to a local server.
        apiAddress = prefs.getString("api_address", "http://links.example/api/");
    }
}
