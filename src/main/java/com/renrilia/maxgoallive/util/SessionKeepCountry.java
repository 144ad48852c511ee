package com.renrilia.maxgoallive.util;

import android.content.Context;

import java.util.HashMap;

/**
 * The server's country list (its JSON reply, fetched at start-up) that the phone forms offer.
 */
public class SessionKeepCountry extends SessionValue {

    public SessionKeepCountry(Context context) {
        super(context, "MaxGoalLiveCountry");
    }

    public void saveCountry(String json) {
        KeepValue(json);
    }

    public void clearCountry() {
        clearValue();
    }

    public HashMap<String, String> getCountry() {
        return getValue();
    }
}
