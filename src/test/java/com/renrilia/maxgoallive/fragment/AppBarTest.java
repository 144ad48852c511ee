/*
 * Tests the `AppBar` fragment inside `Host`, an activity that implements its callback and counts
 * menu clicks. `show` passes an `AppBarSetting` under the "appBarSetting" argument and returns the
 * fragment's view. The first test checks, for each mode, which of the back, menu and close buttons
 * are visible and what a click does. The second test round-trips a setting through a `Parcel` and
 * reads back the title and the hide and transparency flags.
 */
package com.renrilia.maxgoallive.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.model.AppBarSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppBarTest {

    /** A screen hosting the app bar, as the app's screens would. */
    public static class Host extends AppCompatActivity implements AppBar.callBackInterface {
        int menuClicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
        }

        @Override
        public void imgViewMenuClicked() {
            menuClicks++;
        }

        @Override
        public void imgViewCloseClicked() {
        }

        View show(AppBarSetting setting) {
            AppBar appBar = new AppBar();
            Bundle arguments = new Bundle();
            arguments.putParcelable("appBarSetting", setting);
            appBar.setArguments(arguments);
            // `commitNow` runs the transaction at once into the activity's content frame, so
            // `getView()` is already non-null on return.
            getSupportFragmentManager().beginTransaction().add(findViewById(android.R.id.content).getId(), appBar).commitNow();
            return appBar.getView();
        }
    }

    private static Host host() {
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    private static boolean shown(View bar, int id) {
        return bar.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theModeShowsOneButtonAndBackAndCloseFinishWhileMenuCallsTheHost() {
        Host host = host();
        // `VisibleBack` shows only the back button, and pressing it finishes the host.
        View bar = host.show(new AppBarSetting("Profile", AppBarSetting.AppBarMode.VisibleBack));
        assertEquals("Profile", ((TextView) bar.findViewById(R.id.txtViewAppBarTitle)).getText().toString());
        assertTrue(shown(bar, R.id.imgViewAppBarBack));
        assertFalse(shown(bar, R.id.imgViewAppBarMenu) || shown(bar, R.id.imgViewAppBarClose));
        bar.findViewById(R.id.imgViewAppBarBack).performClick();
        assertTrue(host.isFinishing());

        // Each mode gets a new host, since the previous one is already finishing.
        host = host();
        bar = host.show(new AppBarSetting(null, AppBarSetting.AppBarMode.VisibleMenu));
        // A null title is shown as empty text.
        assertEquals("", ((TextView) bar.findViewById(R.id.txtViewAppBarTitle)).getText().toString());
        assertFalse(shown(bar, R.id.imgViewAppBarBack) || shown(bar, R.id.imgViewAppBarClose));
        bar.findViewById(R.id.imgViewAppBarMenu).performClick();
        // The menu button calls the host's `imgViewMenuClicked` once and does not finish the
        // activity.
        assertEquals(1, host.menuClicks);
        assertFalse(host.isFinishing());

        host = host();
        bar = host.show(new AppBarSetting("Menu", AppBarSetting.AppBarMode.VisibleClose));
        assertFalse(shown(bar, R.id.imgViewAppBarBack) || shown(bar, R.id.imgViewAppBarMenu));
        bar.findViewById(R.id.imgViewAppBarClose).performClick();
        assertTrue(host.isFinishing());

        // `HideAll` leaves none of the three buttons visible.
        bar = host().show(new AppBarSetting("None", AppBarSetting.AppBarMode.HideAll));
        assertFalse(shown(bar, R.id.imgViewAppBarBack) || shown(bar, R.id.imgViewAppBarMenu) || shown(bar, R.id.imgViewAppBarClose));
    }

    @Test
    public void aSettingSurvivesAParcel() {
        AppBarSetting setting = new AppBarSetting("Match", AppBarSetting.AppBarMode.VisibleClose);
        setting.setTransparentBg(true);
        Parcel parcel = Parcel.obtain();
        setting.writeToParcel(parcel, 0);
        // Writing moves the parcel's position to the end, so it is rewound before reading.
        parcel.setDataPosition(0);

        AppBarSetting copy = AppBarSetting.CREATOR.createFromParcel(parcel);

        assertEquals("Match", copy.getTitle());
        // A `VisibleClose` setting comes back with back and menu hidden and close shown, plus the
        // transparent flag set before writing.
        assertTrue(copy.getHideBack() && copy.getHideMenu() && copy.getTransparentBg());
        assertFalse(copy.getHideClose());
    }
}
