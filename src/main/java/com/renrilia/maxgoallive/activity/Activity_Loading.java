/*
 * Runs the app's startup screen. When online, it checks cached app info to decide between a
 * blocking forced-update dialog and a fresh app-info request. After a successful request, a
 * background task fetches a country response and rewrites several session stores. Then a welcome
 * ad is requested. A returned ad is shown with a skip button and a countdown that opens the
 * landing screen at zero, and a failed request goes to landing at once. The shared welcomeAdsTime
 * count and the welcomeAdsTimer field tie the timer, the skip and ad taps, and onResume together.
 */
package com.renrilia.maxgoallive.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.api.GetAdsApi;
import com.renrilia.maxgoallive.api.GetAppInfoApi;
import com.renrilia.maxgoallive.model.ModelAd;
import com.renrilia.maxgoallive.model.ModelAppInfo;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.ServiceHandler;
import com.renrilia.maxgoallive.util.SessionKeepCountry;
import com.renrilia.maxgoallive.util.SessionKeepVideoFirstTime;
import com.renrilia.maxgoallive.util.SessionPrevPage;
import com.renrilia.maxgoallive.util.SessionPrivacyPolicy;
import com.renrilia.maxgoallive.util.SessionTermService;
import com.renrilia.maxgoallive.util.SessionUser;
import com.renrilia.maxgoallive.util.SharedPref;
import com.renrilia.maxgoallive.util.StringUtil;
import com.renrilia.maxgoallive.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class Activity_Loading extends Activity implements View.OnClickListener
{
    RelativeLayout relativeLayoutWelcomeAds;
    ImageView imgViewWelcomeAds;
    Button btnSkipAds;
    /**
     * Null whenever no countdown is running. startWelcomeAdsTimer and stopWelcomeAdsTimer keep at
     * most one live Timer in it.
     */
    Timer welcomeAdsTimer;
    ModelAd welcomeAdObj;
    SessionTermService sessTerm;
    SessionPrevPage sessPrevPage;
    SessionPrivacyPolicy sessPrivacy;
    SessionUser sessUser;
    SessionKeepVideoFirstTime sessVideo;
    SessionKeepCountry sessCountry;
    ProgressBar pgLoading;
    TextView txtViewVersion;

    private final String TAG = Activity_Loading.class.getSimpleName();
    final int RQS_GooglePlayServices = 1;
    /**
     * Seconds left on the skip label. It is only ever decremented and never reset, so a restarted
     * countdown continues from the current value rather than from five.
     */
    int welcomeAdsTime = 5;
    boolean welcomeAdsClicked = false; // for resume activity to start timer

    /**
     * Checking device has playservices installed or not.
     *
     * @return true if yes, false otherwise.
     */
    public static boolean checkPlayServices(Activity activity)
    {
        // Any result other than SUCCESS returns false. The resolution dialog is shown only for
        // user-resolvable errors, and the method returns false straight after showing it without
        // waiting for the user.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);

        if (result != ConnectionResult.SUCCESS)
        {
            if(googleAPI.isUserResolvableError(result))
            {
                googleAPI.getErrorDialog(activity, result, 9000).show();
            }

            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);
        pgLoading = findViewById(R.id.loading_indicator);
        // MULTIPLY with white keeps the spinner drawable's own colours while tinting its
        // indeterminate animation.
        pgLoading.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        relativeLayoutWelcomeAds = findViewById(R.id.relativeLayoutWelcomeAds);
        btnSkipAds = findViewById(R.id.btnSkipAds);
        txtViewVersion = findViewById(R.id.txtViewVersion);
        txtViewVersion.setText("1.2.5");
        imgViewWelcomeAds = findViewById(R.id.imgViewWelcomeAds);
        imgViewWelcomeAds.setOnClickListener(this);
        // The label starts at the full count because the first timer tick has not run yet.
        btnSkipAds.setText("  "+String.valueOf(welcomeAdsTime)+" | SKIP  ");
        btnSkipAds.setOnClickListener(this);
        // Requires the button's background to be a GradientDrawable, or this cast throws
        // ClassCastException.
        GradientDrawable btnSkipBackground = (GradientDrawable)btnSkipAds.getBackground();
        btnSkipBackground.setColor(Color.LTGRAY);
        sessCountry = new SessionKeepCountry(Activity_Loading.this);
        sessUser = new SessionUser(Activity_Loading.this);
        sessVideo = new SessionKeepVideoFirstTime(Activity_Loading.this);
        sessPrevPage = new SessionPrevPage(Activity_Loading.this);
        sessTerm = new SessionTermService(Activity_Loading.this);
        sessPrivacy = new SessionPrivacyPolicy(Activity_Loading.this);

        // When offline no request is made at all, and the only way forward is the exit dialog.
        if(MaxGoalFunction.isOnline(Activity_Loading.this))
        {
            checkAppInfo();
        }
        else
        {
            showNoConnectionDialogGoOutApp(Activity_Loading.this);
        }
    }

    /* Show No Connection Dialog. Closing it finishes this application.
       param context (Activity)
    */
    public static void showNoConnectionDialogGoOutApp(final Context context) {
        String strTitle = context.getResources().getString(R.string.Dialog_02);
        String strMessage = context.getResources().getString(R.string.Dialog_03);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Back presses and outside touches cannot dismiss it, so the button is the only way out
        // and it always exits.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(strTitle);
        alertDialog.setMessage(strMessage);
        alertDialog.setButton(context.getResources().getString(R.string.btn_21_splash),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        // Go To Close App
                        Activity_Loading.appExit(context);
                    }
                });

        alertDialog.show();
    }

    public static void appExit(Context context)
    {
        ((Activity) context).finish();
        // The context must be an Activity or the cast above fails. After finishing, the home
        // screen is opened in a new task, which sends the app to the background instead of showing
        // an earlier screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void proceedToLanding()
    {
        Intent intent = new Intent(this, Activity_Landing.class);
        // Together with finish(), this keeps the loading screen out of the back stack, so back
        // from landing does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void getWelcomeAds()
    {
        GetAdsApi.getWelcomeAd(new GetAdsApi.GetWelcomeAdsApiCallback() {
            @Override
            public void onSuccess(ModelAd welcomeAdObj) {
                // Stored so the image click handler can read the ad URL. The image layout only
                // becomes visible below, after this assignment.
                Activity_Loading.this.welcomeAdObj = welcomeAdObj;

                relativeLayoutWelcomeAds.setVisibility(View.VISIBLE);
                Picasso.with(getApplicationContext())
                        .load(Activity_Loading.this.welcomeAdObj.getImageSorceUrl())
                        .into(imgViewWelcomeAds);

                // Picasso loads asynchronously, so the countdown starts when loading begins, not
                // when the image appears.
                startWelcomeAdsTimer();
            }

            @Override
            public void onFailed(boolean isServerError) {
                // Any failure, server error or not, skips the ad and goes straight to landing.
                proceedToLanding();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The result is discarded. The call is made only for the resolution dialog it may show on
        // each resume.
        checkPlayServices(this);
        if(welcomeAdsClicked)
        {
            // The count restarts only after the user came back from the opened ad. The flag is
            // never cleared, so later resumes restart the timer too, in place of the running one.
            startWelcomeAdsTimer();
        }
    }

    private void getAppInfo() {
        try
        {
            GetAppInfoApi.getAppInfo(new GetAppInfoApi.ApiCallback() {
                @Override
                public void onSuccess() {
                    // postForceUpdateCheck reads the app info again from SharedPref rather than
                    // getting it from this callback.
                    postForceUpdateCheck();
                }

                @Override
                public void onFailed(boolean isServerError) {
                    // A failed request leaves no way forward. The dialog's single button exits the
                    // app.
                    Utilities.showDialogWithOneBtn(Activity_Loading.this, null, StringUtil.capitalizeWords(Activity_Loading.this,R.string.dialog_fail_update), getString(R.string.general_close),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1)
                                {
                                    appExit(Activity_Loading.this);
                                }
                            });
                }
            });
        }catch (JSONException e)
        {
            e.getStackTrace();
        }
    }

    private void showForceUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Loading.this);
        builder.setTitle(null);
        builder.setMessage(getString(R.string.Dialog_06));
        // A null listener here, with the real one set in onShow, means tapping Update does not
        // dismiss the dialog, so the user can return and tap again.
        builder.setPositiveButton(getString(R.string.general_update), null);
        builder.setIcon(null);
        final AlertDialog alertDialog = builder.create();
        // Any dismissal finishes the activity, so the app cannot get past this dialog.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton only returns the button once the dialog is showing, which is why this
                // is done in onShow.
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(Color.BLACK);

                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        //comparing app from store or new api
                        ModelAppInfo appInfoObj = (ModelAppInfo) SharedPref.getObject("MaxGoalLiveAppInfo", ModelAppInfo.class, "MaxGoalAppInfoPref");
                        // isFromStore picks between the store listing and the download link from
                        // resources.
                        if(appInfoObj.isFromStore())
                        {
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object

                            try {
                                // The market scheme is tried first. If no installed app handles
                                // it, the same listing opens as a web URL instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                        else
                        {
                            Utilities.viewInBrowser(Activity_Loading.this, getString(R.string.app_download_link));
                        }
                    }

                });

            }
        });
        alertDialog.show();
        Toast.makeText(Activity_Loading.this, R.string.toast_close_if_no_update,Toast.LENGTH_LONG).show();
    }

    private void checkAppInfo()
    {
        // With no cached info, the server is asked. Of the four combinations of the two flags,
        // only both true shows the dialog without a request. Every other branch calls getAppInfo.
        ModelAppInfo appInfoObj = (ModelAppInfo) SharedPref.getObject("MaxGoalLiveAppInfo",ModelAppInfo.class,"MaxGoalAppInfoPref");
        if(appInfoObj == null)
        {
            getAppInfo();
        }
        else if(appInfoObj.isForceUpdateRequired() && !appInfoObj.verifyForceUpdateRequired())
        {
            // The flag is set but the check fails, so the flag is updated before refreshing from
            // the server.
            appInfoObj.updateForceUpdateFlagIfRequired();
            getAppInfo();
        }
        else if(appInfoObj.isForceUpdateRequired() && appInfoObj.verifyForceUpdateRequired())
        {
            // No request is made on this path, so the cached info stays as it is while the dialog
            // blocks startup.
            showForceUpdateDialog();
        }
        else if(!appInfoObj.isForceUpdateRequired() && !appInfoObj.verifyForceUpdateRequired())
        {
            getAppInfo();
        }
        else if(!appInfoObj.isForceUpdateRequired() && appInfoObj.verifyForceUpdateRequired())
        {
            getAppInfo();
        }
    }

    private void postForceUpdateCheck() {
        // Assumes the object is present at this point. A null here would throw on the next line.
        ModelAppInfo appInfoObj = (ModelAppInfo) SharedPref.getObject("MaxGoalLiveAppInfo",ModelAppInfo.class,"MaxGoalAppInfoPref");
        if(appInfoObj.isForceUpdateRequired() && appInfoObj.verifyForceUpdateRequired())
        {
            showForceUpdateDialog();
        }
        else
        {
            // AsyncTask runs doInBackground off the main thread, then onPostExecute back on it.
            new GetCountryAndVideoList().execute();
        }
    }

    private class GetCountryAndVideoList extends AsyncTask<String, Void, Void> {
        String sUserID;
        /**
         * Defaults of empty strings are what the sessions receive for any of these four that the
         * task leaves unassigned. Only jsonStr is set, by the request.
         */
        String jsonStr = "";
        String jsonStr1 = "";
        String jsonStrPrivacy = "";
        String jsonStrTerm = "";

        @Override
        protected Void doInBackground(String... arg0)
        {
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            String url = MaxGoalFunction.sAPI_00001(Activity_Loading.this);
            // Runs on the background thread. The response is kept in the field so onPostExecute
            // can read it on the main thread.
            jsonStr = sh.makeServiceCall(url, ServiceHandler.POST, params);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Each store is cleared before being rewritten with this run's strings, so values from
            // an earlier launch do not carry over.
            sessCountry.clearCountry();
            sessCountry.saveCountry(jsonStr);
            sessVideo.clearVideo();
            sessVideo.KeepVideo(jsonStr1);
            // The previous-page value is cleared and not rewritten.
            sessPrevPage.clearValue();
            sessTerm.clearValue();
            sessTerm.KeepValue(jsonStrTerm);
            sessPrivacy.clearValue();
            sessPrivacy.KeepValue(jsonStrPrivacy);

            // The spinner is hidden before the ad request, so the screen shows no progress while
            // the ad loads.
            pgLoading.setVisibility(View.GONE);

            getWelcomeAds();
        }

        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs on the main thread before doInBackground. A missing "user id"
            // entry falls back to the not_login string.
            HashMap<String, String> user = sessUser.getUserData();
            if (user.get("user id") == null)
                sUserID = getResources().getString(R.string.not_login);
            else
                sUserID = user.get("user id");
        }
    }

    private void startWelcomeAdsTimer()
    {
        // A running timer is stopped first, so two timers never decrement the same count.
        stopWelcomeAdsTimer();
        welcomeAdsTimer = new Timer();

        // The Handler is created on the calling main thread, so the posted runnable can update
        // views. The Timer thread only posts to it.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Example: with a delay of 0, the first tick runs at once, 5 becomes 4, and zero
                // is reached on the fourth second. After an ad tap at 3, the restart in onResume
                // ticks immediately to 2.
                welcomeAdsTime--;
                btnSkipAds.setText("  "+String.valueOf(welcomeAdsTime)+" | SKIP  ");
                // A tick posted before Skip finished the screen must not open landing again.
                if (welcomeAdsTime == 0 && !isFinishing())
                {
                    // The timer is stopped before landing opens, so no further ticks are
                    // scheduled.
                    stopWelcomeAdsTimer(); //stop the timer
                    proceedToLanding(); //and execute action after timer
                }
            }
        };

        TimerTask welcomeAdsTimerTask = new TimerTask() {
            @Override
            public void run()
            {
                handler.post(runnable);
            }
        };

        // First run after 0 ms, then every 1000 ms.
        welcomeAdsTimer.schedule(welcomeAdsTimerTask, 0, 1000);
    }

    private void stopWelcomeAdsTimer()
    {
        if (welcomeAdsTimer != null)
        {
            // A cancelled Timer cannot schedule again, so the field is cleared and the next start
            // creates a new one.
            welcomeAdsTimer.cancel();
            welcomeAdsTimer.purge();
            welcomeAdsTimer = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v == btnSkipAds)
        {
            // Landing is started before the timer is cancelled. A tick that is already posted to
            // the handler still runs, but finds the screen finishing and opens nothing.
            proceedToLanding();
            stopWelcomeAdsTimer();
        }
        else if (v == imgViewWelcomeAds)
        {
            // Makes onResume restart the countdown when the user returns from the ad.
            welcomeAdsClicked = true;
            stopWelcomeAdsTimer();
            // The countdown is stopped first so it does not reach zero and open landing while the
            // ad is on screen.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(welcomeAdObj.getAdUrl())));
        }
    }

    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {}

}
