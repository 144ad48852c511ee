/*
 * Runs the landing screen: it loads the match list into a sectioned RecyclerView, shows top,
 * middle and bottom ads, reloads the list every 60 seconds while the screen is resumed, lets
 * logged-in users bookmark or open matches, and uploads the FCM token once per stored token.
 * onCreate runs initField, initView and initRoutine in that order, and initRoutine starts the
 * first list load and all three ad requests. Each successful list load replaces matchSummaryList
 * and bookmarkLoadingList together, then reassignSectionView rebuilds every section from them. The
 * isRefreshing flag blocks touches on the list during a reload, and isRefreshTimerStopped tells
 * the load callbacks to restart a timer that a manual refresh stopped.
 */
package com.renrilia.maxgoallive.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.api.AddFCMTokenApi;
import com.renrilia.maxgoallive.api.BookmarkMatchApi;
import com.renrilia.maxgoallive.api.GetAdsApi;
import com.renrilia.maxgoallive.api.GetMatchListApi;
import com.renrilia.maxgoallive.custom.AdsImageView;
import com.renrilia.maxgoallive.custom.RecycleViewSection_Landing;
import com.renrilia.maxgoallive.helper.AdManager;
import com.renrilia.maxgoallive.model.ModelAd;
import com.renrilia.maxgoallive.model.ModelMatchSummary;
import com.renrilia.maxgoallive.util.SessionUser;

import io.fabric.sdk.android.Fabric;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * The activity is its own click listener for the menu and refresh buttons, its own item-touch
 * interceptor for the list, and the callback that each RecycleViewSection_Landing reports row and
 * bookmark taps to.
 */
