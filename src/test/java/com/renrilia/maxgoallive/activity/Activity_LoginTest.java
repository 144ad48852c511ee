/*
 * Tests logging in against the stub server, through AppDriver.logIn or the login screen itself.
 * The account's phone state picks the next screen. A verified phone leads to Landing, no phone to
 * Activity_Add_PhoneNo, and an unverified phone to Activity_Login_PhoneNo_Verify after a code is
 * sent. Empty fields and a wrong password are refused without starting a screen. Accounts come
 * from AppDriver.signUp or a direct sign-up call with a unique address.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.logIn;
import static com.renrilia.maxgoallive.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.SessionUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_LoginTest {

    private ApiServer server;

    @Before
    public void startServer() {
        server = AppDriver.server();
    }

    @Test
    public void aUserWithAVerifiedPhoneIsLoggedInToLanding() {
        AppDriver.Account account = AppDriver.signUp(true);

        Intent next = logIn(account.email, "secret");

        assertEquals(Activity_Landing.class.getName(), next.getComponent().getClassName());
        assertTrue(new SessionUser(AppDriver.context()).isUserLoggedIn());
        // The session keeps the e-mail used to log in.
        assertEquals(account.email, new SessionUser(AppDriver.context()).getString("email"));
        // the password travels in the body, not in the address that servers log
        assertFalse(server.lastQuery("/login"), server.lastQuery("/login").contains("secret"));
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        login.findViewById(R.id.layoutLogIn).performClick();
        // With no e-mail the refusal is Toast_04. With an e-mail but no password it becomes
        // Toast_02.
        assertEquals(login.getString(R.string.Toast_04), ShadowToast.getTextOfLatestToast());
        type(login, R.id.etEmail, "someone@example.com");
        login.findViewById(R.id.layoutLogIn).performClick();
        assertEquals(login.getString(R.string.Toast_02), ShadowToast.getTextOfLatestToast());

        AppDriver.Account account = AppDriver.signUp(true);
        type(login, R.id.etEmail, account.email);
        type(login, R.id.etNewPassword, "wrong");
        login.findViewById(R.id.layoutLogIn).performClick();
        // The wrong-password text comes from the server. No screen starts and the session stays
        // logged out.
        AppDriver.toastSays("Wrong e-mail or password");
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertFalse(new SessionUser(login).isUserLoggedIn());
    }

    @Test
    public void aUserWithoutAPhoneIsSentToAddOne() {
        // nanoTime keeps the address unique across runs. The sign-up call sends no phone number.
        String email = "nophone" + System.nanoTime() + "@example.com";
        AppDriver.call(MaxGoalFunction.sAPI_00002(AppDriver.context()) + "user_name=fan&email=" + email
                + "&password=secret&confirm_password=secret");

        assertEquals(Activity_Add_PhoneNo.class.getName(), logIn(email, "secret").getComponent().getClassName());
    }

    @Test
    public void aUserWithAnUnverifiedPhoneGetsACodeAndTheVerifyScreen() {
        AppDriver.Account account = AppDriver.signUp(false);

        Intent next = logIn(account.email, "secret");

        assertEquals(Activity_Login_PhoneNo_Verify.class.getName(), next.getComponent().getClassName());
        // The extras carry the country code "60" without a plus sign and the number. By the time
        // logIn returns, the server has recorded a code for that number.
        assertEquals("60", next.getStringExtra("phone_country"));
        assertEquals(account.phoneNo, next.getStringExtra("phone_no"));
        assertNotNull(server.lastCode("60", account.phoneNo));
    }
}
