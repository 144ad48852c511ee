package com.renrilia.maxgoallive.util;

import android.content.Context;

/**
 * The page to go back to after logging in.
 */
public class SessionPrevPage extends SessionValue {

    public SessionPrevPage(Context context) {
        super(context, "MaxGoalLivePrevPage");
    }
}
