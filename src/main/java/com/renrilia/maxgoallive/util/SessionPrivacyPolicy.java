/*
 * The class only fixes the store name its SessionValue storage uses.
 */
package com.renrilia.maxgoallive.util;

import android.content.Context;

/**
 * The privacy policy text.
 */
public class SessionPrivacyPolicy extends SessionValue {

    public SessionPrivacyPolicy(Context context) {
        super(context, "MaxGoalLivePrivacyPolicy");
    }
}
