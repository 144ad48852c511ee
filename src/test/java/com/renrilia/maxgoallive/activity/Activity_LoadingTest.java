/*
 * Tests the start-up screen. It fetches app info and the country list and stores both, shows a
 * welcome ad counting down on the skip button, then opens Landing and finishes. Other tests cover
 * being offline and a newer server version forcing an update. They also cover a failed app-info
 * fetch, tapping the ad (the count stops while away and one count resumes on return), and a server
 * with no welcome ad. Each edit to server.data is undone in finally.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.nextStarted;
import static com.renrilia.maxgoallive.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.model.ModelAppInfo;
import com.renrilia.maxgoallive.util.SessionKeepCountry;
import com.renrilia.maxgoallive.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_LoadingTest {

    private ApiServer server;

    @Before
    public void startServer() {
        server = AppDriver.server();
    }

    @Test
    public void launchFetchesAppInfoAndCountriesThenOpensLandingWhenTheWelcomeAdCountsDown() {
        Activity_Loading activity = Robolectric.buildActivity(Activity_Loading.class).setup().get();
        // The label reads 1.2.5, the version the server's app entry is set back to after the
        // update test, so no update dialog appears here.
        assertEquals("1.2.5", ((TextView) activity.findViewById(R.id.txtViewVersion)).getText().toString());

        View welcomeAd = activity.findViewById(R.id.relativeLayoutWelcomeAds);
        waitFor("the welcome ad", () -> welcomeAd.getVisibility() == View.VISIBLE);
        // App info is kept as an object under MaxGoalLiveAppInfo in the MaxGoalAppInfoPref
        // preferences. The offline test expects nothing stored there.
        ModelAppInfo appInfo = (ModelAppInfo) SharedPref.getObject("MaxGoalLiveAppInfo", ModelAppInfo.class, "MaxGoalAppInfoPref");
        assertEquals("1.2.5", appInfo.getServerAppVersionNumber());
        assertFalse(appInfo.isForceUpdateRequired());
        assertTrue(new SessionKeepCountry(activity).getCountry().get("value").contains("\"Malaysia\""));

        assertEquals(Activity_Landing.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Once the count runs out the button reads "  0 | SKIP  ", spaces included.
        assertEquals("  0 | SKIP  ", ((Button) activity.findViewById(R.id.btnSkipAds)).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheDialogWhoseButtonLeavesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity_Loading activity = Robolectric.buildActivity(Activity_Loading.class).setup().get();

        AlertDialog dialog = AppDriver.dialogSaying(activity.getString(R.string.Dialog_03));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor("the app to close", activity::isFinishing);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(null, SharedPref.getObject("MaxGoalLiveAppInfo", ModelAppInfo.class, "MaxGoalAppInfoPref"));
    }

    @Test
    public void aNewerServerVersionForcesTheUpdateFromTheDownloadLinkOrTheStore() {
        JsonObject app = server.data.getAsJsonObject("app");
        // Version 1.3.0 is higher than the 1.2.5 the server reports otherwise, which brings up the
        // Dialog_06 force-update dialog.
        app.addProperty("version", "1.3.0");
        try {
            Activity_Loading activity = Robolectric.buildActivity(Activity_Loading.class).setup().get();
            AlertDialog dialog = forceUpdateDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(activity.getString(R.string.app_download_link), shadowOf(activity).getNextStartedActivity().getDataString());
            // The dialog stays up after its button opens the link. Only dismissing it closes the
            // screen.
            assertTrue(dialog.isShowing());
            dialog.dismiss();
            waitFor("the screen to close", activity::isFinishing);

            // a store build, on a fresh install
            app.addProperty("isFromStore", 1);
            // Clearing the stored app info makes this start behave like a fresh install, with
            // nothing left from the run above.
            activity.getSharedPreferences("MaxGoalAppInfoPref", Context.MODE_PRIVATE).edit().clear().commit();
            activity = Robolectric.buildActivity(Activity_Loading.class).setup().get();
            forceUpdateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // With isFromStore at 1 the button opens the store page for the package instead of
            // app_download_link.
            assertEquals("market://details?id=com.renrilia.maxgoallive", shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            app.addProperty("version", "1.2.5");
            app.addProperty("isFromStore", 0);
        }
    }

    private static AlertDialog forceUpdateDialog() {
        return AppDriver.dialogSaying(AppDriver.context().getString(R.string.Dialog_06));
    }

    @Test
    public void aFailedAppInfoFetchShowsTheDialogThatLeavesTheApp() {
        JsonElement app = server.data.remove("app");
        try {
            Activity_Loading activity = Robolectric.buildActivity(Activity_Loading.class).setup().get();
            // This message is matched as literal text, not as a string resource.
            AlertDialog dialog = AppDriver.dialogSaying("Unable To Get The App Information, Please Try Again Later.");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("the app to close", activity::isFinishing);
            // As in the offline case, leaving the app starts a home-category intent.
            assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        } finally {
            server.data.add("app", app);
        }
    }

    @Test
    public void tappingTheWelcomeAdOpensItsLinkAndTheCountGoesOnOnReturnUntilSkip() throws InterruptedException {
        ActivityController<Activity_Loading> controller = Robolectric.buildActivity(Activity_Loading.class).setup();
        Activity_Loading activity = controller.get();
        View welcomeAd = activity.findViewById(R.id.relativeLayoutWelcomeAds);
        waitFor("the welcome ad", () -> welcomeAd.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.imgViewWelcomeAds).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(ApiServer.ADDRESS + "/ads/welcome", link.getDataString());

        Button skip = activity.findViewById(R.id.btnSkipAds);
        // A condition that is already true lets work queued before the tap run, so stoppedAt holds
        // the settled count.
        waitFor("a tick posted before the tap", () -> true);
        String stoppedAt = skip.getText().toString();
        // 1.5 real seconds pass and queued work runs again. An unchanged label shows the count
        // stood still while the ad's link was open.
        Thread.sleep(1500);
        waitFor("nothing", () -> true);
        assertEquals(stoppedAt, skip.getText().toString());

        // back from the ad, away once more and back again: one count goes on
        controller.pause().resume();
        // A second pause and resume must not start a second count. The wait only needs the label
        // to change.
        controller.pause().resume();
        waitFor("the count to go on", () -> !skip.getText().toString().equals(stoppedAt));
        skip.performClick();
        assertEquals(Activity_Landing.class.getName(), nextStarted(activity).getComponent().getClassName());
        waitFor("a tick posted before the skip", () -> true);
        String skippedAt = skip.getText().toString();
        // After Skip opens Landing, a label unchanged over 1.5 seconds shows the count stopped
        // too.
        Thread.sleep(1500);
        waitFor("nothing", () -> true);
        assertEquals(skippedAt, skip.getText().toString());
    }

    @Test
    public void withoutAWelcomeAdLandingOpensAtOnce() {
        JsonElement welcome = server.data.getAsJsonObject("ads").remove("welcome");
        try {
            Activity_Loading activity = Robolectric.buildActivity(Activity_Loading.class).setup().get();

            assertEquals(Activity_Landing.class.getName(), nextStarted(activity).getComponent().getClassName());
            // With the welcome entry removed from the server's ads, the ad layout stays GONE and
            // Landing opens without a countdown.
            assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutWelcomeAds).getVisibility());
        } finally {
            server.data.getAsJsonObject("ads").add("welcome", welcome);
        }
    }
}
