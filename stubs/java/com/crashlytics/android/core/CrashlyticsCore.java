/*
 * STAND-IN for Crashlytics (crash reporting, a service not rebuilt here and served by no registry
 * this project can reach; see README): lets the app's start-up code run and reports nothing.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    public static class Builder {
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
