/*
 * Sets a new password, either from the profile screens or as a step of a forgot-password flow.
 * onCreate reads an intent flag (key intent_29) and, when it is set, a user id from the intent.
 * That flag then picks both the user id sent by AsyncChangePasswordWS and the screen JumpPage
 * returns to. Confirm requires two non-blank fields and a connection before starting the task,
 * whose onPostExecute clears the fields on success. A local "pushNotification" receiver is
 * attached in onResume and removed in onPause when a user id is stored.
 */
package com.renrilia.maxgoallive.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Activity_Change_Password extends AppCompatActivity {

    RelativeLayout layoutBack, layoutConfirm;
    EditText etNewPassword, etConfirmPassword;

    SessionUser sessUser;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * This is true when the screen is opened from the forgot-password flow, and false when the
     * extra is absent. When it is true, the user id comes from the intent rather than the session.
     */
    boolean sIntentIsForgotPassword;
    String sIntentUserIdForForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);

        Intent intent = getIntent();
        sIntentIsForgotPassword = intent.getBooleanExtra(getResources().getString(R.string.intent_29), false);

        if(sIntentIsForgotPassword) {

            // The id is read under the jsonArray_02 key, the same name the request uses for its
            // user id parameter.
            sIntentUserIdForForgotPassword = intent.getStringExtra(getResources().getString(R.string.jsonArray_02));

        }

        sessUser = new SessionUser(this);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        layoutBack = findViewById(R.id.btn_back);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        layoutConfirm = findViewById(R.id.layoutConfirm);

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

        // Done on the second field submits, because it is the last input. Other editor actions are
        // left unhandled.
        etConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {

                    String message = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_24));
                    String title = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_25));
                    String content = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_26));
                    String PushType = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_27));

                    Activity_Change_Password.receiveNotification(getApplicationContext(), message, title, content, PushType);

                }
            }
        };

    }

    @Override
    public void onBackPressed() {

        JumpPage();

    }

    /**
     * In forgot-password mode this returns to Activity_Landing, otherwise to
     * Activity_Edit_Profile. CLEAR_TOP closes the activities above an existing instance in the
     * task, and then this screen finishes.
     */
    void JumpPage() {

        Intent newIntent;

        if(sIntentIsForgotPassword) {

            newIntent = new Intent(Activity_Change_Password.this, Activity_Landing.class);

        } else {

            newIntent  = new Intent(Activity_Change_Password.this, Activity_Edit_Profile.class);

        }

        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();

    }

    /**
     * Each field is only tested for containing non-whitespace characters: Toast_12 appears if the
     * new password is blank, Toast_01 if the confirmation is. No comparison of the two values
     * happens here; both are sent in the request.
     */
    void Confirm() {

        if(etNewPassword.getText().toString().trim().length() > 0) {

            if(etConfirmPassword.getText().toString().trim().length() > 0) {

                if (MaxGoalFunction.isOnline(Activity_Change_Password.this)) {

                    new AsyncChangePasswordWS().execute();

                } else {

                    MaxGoalFunction.showNoConnectionDialog(Activity_Change_Password.this);

                }

            } else {

                Toast.makeText(Activity_Change_Password.this, getResources().getString(R.string.Toast_01), Toast.LENGTH_SHORT).show();

            }

        } else {

            Toast.makeText(Activity_Change_Password.this, getResources().getString(R.string.Toast_12), Toast.LENGTH_SHORT).show();

        }

    }

    public class AsyncChangePasswordWS extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog;
        String jsonStr = "", sUserID, sNewPass, sConfirmPass;

        @Override
        protected void onPreExecute() {

            // The dialog stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(Activity_Change_Password.this, "", getResources().getString(R.string.Dialog_04));

            // In forgot-password mode the id comes from the intent. Otherwise it is the session
            // id, or the not_login string resource when no id is stored.
            if(sIntentIsForgotPassword) {

                sUserID = sIntentUserIdForForgotPassword;

            } else {

                HashMap<String, String> mem = sessUser.getUserData();

                if(mem.get("user id") == null) {

                    sUserID = getResources().getString(R.string.not_login);

                } else {

                    sUserID = mem.get("user id");

                }

            }

            // Passwords are captured untrimmed. Confirm ignores surrounding spaces only when it
            // tests for blanks, so " ab " passes that test and is sent as " ab ".
            sNewPass = etNewPassword.getText().toString();
            sConfirmPass = etConfirmPassword.getText().toString();

        }

        @Override
        protected Void doInBackground(String... params) {

            ServiceHandler sh = new ServiceHandler();

            ArrayList nameValuePairs = new ArrayList<>();
            // The passwords go in the POST body, which ServiceHandler encodes, out of the logged
            // address.
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.jsonArray_63), sNewPass));
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.jsonArray_64), sConfirmPass));

            // Only the user id goes in the query string appended to the sAPI_00036 address.
            jsonStr = sh.makeServiceCall(MaxGoalFunction.sAPI_00036(Activity_Change_Password.this)
                            + getResources().getString(R.string.jsonArray_02) + "=" + sUserID
                    , ServiceHandler.POST, nameValuePairs);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed first, so it closes on both the success path and the failure
            // path.
            progressDialog.dismiss();

            try {

                JSONObject jobj = new JSONObject(jsonStr);
                // A jsonArray_01 key marks success, and its value is shown as the toast text. If
                // the key is missing, getString throws and control moves to the catch block.
                String sStatus = jobj.getString(getResources().getString(R.string.jsonArray_01));

                Activity_Change_Password.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_Change_Password.this, sStatus, Toast.LENGTH_SHORT).show();
                    }
                });

                // The fields are cleared only on success, so a failed attempt keeps the entries
                // for another try.
                etNewPassword.setText("");
                etConfirmPassword.setText("");

                // Only the forgot-password flow leaves the screen after success. When opened from
                // the profile, the screen stays until the user goes back.
                if(sIntentIsForgotPassword) {

                    JumpPage();

                }

            } catch (Exception e) {

                // On failure the response is parsed again for a status message under jsonArray_14.
                // If the body is not JSON or lacks that key, the generic Dialog_03 text is shown.
                try {

                    JSONObject jobj = new JSONObject(jsonStr);
                    final String sStatus = jobj.getString(getResources().getString(R.string.jsonArray_14));

                    Activity_Change_Password.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Change_Password.this, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception ee) {
                    Toast.makeText(Activity_Change_Password.this, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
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

        // onPause tests the same stored user id before unregistering, which keeps the two calls
        // paired.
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
