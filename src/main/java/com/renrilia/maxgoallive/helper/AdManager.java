/*
 * Holds ad unit id strings in one lazily created shared instance; initInstance must run before
 * getInstance, which otherwise returns null.
 */
package com.renrilia.maxgoallive.helper;

public class AdManager {
    private static AdManager sharedInstance;

    public final String adMobId = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX"; // live admob id
    private final String testAdId = "ca-app-pub-3940256099942544/6300978111"; // test banner id
    public String landingAdBannerId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; // real banner id

    private AdManager() {
    }

    public static void initInstance() {
        // Repeated calls keep the first instance.
        if (sharedInstance == null) {
            sharedInstance = new AdManager();
        }
    }

    public static AdManager getInstance() {
        return sharedInstance;
    }
}
