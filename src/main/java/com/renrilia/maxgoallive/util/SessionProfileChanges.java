package com.renrilia.maxgoallive.util;

import android.content.Context;

/**
 * Whether Activity_Edit_Profile holds a change not yet saved (check_yes).
 */
public class SessionProfileChanges extends SessionValue {

    public SessionProfileChanges(Context context) {
        super(context, "MaxGoalLiveProfileChanges");
    }
}
