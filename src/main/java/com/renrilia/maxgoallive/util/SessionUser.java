package com.renrilia.maxgoallive.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The logged-in user's profile, kept in its own preferences file. A stored "user id" means a user
 * is logged in.
 */
public class SessionUser {

    public static final String PREF_NAME = "MaxGoalLiveUser";

    /** The keys of getUserData, in the order saveUserData takes its values. */
    private static final String[] KEYS = {"user id", "email", "user name", "full name", "picture",
            "contact", "address1", "address2", "address3", "dob", "phone country", "phone no"};

    private final SharedPreferences pref;

    public SessionUser(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveUserData(String userId, String email, String userName, String fullName,
                             String picture, String contact, String address1, String address2,
                             String address3, String dob, String phoneCountry, String phoneNo) {
        String[] values = {userId, email, userName, fullName, picture, contact, address1, address2,
                address3, dob, phoneCountry, phoneNo};
        SharedPreferences.Editor editor = pref.edit();
        for (int i = 0; i < KEYS.length; i++) {
            editor.putString(KEYS[i], values[i]);
        }
        editor.commit();
    }

    /**
     * Every key is present; a value not stored is null.
     */
    public HashMap<String, String> getUserData() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : KEYS) {
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    public String getString(String key) {
        return pref.getString(key, null);
    }

    public boolean isUserLoggedIn() {
        return pref.getString("user id", null) != null;
    }

    public void clearUserData() {
        pref.edit().clear().commit();
    }
}
