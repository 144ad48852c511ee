/*
 * Runs a forgot-password screen that collects an email address and posts it to a web service on a
 * background task. SubmitForm validates the field and checks connectivity before starting
 * AsyncForgotWS. The task's onPreExecute shows a progress dialog and snapshots the email,
 * doInBackground makes the call, and onPostExecute toasts the server's reply. A reply with the
 * message key returns the user to Activity_Login. The back button and the system back key also
 * open Activity_Login through JumpPage.
 */
package com.renrilia.maxgoallive.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_Forgot_Pass extends AppCompatActivity {

    /**
     * btnBack and layoutSubmit are plain layouts used as buttons; layoutBig is the background area
     * whose tap dismisses the keyboard.
     */
    RelativeLayout btnBack, layoutBig, layoutSubmit;
    EditText etEmail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        btnBack = findViewById(R.id.btn_back);
        layoutBig = findViewById(R.id.layout03);
        layoutSubmit = findViewById(R.id.layoutContinue);
        etEmail = findViewById(R.id.etEmail);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpPage();
            }
        });
        layoutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubmitForm();
            }
        });

        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SubmitForm();
                    handled = true;
                }
                return handled;
            }
        });

        layoutBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    void SubmitForm(){
        // Whitespace-only input counts as empty and only shows Toast_04; the connectivity check
        // runs only after the email passes.
        if (etEmail.getText().toString().trim().length() > 0){
            if (MaxGoalFunction.isOnline(this)){
                // Each submit builds a new task instance, because an AsyncTask can be executed
                // only once.
                new AsyncForgotWS().execute();
            } else {
                MaxGoalFunction.showNoConnectionDialog(this);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.Toast_04), Toast.LENGTH_SHORT).show();
        }
    }



    public class AsyncForgotWS extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog;
        String sStoreEmail;
        String jsonStr="";

        @Override
        protected Void doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            ArrayList paramsWS = new ArrayList<>();
            // The email is appended to the URL untrimmed and encoded, so the server receives
            // exactly what was typed.
            String urlWS = MaxGoalFunction.sAPI_00006(Activity_Forgot_Pass.this) + getResources().getString(R.string.pair_02) + "=" + Uri.encode(sStoreEmail);
            jsonStr = sh.makeServiceCall(urlWS, ServiceHandler.POST, paramsWS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before any parsing so the progress dialog closes on every outcome, success
            // or failure.
            progressDialog.dismiss();
            try {
                JSONObject json = new JSONObject(jsonStr);
                // Success depends on the message key: if it is absent, getString throws and the
                // status fallback below runs instead, leaving the user on this screen.
                final String sMessage = json.getString(getResources().getString(R.string.jsonArray_01));

                // onPostExecute already runs on the UI thread, so runOnUiThread executes the
                // Runnable immediately and the toast is queued before the screen changes.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Activity_Forgot_Pass.this, sMessage, Toast.LENGTH_SHORT).show();
                    }
                });

                Intent intent = new Intent(Activity_Forgot_Pass.this, Activity_Login.class);
                // CLEAR_TOP brings back an existing login screen in the task and removes
                // activities above it; finish() drops this screen so back cannot return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch(Exception e){
                // Any failure in the success path, including an unparseable response, ends up
                // here; if the fallback parse also fails, the connection message is shown.
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    final String sStatus = json.getString(getResources().getString(R.string.jsonArray_14));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Activity_Forgot_Pass.this, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception ee){
                    Toast.makeText(Activity_Forgot_Pass.this, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(Activity_Forgot_Pass.this, "", getResources().getString(R.string.Dialog_04));
            // The field is read here on the UI thread because doInBackground must not touch views.
            sStoreEmail = etEmail.getText().toString();
        }
    }

    void JumpPage(){
        Intent intent = new Intent(Activity_Forgot_Pass.this, Activity_Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        JumpPage();
    }
}
