/*
 * Steps the change-password screen through its checks in order: empty gives Toast_12, a new
 * password without confirmation gives Toast_01, a mismatch is refused, and a match changes the
 * password and empties both fields. The new password must not appear in the query that reached
 * /changePassword. Afterwards the old password fails on the server and the new one logs in to
 * Landing.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.MaxGoalFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Activity_Change_PasswordTest {

    @Test
    public void theNewPasswordIsSetAndTheFieldsClearedAfterTheChecks() {
        AppDriver.server();
        AppDriver.Account account = AppDriver.loggedIn();
        Activity_Change_Password change = Robolectric.buildActivity(Activity_Change_Password.class).setup().get();
        // With both fields empty, Toast_12 shows first.
        change.findViewById(R.id.layoutConfirm).performClick();
        assertEquals(change.getString(R.string.Toast_12), ShadowToast.getTextOfLatestToast());
        type(change, R.id.etNewPassword, "Merlion+Lion&9");
        // The confirmation is still empty, so Toast_01 shows.
        change.findViewById(R.id.layoutConfirm).performClick();
        assertEquals(change.getString(R.string.Toast_01), ShadowToast.getTextOfLatestToast());

        type(change, R.id.etConfirmPassword, "other");
        change.findViewById(R.id.layoutConfirm).performClick();
        // This and the later toast are waited for, since they come after a server round trip.
        AppDriver.toastSays("The passwords do not match");

        type(change, R.id.etConfirmPassword, "Merlion+Lion&9");
        change.findViewById(R.id.layoutConfirm).performClick();
        AppDriver.toastSays("The password was changed");
        // lastQuery holds what the stub server received for /changePassword; the plain password
        // must not be in it.
        assertFalse(AppDriver.server().lastQuery("/changePassword").contains("Merlion"));
        assertEquals("", ((EditText) change.findViewById(R.id.etNewPassword)).getText().toString());
        assertEquals("", ((EditText) change.findViewById(R.id.etConfirmPassword)).getText().toString());

        String logIn = MaxGoalFunction.sAPI_00003(change) + "email=" + account.email + "&password=";
        // Logging in directly with the old password must now get the server's refusal text.
        assertTrue(AppDriver.call(logIn + "secret").contains("Wrong e-mail or password"));
        assertEquals(Activity_Landing.class.getName(), AppDriver.logIn(account.email, "Merlion+Lion&9").getComponent().getClassName());
    }
}
