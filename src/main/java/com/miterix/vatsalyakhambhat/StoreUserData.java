package com.miterix.vatsalyakhambhat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the app keeps for itself, such as the push token under "TOKEN", in their own
 * SharedPreferences file. A key never set reads as "".
 */
public class StoreUserData {

    private SharedPreferences preferences;

    public StoreUserData(Context context) {
        preferences = context.getSharedPreferences("StoreUserData", Context.MODE_PRIVATE);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