public class Activity_Landing
        extends AppCompatActivity
        implements
        View.OnClickListener,
        RecyclerView.OnItemTouchListener,
        RecycleViewSection_Landing.onRecycleViewItemActionListener {

    private final String TAG = "Activity_Landing";
    /**
     * Set to true by the timer task and by the refresh button, and cleared in both load callbacks;
     * while it is true, onInterceptTouchEvent swallows every touch on the list.
     */
    private boolean isRefreshing = false;
    /**
     * Only the refresh button sets this; it records that the periodic timer was stopped so the
     * next load result, success or failure, starts it again.
     */
    private boolean isRefreshTimerStopped = false;

    /**
     * The outer list holds one entry per section and the inner list one entry per match;
     * bookmarkMatch and onRecycleViewClicked index it with the section and position reported by
     * the rows.
     */
    private List<List<ModelMatchSummary>> matchSummaryList;
    /**
     * Has the same shape as matchSummaryList, with one flag per match that is true while a
     * bookmark request for that match is pending; every successful load rebuilds it with all flags
     * false.
     */
    private List<List<Boolean>> bookmarkLoadingList;
    private SessionUser sessionUser;
    private Timer refreshTimer;
    /**
     * Kept here so that each rebuild in reassignSectionView can attach the latest middle ad to the
     * first section, even when the ad arrived before the list.
     */
    private ModelAd middleAdsObj;

    private RecyclerView recyclerViewMatchList;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private ImageButton imgBtnRefresh;
    private ProgressBar pgLoading;
    private Button btnMenu;
    private TextView txtViewNoMatch;
    private AdsImageView imgViewTopAds;
    private AdsImageView imgViewBottomAds;


    /**
     * Registered in initRoutine and unregistered in onDestroy; each broadcast retries the token
     * upload, which addFCMToken skips once the token is marked as added.
     */
    private BroadcastReceiver receiverFCMTokenRefreshed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addFCMToken();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any view is inflated.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        // initField sets the content view, so it has to run before initView looks up views, and
        // initRoutine comes last because the load it starts uses pgLoading.
        initField();
        initView();
        initRoutine();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer runs only between onResume and onPause, so the list is polled only while the
        // screen is in front.
        setUpRefreshTimer();
        addFCMToken();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopRefreshTimer clears the field, so the next onResume can create a fresh timer instead
        // of finding the old one and skipping.
        stopRefreshTimer();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initRoutine, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverFCMTokenRefreshed);
        super.onDestroy();
    }

    private void initField() {
        this.matchSummaryList = new ArrayList<>();
        this.bookmarkLoadingList = new ArrayList<>();
        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        this.sessionUser = new SessionUser(this);
        // The layout is set here, which is why initView must be called after this method.
        this.setContentView(R.layout.layout_landing);
    }

    private void initView() {
        this.recyclerViewMatchList = this.findViewById(R.id.recycleViewMatchList);
        this.imgBtnRefresh = this.findViewById(R.id.imgBtnRefresh);
        this.pgLoading = this.findViewById(R.id.loading_indicator);
        this.btnMenu = this.findViewById(R.id.layout_landing_btnMenu);
        this.imgViewTopAds = this.findViewById(R.id.imgViewTopAdBanner);
        this.imgViewBottomAds = this.findViewById(R.id.imgViewBottomAdBanner);
        this.txtViewNoMatch = this.findViewById(R.id.txtViewNoMatch);

        this.btnMenu.setOnClickListener(this);
        this.imgViewTopAds.setOnClickListener(this);
        this.imgViewBottomAds.setOnClickListener(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        this.recyclerViewMatchList.setLayoutManager(layoutManager);
        this.recyclerViewMatchList.setAdapter(this.sectionedRecyclerViewAdapter);
        this.recyclerViewMatchList.setNestedScrollingEnabled(false);
        // Registering the activity as an item-touch listener lets onInterceptTouchEvent block row
        // taps while a reload is running.
        this.recyclerViewMatchList.addOnItemTouchListener(this);
        this.recyclerViewMatchList.addOnScrollListener(new RecycleViewScrollListener());

        this.imgBtnRefresh.setOnClickListener(this);

        this.pgLoading.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
    }

    private void initRoutine() {
        // Only broadcasts with the action "fcmTokenRefreshed" sent through LocalBroadcastManager
        // reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverFCMTokenRefreshed,
                new IntentFilter("fcmTokenRefreshed"));

        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        // Crash reporting is switched on through Fabric with a Crashlytics core that is explicitly
        // not disabled.
        Fabric.with(this, new Crashlytics.Builder().core(core).build());

        AdManager.initInstance();

        // The list request and the three ad requests run independently, and their results can
        // arrive in any order; getMiddleAds handles a list that is already built, and
        // reassignSectionView handles an ad that came first.
        getMatchList();

        getTopAds();
        getMiddleAds();
        getBottomAds();
    }

    /**
     * Builds one section per inner list, and each section gets accumulatedItem, the number of
     * matches in all earlier sections. With isLiveMatch true and sizes [2, 3], section 0 is "live
     * now", tagged "0", with the middle ad and 0 earlier matches, and section 1 is "upcoming",
     * tagged "1", with 2 earlier matches. With isLiveMatch false and sizes [4], a single
     * "upcoming" section tagged "0" carries the ad. isLiveMatch is unboxed, so it must not be
     * null.
     */
    private void reassignSectionView(Boolean isLiveMatch) {
        // All old sections are removed first, so the rebuild replaces the list rather than
        // appending to it.
        sectionedRecyclerViewAdapter.removeAllSections();
        int accumulatedItem = 0;

        for (int section = 0; section < matchSummaryList.size(); section++) {
            RecycleViewSection_Landing recycleViewSection;

            if (isLiveMatch && section == 0) {
                recycleViewSection = new RecycleViewSection_Landing(this, "live now", this.matchSummaryList.get(section), this);
                recycleViewSection.section = 0;
                recycleViewSection.adsObj = this.middleAdsObj;
                recycleViewSection.accumulatedItem = accumulatedItem;

                this.sectionedRecyclerViewAdapter.addSection(String.valueOf(recycleViewSection.section), recycleViewSection);
            } else {
                recycleViewSection = new RecycleViewSection_Landing(this, "upcoming", this.matchSummaryList.get(section), this);

                if (!isLiveMatch) {
                    recycleViewSection.section = 0;
                    recycleViewSection.adsObj = this.middleAdsObj;
                } else {
                    recycleViewSection.section = 1;
                }
                recycleViewSection.accumulatedItem = accumulatedItem;

                this.sectionedRecyclerViewAdapter.addSection(String.valueOf(recycleViewSection.section), recycleViewSection);
            }

            // The total is raised after the section is added, so each section sees only the
            // matches before it.
            accumulatedItem += matchSummaryList.get(section).size();
        }
        // A full refresh is used because every section object was replaced.
        this.sectionedRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void getMatchList() {
        try {
            pgLoading.setVisibility(View.VISIBLE);
            GetMatchListApi.getMatchList(new GetMatchListApi.ApiCallback() {
                @Override
                public void onSuccess(Boolean isLiveMatch, List<List<ModelMatchSummary>> matchList) {

                    // A null list counts as "no matches": the text is shown, both lists become
                    // empty, and the later reassignSectionView call builds no sections.
                    if (matchList == null) {
                        txtViewNoMatch.setVisibility(View.VISIBLE);

                        matchSummaryList = new ArrayList<>();
                        bookmarkLoadingList = new ArrayList<>();

                    } else {
                        matchSummaryList = matchList;
                        bookmarkLoadingList = new ArrayList<>();

                        // Creates one false flag per match, so sizes [2, 3] give [[false, false],
                        // [false, false, false]].
                        for (int section = 0; section < matchSummaryList.size(); section++) {
                            List<Boolean> list = new ArrayList<>();
                            for (int position = 0; position < matchSummaryList.get(section).size(); position++) {
                                list.add(false);
                            }
                            bookmarkLoadingList.add(list);
                        }
                        txtViewNoMatch.setVisibility(View.INVISIBLE);
                    }

                    // This covers both timer reloads and manual refreshes, and it turns touch
                    // handling and the refresh button back on.
                    if (isRefreshing) {
                        isRefreshing = false;
                        imgBtnRefresh.setClickable(true);
                    }
                    pgLoading.setVisibility(View.INVISIBLE);

                    // A restarted timer waits a full 60 seconds before its first reload, measured
                    // from this result.
                    if (isRefreshTimerStopped) {
                        setUpRefreshTimer();
                        isRefreshTimerStopped = false;
                    }

                    // Runs last, so the sections are built from the lists assigned just above.
                    reassignSectionView(isLiveMatch);
                }

                @Override
                public void onFailed(boolean isError) {
                    // A failure keeps the previously loaded lists and sections on screen.
                    pgLoading.setVisibility(View.INVISIBLE);
                    // A failed reload ends the refresh too, so the list and the button work again
                    // and a timer stopped by a manual refresh runs again.
                    isRefreshing = false;
                    imgBtnRefresh.setClickable(true);
                    if (isRefreshTimerStopped) {
                        setUpRefreshTimer();
                        isRefreshTimerStopped = false;
                    }
                }
            });
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    private void getTopAds() {
        GetAdsApi.getLandingTopAds(new GetAdsApi.GetLandingTopAdsCallback() {
            @Override
            public void onSuccess(ModelAd adDetails) {
                // The ad view receives the ad details; a failure leaves the banner as it was.
                imgViewTopAds.setAdsDetails(adDetails);
            }

            @Override
            public void onFailed(boolean isError) {

            }
        });
    }

    private void getMiddleAds() {
        GetAdsApi.getLandingMiddleAds(new GetAdsApi.GetLandingMiddleAdsCallback() {
            @Override
            public void onSuccess(ModelAd adDetails) {
                // Stored even when the list is not built yet, so the next reassignSectionView
                // attaches it.
                middleAdsObj = adDetails;

                // show the new ad in the header of the first section if the list is already built
                if (sectionedRecyclerViewAdapter.getItemCount() != 0) {
                    // reassignSectionView always tags its first section "0", whether it is the
                    // live or the upcoming one, so this is the section whose header carries the
                    // middle ad.
                    RecycleViewSection_Landing changedSection = (RecycleViewSection_Landing) sectionedRecyclerViewAdapter.getSection(String.valueOf(0));
                    changedSection.adsObj = middleAdsObj;
                    // Only the header is rebound; the match rows in the section stay as they are.
                    sectionedRecyclerViewAdapter.notifyHeaderChangedInSection(changedSection);
                }
            }

            @Override
            public void onFailed(boolean isError) {

            }
        });
    }

    private void getBottomAds() {
        GetAdsApi.getLandingBottomAds(new GetAdsApi.GetLandingBottomAdsCallback() {
            @Override
            public void onSuccess(ModelAd adDetails) {
                imgViewBottomAds.setAdsDetails(adDetails);
            }

            @Override
            public void onFailed(boolean isError) {

            }
        });
    }

    /**
     * The null check keeps repeated calls, from onResume and from the load callbacks, from
     * starting a second timer.
     */
    private void setUpRefreshTimer() {
        if (refreshTimer == null) {
            // A no-argument Handler binds to the looper of the thread that creates it (here the
            // main thread), so posting through it moves the work off the Timer thread and lets
            // getMatchList touch views.
            final Handler handler = new Handler();
            refreshTimer = new Timer();

            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // Marks the reload so list touches are blocked until the load
                                // callback clears the flag.
                                isRefreshing = true;
                                getMatchList();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            // The first run comes after 60000 ms and then repeats every 60000 ms with fixed delay.
            refreshTimer.schedule(doAsynchronousTask, 60000, 60000);
        }
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is set to null below and
            // setUpRefreshTimer creates a new one.
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    /**
     * Toggles the bookmark of one match: it marks the match's flag as loading and rebinds its row,
     * sends the request, then clears the flag and rebinds again. Only success updates the model's
     * bookmark state.
     */
    private void bookmarkMatch(final int section, final int position) {
        String userId = sessionUser.getString("user id");
        String matchId = matchSummaryList.get(section).get(position).getMatchId();
        // The request asks for the opposite state: a bookmarked match sends 0, and any other sends
        // 1.
        final int bookmarkValue = (matchSummaryList.get(section).get(position).isBookmark()) ? 0 : 1;

        bookmarkLoadingList.get(section).set(position, true);
        // The adapter section is looked up by a tag equal to the section index, and the callbacks
        // reuse this reference.
        final RecycleViewSection_Landing recycleViewSection = (RecycleViewSection_Landing) sectionedRecyclerViewAdapter.getSection(String.valueOf(section));
        // The section reads its loading flags from this field, so it is reassigned before every
        // rebind.
        recycleViewSection.bookmarkLoadingList = bookmarkLoadingList.get(section);
        sectionedRecyclerViewAdapter.notifyItemChangedInSection(recycleViewSection, position);

        try {
            BookmarkMatchApi.bookmarkMatch(userId, matchId, bookmarkValue, new BookmarkMatchApi.ApiCallback() {
                @Override
                public void onSuccess() {
                    bookmarkLoadingList.get(section).set(position, false);
                    ModelMatchSummary modelMatchSummary = matchSummaryList.get(section).get(position);
                    // Success stores the state that was requested, so a value of 1 makes the match
                    // bookmarked.
                    modelMatchSummary.setBookmark((bookmarkValue == 1));
                    matchSummaryList.get(section).set(position, modelMatchSummary);
                    recycleViewSection.bookmarkLoadingList = bookmarkLoadingList.get(section);
                    sectionedRecyclerViewAdapter.notifyItemChangedInSection(recycleViewSection, position);
                }

                @Override
                public void onFailed(boolean isError) {
                    // On failure the bookmark state is left unchanged and only the loading
                    // indicator is cleared.
                    bookmarkLoadingList.get(section).set(position, false);
                    recycleViewSection.bookmarkLoadingList = bookmarkLoadingList.get(section);
                    sectionedRecyclerViewAdapter.notifyItemChangedInSection(recycleViewSection, position);
                }
            });
        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    private void addFCMToken() {
        // Logged-out users have no token upload; the next onResume or refresh broadcast tries
        // again.
        if (!sessionUser.isUserLoggedIn()) {
            return;
        }

        SharedPreferences pref = getApplicationContext().getSharedPreferences("maxgoal_firebase", Context.MODE_PRIVATE);
        final String fcmToken = pref.getString("fcmToken", null);
        Boolean fcmTokenAdded = pref.getBoolean("fcmTokenAdded", false);

        try {
            // Uploads only when a token is stored and has not yet been marked as added, so once
            // the upload succeeds, later resumes and broadcasts make no request.
            if (!fcmTokenAdded && fcmToken != null) {

                AddFCMTokenApi.addToken(fcmToken, new AddFCMTokenApi.ApiCallback() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "FCM Token Added to server");

                        SharedPreferences.Editor editor = pref.edit();
                        // After this flag is set, addFCMToken skips the upload until something
                        // stored under "maxgoal_firebase" resets it; a failure leaves it false, so
                        // the upload is retried.
                        editor.putBoolean("fcmTokenAdded", true);
                        editor.apply();
                    }

                    @Override
                    public void onFailed(boolean isError) {
                        // no action required
                    }
                });
            }
        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    // ------------------------------------------------------ onClick event ------------------------------------------------------
    @Override
    public void onClick(View view) {
        // Logged-out bookmark and row taps also send users to this menu activity.
        if (view == btnMenu) {
            Intent intent = new Intent(this, Activity_Menu.class);
            this.startActivity(intent);
        } else if (view == imgBtnRefresh) {
            // A manual refresh stops the periodic timer and flags it, so the load callback
            // restarts it and the next automatic reload comes a full 60 seconds after this one
            // finishes.
            isRefreshing = true;
            pgLoading.setVisibility(View.VISIBLE);
            // The button stays disabled until the load succeeds or fails.
            imgBtnRefresh.setClickable(false);
            isRefreshTimerStopped = true;
            stopRefreshTimer();
            getMatchList();
        }
    }

    // ------------------------------------------------------ implementation on RecycleViewItem's onClick event ------------------------------------------------------
    @Override
    public void onRecycleViewBtnBookmarkClicked(int section, int position) {
        // Bookmarking needs a logged-in user, and anyone else is sent to the menu instead.
        if (sessionUser.isUserLoggedIn()) {
            bookmarkMatch(section, position);
        } else {
            Intent intent = new Intent(this, Activity_Menu.class);
            this.startActivity(intent);
        }
    }

    @Override
    public void onRecycleViewClicked(int section, int position) {
        if (sessionUser.isUserLoggedIn()) {
            // The tapped match is passed to the video player under a key read from a string
            // resource, and the player must read it with the same key.
            ModelMatchSummary modelMatchSummary = this.matchSummaryList.get(section).get(position);

            Intent intent = new Intent(this, Activity_MatchVideoPlayer.class);
            intent.putExtra(this.getResources().getString(R.string.intent_ActivityMatchVideoPlayer_matchObj), modelMatchSummary);

            this.startActivity(intent);
        } else {
            Intent intent = new Intent(this, Activity_Menu.class);
            this.startActivity(intent);
        }
    }

    @Override
    public void onRecycleViewRefresh(ModelMatchSummary modelMatchSummary) {

    }


    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Returning true intercepts every touch on the list during a reload, so rows and bookmark
        // buttons cannot be tapped until the load callback clears isRefreshing.
        if (isRefreshing) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private class RecycleViewScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        }

    }
}
