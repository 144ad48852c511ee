package com.renrilia.maxgoallive.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * One string kept under the key "value" in a preferences file of its own; each Session* store
 * names its file.
 */
public class SessionValue {

    private final SharedPreferences pref;

    public SessionValue(Context context, String prefName) {
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void KeepValue(String value) {
        pref.edit().putString("value", value).commit();
    }

    public void clearValue() {
        pref.edit().clear().commit();
    }

    /**
     * The map holds "value", null when nothing is kept.
     */
    public HashMap<String, String> getValue() {
        HashMap<String, String> value = new HashMap<>();
        value.put("value", pref.getString("value", null));
        return value;
    }
}
