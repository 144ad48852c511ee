/*
 * Collects a phone number and a country code and posts them with the logged-in user's id to a
 * service. On a parsed status it forwards both to the verify screen. Country choices come from
 * JSON kept in SessionKeepCountry and are shown in a dialog that sets the code to send. A
 * push-notification receiver is built in onCreate, registered in onResume only when a user id
 * exists, and unregistered in onPause. Leaving by Back clears the user data and returns to login.
 */
package com.renrilia.maxgoallive.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.renrilia.maxgoallive.util.SessionKeepCountry;
import com.renrilia.maxgoallive.util.SessionUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Add_PhoneNo extends AppCompatActivity {

    Activity ac;

    // Session Manager Class
    SessionUser sessUser;
    /**
     * Holds the country list as a JSON string under the "value" key, with entries in the
     * jsonArray_01 array.
     */
    SessionKeepCountry sessCountry;

    RelativeLayout layoutBack, layoutPhoneCountry, layoutConfirm;
    TextView tvPhoneCountry;
    EditText etPhoneNo;
    /**
     * Country code to send: set from the default in onCreate and replaced by the dialog pick. The
     * background task reads this field directly when it runs, not a copy.
     */
    String sStorePhoneCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_phone);

        ac = this;

        // Session
        sessUser = new SessionUser(this);
        sessCountry = new SessionKeepCountry(this);

        // custom ActionBar
        Toolbar mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        ActionBar mActionBar = getSupportActionBar();
        // The toolbar shows no up arrow, custom view or title; the layout's own back panel handles
        // navigation.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        layoutPhoneCountry  = findViewById(R.id.layoutPhoneCountryBigContent);
        tvPhoneCountry      = findViewById(R.id.tvPhoneCountry);
        etPhoneNo           = findViewById(R.id.etPhoneNo);
        layoutConfirm       = findViewById(R.id.layoutConfirm);
        layoutBack          = findViewById(R.id.btn_back);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpPage();
            }
        });

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        layoutPhoneCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCountryPopUp();
            }
        });

        // The keyboard's Done action submits like the confirm panel. Returning false for other
        // actions leaves them to the default handling.
        etPhoneNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                    handled = true;
                }
                return handled;
            }
        });

        // The label and the code sent start at the default country until one is picked.
        tvPhoneCountry.setText(getResources().getString(R.string.country_default_01).toUpperCase()
                + " (+" + getResources().getString(R.string.country_default_02) + ")");
        sStorePhoneCountry = getResources().getString(R.string.country_default_02);

        // Local Broadcast Manager for Push Notification
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {

                    // Get the data set from intent filter
                    String Title = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_24));

                    String Message = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_25));

                    String Page = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_26));

                    String Var = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_27));

                    // Hands the four extras to the static receiveNotification below.
                    receiveNotification(getApplicationContext(), Title, Message, Page, Var);
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        JumpPage();
    }

    /**
     * Clears the user data before opening login, so leaving this screen by either back route logs
     * the user out. CLEAR_TOP removes screens above an existing login instance.
     */
    void JumpPage() {
        sessUser.clearUserData();
        Intent intent = new Intent(ac, Activity_Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Only text that is non-blank after trimming goes on, but the untrimmed text is what gets
     * sent. For example, "   " shows Toast_03, while " 123" is sent with its space encoded by
     * Uri.encode.
     */
    void submitForm() {
        if (etPhoneNo.getText().toString().trim().length() > 0) {
            if (MaxGoalFunction.isOnline(ac)) {
                new AsyncChangePhoneWS().execute();
            } else {
                MaxGoalFunction.showNoConnectionDialog(ac);
            }
        } else {
            Toast toast = Toast.makeText(ac, getResources().getString(R.string.Toast_03), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * onPreExecute runs on the UI thread, shows the dialog and copies the user id and number.
     * doInBackground makes the blocking call. onPostExecute, back on the UI thread, parses the
     * reply and picks success or one of two failure toasts.
     */
    public class AsyncChangePhoneWS extends AsyncTask<String, Void, Void> {

        ProgressDialog prgDialog;
        String jsonStr = "", sUserID, sStorePhoneNo;

        @Override
        protected void onPreExecute() {
            prgDialog = ProgressDialog.show(ac, "", getResources().getString(R.string.Dialog_04));

            // Read from the session map on the UI thread before the background work starts.
            sUserID = sessUser.getUserData().get("user id");

            sStorePhoneNo = etPhoneNo.getText().toString();
        }

        @Override
        protected Void doInBackground(String... params) {

            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            ArrayList nameValuePairs = new ArrayList<>();

            // The typed number is encoded; the id and the listed country code are appended as
            // they are.
            String urlParams = MaxGoalFunction.sAPI_00038(ac)
                    + getResources().getString(R.string.jsonArray_17) + "=" + sUserID + "&"
                    + getResources().getString(R.string.pair_05) + "=" + sStorePhoneCountry + "&"
                    + getResources().getString(R.string.pair_06) + "=" + Uri.encode(sStorePhoneNo);
            // The reply is kept in the field for onPostExecute. If it is not a JSON object, both
            // parses below fail and the connection message is shown.
            jsonStr = sh.makeServiceCall(urlParams, ServiceHandler.POST, nameValuePairs);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Dismiss the progress dialog
            prgDialog.dismiss();

            try {

                JSONObject jObj = new JSONObject(jsonStr);
                // Success is chosen by the presence of the jsonArray_01 key, not its value:
                // whatever that key holds is toasted and the flow moves on.
                final String sStatus = jObj.getString(getResources().getString(R.string.jsonArray_01));

                // onPostExecute already runs on the UI thread, so runOnUiThread runs the toast at
                // once.
                ac.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(ac, sStatus, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });

                Intent intent = new Intent(ac, Activity_Add_PhoneNo_Verify.class);
                // The verify screen reads the code and the raw typed number back under these same
                // two keys.
                intent.putExtra(getResources().getString(R.string.intent_01), sStorePhoneCountry);
                intent.putExtra(getResources().getString(R.string.intent_02), sStorePhoneNo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing means the verify screen's back route opens a fresh copy of this
                // screen, with the default country again.
                finish();

            } catch (Exception e) {
                // Retries the same response for the jsonArray_14 message; if that also fails,
                // the connection message is shown.
                try {

                    JSONObject jObj = new JSONObject(jsonStr);
                    final String sStatus = jObj.getString(getResources().getString(R.string.jsonArray_14));

                    ac.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast = Toast.makeText(ac, sStatus, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });

                } catch (Exception e1) {
                    Toast.makeText(ac, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }
                // Only the first failure is printed, after whichever toast was chosen.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one "name (+code)" label per stored entry, in list order; for example name "Kenya"
     * and code "254" give "Kenya (+254)". If the stored JSON is missing or malformed, the
     * exception is swallowed and no dialog appears.
     */
    void ShowCountryPopUp() {
        try {

            // Keep Value
            String sCountry = sessCountry.getCountry().get("value");
            JSONObject jObj = new JSONObject(sCountry);
            JSONArray jArray = jObj.getJSONArray(getResources().getString(R.string.jsonArray_01));
            final CharSequence[] items = new String[jArray.length()];
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject c = jArray.getJSONObject(i);
                items[i] = c.getString(getResources().getString(R.string.jsonArray_15)) + " (+" + c.getString(getResources().getString(R.string.jsonArray_16)) + ")";
            }

            // Creating and Building the Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(ac);
            // The click handler reparses the stored JSON and matches labels case-insensitively
            // instead of using the index. If two entries give the same label, the last match wins.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {

                        // Keep Value
                        String sCountry = sessCountry.getCountry().get("value");
                        JSONObject jObj = new JSONObject(sCountry);
                        JSONArray jArray = jObj.getJSONArray(getResources().getString(R.string.jsonArray_01));
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject c = jArray.getJSONObject(i);
                            String sCountryName = c.getString(getResources().getString(R.string.jsonArray_15));
                            String sCountryID   = c.getString(getResources().getString(R.string.jsonArray_16));

                            if ((sCountryName + " (+" + sCountryID + ")").equalsIgnoreCase(items[item].toString())) {
                                sStorePhoneCountry = sCountryID;
                                // The label keeps the list's own case, unlike the uppercased
                                // default set in onCreate.
                                tvPhoneCountry.setText(sCountryName + " (+" + sCountryID + ")");
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            });
            builder.show();

        } catch (Exception e) {
        }
    }


    /* --------------- Push notification --------------- */

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Registers the receiver only while a user id is stored, and clears shown notifications at the
     * same time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // checking whether a user is logged in
        String sUserId = sessUser.getUserData().get("user id");

        // Important to turn off service if user already log out
        if (sUserId != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));

            // clear the notification area when the activity is resumed
            NotificationUtils.clearNotifications(getApplicationContext());
        }
    }

    /**
     * Unregisters whether or not a user is still logged in: JumpPage clears the user data before
     * finish pauses this screen. Unregistering a receiver that was never registered does nothing.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Static and with an empty body, so pushes received on this screen have no visible effect
     * here.
     */
    public static void receiveNotification(Context context, String Title, String Message, String Page, String Var) {
    }
}
