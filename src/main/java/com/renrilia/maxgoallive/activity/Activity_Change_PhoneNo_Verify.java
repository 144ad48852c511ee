/*
 * Receives the country code and phone number from the change-phone screen and shows the number
 * masked. The user can then submit the code they received or request a new one. The continue
 * button and the keyboard's done action run submitForm, which checks input and connectivity and
 * starts AsyncVerifyWS; the resend link starts AsyncResendWS. A verify reply containing the
 * expected key saves the new code and number into the session, keeping the other user fields, and
 * returns to Edit Profile. A resend reply only shows a toast. The push receiver follows the same
 * register-in-onResume, remove-in-onPause rule with the user-id check.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.fcm.NotificationUtils;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.ServiceHandler;
import com.renrilia.maxgoallive.util.SessionUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Activity_Change_PhoneNo_Verify extends AppCompatActivity {

    RelativeLayout layoutContinue, layoutBack;
    TextView tvResend, tvResendPhone;
    EditText etVerifyCode;

    /**
     * Set to this activity in onCreate and used as the context by the listeners and both tasks.
     */
    Activity ac;
    SessionUser sessUser;

    /**
     * Read once from the launching intent. Both tasks copy these rather than reading any view, so
     * the number cannot be edited on this screen.
     */
    String sIntentPhoneCountry, sIntentPhoneNo;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_verify);
        ac=this;
        sessUser = new SessionUser(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intThis = getIntent();
        // Keys intent_01 and intent_02 must match the ones the change-phone screen uses when it
        // puts the extras.
        sIntentPhoneCountry = intThis.getStringExtra(getResources().getString(R.string.intent_01));
        sIntentPhoneNo = intThis.getStringExtra(getResources().getString(R.string.intent_02));

        layoutBack = findViewById(R.id.btn_back);
        tvResend = findViewById(R.id.tvResend);
        etVerifyCode = findViewById(R.id.etVerifyCode);
        layoutContinue = findViewById(R.id.layoutContinue);

        // Show the phone number masked except for its last two digits
        tvResendPhone = findViewById(R.id.tv1);
        String sResendText = tvResendPhone.getText().toString();
        // Always appends eight asterisks and the last two characters of the number. For example,
        // "123456" gives "<label> ********56", whatever the number's length.
        tvResendPhone.setText(sResendText + " ********" + sIntentPhoneNo.substring(sIntentPhoneNo.length() - 2));

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpPage();
            }
        });

        // Resend needs no input on this screen, only connectivity, because both values come from
        // the intent.
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MaxGoalFunction.isOnline(ac)) {
                    new AsyncResendWS().execute();
                } else {
                    MaxGoalFunction.showNoConnectionDialog(ac);
                }
            }
        });

        etVerifyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                    handled = true;
                }
                return handled;
            }
        });

        layoutContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent action
                if (intent.getAction().equals("pushNotification")) {
                    String sNotiID = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_24));
                    String sNotiImage = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_25));
                    String sNotiType = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_26));
                    String sNotiTypeID = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_27));

                    receiveNotification(getApplicationContext(), sNotiID, sNotiImage, sNotiType, sNotiTypeID);
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        JumpPage();
    }

    /**
     * The change-phone screen finished itself before opening this one, so this creates a new
     * instance, which starts again with its default country and an empty number field.
     */
    void JumpPage() {
        Intent intReturn = new Intent(ac, Activity_Change_PhoneNo.class);
        intReturn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intReturn);
        finish();
    }

    /**
     * Code input consisting only of spaces is rejected, but the raw text is what onPreExecute
     * sends.
     */
    void submitForm() {
        if (etVerifyCode.getText().toString().trim().length() > 0) {
            if (MaxGoalFunction.isOnline(ac)) {
                new AsyncVerifyWS().execute();
            } else {
                MaxGoalFunction.showNoConnectionDialog(ac);
            }
        } else {
            Toast.makeText(ac, getResources().getString(R.string.Toast_09), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the intent values and typed code on the UI thread, sends them in the query string of
     * a POST, and then handles the reply on the UI thread.
     */
    public class AsyncVerifyWS extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog;
        String jsonStr = "";
        String sStorePhoneCountry, sStorePhoneNo, sStoreVerifyCode;

        @Override
        protected void onPreExecute() {
            // Shown before the request starts and dismissed first in onPostExecute, so it closes
            // on every outcome.
            progressDialog = ProgressDialog.show(ac, "", getResources().getString(R.string.Dialog_04));
            sStorePhoneCountry = sIntentPhoneCountry;
            sStorePhoneNo = sIntentPhoneNo;
            sStoreVerifyCode = etVerifyCode.getText().toString();
        }

        @Override
        protected Void doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            // Left empty because every parameter is already in the URL.
            ArrayList nameValuePairs = new ArrayList<>();

            String sAPI = MaxGoalFunction.sAPI_00004(ac) + getResources().getString(R.string.pair_05) + "=" + sStorePhoneCountry
                    + "&" + getResources().getString(R.string.pair_06) + "=" + Uri.encode(sStorePhoneNo)
                    + "&" + getResources().getString(R.string.pair_07) + "=" + sStoreVerifyCode;
            // The number is encoded; in the other values only spaces are turned into %20.
            sAPI = sAPI.replaceAll(" ", "%20");
            // The reply is stored for onPostExecute, which parses it.
            jsonStr = sh.makeServiceCall(sAPI, ServiceHandler.POST, nameValuePairs);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            try {
                JSONObject jObj = new JSONObject(jsonStr);
                // The success path needs the reply to parse and to contain jsonArray_01. Any
                // exception skips the session update and navigation and goes to the fallback
                // toasts.
                final String sMessage = jObj.getString(getResources().getString(R.string.jsonArray_01));

                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ac, sMessage, Toast.LENGTH_SHORT).show();
                    }
                });

                // The verified number is now the user's; Edit Profile shows it from the session.
                HashMap<String, String> user = sessUser.getUserData();
                // Each field read from the session map is passed back unchanged except the last
                // two, which take the verified country code and number. A field absent from the
                // map is passed as null.
                sessUser.saveUserData(user.get("user id"), user.get("email"), user.get("user name"), user.get("full name"),
                        user.get("picture"), user.get("contact"), user.get("address1"), user.get("address2"),
                        user.get("address3"), user.get("dob"), sStorePhoneCountry, sStorePhoneNo);

                Intent intent = new Intent(ac, Activity_Edit_Profile.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // CLEAR_TOP returns to an existing Edit Profile instance if one is below, and
                // finish removes this screen.
                finish();

            } catch (Exception e) {
                // As on the change-phone screen, the fallback tries the jsonArray_14 key next and
                // ends with the fixed message.
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    final String sStatus = jObj.getString(getResources().getString(R.string.jsonArray_14));

                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ac, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e2) {
                    Toast.makeText(ac, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the service to send a new code for the same country and number. It mirrors the verify
     * task's structure but changes no state.
     */
    public class AsyncResendWS extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog;
        String jsonStr = "";
        String sStorePhoneCountry, sStorePhoneNo;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ac, "", getResources().getString(R.string.Dialog_04));
            // Both values come from the intent, so repeated resends always target the same number.
            sStorePhoneCountry = sIntentPhoneCountry;
            sStorePhoneNo = sIntentPhoneNo;
        }

        @Override
        protected Void doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            ArrayList nameValuePairs = new ArrayList<>();

            String sAPI = MaxGoalFunction.sAPI_00005(ac) + getResources().getString(R.string.pair_05) + "=" + sStorePhoneCountry
                    + "&" + getResources().getString(R.string.pair_06) + "=" + Uri.encode(sStorePhoneNo);
            // The number is encoded, the same as in the verify request.
            sAPI = sAPI.replaceAll(" ", "%20");

            // Same POST call and empty list as in the verify task, with all data in the URL.
            jsonStr = sh.makeServiceCall(sAPI, ServiceHandler.POST, nameValuePairs);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            try {
                // On success the screen stays open, and only the server's message is shown.
                JSONObject jObj = new JSONObject(jsonStr);
                final String sMessage = jObj.getString(getResources().getString(R.string.jsonArray_01));

                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ac, sMessage, Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                // The failure path is handled the same way as in the verify task.
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    final String sStatus = jObj.getString(getResources().getString(R.string.jsonArray_14));

                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ac, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e2) {
                    Toast.makeText(ac, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Registration and notification clearing happen only when the session holds a user id.
     */
    @Override
    protected void onResume() {
        super.onResume();

        HashMap<String, String> user = sessUser.getUserData();
        String sUserID = user.get("user id");

        if (sUserID != null) {
            // Register to receive push notification broadcasts
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));

            // Clear notification
            NotificationUtils.clearNotifications(getApplicationContext());
        }
    }

    /**
     * Mirrors the check in onResume, then unregisters before the superclass pause runs.
     */
    @Override
    protected void onPause() {
        HashMap<String, String> user = sessUser.getUserData();
        String sUserID = user.get("user id");

        if (sUserID != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        }

        super.onPause();
    }

    public static void receiveNotification (Context context, String sNotiID, String sNotiImage, String sNotiType, String sNotiTypeID) {
    }
}
