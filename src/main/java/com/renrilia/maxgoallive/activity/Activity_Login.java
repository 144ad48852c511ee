/*
 * Signs a user in with e-mail and password, then routes them by the state of their phone
 * verification. submitForm checks the two fields and the connection, opens a progress dialog and
 * starts AsyncLoginWS. That task posts the credentials and stores the returned profile in
 * SessionUser. It then opens the landing page or the add-phone page, or goes through AsyncResendWS
 * to the code-verification page. The progress dialog is held in a field because it can stay open
 * across both tasks and is closed by whichever one ends the flow.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.ServiceHandler;
import com.renrilia.maxgoallive.util.SessionPrevPage;
import com.renrilia.maxgoallive.util.SessionUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Activity_Login extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; the listeners and the inner tasks use it as the context
     * for intents, toasts and dialogs.
     */
    Activity ac;
    SessionUser sessUser;

    EditText etEmail, etPassword;
    RelativeLayout btnBack, tvLogin, layoutBig;
    TextView tvSignUp, tvForgot;

    /**
     * Shared by AsyncLoginWS and AsyncResendWS: submitForm opens it, and only the task that ends
     * the flow dismisses it, so on the resend path it stays visible until the code request
     * returns.
     */
    ProgressDialog progressDialogLogin;

    SessionPrevPage sessPrevPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ac = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        sessUser = new SessionUser(this);

        btnBack = findViewById(R.id.btn_back);
        tvSignUp = findViewById(R.id.tvSignUp2);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etNewPassword);
        tvLogin = findViewById(R.id.layoutLogIn);
        tvForgot = findViewById(R.id.tvForgot);
        layoutBig = findViewById(R.id.layout02);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpPage();
            }
        });

        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ac, Activity_Register.class);
                // CLEAR_TOP closes any activities above an existing register screen in the task
                // instead of stacking another one; this screen finishes either way.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent); finish();
            }
        });

        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ac, Activity_Forgot_Pass_Verify_Phone.class);
                // No flags are set here, but this screen still finishes, so it is not left beneath
                // the password reset flow.
                startActivity(intent); finish();
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done key on the password field submits the same way the login
                // button does; returning true consumes the action so the keyboard does not also
                // handle it.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    submitForm(); return true;
                }

                else return false;
            }
        });

        layoutBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the background hides the soft keyboard; the tapped view's window token
                // identifies this window to the input manager.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

    }

    @Override
    public void onBackPressed() {
        JumpPage();
    }

    /**
     * Checks run in order: the e-mail is non-blank after trimming, then the password, then the
     * network, with a different message for each failure. For example, an e-mail of three spaces
     * trims to length 0 and shows Toast_04 without the password being checked. The dialog is shown
     * and the task started only when all three checks pass.
     */
    void submitForm(){
        if(etEmail.getText().toString().trim().length() > 0){
            if(etPassword.getText().toString().trim().length() > 0){
                if(MaxGoalFunction.isOnline(ac)){
                    progressDialogLogin = ProgressDialog.show(ac, "", getResources().getString(R.string.Dialog_04));
                    new AsyncLoginWS().execute();
                }
                else{
                    MaxGoalFunction.showNoConnectionDialog(ac);
                }

            }
            else{
                Toast.makeText(ac, getResources().getString(R.string.Toast_02),Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(ac, getResources().getString(R.string.Toast_04),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Percent-encodes a query value as UTF-8 and turns the '+' that URLEncoder uses for spaces
     * into %20, so "a b" becomes "a%20b". A null value becomes the text "null" through
     * String.valueOf, and the raw-text fallback runs only if UTF-8 were unsupported.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Both back paths end here: it opens the account page with CLEAR_TOP and finishes this screen.
     */
    void JumpPage(){
        Intent intent = new Intent(ac, Activity_Account.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent); finish();
    }

    public class AsyncLoginWS extends AsyncTask<String, Void, Void> {
        /**
         * Starts empty. If it is still empty or not JSON when onPostExecute runs, the JSONObject
         * constructor throws and the catch branch shows a message.
         */
        String jsonStr = "";

        String sStoreEmail, sStorePass;

        @Override
        protected void onPreExecute() {
            // The field values are copied here on the UI thread so doInBackground never reads
            // views from the worker thread; edits made after submitting do not change the request.
            sStoreEmail = etEmail.getText().toString();
            sStorePass = etPassword.getText().toString();
        }

        @Override
        protected Void doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            ArrayList nameValuePairs = new ArrayList<>();

            // The e-mail and password go in the POST body, so the password never stands in the
            // address that servers and proxies log.
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.pair_02), sStoreEmail));
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.pair_03), sStorePass));
            String sURL = MaxGoalFunction.sAPI_00003(ac);

            // The body is encoded by ServiceHandler, so this only affects spaces in the base URL
            // from sAPI_00003.
            sURL = sURL.replaceAll(" ", "%20");
            // makeServiceCall blocks the worker thread; its reply is parsed only later, in
            // onPostExecute.
            jsonStr = sh.makeServiceCall(sURL, ServiceHandler.POST, nameValuePairs);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Every profile value is read before clearUserData runs, so a reply missing any
                // key throws into the catch branch and leaves the previously saved session as it
                // was.
                JSONObject jObj = new JSONObject(jsonStr);

                JSONObject jObjArray = jObj.getJSONObject(getResources().getString(R.string.jsonArray_01));
                String sUserID = jObjArray.getString(getResources().getString(R.string.jsonArray_02));
                String sEmail = jObjArray.getString(getResources().getString(R.string.jsonArray_03));
                String sUserName = jObjArray.getString(getResources().getString(R.string.jsonArray_04));
                String sFullName = jObjArray.getString(getResources().getString(R.string.jsonArray_05));
                String sPicture = jObjArray.getString(getResources().getString(R.string.jsonArray_06));
                String sContact = jObjArray.getString(getResources().getString(R.string.jsonArray_07));
                String sAddress1 = jObjArray.getString(getResources().getString(R.string.jsonArray_08));
                String sAddress2 = jObjArray.getString(getResources().getString(R.string.jsonArray_09));
                String sAddress3 = jObjArray.getString(getResources().getString(R.string.jsonArray_10));
                String sBirthday = jObjArray.getString(getResources().getString(R.string.jsonArray_11));
                String sPhoneCountry = jObjArray.getString(getResources().getString(R.string.pair_05));
                String sPhoneNo = jObjArray.getString(getResources().getString(R.string.jsonArray_37));
                String sPhoneValidation = jObjArray.getString(getResources().getString(R.string.jsonArray_83));

                // The old user record is cleared before the new one is saved; the phone validation
                // flag is read above but is not passed to saveUserData.
                sessUser.clearUserData();
                sessUser.saveUserData(sUserID, sEmail, sUserName, sFullName, sPicture, sContact, sAddress1, sAddress2, sAddress3, sBirthday, sPhoneCountry, sPhoneNo);

                // A flag equal to the R.string.one text, ignoring case, counts as verified and
                // goes straight to the landing page.
                if(sPhoneValidation.equalsIgnoreCase(getResources().getString(R.string.one))){

                    progressDialogLogin.dismiss();
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ac, getResources().getString(R.string.Toast_08), Toast.LENGTH_SHORT).show();
                        }
                    });

                    Intent intent = new Intent(ac, Activity_Landing.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent); finish();
                }
                else {
                    // When the phone is unverified and the number matches the Text_17 value, the
                    // user is sent to the add-phone page instead of receiving a code.
                    if(sPhoneNo.equalsIgnoreCase(getResources().getString(R.string.Text_17))){
                        progressDialogLogin.dismiss();
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ac, getResources().getString(R.string.Toast_08), Toast.LENGTH_SHORT).show();
                            }
                        });

                        Intent intent = new Intent(ac, Activity_Add_PhoneNo.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent); finish();
                    }
                    else {
                        // Phone number not yet verified: send a new code and go to verification
                        new AsyncResendWS(sPhoneCountry, sPhoneNo).execute();
                    }
                }
            }
            catch (final Exception e){
                // Any failure above lands here, including malformed JSON or a missing key. The
                // dialog is closed first. The server's status text under jsonArray_14 is shown if
                // the body has one; otherwise the generic Dialog_03 text is shown.
                progressDialogLogin.dismiss();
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
     * Requests a new code for the given country and number, then opens the verification screen
     * with both values as extras, whatever the reply says.
     */
    public class AsyncResendWS extends AsyncTask<String, Void, Void> {
        String jsonStr = "";

        String sStorePhoneCountry, sStorePhoneNo;

        public AsyncResendWS(String phoneCountry, String phoneNo){
            sStorePhoneCountry = phoneCountry;
            sStorePhoneNo = phoneNo;
        }

        @Override
        protected Void doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            ArrayList nameValuePairs = new ArrayList<>();

            String sURL = MaxGoalFunction.sAPI_00005(ac);
            // The values go in the query string through encodeParam; for example, country "60" and
            // number "123 45" append the pair_05 name with =60, then & and the pair_06 name with
            // =123%2045.
            sURL += getResources().getString(R.string.pair_05) + "=" + encodeParam(sStorePhoneCountry) + "&" +
                    getResources().getString(R.string.pair_06) + "=" + encodeParam(sStorePhoneNo);

            jsonStr = sh.makeServiceCall(sURL, ServiceHandler.POST, nameValuePairs);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog opened in submitForm, which stayed open through the login task.
            progressDialogLogin.dismiss();
            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ac, getResources().getString(R.string.Toast_08), Toast.LENGTH_SHORT).show();
                }
            });

            Intent intent = new Intent(ac, Activity_Login_PhoneNo_Verify.class);
            // intent_01 and intent_02 are the keys Activity_Login_PhoneNo_Verify reads in
            // onCreate.
            intent.putExtra(getResources().getString(R.string.intent_01), sStorePhoneCountry);
            intent.putExtra(getResources().getString(R.string.intent_02), sStorePhoneNo);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent); finish();
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
