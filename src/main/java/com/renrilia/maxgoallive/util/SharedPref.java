package com.renrilia.maxgoallive.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renrilia.maxgoallive.MaxGoalLiveApplication;

/**
 * Static access to preferences for the classes that hold no Context. Objects are kept as Gson JSON;
 * the user's values are read from the store that SessionUser writes.
 */
public class SharedPref {

    public static Object getObject(String key, Class<?> type, String prefName) {
        String json = pref(prefName).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void writeObject(Object object, String key, String prefName) {
        pref(prefName).edit().putString(key, new Gson().toJson(object)).commit();
    }

    public static boolean isUserLoggedIn() {
        return getString("user id", null) != null;
    }

    public static String getString(String key, String defaultValue) {
        return pref(SessionUser.PREF_NAME).getString(key, defaultValue);
    }

    public static void clearUserData() {
        pref(SessionUser.PREF_NAME).edit().clear().commit();
    }

    private static SharedPreferences pref(String prefName) {
        return MaxGoalLiveApplication.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
