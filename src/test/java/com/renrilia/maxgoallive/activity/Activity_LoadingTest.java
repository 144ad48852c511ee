package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.nextStarted;
import static com.renrilia.maxgoallive.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class Activity_LoadingTest {

    @Before
    public void startServer() {
        AppDriver.server();
    }

    @Test
    public void launchFetchesAppInfoAndCountriesThenOpensLandingWhenTheWelcomeAdCountsDown() {
        Activity_Loading activity = Robolectric.buildActivity(Activity_Loading.class).setup().get();
        assertEquals("1.2.5", ((TextView) activity.findViewById(R.id.txtViewVersion)).getText().toString());

        View welcomeAd = activity.findViewById(R.id.relativeLayoutWelcomeAds);
        waitFor("the welcome ad", () -> welcomeAd.getVisibility() == View.VISIBLE);
        ModelAppInfo appInfo = (ModelAppInfo) SharedPref.getObject("MaxGoalLiveAppInfo", ModelAppInfo.class, "MaxGoalAppInfoPref");
        assertEquals("1.2.5", appInfo.getServerAppVersionNumber());
        assertFalse(appInfo.isForceUpdateRequired());
        assertTrue(new SessionKeepCountry(activity).getCountry().get("value").contains("\"Malaysia\""));

        assertEquals(Activity_Landing.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("  0 | SKIP  ", ((Button) activity.findViewById(R.id.btnSkipAds)).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
