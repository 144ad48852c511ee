/*
 * Walks the full-name screen through its three outcomes: an empty name refused with Toast_13, a
 * new name saved with Toast_15, and an unchanged name refused with Toast_14. The saved name must
 * then show on Edit Profile and survive a fresh login, which reloads it from the server.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.SessionUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Activity_Change_FullNameTest {

    @Test
    public void aNewNameIsSavedAndShownOnEditProfileButAnEmptyOrUnchangedOneIsRefused() {
        AppDriver.server();
        AppDriver.Account account = AppDriver.loggedIn();
        Activity_Change_FullName change = Robolectric.buildActivity(Activity_Change_FullName.class).setup().get();
        // Nothing typed yet, so the empty name is refused at once without a server call.
        change.findViewById(R.id.layoutConfirm).performClick();
        assertEquals(change.getString(R.string.Toast_13), ShadowToast.getTextOfLatestToast());

        // The apostrophe and ampersand check that the name reaches the server intact through the
        // query.
        type(change, R.id.etFullName, "Siti Nur'aini & Co");
        change.findViewById(R.id.layoutConfirm).performClick();
        // The save goes over the network, so the toast is waited for, not read right away.
        AppDriver.toastSays(change.getString(R.string.Toast_15));
        assertEquals("Siti Nur'aini & Co", new SessionUser(change).getString("full name"));

        change = Robolectric.buildActivity(Activity_Change_FullName.class).setup().get();
        // Confirming without typing counts as unchanged and gets Toast_14.
        change.findViewById(R.id.layoutConfirm).performClick();
        assertEquals(change.getString(R.string.Toast_14), ShadowToast.getTextOfLatestToast());

        change.onBackPressed();
        Activity_Edit_Profile profile = AppDriver.open(shadowOf(change).getNextStartedActivity());
        assertEquals("Siti Nur'aini & Co", ((TextView) profile.findViewById(R.id.tvValueFullName)).getText().toString());

        // A new login refills the session from the server, so the name found afterwards is the one
        // the server stored.
        AppDriver.logIn(account.email, "secret");
        assertEquals("Siti Nur'aini & Co", new SessionUser(profile).getString("full name"));
    }
}
