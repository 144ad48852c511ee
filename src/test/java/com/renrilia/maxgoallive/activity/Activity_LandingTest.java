/*
 * Tests the landing screen's match list against the stub ApiServer. It covers the live and
 * upcoming sections, the empty-list text, refresh, the three ads, bookmarks, and row taps by
 * guests and logged-in users. openLanding returns once the first load has ended, shown either by
 * rows in the list or by the no-match text. Tests that edit server.data put the original back in
 * finally, so later tests see the usual four matches. row reads the laid-out view, while drawn
 * binds a fresh holder to see the adapter's current data.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.nextStarted;
import static com.renrilia.maxgoallive.AppDriver.visibleTexts;
import static com.renrilia.maxgoallive.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.model.ModelMatchSummary;
import com.renrilia.maxgoallive.util.SessionUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_LandingTest {

    private ApiServer server;

    @Before
    public void startServer() {
        server = AppDriver.server();
    }

    private Activity_Landing openLanding() {
        Activity_Landing landing = Robolectric.buildActivity(Activity_Landing.class).setup().get();
        RecyclerView list = landing.findViewById(R.id.recycleViewMatchList);
        // Either outcome ends the wait, so the same helper serves the empty-list test.
        waitFor("the match list", () -> list.getChildCount() > 0
                || landing.findViewById(R.id.txtViewNoMatch).getVisibility() == View.VISIBLE);
        return landing;
    }

    /** The view of the list's row at this adapter position (0 is the first section's header). */
    private static View row(Activity_Landing landing, int position) {
        RecyclerView list = landing.findViewById(R.id.recycleViewMatchList);
        // RecyclerView returns null for a position that is not laid out, which would throw here.
        // The tests use positions 0 and 1, at the top of the list.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row at this position as the adapter draws it now, before the list lays it out again. */
    private static View drawn(Activity_Landing landing, int position) {
        RecyclerView list = landing.findViewById(R.id.recycleViewMatchList);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A throwaway holder, bound at this position, shows what the adapter would draw from its
        // current data. It does not wait for the list to rebind the visible row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static int bookmarkShown(View row) {
        // The shadow records which drawable resource the image came from, so the result compares
        // to ids such as R.drawable.bookmark_on.
        return shadowOf(((ImageButton) row.findViewById(R.id.imgBtnBookmark)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theListShowsLiveAndUpcomingMatchesFromTheServer() {
        List<String> texts = visibleTexts(openLanding());

        // Each section header is followed by its matches. So live+1 and live+2 are the two live
        // rows, and upcoming+1 and upcoming+2 the upcoming ones.
        int live = texts.indexOf("row: live now");
        int upcoming = texts.indexOf("row: upcoming");
        assertTrue(texts.toString(), live >= 0 && upcoming > live);
        // startsWith leaves the text after the league name unchecked.
        assertTrue(texts.get(live + 1).startsWith("row: Selangor vs Johor | Malaysia Super League | "));
        assertTrue(texts.get(live + 2).startsWith("row: Arsenal vs Chelsea | Premier League | "));
        assertTrue(texts.get(upcoming + 1).startsWith("row: Real Madrid vs Barcelona | La Liga | "));
        assertTrue(texts.get(upcoming + 2).startsWith("row: Bayern vs Dortmund | Bundesliga | "));
        assertFalse(texts.contains("No match at the moment"));
    }

    @Test
    public void anEmptyListShowsTheNoMatchText() {
        JsonArray matches = server.data.getAsJsonArray("matches");
        // An empty matches array must give zero adapter items and a visible no-match text.
        server.data.add("matches", new JsonArray());
        try {
            Activity_Landing landing = openLanding();
            assertEquals(View.VISIBLE, landing.findViewById(R.id.txtViewNoMatch).getVisibility());
            assertEquals(0, ((RecyclerView) landing.findViewById(R.id.recycleViewMatchList)).getAdapter().getItemCount());
        } finally {
            server.data.add("matches", matches);
        }
    }

    @Test
    public void refreshReloadsTheListWithTheButtonDisabledMeanwhile() {
        Activity_Landing landing = openLanding();
        JsonArray matches = server.data.getAsJsonArray("matches");
        // deepCopy keeps the original array whole for the restore. remove(3) drops the fourth
        // match, which the later check shows is the Bayern one.
        JsonArray fewer = matches.deepCopy();
        fewer.remove(3);
        server.data.add("matches", fewer);
        try {
            ImageButton refresh = landing.findViewById(R.id.imgBtnRefresh);
            refresh.performClick();
            // Right after the click the button is unclickable and the loading indicator visible.
            // Both revert once the reload ends.
            assertFalse(refresh.isClickable());
            assertEquals(View.VISIBLE, landing.findViewById(R.id.loading_indicator).getVisibility());

            waitFor("the reload", refresh::isClickable);
            assertFalse(visibleTexts(landing).toString().contains("Bayern"));
            assertEquals(View.INVISIBLE, landing.findViewById(R.id.loading_indicator).getVisibility());

            // a reload that fails gives the button and the list back
            server.data.remove("matches");
            refresh.performClick();
            waitFor("the failed reload", refresh::isClickable);
            assertFalse(landing.onInterceptTouchEvent(landing.findViewById(R.id.recycleViewMatchList),
                    MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        } finally {
            server.data.add("matches", matches);
        }
    }

    @Test
    public void theBannersAndTheMiddleAdShowAndOpenTheirLinks() {
        Activity_Landing landing = openLanding();
        View top = landing.findViewById(R.id.imgViewTopAdBanner);
        View bottom = landing.findViewById(R.id.imgViewBottomAdBanner);
        waitFor("the ads' pictures", () -> ((ImageView) top).getDrawable() != null
                && ((ImageView) bottom).getDrawable() != null);
        // The middle ad sits in the row at position 0, the first section's header, and the test
        // waits until it is visible.
        waitFor("the middle ad", () -> row(landing, 0).findViewById(R.id.imgViewMiddleAds).getVisibility() == View.VISIBLE);
        View middle = row(landing, 0).findViewById(R.id.imgViewMiddleAds);

        for (Object[] ad : new Object[][]{{top, "top"}, {bottom, "bottom"}, {middle, "middle"}}) {
            ((View) ad[0]).performClick();
            Intent link = shadowOf(landing).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            // Each ad opens an ACTION_VIEW intent to ApiServer.ADDRESS plus /ads/ and its name,
            // e.g. ADDRESS + "/ads/top" for the top banner.
            assertEquals(ApiServer.ADDRESS + "/ads/" + ad[1], link.getDataString());
        }
    }

    @Test
    public void aLoggedInUsersBookmarkIsToggledOnTheServerWithASpinnerMeanwhile() {
        AppDriver.loggedIn();
        Activity_Landing landing = openLanding();
        // Position 1 is the first live match, since 0 is the header, and its bookmark starts off.
        assertEquals(R.drawable.bookmark_off, bookmarkShown(drawn(landing, 1)));

        row(landing, 1).findViewById(R.id.imgBtnBookmark).performClick();
        // The spinner is read through drawn because the visible row has not been rebound yet.
        assertEquals(View.VISIBLE, drawn(landing, 1).findViewById(R.id.pgBookmark).getVisibility());
        waitFor("the bookmark", () -> drawn(landing, 1).findViewById(R.id.pgBookmark).getVisibility() == View.GONE);
        assertEquals(R.drawable.bookmark_on, bookmarkShown(drawn(landing, 1)));

        // a later load agrees
        assertEquals(R.drawable.bookmark_on, bookmarkShown(drawn(openLanding(), 1)));
    }

    @Test
    public void aRefusedBookmarkLeavesTheStateAsItWas() {
        // A session for user id "no-such-user" makes the tap go to the server as a logged-in user.
        // The refusal must then leave bookmark_off.
        new SessionUser(AppDriver.context()).saveUserData("no-such-user", "x@example.com", "x", "-", "-", "-", "-", "-", "-", "-", "60", "123456789");
        Activity_Landing landing = openLanding();

        row(landing, 1).findViewById(R.id.imgBtnBookmark).performClick();
        waitFor("the refusal", () -> drawn(landing, 1).findViewById(R.id.pgBookmark).getVisibility() == View.GONE);
        assertEquals(R.drawable.bookmark_off, bookmarkShown(drawn(landing, 1)));
    }

    @Test
    public void aGuestsBookmarkOrRowTapOpensTheMenu() {
        Activity_Landing landing = openLanding();

        row(landing, 1).findViewById(R.id.imgBtnBookmark).performClick();
        // With no session, both the bookmark button and a tap on the row open Activity_Menu.
        assertEquals(Activity_Menu.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        row(landing, 1).performClick();
        assertEquals(Activity_Menu.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInUsersRowTapPlaysTheMatchsStream() {
        AppDriver.loggedIn();
        // The user id is read first because the expected stream address contains it.
        String userId = new SessionUser(AppDriver.context()).getString("user id");
        Activity_Landing landing = openLanding();

        row(landing, 1).performClick();
        Intent play = nextStarted(landing);
        ModelMatchSummary match = play.getParcelableExtra("match");
        assertEquals("mgl1", match.getChannel());

        VideoView video = AppDriver.<Activity_MatchVideoPlayer>open(play).findViewById(R.id.videoViewMatch);
        waitFor("the stream", () -> shadowOf(video).getVideoURIString() != null);
        assertEquals("rtmp://127.0.0.1:1935/live/mgl1/" + userId + "_127_0_0_1", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
