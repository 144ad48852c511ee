package com.renrilia.maxgoallive.util;

import android.content.Context;

/**
 * The terms of service text.
 */
public class SessionTermService extends SessionValue {

    public SessionTermService(Context context) {
        super(context, "MaxGoalLiveTermService");
    }
}
