/*
 * Tests the phone-number forgot-password screen. It covers the country pop-up built from the
 * server's country list and the refusal of empty or short numbers. It also runs a full reset
 * through login, verification code and change-password screens, and ends by checking which
 * password works afterwards. Before each test the country list is fetched from the API and saved
 * in SessionKeepCountry, where the screen finds it.
 */
package com.renrilia.maxgoallive.activity;

import static org.junit.Assert.assertArrayEquals;
import static com.renrilia.maxgoallive.AppDriver.nextStarted;
import static com.renrilia.maxgoallive.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.SessionKeepCountry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Activity_Forgot_Pass_Verify_PhoneTest {

    private Activity_Forgot_Pass_Verify_Phone activity;

    @Before
    public void open() {
        AppDriver.server();
        // kept as Activity_Loading keeps it at start-up
        new SessionKeepCountry(AppDriver.context()).saveCountry(AppDriver.call(MaxGoalFunction.sAPI_00001(AppDriver.context())));
        activity = Robolectric.buildActivity(Activity_Forgot_Pass_Verify_Phone.class).setup().get();
    }

    @Test
    public void theCountryPopUpListsTheServersCountriesAndThePickedCodeIsSent() {
        TextView country = activity.findViewById(R.id.tvPhoneCountry);
        // Before any pick the label shows the first country upper-cased, while the pop-up items
        // keep the server's case.
        assertEquals("MALAYSIA (+60)", country.getText().toString());

        country.performClick();
        ShadowAlertDialog popUp = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"Malaysia (+60)", "Singapore (+65)", "Indonesia (+62)",
                "Thailand (+66)", "United Kingdom (+44)"}, popUp.getItems());
        // Item 1 is the second entry, Singapore. Its code goes to Activity_Verify as "65", without
        // the plus sign.
        popUp.clickOnItem(1);
        assertEquals("Singapore (+65)", country.getText().toString());

        ((EditText) activity.findViewById(R.id.etPhoneNo)).setText("91234567");
        activity.findViewById(R.id.btnContinue).performClick();
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Verify.class.getName(), verify.getComponent().getClassName());
        assertEquals("65", verify.getStringExtra("phone_country"));
        assertEquals("91234567", verify.getStringExtra("phone_no"));
        // The Verify intent must carry is_forgot_password set to true, next to the country code
        // and the number as typed.
        assertEquals(true, verify.getBooleanExtra("is_forgot_password", false));
    }

    @Test
    public void anEmptyOrShortNumberIsRefused() {
        EditText phone = activity.findViewById(R.id.etPhoneNo);
        // Nothing is typed, so the first refusal is Toast_03.
        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals(activity.getString(R.string.Toast_03), ShadowToast.getTextOfLatestToast());

        // Seven digits padded with spaces. The refusal is Toast_17, not the empty-field Toast_03,
        // and no screen is started.
        phone.setText(" 1234567 ");
        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals(activity.getString(R.string.Toast_17), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resettingByPhoneSetsTheNewPasswordForTheNextLogIn() {
        AppDriver.Account account = AppDriver.signUp(true);
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        login.findViewById(R.id.tvForgot).performClick();
        // The phone screen is reached from the login screen's Forgot link, not built directly.
        Activity_Forgot_Pass_Verify_Phone forgot = AppDriver.open(shadowOf(login).getNextStartedActivity());

        AppDriver.type(forgot, R.id.etPhoneNo, account.phoneNo);
        forgot.findViewById(R.id.btnContinue).performClick();
        Activity_Verify verify = AppDriver.open(shadowOf(forgot).getNextStartedActivity());
        // The server records the code it sends. The test polls until one exists for country 60 and
        // this number, then types it.
        waitFor("the code", () -> AppDriver.server().lastCode("60", account.phoneNo) != null);
        AppDriver.type(verify, R.id.etVerifyCode, AppDriver.server().lastCode("60", account.phoneNo));
        verify.findViewById(R.id.layoutContinue).performClick();

        Activity_Change_Password change = AppDriver.open(nextStarted(verify));
        AppDriver.type(change, R.id.etNewPassword, "Merlion+Lion&9");
        AppDriver.type(change, R.id.etConfirmPassword, "Merlion+Lion&9");
        change.findViewById(R.id.layoutConfirm).performClick();
        // Confirming the new password leads to Landing with the server's confirmation toast.
        assertEquals(Activity_Landing.class.getName(), nextStarted(change).getComponent().getClassName());
        assertEquals("The password was changed", ShadowToast.getTextOfLatestToast());

        // The new password logs in to Landing. A direct login call with the old "secret" now gets
        // the server's wrong-password text. The login activity serves only as the Context for
        // building that address.
        assertEquals(Activity_Landing.class.getName(), AppDriver.logIn(account.email, "Merlion+Lion&9").getComponent().getClassName());
        assertTrue(AppDriver.call(MaxGoalFunction.sAPI_00003(login) + "email=" + account.email + "&password=secret")
                .contains("Wrong e-mail or password"));
    }
}
