package com.renrilia.maxgoallive;

import static com.renrilia.maxgoallive.AppDriver.nextStarted;
import static com.renrilia.maxgoallive.AppDriver.visibleTexts;
import static com.renrilia.maxgoallive.AppDriver.waitFor;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.maxgoallive.activity.Activity_Landing;
import com.renrilia.maxgoallive.activity.Activity_Loading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the server replacement, launches the app from its
 * manifest's launcher screen and lets it run on by itself until Landing shows its matches,
 * printing what each screen shows. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        AppDriver.server();

        Activity_Loading loading = Robolectric.buildActivity(Activity_Loading.class).setup().get();
        print(loading);
        RelativeLayout welcomeAd = loading.findViewById(R.id.relativeLayoutWelcomeAds);
        waitFor("the welcome ad", () -> welcomeAd.getVisibility() == View.VISIBLE || loading.isFinishing());
        print(loading);

        Activity landing = AppDriver.open(nextStarted(loading));
        RecyclerView matches = landing.findViewById(R.id.recycleViewMatchList);
        waitFor("the match list", () -> matches.getChildCount() > 0
                || landing.findViewById(R.id.txtViewNoMatch).getVisibility() == View.VISIBLE);
        print(landing);
        if (!(landing instanceof Activity_Landing)) {
            throw new AssertionError("Landing did not open");
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String line : visibleTexts(activity)) {
            System.out.println("   " + line);
        }
    }
}
