/*
 * STAND-IN for Fabric (crash reporting, a service not rebuilt here and served by no registry this
 * project can reach; see README): lets the app's start-up code run and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
