/*
 * Changes a logged-in user's phone number. A code goes to the new number under country 60, a wrong
 * code is refused with no screen started, and the right code opens Edit Profile with the new
 * number masked. The server's login reply must then carry the new number, proving it was stored
 * there and not only in the session.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.nextStarted;
import static com.renrilia.maxgoallive.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.MaxGoalFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_Change_PhoneNoTest {

    @Test
    public void aCodeGoesToTheNewNumberAndOnlyTheRightOneMakesItTheUsers() {
        ApiServer server = AppDriver.server();
        AppDriver.Account account = AppDriver.loggedIn();
        Activity_Change_PhoneNo change = Robolectric.buildActivity(Activity_Change_PhoneNo.class).setup().get();
        // A second Account is made only for a fresh number; that account is never signed up.
        String newNumber = new AppDriver.Account().phoneNo;

        type(change, R.id.etPhoneNo, newNumber);
        change.findViewById(R.id.layoutConfirm).performClick();
        Intent next = nextStarted(change);
        assertEquals(Activity_Change_PhoneNo_Verify.class.getName(), next.getComponent().getClassName());
        // The code the stub server issued for 60 and the new number; the wrong code below is built
        // from it.
        String code = server.lastCode("60", newNumber);

        Activity_Change_PhoneNo_Verify verify = AppDriver.open(next);
        // Any six digits other than the real code will do: 111111 if the code is 000000, 000000
        // otherwise.
        type(verify, R.id.etVerifyCode, code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.layoutContinue).performClick();
        AppDriver.toastSays("The verification code is wrong");
        // A wrong code must leave the user on the verify screen.
        assertEquals(null, shadowOf(verify).getNextStartedActivity());

        type(verify, R.id.etVerifyCode, code);
        verify.findViewById(R.id.layoutContinue).performClick();
        Activity_Edit_Profile profile = AppDriver.open(nextStarted(verify));
        assertEquals("The phone number is verified", ShadowToast.getTextOfLatestToast());
        assertEquals("******" + newNumber.substring(newNumber.length() - 4),
                ((TextView) profile.findViewById(R.id.tvValuePhone)).getText().toString());
        // Logging in again returns the user's record, whose phone_no must now be the new number.
        assertTrue(AppDriver.call(MaxGoalFunction.sAPI_00003(profile) + "email=" + account.email + "&password=secret")
                .contains("\"phone_no\":\"" + newNumber + "\""));
    }
}
