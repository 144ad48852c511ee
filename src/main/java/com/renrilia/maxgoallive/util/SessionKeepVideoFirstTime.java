/*
 * Kept under the name "MaxGoalLiveVideo"; KeepVideo and clearVideo pass straight to SessionValue's
 * KeepValue and clearValue.
 */
package com.renrilia.maxgoallive.util;

import android.content.Context;

/**
 * The video list fetched at start-up.
 */
public class SessionKeepVideoFirstTime extends SessionValue {

    public SessionKeepVideoFirstTime(Context context) {
        super(context, "MaxGoalLiveVideo");
    }

    public void KeepVideo(String json) {
        KeepValue(json);
    }

    public void clearVideo() {
        clearValue();
    }
}
