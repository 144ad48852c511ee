/*
 * Robolectric tests for the verify screen that a login opens. The setup starts the test API
 * server, signs up an account with `signUp(false)` and logs in with its e-mail and "secret",
 * keeping the opened verify screen. One test enters the code the server last issued and expects
 * the edit-profile screen with the session still logged in. The other presses back and expects the
 * login screen with the session cleared.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.nextStarted;
import static com.renrilia.maxgoallive.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.SessionUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_Login_PhoneNo_VerifyTest {

    private AppDriver.Account account;
    private Activity_Login_PhoneNo_Verify verify;

    @Before
    public void logInWithAnUnverifiedPhone() {
        AppDriver.server();
        account = AppDriver.signUp(false);
        verify = AppDriver.open(AppDriver.logIn(account.email, "secret"));
    }

    @Test
    public void theRightCodeOpensEditProfile() {
        // The code typed is whatever the server last recorded for country "60" and this account's
        // number, so the test does not depend on how codes are made.
        type(verify, R.id.etVerifyCode, AppDriver.server().lastCode("60", account.phoneNo));
        verify.findViewById(R.id.layoutContinue).performClick();

        assertEquals(Activity_Edit_Profile.class.getName(), nextStarted(verify).getComponent().getClassName());
        assertTrue(new SessionUser(verify).isUserLoggedIn());
    }

    @Test
    public void backClearsTheSessionAndReturnsToLogin() {
        // Checking the session first shows that the later logged-out state comes from the back
        // press, not from the setup.
        assertTrue(new SessionUser(verify).isUserLoggedIn());

        verify.onBackPressed();

        assertEquals(Activity_Login.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionUser(verify).isUserLoggedIn());
    }
}
