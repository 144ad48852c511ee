/*
 * Robolectric tests of the menu screen's list, where row 0 is the profile row and rows 1 to 3 are
 * menu items. `openMenu` builds and sets up a fresh activity for each check. `row` takes a bound
 * row view from the RecyclerView by adapter position, and `next` reads the class of a started
 * activity. The guest and logged-in cases differ only in whether `AppDriver.loggedIn()` ran before
 * the menu was built. The last test also installs a package to switch the follow-us link from the
 * browser form to the app form.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Activity_MenuTest {

    private static Activity_Menu openMenu() {
        return Robolectric.buildActivity(Activity_Menu.class).setup().get();
    }

    private static View row(Activity_Menu menu, int position) {
        RecyclerView list = menu.findViewById(R.id.layout_menu_recycleView_recyleViewMenu);
        // `findViewHolderForAdapterPosition` gives null for a position with no laid-out holder, so
        // this only serves rows already shown after `setup()`.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String next(Activity_Menu menu) {
        // Each call removes the intent it returns from Robolectric's record, so two calls in a row
        // see different intents.
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aGuestSeesTheDefaultAvatarThatLeadsToAccount() {
        Activity_Menu menu = openMenu();
        ImageView avatar = row(menu, 0).findViewById(R.id.layout_adapter_menu_profile_imgViewUserImage);
        // With no session, the avatar holds a `RoundedBitmapDrawable`, and tapping it opens the
        // account screen.
        assertTrue(avatar.getDrawable() instanceof RoundedBitmapDrawable);

        avatar.performClick();
        assertEquals(Activity_Account.class.getName(), next(menu));
    }

    @Test
    public void aLoggedInUserSeesTheNameThatLeadsToEditProfileAndCloseFinishes() {
        AppDriver.server();
        AppDriver.loggedIn();
        Activity_Menu menu = openMenu();
        TextView name = row(menu, 0).findViewById(R.id.layout_adapter_menu_profile_txtViewUserName);
        // The expected name is the one `AppDriver.loggedIn()` puts into the session before the
        // menu is built.
        assertEquals("kl&sel_fan", name.getText().toString());

        name.performClick();
        assertEquals(Activity_Edit_Profile.class.getName(), next(menu));
        // The row is looked up again after the name click, and the close button on it finishes the
        // menu itself.
        row(menu, 0).findViewById(R.id.layout_adapter_menu_profile_btnClose).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theRowsOpenContactUsFollowUsAndAbout() {
        Activity_Menu menu = openMenu();
        assertEquals("Contact Us", ((TextView) row(menu, 1).findViewById(R.id.layout_adapter_menu_item_txtViewMenuTitle)).getText().toString());

        row(menu, 1).findViewById(R.id.layout_adapter_menu_item_txtViewMenuTitle).performClick();
        // Contact Us starts a chooser that wraps an `ACTION_SENDTO` intent, and that intent's data
        // is the `contact_us` string.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(menu.getString(R.string.contact_us), mail.getDataString());

        row(menu, 3).findViewById(R.id.layout_adapter_menu_item_txtViewMenuTitle).performClick();
        // Row 3 opens a dialog, and `dialogSaying` checks its text, which holds the version and
        // build lines.
        AppDriver.dialogSaying("Version: 1.2.5\nBuild: 12");

        // Follow us: the browser without the Facebook app, the app when installed
        row(menu, 2).findViewById(R.id.layout_adapter_menu_item_txtViewMenuTitle).performClick();
        // The follow-us sheet is the latest dialog, and it shows all six social rows.
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.layoutFaceBook, R.id.layoutTwitter, R.id.layoutGPlus, R.id.layoutLinkedin,
                R.id.layoutYoutube, R.id.layoutInstagram}) {
            assertEquals(View.VISIBLE, sheet.findViewById(id).getVisibility());
        }
        sheet.findViewById(R.id.layoutFaceBook).performClick();
        // The started intent is read only once the sheet is no longer showing.
        waitFor("the sheet to close", () -> !sheet.isShowing());
        // With no matching package installed, the started intent's data is just the `follow_us_01`
        // link.
        assertEquals(menu.getString(R.string.follow_us_01), shadowOf(menu).getNextStartedActivity().getDataString());

        // Installing a package under the name in `facebook_manager` makes the same click produce
        // `facebook_actionview` followed by the `follow_us_01` link.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = menu.getString(R.string.facebook_manager);
        shadowOf(menu.getPackageManager()).installPackage(facebook);
        row(menu, 2).findViewById(R.id.layout_adapter_menu_item_txtViewMenuTitle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutFaceBook).performClick();
        assertEquals(menu.getString(R.string.facebook_actionview) + menu.getString(R.string.follow_us_01),
                shadowOf(menu).getNextStartedActivity().getDataString());
    }
}
