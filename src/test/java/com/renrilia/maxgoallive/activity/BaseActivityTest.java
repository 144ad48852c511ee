/*
 * Tests the shared screen behaviour of `BaseActivity` through `Screen`, a minimal subclass.
 * `setUpChildAttr` puts a spinner layout into the given root, and the test reads it as the root's
 * first child. `showLoading` toggles that layout between visible and gone. `displayMultilineError`
 * joins its messages with newlines into one dialog that has a "Dismiss" button and no shown
 * negative button, and it also hides the spinner.
 */
package com.renrilia.maxgoallive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrilia.maxgoallive.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen built on BaseActivity, as the app's screens would be. */
    public static class Screen extends BaseActivity {
        RelativeLayout root;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            root = new RelativeLayout(this);
            setContentView(root);
            // `setUpChildAttr` runs after `setContentView` with the bare root, which is why child
            // 0 is the spinner layout the test checks.
            setUpChildAttr(this, root);
        }
    }

    @Test
    public void theSpinnerShowsAndHidesAndErrorsShowInOneDialog() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        View spinnerLayout = screen.root.getChildAt(0);
        assertEquals(View.GONE, spinnerLayout.getVisibility());

        screen.showLoading(true);
        assertEquals(View.VISIBLE, spinnerLayout.getVisibility());
        screen.showLoading(false);
        assertEquals(View.GONE, spinnerLayout.getVisibility());

        screen.showLoading(true);
        screen.displayMultilineError(Arrays.asList("The e-mail is taken", "The password is short"));
        AlertDialog dialog = AppDriver.dialogSaying("The e-mail is taken\nThe password is short");
        assertEquals("Dismiss", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The error dialog leaves the spinner gone even though `showLoading(true)` was called just
        // before it.
        assertEquals(View.GONE, spinnerLayout.getVisibility());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }
}
