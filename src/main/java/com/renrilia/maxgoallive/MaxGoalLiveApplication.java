package com.renrilia.maxgoallive;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application Context for the static helpers (SharedPref, BaseHttpService) that are
 * called without one.
 */
public class MaxGoalLiveApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
