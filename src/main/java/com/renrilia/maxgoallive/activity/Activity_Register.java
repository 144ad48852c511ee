/*
 * Collects a sign-up form, checks it on the device, then posts it to a registration service from a
 * background task and moves on to phone verification when that succeeds. The submit button and the
 * keyboard's Done action on the last field both go through submitForm. submitForm runs its checks
 * in a fixed order and starts AsyncRegisterWS only when every check passes and the device is
 * online. The dialling code is kept in sStorePhoneCountry: onCreate seeds it from string
 * resources, and a pick from a list built out of the session's stored country JSON replaces it. On
 * success the returned profile replaces the stored user, and the dialling code and number typed in
 * the form are handed to Activity_Verify.
 */
package com.renrilia.maxgoallive.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.renrilia.maxgoallive.util.SessionKeepCountry;
import com.renrilia.maxgoallive.util.SessionUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Register extends AppCompatActivity {

    SessionKeepCountry sessCountry;
    SessionUser sessUser;
    RelativeLayout btnBack;
    EditText etUserName, etEmail, etPhoneNo, etNewPassword, etConfirmPassword;
    TextView tvPhoneCountry, btnSignUp;
    RelativeLayout btnSubmit, layoutPhoneCountry, layoutBig;
    /**
     * Holds the dialling code only, without the plus sign or the country name. It starts as the
     * country_default_02 resource and changes only when a row in the country list is picked.
     * AsyncRegisterWS reads it on its worker thread.
     */
    String sStorePhoneCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        //To Remove App Action Bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The toolbar hosts the action bar but shows no title, home arrow or custom view.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        sessCountry = new SessionKeepCountry(this);
        sessUser = new SessionUser(this);
        btnBack = findViewById(R.id.btn_back);
        etUserName = findViewById(R.id.etUserName);
        etEmail = findViewById(R.id.etEmail);
        etPhoneNo = findViewById(R.id.etPhoneNo);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        btnSubmit = findViewById(R.id.layoutSubmit);
        btnSignUp = findViewById(R.id.tvSignUp2);
        layoutPhoneCountry = findViewById(R.id.layoutPhoneCountryBigContent);
        tvPhoneCountry = findViewById(R.id.tvPhoneCountry);
        layoutBig = findViewById(R.id.layout03);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpPage();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Activity_Register.this, Activity_Login.class);
                // CLEAR_TOP drops any activities above an existing login instance, and finish
                // removes this form, so back from login does not come here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        layoutPhoneCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowCountryPopUp();
            }
        });

        // Done on the keyboard submits the same way the button does. Returning true only for that
        // action leaves every other editor action to the default handling.
        etConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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

        // Tapping the background hides the soft keyboard, using the tapped view's window token.
        layoutBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // The default label is the upper-cased country name followed by the dialling code in
        // brackets. For example, a name "abc" and a code "12" show "ABC (+12)". Labels picked from
        // the list later keep the stored name's case.
        tvPhoneCountry.setText(getResources().getString(R.string.country_default_01).toUpperCase()+" (+"+getResources().getString(R.string.country_default_02)+")");
        sStorePhoneCountry = getResources().getString(R.string.country_default_02);
    }

    //Functions
    void submitForm() {
        // The checks stop at the first failure, each with its own toast, in this order: user name,
        // email, phone number, new password, confirmation, password match, then connectivity. A
        // field that holds only spaces counts as empty because it is trimmed first.
        if(etUserName.getText().toString().trim().length() > 0) {
            if(etEmail.getText().toString().trim().length() > 0) {
                // The phone number needs at least eight characters after trimming. For example, "
                // 1234567 " trims to seven characters and gets Toast_17, while "   " trims to
                // nothing and gets Toast_03.
                if(etPhoneNo.getText().toString().trim().length() >= 8) {
                    if(etNewPassword.getText().toString().trim().length() > 0) {
                        if(etConfirmPassword.getText().toString().trim().length() > 0) {
                            // The passwords are compared untrimmed, so "abc " and "abc" differ and
                            // give Toast_06, even though both passed the emptiness checks.
                            if(etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                                // Only a fully valid form on an online device reaches this line.
                                // Each tap or Done here starts a new task.
                                if(MaxGoalFunction.isOnline(Activity_Register.this)) {
                                    new AsyncRegisterWS().execute();
                                } else {
                                    MaxGoalFunction.showNoConnectionDialog(Activity_Register.this);
                                }
                            } else {
                                Toast.makeText(Activity_Register.this, getResources().getString(R.string.Toast_06), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Activity_Register.this, getResources().getString(R.string.Toast_01), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Activity_Register.this, getResources().getString(R.string.Toast_02), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if(etPhoneNo.getText().toString().trim().length()==0) {
                        Toast.makeText(Activity_Register.this, getResources().getString(R.string.Toast_03), Toast.LENGTH_SHORT).show();
                    } else if(etPhoneNo.getText().toString().trim().length()<8) {
                        Toast.makeText(Activity_Register.this, getResources().getString(R.string.Toast_17), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(Activity_Register.this, getResources().getString(R.string.Toast_04), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(Activity_Register.this, getResources().getString(R.string.Toast_05), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * System back leaves by the same route as the on-screen back button, not by popping the
     * activity stack.
     */
    @Override
    public void onBackPressed() {
        JumpPage();
    }

    /**
     * URLEncoder turns each space into '+', which is then replaced with %20. A plus typed by the
     * user was already escaped as %2B, so it is unaffected: "a b+c" becomes "a%20b%2Bc". Through
     * String.valueOf, a null value is encoded as the text "null".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so the checked exception is
            // only wrapped as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens Activity_Account, clearing any activities above an existing instance of it, and closes
     * this form.
     */
    void JumpPage() {
        Intent i = new Intent(Activity_Register.this, Activity_Account.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Builds the dialog rows from the session's country JSON: each entry in the jsonArray_01 array
     * becomes "name (+code)", taken from its jsonArray_15 and jsonArray_16 fields. Any exception,
     * such as absent or malformed stored JSON, is swallowed, so no dialog appears and the current
     * code stays as it was.
     */
    void ShowCountryPopUp() {
        try {
            // Reading the stored country list
            HashMap<String, String> prefCountry = sessCountry.getCountry();
            // The session map keeps the stored JSON string under the "value" key.
            String sPrefCountry = prefCountry.get("value");

            //Load Phone Country
            JSONObject jsonPhoneCountry_resObj = new JSONObject(sPrefCountry);
            // Getting JSON Array node
            JSONArray jsonPhoneCountry_listArry = jsonPhoneCountry_resObj.getJSONArray(getResources().getString(R.string.jsonArray_01));
            // looping through All result
            final CharSequence[] array = new CharSequence[jsonPhoneCountry_listArry.length()];
            for (int i = 0; i < jsonPhoneCountry_listArry.length(); i++) {
                JSONObject jsonPhoneCountry_listObj = jsonPhoneCountry_listArry.getJSONObject(i);
                array[i] = jsonPhoneCountry_listObj.getString(getResources().getString(R.string.jsonArray_15))+" (+"+jsonPhoneCountry_listObj.getString(getResources().getString(R.string.jsonArray_16))+")";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // which is the index of the tapped row in array.
            builder.setItems(array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // the user clicked on array[which]
                    try {
                        // Reading the stored country list
                        HashMap<String, String> prefCountry = sessCountry.getCountry();
                        // The list is parsed again instead of being indexed by which. Each entry's
                        // label is rebuilt and compared with the tapped row, ignoring case.
                        String sPrefCountry = prefCountry.get("value");

                        //Load Phone Country
                        JSONObject jsonPhoneCountry_resObj = new JSONObject(sPrefCountry);
                        // Getting JSON Array node
                        JSONArray jsonPhoneCountry_listArry = jsonPhoneCountry_resObj.getJSONArray(getResources().getString(R.string.jsonArray_01));
                        // looping through All result
                        for (int i = 0; i < jsonPhoneCountry_listArry.length(); i++) {
                            JSONObject jsonPhoneCountry_listObj = jsonPhoneCountry_listArry.getJSONObject(i);
                            String sCountryName = jsonPhoneCountry_listObj.getString(getResources().getString(R.string.jsonArray_15));
                            String sCountryCode = jsonPhoneCountry_listObj.getString(getResources().getString(R.string.jsonArray_16));
                            String sArray = (sCountryName+" (+"+sCountryCode+")");
                            // Every matching entry updates the selection, so if two entries share
                            // a label, the last one in the list wins. A parse failure here is
                            // swallowed and leaves the previous code in place.
                            if(sArray.equalsIgnoreCase(array[which].toString())) {
                                sStorePhoneCountry = sCountryCode;
                                tvPhoneCountry.setText(sCountryName + " (+" + sCountryCode + ")");
                            }
                        }
                    } catch (Exception jsonEx)
                    {
                    }
                }
            });
            builder.show();
        } catch (Exception jsonEx) {
        }
    }

    //ASYNC
    public class AsyncRegisterWS extends AsyncTask<String, Void, Void> {

        /**
         * Set in doInBackground and parsed in onPostExecute, which reads it because the task
         * passes no result.
         */
        String jsonStr = "";
        ProgressDialog progressDialog;
        /**
         * Copies of the form fields, taken on the UI thread in onPreExecute because doInBackground
         * runs on a worker thread and must not read the views.
         */
        String sStoreUserName, sStoreEmail, sStoreNewPass, sStoreConfirmPass, sStorePhoneNo;

        @Override
        protected void onPreExecute() {
            // The dialog stays up until onPostExecute dismisses it, whatever the outcome.
            progressDialog = ProgressDialog.show(Activity_Register.this, "", getResources().getString(R.string.Dialog_04));
            sStoreUserName = etUserName.getText().toString();
            sStoreEmail = etEmail.getText().toString();
            sStoreNewPass = etNewPassword.getText().toString();
            sStoreConfirmPass = etConfirmPassword.getText().toString();
            sStorePhoneNo = etPhoneNo.getText().toString();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // Every value is encoded, so the space replacement below only touches spaces in the
            // base address or the parameter names. Both passwords go in the POST body, out of the
            // logged address; the dialling code from the field is sent too.
            ArrayList nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.pair_03), sStoreNewPass));
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.pair_04), sStoreConfirmPass));

            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(( MaxGoalFunction.sAPI_00002(Activity_Register.this)
                    + getResources().getString(R.string.pair_01) + "=" + encodeParam(sStoreUserName) + "&"
                    + getResources().getString(R.string.pair_02) + "=" + encodeParam(sStoreEmail) + "&"
                    + getResources().getString(R.string.pair_05) + "=" + encodeParam(sStorePhoneCountry) + "&"
                    + getResources().getString(R.string.pair_06) + "=" + encodeParam(sStorePhoneNo) )
                    .replaceAll(" ", "%20"), ServiceHandler.POST, nameValuePairs);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismiss the progress dialog
            progressDialog.dismiss();
            JSONObject jsonObj;

            try {
                // The response must hold an object under jsonArray_01 with all twelve keys below.
                // Each getString throws on a missing key, and all twelve run before the session is
                // touched, so a partial response leaves the stored user unchanged and falls to the
                // catch.
                jsonObj = new JSONObject(jsonStr);
                // Getting JSON Object node
                JSONObject jsonObj_01 = jsonObj.getJSONObject(getResources().getString(R.string.jsonArray_01));
                String sStoreUserID = jsonObj_01.getString(getResources().getString(R.string.jsonArray_02));
                String sStoreEmail = jsonObj_01.getString(getResources().getString(R.string.jsonArray_03));
                String sStoreUserName = jsonObj_01.getString(getResources().getString(R.string.jsonArray_04));
                String sStoreFullName = jsonObj_01.getString(getResources().getString(R.string.jsonArray_05));
                String sStorePicture = jsonObj_01.getString(getResources().getString(R.string.jsonArray_06));
                String sStoreContact = jsonObj_01.getString(getResources().getString(R.string.jsonArray_07));
                String sStoreAddress1 = jsonObj_01.getString(getResources().getString(R.string.jsonArray_08));
                String sStoreAddress2 = jsonObj_01.getString(getResources().getString(R.string.jsonArray_09));
                String sStoreAddress3 = jsonObj_01.getString(getResources().getString(R.string.jsonArray_10));
                String sStoreBirthday = jsonObj_01.getString(getResources().getString(R.string.jsonArray_11));
                // The dialling code comes back under the same pair_05 name that the request used
                // as a parameter name. These locals shadow the task's and the activity's fields
                // that have the same names.
                String sStorePhoneCountry = jsonObj_01.getString(getResources().getString(R.string.pair_05));
                String sStorePhoneNo = jsonObj_01.getString(getResources().getString(R.string.jsonArray_37));

                //Clear stored user data
                sessUser.clearUserData();
                //Store user data
                sessUser.saveUserData(sStoreUserID, sStoreEmail, sStoreUserName, sStoreFullName, sStorePicture,
                        sStoreContact, sStoreAddress1, sStoreAddress2, sStoreAddress3,
                        sStoreBirthday, sStorePhoneCountry, sStorePhoneNo);

                // onPostExecute already runs on the UI thread, so runOnUiThread runs the success
                // toast at once.
                Activity_Register.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Activity_Register.this, getResources().getString(R.string.Toast_07), Toast.LENGTH_SHORT).show();
                    }
                });

                // The verify page gets the values entered in the form
                Intent i_jump = new Intent(Activity_Register.this, Activity_Verify.class);
                // The outer qualifiers are needed: without them, these names would resolve to the
                // locals read from the server above.
                i_jump.putExtra(getResources().getString(R.string.intent_01), Activity_Register.this.sStorePhoneCountry);
                i_jump.putExtra(getResources().getString(R.string.intent_02), AsyncRegisterWS.this.sStorePhoneNo);
                i_jump.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i_jump);
                // The form is closed, so back on the verify page starts a new register screen
                // through that page's own JumpPage.
                finish();
            } catch (final Exception e) {
                // Shows the server's status text. If that key or the JSON itself is absent, the
                // connection message is shown.
                try {
                    jsonObj = new JSONObject(jsonStr);
                    final String sStatus = jsonObj.getString(getResources().getString(R.string.jsonArray_14));
                    Activity_Register.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Activity_Register.this, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception jsonEx) {
                    Toast.makeText(Activity_Register.this, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }

                // The stack trace printed is the one from the first failure, not the one from the
                // status lookup.
                e.printStackTrace();
            }
        }
    }

}
