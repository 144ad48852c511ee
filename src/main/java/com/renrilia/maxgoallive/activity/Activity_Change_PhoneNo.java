/*
 * Lets a signed-in user type a new phone number and pick its dialling code, then posts both with
 * the session's user id to a web service. When the reply carries the expected key, it opens the
 * verify screen with the code and number as extras. The chosen code lives in the field
 * sStorePhoneCountry: onCreate sets it to a default from resources, and the country list dialog
 * replaces it, building that list from a JSON string kept by SessionKeepCountry. The confirm
 * button and the keyboard's done action both go through submitForm, which checks the input and
 * connectivity before starting the task. A local receiver for push broadcasts is registered in
 * onResume and removed in onPause, each only when the session holds a user id.
 */
package com.renrilia.maxgoallive.activity;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.fcm.NotificationUtils;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.ServiceHandler;
import com.renrilia.maxgoallive.util.SessionKeepCountry;
import com.renrilia.maxgoallive.util.SessionUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Activity_Change_PhoneNo extends AppCompatActivity {

    RelativeLayout layoutPhoneCountry, layoutConfirm, layoutBack;
    TextView tvPhoneCountry;
    EditText etPhoneNo;

    SessionKeepCountry sessCountry;
    SessionUser sessUser;

    /**
     * Built in onCreate and registered or unregistered in onResume and onPause, so it only listens
     * while this screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Dialling code without the plus sign. It is sent in the change request and handed to the
     * verify screen, so it must always hold a bare code and never the display label.
     */
    String sStorePhoneCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        sessUser = new SessionUser(this);
        sessCountry = new SessionKeepCountry(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        // These calls rely on setSupportActionBar just above having installed the toolbar, so that
        // order must stay.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        layoutPhoneCountry = findViewById(R.id.layoutPhoneCountryBigContent);
        tvPhoneCountry = findViewById(R.id.tvPhoneCountry);
        etPhoneNo = findViewById(R.id.etPhoneNo);
        layoutConfirm = findViewById(R.id.layoutConfirm);
        layoutBack = findViewById(R.id.btn_back);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpPage();
            }
        });

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

        layoutPhoneCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowCountryPopUp();
            }
        });

        etPhoneNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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

        // The default label takes the form "NAME (+code)", with the name upper-cased, the same
        // bracket format the country dialog builds.
        tvPhoneCountry.setText(getResources().getString(R.string.country_default_01).toUpperCase() + " (+"+ getResources().getString(R.string.country_default_02) +")");
        // The bare code is stored separately so that a submit made without opening the dialog
        // still sends the default code.
        sStorePhoneCountry = getResources().getString(R.string.country_default_02);

        // Reads four extras under resource-named keys and passes them on. getAction() is compared
        // as the receiver, so only the "pushNotification" action registered in onResume reaches
        // this branch.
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

    /**
     * The system back key takes the same route as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        JumpPage();
    }

    /**
     * CLEAR_TOP removes any activities above an existing Edit Profile instance instead of stacking
     * another copy, and finish closes this screen in either case.
     */
    void JumpPage() {
        Intent intReturn = new Intent(Activity_Change_PhoneNo.this, Activity_Edit_Profile.class);
        intReturn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intReturn);
        finish();
    }

    /**
     * Input consisting only of spaces counts as empty here, because the text is trimmed. The text
     * sent later is read again, untrimmed, in onPreExecute.
     */
    void submitForm() {
        if (etPhoneNo.getText().toString().trim().length() > 0) {
            if (MaxGoalFunction.isOnline(Activity_Change_PhoneNo.this)) {
                new AsyncChangePhoneWS().execute();
            } else {
                MaxGoalFunction.showNoConnectionDialog(Activity_Change_PhoneNo.this);
            }
        } else {
            Toast.makeText(Activity_Change_PhoneNo.this, getResources().getString(R.string.Toast_03), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Three steps run in order. onPreExecute copies the user id and typed number on the UI thread,
     * doInBackground builds the URL and makes the blocking call, and onPostExecute parses the
     * stored reply back on the UI thread.
     */
    public class AsyncChangePhoneWS extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog;
        /**
         * Raw reply text. Both parsing attempts in onPostExecute read it, and an unparsable value
         * sends control to the fallback toast.
         */
        String jsonStr = "";
        String sUserID;
        String sStorePhoneNo;

        @Override
        protected void onPreExecute() {
            // The dialog blocks further taps while the request runs. It is dismissed first in
            // onPostExecute, so it closes on every outcome.
            progressDialog = ProgressDialog.show(Activity_Change_PhoneNo.this, "", getResources().getString(R.string.Dialog_04));
            HashMap<String, String> user = sessUser.getUserData();
            // If the session has no "user id" entry, this is null, and the string concatenation in
            // doInBackground writes the text "null" into the URL.
            sUserID = user.get("user id");
            // The view is read here on the UI thread rather than in doInBackground, which runs on
            // a worker thread.
            sStorePhoneNo = etPhoneNo.getText().toString();
        }

        @Override
        protected Void doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            // The list stays empty because every parameter travels in the URL query string.
            ArrayList nameValuePairs = new ArrayList<>();

            // Gives e.g. base + key=42&code=60&phone=123456, the typed number encoded. The
            // country code comes from the outer field at the moment the task runs.
            String sAPI = MaxGoalFunction.sAPI_00038(Activity_Change_PhoneNo.this)+ getResources().getString(R.string.jsonArray_17) + "=" + sUserID
                    + "&" + getResources().getString(R.string.pair_05) + "=" + sStorePhoneCountry + "&" + getResources().getString(R.string.pair_06) + "=" + Uri.encode(sStorePhoneNo);

            jsonStr = sh.makeServiceCall(sAPI, ServiceHandler.POST, nameValuePairs);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissing before parsing means a parse failure cannot leave the dialog on screen.
            progressDialog.dismiss();

            try {
                // Success means the reply parses and contains the jsonArray_01 key. Any exception,
                // whether bad JSON or a missing key, skips the navigation below and falls through
                // to the catch block.
                JSONObject jObj = new JSONObject(jsonStr);
                final String sStatus = jObj.getString(getResources().getString(R.string.jsonArray_01));

                // onPostExecute already runs on the UI thread, so runOnUiThread runs this toast
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_Change_PhoneNo.this, sStatus, Toast.LENGTH_SHORT).show();
                    }
                });

                // The extras use the keys intent_01 and intent_02, which the verify screen reads
                // in its onCreate, so both sides must keep the same keys.
                Intent intent = new Intent(Activity_Change_PhoneNo.this, Activity_Change_PhoneNo_Verify.class);
                intent.putExtra(getResources().getString(R.string.intent_01), sStorePhoneCountry);
                intent.putExtra(getResources().getString(R.string.intent_02), sStorePhoneNo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing removes this screen from the back stack. Returning from the verify
                // screen therefore creates a fresh instance with the default country.
                finish();

            } catch (Exception e) {
                // The error message is read from a second key. If that key is also missing, the
                // connection message is shown.
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    final String sStatus = jObj.getString(getResources().getString(R.string.jsonArray_14));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Change_PhoneNo.this, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e2) {
                    Toast.makeText(Activity_Change_PhoneNo.this, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }
                // The trace of the first failure is printed after whichever toast was shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stored country JSON, an object holding an array under the jsonArray_01 key. Each
     * element's name and code become a label: for example, name "Malaysia" and code "60" give
     * "Malaysia (+60)". A missing stored value, bad JSON or a missing key throws, the outer catch
     * swallows it, and no dialog appears.
     */
    void ShowCountryPopUp() {

        try {
            HashMap<String, String> user_country = sessCountry.getCountry();
            String sCountry = user_country.get("value");

            JSONObject jObjectCountryList = null;
            jObjectCountryList = new JSONObject(sCountry);
            final JSONArray jArrayCountryList = jObjectCountryList.getJSONArray(getResources().getString(R.string.jsonArray_01));

            // The labels are kept in the same order as the array, so the dialog's click index
            // lines up with the list.
            CharSequence[] sArrayCountry = new CharSequence[jArrayCountryList.length()];
            for (int i = 0; i < jArrayCountryList.length(); i++) {
                JSONObject jObjCountryDetails = jArrayCountryList.getJSONObject(i);
                String sName = jObjCountryDetails.getString(getResources().getString(R.string.jsonArray_15));
                String sPhoneCode = jObjCountryDetails.getString(getResources().getString(R.string.jsonArray_16));
                sArrayCountry[i] = sName + " (+"+ sPhoneCode +")";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Change_PhoneNo.this);

            // On a click, the handler parses the stored list again and finds the entry whose
            // rebuilt label equals the clicked label, ignoring case. If two entries produce the
            // same label, each one matches and the last in the array wins.
            builder.setItems(sArrayCountry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item

                    try {
                        HashMap<String, String> user_country = sessCountry.getCountry();
                        String sCountry = user_country.get("value");

                        JSONObject jObjectCountryList = null;
                        jObjectCountryList = new JSONObject(sCountry);
                        JSONArray jArrayCountryList = jObjectCountryList.getJSONArray(getResources().getString(R.string.jsonArray_01));

                        for (int i = 0; i < jArrayCountryList.length(); i++) {
                            JSONObject jObjCountryDetails = jArrayCountryList.getJSONObject(i);
                            String sName = jObjCountryDetails.getString(getResources().getString(R.string.jsonArray_15));
                            String sPhoneCode = jObjCountryDetails.getString(getResources().getString(R.string.jsonArray_16));
                            String sCountryDisplay = sName + " (+"+ sPhoneCode +")";

                            if (sCountryDisplay.equalsIgnoreCase(sArrayCountry[which].toString())) {
                                // Only the bare code is kept for the request. The label below
                                // shows the name as stored, not upper-cased as the default in
                                // onCreate is.
                                sStorePhoneCountry = sPhoneCode;

                                tvPhoneCountry.setText(sName + " (+" + sPhoneCode + ")");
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

    /**
     * Registration and notification clearing are both skipped when the session has no user id.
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
     * Uses the same user-id check as onResume, so unregistering is paired with a registration.
     */
    @Override
    protected void onPause() {
        HashMap<String, String> user = sessUser.getUserData();
        String sUserID = user.get("user id");

        if (sUserID != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        }

        // The receiver is removed before the superclass pause runs.
        super.onPause();
    }

    public static void receiveNotification (Context context, String sNotiID, String sNotiImage, String sNotiType, String sNotiTypeID) {
    }
}
