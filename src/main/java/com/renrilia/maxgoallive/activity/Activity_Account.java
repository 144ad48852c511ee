/*
 * Lets the user pick between logging in, signing up or skipping. The skip text only closes this
 * screen. The log-in and sign-up panels open their screen with FLAG_ACTIVITY_CLEAR_TOP and then
 * finish this one, and Back goes to the landing screen the same way. The session object is created
 * but nothing here reads it.
 */
package com.renrilia.maxgoallive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.SessionPrevPage;

public class Activity_Account extends Activity {

    /**
     * Holds this activity so the anonymous listeners, where this means the listener, can pass it
     * as the Intent context.
     */
    Activity ac;

    // Session Manager
    SessionPrevPage sessPrevPage;

    TextView tvSignUpLater;
    RelativeLayout layoutLogIn, layoutSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account);

        ac = this;

        // Session
        sessPrevPage = new SessionPrevPage(this);

        tvSignUpLater   = findViewById(R.id.tvSignUpLater);
        layoutLogIn     = findViewById(R.id.layoutLogIn);
        layoutSignUp    = findViewById(R.id.layoutSignUp);

        // Finishes without opening another screen, so whatever was below this one in the task
        // shows again.
        tvSignUpLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ac, Activity_Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        layoutSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ac, Activity_Register.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Back goes to the landing screen rather than whatever was below this one, because CLEAR_TOP
     * removes screens above an existing landing instance.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ac, Activity_Landing.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
