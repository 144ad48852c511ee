/*
 * Tests how the messaging service handles new tokens and incoming messages. The setup clears the
 * androidx broadcast manager's singleton, starts the API server and creates the service. A new
 * token is kept in the `maxgoal_firebase` preferences under `fcmToken`, with `fcmTokenAdded` set
 * once it is on the server. A landing screen resumed after login sends a token that was kept while
 * the user was a guest. A message shows one notification, broadcasts its fields under
 * `pushNotification`, and is gone after another screen is set up with a logged-in session.
 */
package com.renrilia.maxgoallive.fcm;

import static com.renrilia.maxgoallive.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.activity.Activity_Change_Password;
import com.renrilia.maxgoallive.activity.Activity_Landing;
import com.renrilia.maxgoallive.util.SessionUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MaxGoalFirebaseMessagingServiceTest {

    private ApiServer server;
    private MaxGoalFirebaseMessagingService service;

    @Before
    public void start() throws ReflectiveOperationException {
        // Robolectric resets the framework between tests but not androidx's broadcast manager, which
        // would still hold the Landing screens of earlier tests; they must not take this token.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The field is private and static, so reflection opens it, and setting it to null makes
        // the next `getInstance` build a new manager.
        instance.setAccessible(true);
        instance.set(null, null);
        server = AppDriver.server();
        // Only `create()` runs, which is enough to call `onNewToken` and `onMessageReceived`
        // directly.
        service = Robolectric.buildService(MaxGoalFirebaseMessagingService.class).create().get();
    }

    private static SharedPreferences firebasePrefs() {
        return AppDriver.context().getSharedPreferences("maxgoal_firebase", Context.MODE_PRIVATE);
    }

    @Test
    public void aNewTokenIsSentOnceForALoggedInUser() {
        AppDriver.loggedIn();
        String userId = new SessionUser(AppDriver.context()).getString("user id");
        // The landing screen is set up before the token arrives, so it is already in place when
        // the service stores and sends the token.
        ActivityController<Activity_Landing> landing = Robolectric.buildActivity(Activity_Landing.class).setup();

        service.onNewToken("token-1");
        assertEquals("token-1", firebasePrefs().getString("fcmToken", null));
        waitFor("the token on the server", () -> "token-1".equals(server.tokenOf(userId)));
        // The flag is polled separately from the server's value, so the test does not assume which
        // of the two is set first.
        waitFor("the token marked as sent", () -> firebasePrefs().getBoolean("fcmTokenAdded", false));

        // not again: the stored token is not sent a second time
        firebasePrefs().edit().putString("fcmToken", "token-other").commit();
        landing.pause().resume();
        // The condition is true at once, so this is a single pass through `waitFor` before the
        // server's token is compared.
        waitFor("the resume", () -> true);
        // The server still holds "token-1" because `fcmTokenAdded` is already true, so
        // "token-other" is not sent.
        assertEquals("token-1", server.tokenOf(userId));
    }

    @Test
    public void aTokenKeptForAGuestIsSentWhenLandingResumesAfterLogIn() {
        ActivityController<Activity_Landing> landing = Robolectric.buildActivity(Activity_Landing.class).setup();
        service.onNewToken("token-guest");
        // With no logged-in user, the token is only stored locally and not sent.
        waitFor("the broadcast", () -> true);
        assertEquals("token-guest", firebasePrefs().getString("fcmToken", null));

        AppDriver.loggedIn();
        String userId = new SessionUser(AppDriver.context()).getString("user id");
        // The log-in happens after the token was stored, and it is the pause and resume of landing
        // that sends "token-guest" for the new user id.
        landing.pause().resume();
        waitFor("the token on the server", () -> "token-guest".equals(server.tokenOf(userId)));
    }

    @Test
    public void aMessageIsNotifiedAndBroadcastAndAResumedScreenClearsIt() {
        List<Intent> received = new ArrayList<>();
        // The receiver goes onto the fresh manager made after the setup's reset, so it hears only
        // this test's broadcast.
        LocalBroadcastManager.getInstance(AppDriver.context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("pushNotification"));
        Bundle data = new Bundle();
        data.putString("message", "Kick-off in 10 minutes");
        data.putString("title", "Arsenal vs Chelsea");
        data.putString("match_id", "1002");
        data.putString("push_type", "match");

        // The message is built from the bundle alone, so its fields reach the service as data
        // entries.
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) AppDriver.context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification is shown, with the bundle's `title` and `message` as its title
        // and text.
        assertEquals(1, shown.size());
        assertEquals("Arsenal vs Chelsea", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Kick-off in 10 minutes", shadowOf(shown.get(0)).getContentText().toString());
        waitFor("the broadcast", () -> received.size() == 1);
        assertEquals("Kick-off in 10 minutes", received.get(0).getStringExtra("message"));
        assertEquals("1002", received.get(0).getStringExtra("match_id"));
        assertEquals("match", received.get(0).getStringExtra("push_type"));

        AppDriver.loggedIn();
        // Setting up the change-password screen with a logged-in session leaves no notifications
        // behind.
        Robolectric.buildActivity(Activity_Change_Password.class).setup();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
