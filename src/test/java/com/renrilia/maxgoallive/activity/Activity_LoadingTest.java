package com.renrilia.maxgoallive.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.renrilia.maxgoallive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_LoadingTest {

    @Test
    public void launchShowsTheVersion() {
        Activity_Loading activity = Robolectric.buildActivity(Activity_Loading.class).setup().get();

        assertEquals("1.2.5", ((TextView) activity.findViewById(R.id.txtViewVersion)).getText().toString());
    }
}
