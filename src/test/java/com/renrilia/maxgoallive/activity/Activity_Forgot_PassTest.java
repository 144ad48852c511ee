/*
 * Drives one forgot-password screen through three cases in turn. An empty e-mail is refused with a
 * local toast. An unknown e-mail gets the server's message and starts no screen. A newly
 * registered e-mail moves on to login with the server's confirmation. The account for the last
 * case is made by calling the sign-up API directly.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.nextStarted;
import static com.renrilia.maxgoallive.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.MaxGoalFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Activity_Forgot_PassTest {

    @Test
    public void aResetIsAskedForAKnownEmailAndTheServersReplyIsShown() {
        AppDriver.server();
        Activity_Forgot_Pass forgot = Robolectric.buildActivity(Activity_Forgot_Pass.class).setup().get();
        forgot.findViewById(R.id.layoutContinue).performClick();
        // No e-mail is typed yet, so the refusal is the Toast_04 resource string.
        assertEquals(forgot.getString(R.string.Toast_04), ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.etEmail, "nobody@example.com");
        forgot.findViewById(R.id.layoutContinue).performClick();
        AppDriver.toastSays("No account has this e-mail");
        assertEquals(null, shadowOf(forgot).getNextStartedActivity());

        // System.nanoTime makes each run's address new. Uri.encode escapes the plus sign, which a
        // query string would otherwise read as a space.
        String email = "joanne+" + System.nanoTime() + "@penang.my";
        AppDriver.call(MaxGoalFunction.sAPI_00002(forgot) + "user_name=joanne&email=" + Uri.encode(email)
                + "&password=secret&confirm_password=secret");
        type(forgot, R.id.etEmail, email);
        forgot.findViewById(R.id.layoutContinue).performClick();
        // nextStarted checks the Login intent before the toast, which carries the server's text
        // with the address appended.
        assertEquals(Activity_Login.class.getName(), nextStarted(forgot).getComponent().getClassName());
        assertEquals("A link to reset the password was sent to " + email, ShadowToast.getTextOfLatestToast());
    }
}
