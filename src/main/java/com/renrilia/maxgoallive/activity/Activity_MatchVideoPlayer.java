/*
 * The player works through two asynchronous calls in a fixed order. The stream session is
 * requested only inside the external-IP callback, because it needs that IP as an argument. The
 * loading spinner stays on screen until the session call answers. A stream address hides the
 * spinner and starts the VideoView. A failure only hides the spinner and shows no message.
 */
package com.renrilia.maxgoallive.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.api.GetExternalIpApi;
import com.renrilia.maxgoallive.api.GetLiveStreamSessionApi;
import com.renrilia.maxgoallive.model.ModelMatchSummary;
import com.renrilia.maxgoallive.util.SessionUser;

import org.json.JSONException;

/**
 * Plays the match passed as extra: gets the device's external IP, then the stream address for the
 * match's channel, this user and that IP.
 */
public class Activity_MatchVideoPlayer extends AppCompatActivity {

    private VideoView videoViewMatch;
    private ProgressBar pgLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_video_player);
        videoViewMatch = findViewById(R.id.videoViewMatch);
        pgLoading = findViewById(R.id.loading_indicator);

        // The extra is read as a Parcelable under the key held in a string resource, so the screen
        // that starts this activity must use the same key.
        final ModelMatchSummary match = getIntent().getParcelableExtra(getString(R.string.intent_ActivityMatchVideoPlayer_matchObj));
        // SessionUser returns null for this key when no user is logged in, and the null is passed
        // on to the session request unchanged.
        final String userId = new SessionUser(this).getString("user id");

        try {
            // Because getExternalIp declares JSONException, the call is wrapped in try.
            new GetExternalIpApi().getExternalIp(new GetExternalIpApi.ApiCallback() {
                @Override
                public void onSuccess(String ip) throws JSONException {
                    // The match and the user id are final so that the nested anonymous callbacks
                    // can read them.
                    new GetLiveStreamSessionApi().getLiveStreamSession(userId, match.getChannel(), ip,
                            new GetLiveStreamSessionApi.ApiCallback() {
                                @Override
                                public void onSuccess(String streamAddress) {
                                    pgLoading.setVisibility(View.GONE);
                                    videoViewMatch.setVideoURI(Uri.parse(streamAddress));
                                    // start is called right after setVideoURI, so playback begins
                                    // as soon as the VideoView has prepared the stream.
                                    videoViewMatch.start();
                                }

                                @Override
                                public void onFailed(boolean shouldForceUpdate) {
                                    // The shouldForceUpdate flag is not used here.
                                    pgLoading.setVisibility(View.GONE);
                                }
                            });
                }
            });
        } catch (JSONException e) {
            // Only the exception thrown while the IP call is set up lands here, and it is only
            // printed, so the spinner stays visible.
            e.printStackTrace();
        }
    }
}
