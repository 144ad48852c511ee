/*
 * A single Robolectric test walks the phone-verify screen from open to success. Opening it with
 * the `phone_country` and `phone_no` extras sends a code, shown in a toast and a masked label.
 * Resend makes the server issue a new code, after which the first code is refused and the latest
 * one opens the landing screen. A login through `sAPI_00003` then reports the phone as validated.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.nextStarted;
import static com.renrilia.maxgoallive.AppDriver.type;
import static com.renrilia.maxgoallive.AppDriver.waitFor;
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

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_VerifyTest {

    @Test
    public void aCodeIsSentOnOpenAndOnResendAndOnlyTheRightOneLeadsToLanding() {
        ApiServer server = AppDriver.server();
        AppDriver.Account account = AppDriver.signUp(false);
        Intent intent = new Intent(AppDriver.context(), Activity_Verify.class)
                .putExtra("phone_country", "60").putExtra("phone_no", account.phoneNo);

        Activity_Verify verify = Robolectric.buildActivity(Activity_Verify.class, intent).setup().get();
        AppDriver.toastSays("A verification code was sent to +60" + account.phoneNo);
        String firstCode = server.lastCode("60", account.phoneNo);
        // The label is eight asterisks followed by the number from index 7 on; for a ten-digit
        // number that is its last three digits.
        assertEquals("Code sent to ********" + account.phoneNo.substring(7),
                ((TextView) verify.findViewById(R.id.tv1)).getText().toString());

        verify.findViewById(R.id.tvResend).performClick();
        // The condition polls the server until its last code differs from the first one, so the
        // resend request has finished.
        waitFor("a new code", () -> !firstCode.equals(server.lastCode("60", account.phoneNo)));

        // Typing the superseded code must fail with the wrong-code toast and start nothing.
        type(verify, R.id.etVerifyCode, firstCode);
        verify.findViewById(R.id.layoutContinue).performClick();
        AppDriver.toastSays("The verification code is wrong");
        assertEquals(null, shadowOf(verify).getNextStartedActivity());

        type(verify, R.id.etVerifyCode, server.lastCode("60", account.phoneNo));
        verify.findViewById(R.id.layoutContinue).performClick();
        assertEquals(Activity_Landing.class.getName(), nextStarted(verify).getComponent().getClassName());
        assertTrue(AppDriver.call(MaxGoalFunction.sAPI_00003(verify) + "email=" + account.email + "&password=secret")
                .contains("\"phone_validation\":\"1\""));
    }
}
