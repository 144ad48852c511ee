/*
 * Covers the screen that opens after logging in with an account that has no phone number. Typing a
 * number sends a code under country 60, the next screen verifies that code, and Edit Profile then
 * shows the number masked and keeps it in the session. Back from this screen logs the user out and
 * returns to Login. Setup signs up through the server without phone fields, so the login itself
 * leads here.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.nextStarted;
import static com.renrilia.maxgoallive.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.SessionUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Activity_Add_PhoneNoTest {

    private Activity_Add_PhoneNo addPhone;

    @Before
    public void logInWithoutAPhone() {
        AppDriver.server();
        // nanoTime gives each run its own address, so the sign-up does not collide with accounts
        // made earlier.
        String email = "nophone" + System.nanoTime() + "@example.com";
        // Unlike AppDriver.signUp, no phone_country or phone_no is sent, which leaves the account
        // without a phone.
        AppDriver.call(MaxGoalFunction.sAPI_00002(AppDriver.context()) + "user_name=fan&email=" + email
                + "&password=secret&confirm_password=secret");
        // The intent returned by logIn must name Activity_Add_PhoneNo, or assigning the opened
        // screen to this field throws a ClassCastException.
        addPhone = AppDriver.open(AppDriver.logIn(email, "secret"));
    }

    @Test
    public void theNumberGetsACodeAtTheDefaultCountryAndOnceVerifiedShowsOnEditProfile() {
        // Only the number of a fresh Account is used: nine digits from nanoTime, between 100000000
        // and 999999999.
        String phoneNo = new AppDriver.Account().phoneNo;
        type(addPhone, R.id.etPhoneNo, phoneNo);
        addPhone.findViewById(R.id.layoutConfirm).performClick();

        Intent next = nextStarted(addPhone);
        // No country was chosen, so the number goes out under the default 60.
        assertEquals("60", next.getStringExtra("phone_country"));
        String code = AppDriver.server().lastCode("60", phoneNo);
        assertNotNull(code);

        Activity_Add_PhoneNo_Verify verify = AppDriver.open(next);
        type(verify, R.id.etVerifyCode, code);
        verify.findViewById(R.id.layoutContinue).performClick();
        Activity_Edit_Profile profile = AppDriver.open(nextStarted(verify));
        assertEquals("The phone number is verified", ShadowToast.getTextOfLatestToast());

        // Six asterisks then the last four digits, e.g. 123456789 shows as ******6789.
        assertEquals("******" + phoneNo.substring(phoneNo.length() - 4),
                ((TextView) profile.findViewById(R.id.tvValuePhone)).getText().toString());
        assertEquals(phoneNo, new SessionUser(profile).getString("phone no"));
    }

    @Test
    public void backClearsTheSessionAndReturnsToLogin() {
        addPhone.onBackPressed();

        assertEquals(Activity_Login.class.getName(), shadowOf(addPhone).getNextStartedActivity().getComponent().getClassName());
        // Back must also clear the session, so the user is no longer logged in.
        assertFalse(new SessionUser(addPhone).isUserLoggedIn());
    }
}
