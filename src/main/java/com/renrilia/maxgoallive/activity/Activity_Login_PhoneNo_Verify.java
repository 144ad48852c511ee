/*
 * Confirms the verification code for the phone number handed over by the login screen. onCreate
 * reads the country and number from the intent extras, masks the number on screen and wires up the
 * buttons. submitForm checks the code field and the connection before starting AsyncVerifyWS, and
 * the resend link starts AsyncResendWS. Each task opens and closes its own progress dialog and
 * shows the server's message on failure. A successful check opens the profile editor, while
 * leaving the screen clears the session that login saved and returns to login.
 */
package com.renrilia.maxgoallive.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import androidx.appcompat.widget.Toolbar;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.ServiceHandler;
import com.renrilia.maxgoallive.util.SessionUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_Login_PhoneNo_Verify extends AppCompatActivity {
    Activity ac;
    SessionUser sessUser;

    /**
     * Set once from the extras in onCreate and copied into each task as the number both requests
     * send.
     */
    String sIntentPhoneCountry, sIntentPhoneNo;

    RelativeLayout layoutBack, layoutContinue;
    TextView tvResend, tvResendPhone;
    EditText etVerifyCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_verify);
        ac = this;
        sessUser = new SessionUser(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        // These keys must match those used by the screen that started this one; a missing extra
        // leaves the field null.
        sIntentPhoneCountry = intent.getStringExtra(getResources().getString(R.string.intent_01));
        sIntentPhoneNo = intent.getStringExtra(getResources().getString(R.string.intent_02));



        layoutBack = findViewById(R.id.btn_back);
        tvResend = findViewById(R.id.tvResend);
        etVerifyCode = findViewById(R.id.etVerifyCode);
        layoutContinue = findViewById(R.id.layoutContinue);
        tvResendPhone = findViewById(R.id.tv1);

        // Show only the last two digits of the phone number
        String sFindText = tvResendPhone.getText().toString();
        // Needs a number of at least two characters: "0123456789" shows the existing label text
        // followed by " ********89", while a shorter or null number would throw here.
        tvResendPhone.setText(sFindText + " ********" + sIntentPhoneNo.substring(sIntentPhoneNo.length() - 2));

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpPage();
            }
        });

        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MaxGoalFunction.isOnline(ac)){
                    // A resend needs no input, so only the connection is checked.
                    new AsyncResendWS().execute();
                }
                else{
                    MaxGoalFunction.showNoConnectionDialog(ac);
                }
            }
        });

        etVerifyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                    return true;
                }
                else return false;
            }
        });

        layoutContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

    }

    @Override
    public void onBackPressed() {
        JumpPage();
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Leaving without verifying discards the user data saved during login, then returns to the
     * login screen with CLEAR_TOP.
     */
    void JumpPage(){
        sessUser.clearUserData();
        Intent intent = new Intent(ac, Activity_Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent); finish();
    }

    void submitForm(){
        // Only a blank code is rejected here; its length and digits are left to the server.
        if(etVerifyCode.getText().toString().trim().length() > 0){
            if(MaxGoalFunction.isOnline(ac)){
                new AsyncVerifyWS().execute();
            }
            else{
                MaxGoalFunction.showNoConnectionDialog(ac);
            }
        }
        else {
            Toast.makeText(ac, getResources().getString(R.string.Toast_09),Toast.LENGTH_SHORT).show();
        }
    }

    public class AsyncVerifyWS extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog;
        String jsonStr = "";

        String sStorePhoneCountry, sStorePhoneNo, sStoreVerifyCode;

        @Override
        protected void onPreExecute() {
            // Each task has its own dialog, and the values are captured on the UI thread before
            // the request.
            progressDialog = ProgressDialog.show(ac, "", getResources().getString(R.string.Dialog_04));
            sStorePhoneCountry = sIntentPhoneCountry;
            sStorePhoneNo = sIntentPhoneNo;
            sStoreVerifyCode = etVerifyCode.getText().toString();
        }

        @Override
        protected Void doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            ArrayList nameValuePairs = new ArrayList<>();

            String sURL = MaxGoalFunction.sAPI_00004(ac);
            // Country, number and code all go in the query string. A code of "12 34" is encoded to
            // 12%2034, so the space replacement below only changes spaces already present in the
            // base URL.
            sURL += getResources().getString(R.string.pair_05) + "=" + encodeParam(sStorePhoneCountry) + "&" +
                    getResources().getString(R.string.pair_06) + "=" + encodeParam(sStorePhoneNo) + "&" +
                    getResources().getString(R.string.pair_07) + "=" + encodeParam(sStoreVerifyCode);

            sURL = sURL.replaceAll(" ","%20");
            jsonStr = sh.makeServiceCall(sURL, ServiceHandler.POST, nameValuePairs);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            try {
                JSONObject jObj = new JSONObject(jsonStr);
                // Throws when the response carries no success message
                jObj.getString(getResources().getString(R.string.jsonArray_01));

                // Verified: open the profile editor, keeping the session saved by login.
                Intent intent = new Intent(ac, Activity_Edit_Profile.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent); finish();
            }
            catch (final Exception e){
                // The failure body is expected to carry its message under jsonArray_14. If it does
                // not, or is not JSON, the generic Dialog_03 text is shown instead.
                try{
                    JSONObject jObjMsg = new JSONObject(jsonStr);
                    final String sStatus = jObjMsg.getString(getResources().getString(R.string.jsonArray_14));
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ac, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                catch (Exception e1){
                    Toast.makeText(ac, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }

                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the resend task on the login screen, this one stays on the page and only reports the
     * server's reply, so the user can then type the new code.
     */
    public class AsyncResendWS extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog;
        String jsonStr = "";

        String sStorePhoneCountry, sStorePhoneNo;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ac, "", getResources().getString(R.string.Dialog_04));
            sStorePhoneCountry = sIntentPhoneCountry;
            sStorePhoneNo = sIntentPhoneNo;
        }

        @Override
        protected Void doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            ArrayList nameValuePairs = new ArrayList<>();

            String sURL = MaxGoalFunction.sAPI_00005(ac);
            sURL += getResources().getString(R.string.pair_05) + "=" + encodeParam(sStorePhoneCountry) + "&" +
                    getResources().getString(R.string.pair_06) + "=" + encodeParam(sStorePhoneNo);

            jsonStr = sh.makeServiceCall(sURL, ServiceHandler.POST, nameValuePairs);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            try {
                JSONObject jObj = new JSONObject(jsonStr);
                // A success reply carries its message under jsonArray_01, and that text is shown
                // as the toast.
                final String sMsg = jObj.getString(getResources().getString(R.string.jsonArray_01));
                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ac, sMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            catch (final Exception e){
                try{
                    JSONObject jObjMsg = new JSONObject(jsonStr);
                    final String sStatus = jObjMsg.getString(getResources().getString(R.string.jsonArray_14));
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ac, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                catch (Exception e1){
                    Toast.makeText(ac, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }

                e.printStackTrace();
            }
        }
    }
}
