/*
 * Confirms a phone number with a code sent by the server. The screen is opened with the dialling
 * code and number in its intent, plus an optional forgot-password flag. Opening the screen
 * requests a code at once through AsyncResendWS, and the resend link repeats that request.
 * submitForm checks that the entered code is not empty and that the device is online, then
 * AsyncVerifyWS posts the code with the same dialling code and number. A successful check opens
 * Activity_Change_Password with the returned user ID in the forgot-password flow, or
 * Activity_Landing otherwise, and back always returns to Activity_Register.
 */
package com.renrilia.maxgoallive.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.ServiceHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_Verify extends AppCompatActivity {

    RelativeLayout btnBack;
    EditText etVerifyCode;
    TextView tvResend, tvResendPhone;
    RelativeLayout btnSubmit, layoutBig;
    /**
     * Set once from the intent in onCreate and copied into each task. getStringExtra gives null
     * when the sender left the key out.
     */
    String sIntentPhoneCountry, sIntentPhoneNo;
    /**
     * Filled from getBooleanExtra's primitive result, which defaults to false, so it is never null
     * when AsyncVerifyWS unboxes it.
     */
    Boolean sIntentIsForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verify);

        //To Remove App Action Bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        Intent i_intent = getIntent();
        sIntentPhoneCountry = i_intent.getStringExtra(getResources().getString(R.string.intent_01));
        sIntentPhoneNo = i_intent.getStringExtra(getResources().getString(R.string.intent_02));
        sIntentIsForgotPassword = i_intent.getBooleanExtra(getResources().getString(R.string.intent_29), false);

        btnBack = findViewById(R.id.btn_back);
        tvResend = findViewById(R.id.tvResend);
        etVerifyCode = findViewById(R.id.etVerifyCode);
        btnSubmit = findViewById(R.id.layoutContinue);
        layoutBig = findViewById(R.id.layout03);
        tvResendPhone = findViewById(R.id.tv1);

        // Show only the last two digits of the phone number
        String sResendPhone = tvResendPhone.getText().toString();
        // Keeps the layout's text and appends a mask plus the number's last two characters, so
        // "0123456789" ends in "********89". The number must be non-null and at least two
        // characters long, or substring throws. The register form ensures eight or more
        // characters.
        tvResendPhone.setText(sResendPhone+" ********"+sIntentPhoneNo.substring(sIntentPhoneNo.length()-2));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpPage();
            }
        });

        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MaxGoalFunction.isOnline(Activity_Verify.this)) {
                    new AsyncResendWS().execute();
                } else {
                    MaxGoalFunction.showNoConnectionDialog(Activity_Verify.this);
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

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        layoutBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // A code is requested as soon as the screen opens, without the isOnline check that the
        // resend link makes.
        new AsyncResendWS().execute();
    }

    //Functions
    void submitForm() {
        // Only emptiness is checked here; no format or length check is made before the code is
        // sent.
        if(etVerifyCode.getText().toString().trim().length()>0) {
            if(MaxGoalFunction.isOnline(Activity_Verify.this)) {
                new AsyncVerifyWS().execute();
            } else {
                MaxGoalFunction.showNoConnectionDialog(Activity_Verify.this);
            }
        } else {
            Toast.makeText(Activity_Verify.this, getResources().getString(R.string.Toast_09), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * System back takes the same route as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        JumpPage();
    }

    /**
     * Uses the same rule as in Activity_Register: spaces become %20, a literal plus stays escaped
     * as %2B, and null becomes the text "null".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Back opens Activity_Register instead of popping the activity stack, and this screen is
     * closed.
     */
    void JumpPage() {
        Intent i = new Intent(Activity_Verify.this, Activity_Register.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    //ASYNC
    public class AsyncResendWS extends AsyncTask<String, Void, Void> {

        String jsonStr = "";
        ProgressDialog progressDialog;
        /**
         * Taken from the intent values in onPreExecute, on the UI thread.
         */
        String sStorePhoneCountry, sStorePhoneNo;

        @Override
        protected void onPreExecute() {
            // The dialog is dismissed first in onPostExecute, on success and on failure alike.
            progressDialog = ProgressDialog.show(Activity_Verify.this, "", getResources().getString(R.string.Dialog_04));
            sStorePhoneCountry = sIntentPhoneCountry;
            sStorePhoneNo = sIntentPhoneNo;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // The list stays empty, so the dialling code and number travel only in the query
            // string.
            ArrayList nameValuePairs = new ArrayList<>();

            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall( ( MaxGoalFunction.sAPI_00005(Activity_Verify.this)
                    +getResources().getString(R.string.pair_05)+"="+encodeParam(sStorePhoneCountry)+"&"
                    +getResources().getString(R.string.pair_06)+"="+encodeParam(sStorePhoneNo)),
                    ServiceHandler.POST, nameValuePairs);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismiss the progress dialog
            progressDialog.dismiss();
            JSONObject jsonObj;

            try {
                // Success means any value under jsonArray_01, read as a string and shown as the
                // toast. Without that value, the catch shows the jsonArray_14 status, or the
                // connection message if there is no status.
                jsonObj = new JSONObject(jsonStr);
                String sMessage = jsonObj.getString(getResources().getString(R.string.jsonArray_01));
                Activity_Verify.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Activity_Verify.this, sMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (final Exception e) {
                try {
                    jsonObj = new JSONObject(jsonStr);
                    final String sStatus = jsonObj.getString(getResources().getString(R.string.jsonArray_14));
                    Activity_Verify.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Activity_Verify.this, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception jsonEx) {
                    Toast.makeText(Activity_Verify.this, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
        }
    }

    public class AsyncVerifyWS extends AsyncTask<String, Void, Void> {

        String jsonStr = "";
        ProgressDialog progressDialog;
        /**
         * Copied on the UI thread in onPreExecute, so the worker thread reads no views.
         */
        String sStorePhoneCountry, sStorePhoneNo, sStoreVerifyCode;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(Activity_Verify.this, "", getResources().getString(R.string.Dialog_04));
            sStorePhoneCountry = sIntentPhoneCountry;
            sStorePhoneNo = sIntentPhoneNo;
            sStoreVerifyCode = etVerifyCode.getText().toString();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            ServiceHandler sh = new ServiceHandler();
            ArrayList nameValuePairs = new ArrayList<>();

            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall( ( MaxGoalFunction.sAPI_00004(Activity_Verify.this)
                    + getResources().getString(R.string.pair_05) + "=" + encodeParam(sStorePhoneCountry) + "&"
                    + getResources().getString(R.string.pair_06) + "=" + encodeParam(sStorePhoneNo) + "&"
                    + getResources().getString(R.string.pair_07) + "=" + encodeParam(sStoreVerifyCode))
                    .replaceAll(" ", "%20"), ServiceHandler.POST, nameValuePairs);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismiss the progress dialog
            progressDialog.dismiss();
            JSONObject jsonObj, jsonObj01;

            try {
                jsonObj = new JSONObject(jsonStr);
                // A missing key falls through to the status message below
                jsonObj.getString(getResources().getString(R.string.jsonArray_01));
                // The flag picks the next screen. In the forgot-password flow, the jsonArray_01
                // value must be an object holding the user ID under jsonArray_02. Otherwise
                // getJSONObject or getString throws, the catch runs, and no screen opens.
                if(sIntentIsForgotPassword) {
                    jsonObj01 = jsonObj.getJSONObject(getResources().getString(R.string.jsonArray_01));
                    String sUserID = jsonObj01.getString(getResources().getString(R.string.jsonArray_02));
                    Intent i = new Intent(Activity_Verify.this, Activity_Change_Password.class);
                    i.putExtra(getResources().getString(R.string.jsonArray_02), sUserID);
                    // The user ID goes out under the jsonArray_02 key, and the flag under the same
                    // intent_29 key this screen read it from.
                    i.putExtra(getResources().getString(R.string.intent_29), true);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    // Outside the forgot-password flow, any value under jsonArray_01 counts as
                    // success and the user is sent to Activity_Landing.
                    Intent i = new Intent(Activity_Verify.this, Activity_Landing.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            } catch (final Exception e) {
                // Runs for failed parses and missing keys alike. If no status is present, the
                // connection message is shown.
                try {
                    jsonObj = new JSONObject(jsonStr);
                    final String sStatus = jsonObj.getString(getResources().getString(R.string.jsonArray_14));
                    Activity_Verify.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Activity_Verify.this, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception jsonEx) {
                    Toast.makeText(Activity_Verify.this, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
        }
    }

}
