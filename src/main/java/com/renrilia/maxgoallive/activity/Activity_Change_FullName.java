/*
 * Lets a signed-in user edit the full name kept in the SessionUser store and send it to the
 * server. onCreate fills the field from the stored data. Confirm checks the entry and starts
 * AsyncUpdateProfileWS; on success its onPostExecute rewrites the session record through
 * ResetSessionData and updates sCurrentName. Both the back button and the system back key go
 * through JumpPage to Activity_Edit_Profile. A local broadcast receiver for "pushNotification" is
 * attached in onResume and removed in onPause, each only when a user id is stored, and hands the
 * intent extras to receiveNotification.
 */
package com.renrilia.maxgoallive.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.fcm.NotificationUtils;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.ServiceHandler;
import com.renrilia.maxgoallive.util.SessionUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Activity_Change_FullName extends AppCompatActivity {

    RelativeLayout layoutBack, layoutConfirm;
    /**
     * Points to this activity once onCreate sets it. It is the Context for toasts, dialogs, the
     * JumpPage intent and the calls inside AsyncUpdateProfileWS.
     */
    Activity ac;

    EditText etFullName;
    /**
     * sCurrentName is the name last known to be saved. Confirm compares against it to skip
     * unchanged entries, and it changes only after a successful server reply.
     */
    String sCurrentName, sNewName;

    SessionUser sessUser;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_fullname);

        ac = this;
        sessUser = new SessionUser(this);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        // The toolbar shows no up arrow, custom view or title, so backward navigation relies on
        // layoutBack and onBackPressed.
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        layoutBack = findViewById(R.id.btn_back);
        etFullName = findViewById(R.id.etFullName);
        layoutConfirm = findViewById(R.id.layoutConfirm);

        // This is a snapshot of the stored user fields, keyed by text labels. A missing "full
        // name" key gives null and leaves the field empty.
        HashMap<String, String> mem = sessUser.getUserData();

        if(mem.get("full name") != null) {
            String sName = mem.get("full name");

            // A stored name that equals the Text_17 string resource, ignoring case, counts as no
            // name. The field is cleared and sCurrentName is set to "", so any non-blank entry
            // later counts as a change.
            if(sName.equalsIgnoreCase(getResources().getString(R.string.Text_17))) {
                etFullName.setText("");
                sCurrentName = "";

            } else {
                etFullName.setText(sName);
                sCurrentName = sName;

            }

        } else {
            etFullName.setText("");
            sCurrentName = "";

        }

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpPage();
            }
        });

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Confirm();
            }
        });

        // The keyboard's Done action submits the same way layoutConfirm does. Returning true only
        // for that action leaves other editor actions to their default handling.
        etFullName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Confirm();
                    handled = true;
                }
                return handled;
            }
        });

        // The receiver is built here but attached only in onResume. It reads four string extras
        // whose keys come from the resources intent_24 to intent_27.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {

                    String message = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_24));
                    String title = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_25));
                    String content = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_26));
                    String PushType = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_27));

                    Activity_Change_FullName.receiveNotification(getApplicationContext(), message, title, content, PushType);

                }
            }
        };

    }

    @Override
    public void onBackPressed() {

        JumpPage();

    }

    /**
     * Opens Activity_Edit_Profile with FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task
     * has the activities above it closed rather than a second copy being stacked. It then finishes
     * this screen.
     */
    void JumpPage() {

        Intent newIntent = new Intent(ac, Activity_Edit_Profile.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();

    }

    /**
     * There are three outcomes. A blank or whitespace-only entry shows Toast_13. An entry equal to
     * sCurrentName, ignoring case, shows Toast_14 and sends nothing: stored "Ann" and typed "ann"
     * match. Otherwise the request starts only if MaxGoalFunction.isOnline succeeds, else the
     * no-connection dialog appears. The equality test uses the untrimmed text, so "Ann " differs
     * from "Ann" and is sent.
     */
    void Confirm() {

        if (etFullName.getText().toString().trim().length() > 0) {

            if (sCurrentName.equalsIgnoreCase(etFullName.getText().toString())) {

                Toast.makeText(ac, getResources().getString(R.string.Toast_14), Toast.LENGTH_SHORT).show();

            } else {

                if (MaxGoalFunction.isOnline(ac)) {

                    new AsyncUpdateProfileWS().execute();

                } else {

                    MaxGoalFunction.showNoConnectionDialog(ac);

                }

            }

        } else {

            Toast.makeText(ac, getResources().getString(R.string.Toast_13), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Every other field is read before clearUserData runs, because clearing first would lose them.
     * They are then saved back unchanged with the new FullName. Keys absent from the store come
     * back as null and are passed on as null.
     */
    void ResetSessionData(String FullName) {

        HashMap<String, String> mem = sessUser.getUserData();

        String sUser = mem.get("user id");
        String sEmail = mem.get("email");
        String sUserName = mem.get("user name");
        String sPicture = mem.get("picture");
        String sContact = mem.get("contact");

        String sAddress1 = mem.get("address1");
        String sAddress2 = mem.get("address2");
        String sAddress3 = mem.get("address3");

        String sPhonePrefix = mem.get("phone country");
        String sPhoneNo = mem.get("phone no");
        String sDOB = mem.get("dob");

        sessUser.clearUserData();

        sessUser.saveUserData(sUser, sEmail, sUserName, FullName,
                sPicture, sContact,
                sAddress1, sAddress2, sAddress3,
                sDOB,
                sPhonePrefix, sPhoneNo);

    }

    /**
     * onPreExecute runs on the main thread, so that is where the EditText and session values are
     * captured. doInBackground uses only those captured strings, and onPostExecute handles the
     * reply back on the main thread.
     */
    public class AsyncUpdateProfileWS extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog;
        String jsonStr = "", sUserID, sUserName, sFullName, sBirthdate;

        @Override
        protected void onPreExecute() {

            // The dialog stays up until onPostExecute dismisses it, whatever the outcome.
            progressDialog = ProgressDialog.show(ac, "", getResources().getString(R.string.Dialog_05));

            HashMap<String, String> mem = sessUser.getUserData();

            sUserID = mem.get("user id");
            sUserName = mem.get("user name");
            // The name is taken as typed, without trimming, and this same value becomes
            // sCurrentName on success.
            sFullName = etFullName.getText().toString();
            sBirthdate = mem.get("dob");

        }

        @Override
        protected Void doInBackground(String... params) {

            ServiceHandler sh = new ServiceHandler();

            // The body list stays empty, and every parameter travels in the query string appended
            // to the sAPI_00037 address.
            ArrayList nameValuePairs = new ArrayList<>();

            // Username, full name and birthdate go through Uri.encode, so spaces and characters
            // such as & or = cannot split the query. sUserID is appended as it is.
            jsonStr = sh.makeServiceCall(MaxGoalFunction.sAPI_00037(ac)
                            + getResources().getString(R.string.jsonArray_02) + "=" + sUserID + "&"
                            + getResources().getString(R.string.jsonArray_04) + "=" + Uri.encode(sUserName) + "&"
                            + getResources().getString(R.string.jsonArray_05) + "=" + Uri.encode(sFullName) + "&"
                            + getResources().getString(R.string.jsonArray_65) + "=" + Uri.encode(sBirthdate)
                    , ServiceHandler.POST, nameValuePairs);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed before parsing, so it closes on both the success path and
            // the failure path.
            progressDialog.dismiss();

            try {

                JSONObject jobj = new JSONObject(jsonStr);
                // throws when the success key is missing, falling through to the error message
                jobj.getString(getResources().getString(R.string.jsonArray_01));

                // onPostExecute already runs on the main thread, so runOnUiThread shows the toast
                // straight away.
                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ac, getResources().getString(R.string.Toast_15), Toast.LENGTH_SHORT).show();
                    }
                });

                // The session and sCurrentName change only on success. A failed request keeps the
                // old name, so the same entry can be sent again.
                ResetSessionData(sFullName);
                sCurrentName = sFullName;

            } catch (Exception e) {

                // On failure the response is parsed again to find a status message under
                // jsonArray_14. If the body is not JSON or lacks that key, the generic Dialog_03
                // text is shown instead.
                try {

                    JSONObject jobj = new JSONObject(jsonStr);
                    String sStatus = jobj.getString(getResources().getString(R.string.jsonArray_14));

                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ac, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception ee) {
                    Toast.makeText(ac, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }

                e.printStackTrace();

            }

        }

    }

    //--------------- Handle Push Notification --------------

    @Override
    protected void onResume() {

        super.onResume();

        HashMap<String, String> mem = sessUser.getUserData();

        // onPause checks the same stored user id before unregistering, which keeps registration
        // and unregistration paired.
        if(mem.get("user id") != null) {

            // register push notification receiver
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));
            // clear the notification area when the app is opened
            NotificationUtils.clearNotifications(getApplicationContext());

        }

    }

    @Override
    protected void onPause() {

        HashMap<String, String> mem = sessUser.getUserData();

        if(mem.get("user id") != null) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

        }

        super.onPause();

    }

    public static void receiveNotification(Context context, String message, String title, String content, String PushType) {

    }

}
