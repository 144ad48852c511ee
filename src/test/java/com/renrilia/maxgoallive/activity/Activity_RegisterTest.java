/*
 * Robolectric tests of the sign-up form. The setup starts the API server and saves the result of
 * the `sAPI_00001` call into `SessionKeepCountry`. Only then does it build the activity, so the
 * screen starts with that data already stored. `fill` overwrites all five fields on every call, so
 * each submit is judged on the values just typed. `toastOnSubmit` clicks submit and returns the
 * latest toast. The tests cover each field check, a successful sign-up that opens the verify
 * screen, and an e-mail the server rejects as taken.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.nextStarted;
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
import com.renrilia.maxgoallive.util.SessionKeepCountry;
import com.renrilia.maxgoallive.util.SessionUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Activity_RegisterTest {

    private Activity_Register register;

    @Before
    public void open() {
        AppDriver.server();
        // `AppDriver.call` fetches the `sAPI_00001` URL, and its text is stored as the saved
        // country data before the screen exists.
        new SessionKeepCountry(AppDriver.context()).saveCountry(AppDriver.call(MaxGoalFunction.sAPI_00001(AppDriver.context())));
        register = Robolectric.buildActivity(Activity_Register.class).setup().get();
    }

    private void fill(String userName, String email, String phone, String password, String confirm) {
        type(register, R.id.etUserName, userName);
        type(register, R.id.etEmail, email);
        type(register, R.id.etPhoneNo, phone);
        type(register, R.id.etNewPassword, password);
        type(register, R.id.etConfirmPassword, confirm);
    }

    private String toastOnSubmit() {
        register.findViewById(R.id.layoutSubmit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachFieldCheckShowsItsToast() {
        // The checks fire in this order: user name, e-mail, phone, phone length, password,
        // confirmation, match. Each case breaks exactly one field.
        fill("", "fan@example.com", "123456789", "secret", "secret");
        assertEquals(register.getString(R.string.Toast_05), toastOnSubmit());
        // An e-mail of a single space still fails with `Toast_04`, so blank input counts as empty
        // here.
        fill("fan", " ", "123456789", "secret", "secret");
        assertEquals(register.getString(R.string.Toast_04), toastOnSubmit());
        fill("fan", "fan@example.com", "", "secret", "secret");
        assertEquals(register.getString(R.string.Toast_03), toastOnSubmit());
        // Seven digits give `Toast_17`, while "12345678" passes on to the password check, so eight
        // digits is the shortest accepted number.
        fill("fan", "fan@example.com", "1234567", "secret", "secret");
        assertEquals(register.getString(R.string.Toast_17), toastOnSubmit());
        fill("fan", "fan@example.com", "12345678", "", "secret");
        assertEquals(register.getString(R.string.Toast_02), toastOnSubmit());
        fill("fan", "fan@example.com", "12345678", "secret", "");
        assertEquals(register.getString(R.string.Toast_01), toastOnSubmit());
        // "secret " against "secret" gives `Toast_06`, so a trailing space makes the two passwords
        // differ.
        fill("fan", "fan@example.com", "12345678", "secret", "secret ");
        assertEquals(register.getString(R.string.Toast_06), toastOnSubmit());
        // None of the failed submits started another screen.
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void signingUpStoresTheUserAndOpensVerifyWithThePickedCountry() {
        register.findViewById(R.id.layoutPhoneCountryBigContent).performClick();
        // Picking item 1 of the country list is what makes "65" appear in both the intent and the
        // session below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // `nanoTime` keeps the e-mail unique, so the server does not reject it as already
        // registered.
        String email = "new" + System.nanoTime() + "@example.com";
        fill("new fan", email, "91234567", "secret", "secret");

        register.findViewById(R.id.layoutSubmit).performClick();
        Intent verify = nextStarted(register);

        assertEquals(Activity_Verify.class.getName(), verify.getComponent().getClassName());
        assertEquals("65", verify.getStringExtra("phone_country"));
        assertEquals("91234567", verify.getStringExtra("phone_no"));
        SessionUser session = new SessionUser(register);
        assertNotNull(session.getString("user id"));
        assertEquals("new fan", session.getString("user name"));
        assertEquals("65", session.getString("phone country"));
        // The plain password must not appear in the query the server received for `/register`. Yet
        // logging in through `sAPI_00003` with "secret" still returns success.
        assertFalse(AppDriver.server().lastQuery("/register").contains("secret"));
        assertTrue(AppDriver.call(MaxGoalFunction.sAPI_00003(register) + "email=" + email + "&password=secret").contains("\"success\""));
    }

    @Test
    public void aTakenEmailShowsTheServersMessage() {
        // `signUp(true)` creates an account whose e-mail is then reused, so the server refuses the
        // new sign-up.
        AppDriver.Account account = AppDriver.signUp(true);
        fill("fan", account.email, "91234567", "secret", "secret");

        register.findViewById(R.id.layoutSubmit).performClick();

        // The toast carries the server's own message text, and no screen is opened.
        AppDriver.toastSays("This e-mail is already registered");
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }
}
