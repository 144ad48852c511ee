/*
 * Checks where each way off the Account screen leads by tapping log in, sign up, the sign-up-later
 * text or back, then reading which activity the screen started. A fresh screen is built before
 * each action, because the earlier one has already finished or moved on.
 */
package com.renrilia.maxgoallive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renrilia.maxgoallive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_AccountTest {

    /**
     * Each call builds a new screen through create, start and resume, so no tap from before
     * carries over.
     */
    private static Activity_Account open() {
        return Robolectric.buildActivity(Activity_Account.class).setup().get();
    }

    /**
     * Reads the class name of the next started activity not yet read; if nothing was started,
     * getComponent is called on null and throws.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logInSignUpLaterAndBackEachLeadOn() {
        Activity_Account account = open();
        account.findViewById(R.id.layoutLogIn).performClick();
        assertEquals(Activity_Login.class.getName(), next(account));
        assertTrue(account.isFinishing());

        account = open();
        account.findViewById(R.id.layoutSignUp).performClick();
        assertEquals(Activity_Register.class.getName(), next(account));

        account = open();
        // Sign up later only closes the screen, so it must be finishing with nothing started.
        account.findViewById(R.id.tvSignUpLater).performClick();
        assertTrue(account.isFinishing());
        assertEquals(null, shadowOf(account).getNextStartedActivity());

        account = open();
        // Back does not simply close here: it must open Landing.
        account.onBackPressed();
        assertEquals(Activity_Landing.class.getName(), next(account));
    }
}
