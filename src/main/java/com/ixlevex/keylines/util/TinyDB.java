package com.ixlevex.keylines.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * <p/>
 * Keeps lists in the default SharedPreferences, each list as one string of its items joined by
 * commas, so the screens and the grid service read the same favorites.
 */
public class TinyDB {

    // The default SharedPreferences, shared with the rest of the app
    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Returns the saved list, or an empty list when nothing is saved under the key
    public ArrayList<Boolean> getListBoolean(String key) {
        ArrayList<Boolean> list = new ArrayList<>();
        String saved = preferences.getString(key, "");
        if (!saved.isEmpty()) {
            for (String item : saved.split(",")) {
                list.add(Boolean.parseBoolean(item));
            }
        }
        return list;
    }

    // Saves the whole list under the key, replacing what was there
    public void putListBoolean(String key, ArrayList<Boolean> list) {
        preferences.edit().putString(key, TextUtils.join(",", list)).apply();
    }
}
