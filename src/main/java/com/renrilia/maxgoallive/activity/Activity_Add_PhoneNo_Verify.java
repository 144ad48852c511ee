/*
 * Confirms a phone number sent from the number-entry screen. The country code and number arrive as
 * extras, and the header shows the number masked. The resend text reposts both to one service, and
 * Continue posts them with the typed code to another. A successful verification rewrites the
 * session user data with the new code and number, then opens Edit Profile. Back returns to number
 * entry without touching the session.
 */
package com.renrilia.maxgoallive.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.ServiceHandler;
import com.renrilia.maxgoallive.util.SessionUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Activity_Add_PhoneNo_Verify extends AppCompatActivity {

	Activity ac;

	// Session Manager Class
	SessionUser sessUser;

	RelativeLayout layoutBack, layoutContinue;
	TextView tvResend, tvResendPhone;
	EditText etVerifyCode;
	/**
	 * Set once from the extras in onCreate; both tasks copy them in onPreExecute.
	 */
	String sIntentPhoneCountry, sIntentPhoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_verify);

		ac= this;

		// Session
		sessUser = new SessionUser(this);

		// custom ActionBar
		Toolbar mTopToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mTopToolbar);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		Intent intent = getIntent();
		sIntentPhoneCountry = intent.getStringExtra(getResources().getString(R.string.intent_01));
		sIntentPhoneNo = intent.getStringExtra(getResources().getString(R.string.intent_02));

		layoutBack      = findViewById(R.id.btn_back);
		tvResend        = findViewById(R.id.tvResend);
		etVerifyCode    = findViewById(R.id.etVerifyCode);
		layoutContinue  = findViewById(R.id.layoutContinue);
		tvResendPhone   = findViewById(R.id.tv1);
		// Appends eight stars and the last two characters of the number to the layout's text, so
		// "0123456789" shows " ********89". The number extra must be non-null and at least two
		// characters long for substring.
		String sMyFormat = tvResendPhone.getText().toString();
		tvResendPhone.setText(sMyFormat
				+ " ********" + sIntentPhoneNo.substring(sIntentPhoneNo.length() - 2));

		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpPage();
			}
		});

		// Resend checks connectivity only; it does not look at the code field.
		tvResend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MaxGoalFunction.isOnline(ac)) {
					new AsyncResendWS().execute();
				} else {
					MaxGoalFunction.showNoConnectionDialog(ac);
				}
			}
		});

		etVerifyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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

		layoutContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm();
			}
		});
	}

	@Override
	public void onBackPressed() {
		JumpPage();
	}

	/**
	 * Unlike the number-entry screen's own back route, this one keeps the user data; the reopened
	 * screen starts again at the default country.
	 */
	void JumpPage() {
		Intent intent = new Intent(ac, Activity_Add_PhoneNo.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Same blank check as number entry, with Toast_09 as the message.
	 */
	void submitForm() {
		if (etVerifyCode.getText().toString().trim().length() > 0) {
			if (MaxGoalFunction.isOnline(ac)) {
				new AsyncVerifyWS().execute();
			} else {
				MaxGoalFunction.showNoConnectionDialog(ac);
			}
		} else {
			Toast toast = Toast.makeText(ac, getResources().getString(R.string.Toast_09), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Reposts the same code and number to sAPI_00005 and only toasts the outcome; the screen stays
	 * open.
	 */
	public class AsyncResendWS extends AsyncTask<String, Void, Void> {

		ProgressDialog prgDialog;
		String jsonStr = "", sStorePhoneCountry, sStorePhoneNo;

		@Override
		protected void onPreExecute() {
			prgDialog = ProgressDialog.show(ac, "", getResources().getString(R.string.Dialog_04));

			sStorePhoneCountry = sIntentPhoneCountry;
			sStorePhoneNo = sIntentPhoneNo;
		}

		@Override
		protected Void doInBackground(String... params) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			ArrayList nameValuePairs = new ArrayList<>();

			String urlParams = MaxGoalFunction.sAPI_00005(ac)
					+ getResources().getString(R.string.pair_05) + "=" + sStorePhoneCountry + "&"
					+ getResources().getString(R.string.pair_06) + "=" + Uri.encode(sStorePhoneNo);
			// The number is encoded; of the other values only spaces are escaped.
			urlParams = urlParams.replaceAll(" ", "%20");
			jsonStr = sh.makeServiceCall(urlParams, ServiceHandler.POST, nameValuePairs);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Dismiss the progress dialog
			prgDialog.dismiss();

			try {

				JSONObject jObj = new JSONObject(jsonStr);
				// Any value under jsonArray_01 is shown as the result; a missing key falls through
				// to the jsonArray_14 message, then to the connection message.
				final String sStatus = jObj.getString(getResources().getString(R.string.jsonArray_01));

				ac.runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(ac, sStatus, Toast.LENGTH_SHORT);
						toast.show();
					}
				});

			} catch (Exception e) {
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
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same three-phase flow as the resend task, but it also sends the typed code and, on success,
	 * updates the session and leaves the screen.
	 */
	public class AsyncVerifyWS extends AsyncTask<String, Void, Void> {

		ProgressDialog prgDialog;
		String jsonStr = "", sStorePhoneCountry, sStorePhoneNo, sStoreVerifyCode;

		@Override
		protected void onPreExecute() {
			prgDialog = ProgressDialog.show(ac, "", getResources().getString(R.string.Dialog_04));

			sStorePhoneCountry = sIntentPhoneCountry;
			sStorePhoneNo = sIntentPhoneNo;
			// Taken untrimmed; only spaces are escaped later, so other characters go into the URL
			// as typed.
			sStoreVerifyCode = etVerifyCode.getText().toString();
		}

		@Override
		protected Void doInBackground(String... params) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			ArrayList nameValuePairs = new ArrayList<>();

			String urlParams = MaxGoalFunction.sAPI_00004(ac)
					+ getResources().getString(R.string.pair_05) + "=" + sStorePhoneCountry + "&"
					+ getResources().getString(R.string.pair_06) + "=" + Uri.encode(sStorePhoneNo) + "&"
					+ getResources().getString(R.string.pair_07) + "=" + sStoreVerifyCode;
			urlParams = urlParams.replaceAll(" ", "%20");
			jsonStr = sh.makeServiceCall(urlParams, ServiceHandler.POST, nameValuePairs);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Dismiss the progress dialog
			prgDialog.dismiss();

			try {

				JSONObject jObj = new JSONObject(jsonStr);
				// The presence of this key alone counts as verified and leads to the session
				// rewrite below.
				final String sStatus = jObj.getString(getResources().getString(R.string.jsonArray_01));

				ac.runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(ac, sStatus, Toast.LENGTH_SHORT);
						toast.show();
					}
				});

				// The verified number is now the user's; Edit Profile shows it from the session.
				HashMap<String, String> user = sessUser.getUserData();
				// Every stored field is read and passed back unchanged except the last two, which
				// take the verified code and number. The argument order must match saveUserData's
				// parameter order, or fields land in the wrong slots.
				sessUser.saveUserData(user.get("user id"), user.get("email"), user.get("user name"), user.get("full name"),
						user.get("picture"), user.get("contact"), user.get("address1"), user.get("address2"),
						user.get("address3"), user.get("dob"), sStorePhoneCountry, sStorePhoneNo);

				Intent intent = new Intent(ac, Activity_Edit_Profile.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finishing removes the verify screen, so Back from Edit Profile does not return
				// to it.
				finish();

			} catch (Exception e) {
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
				// Only the first failure is printed, after the toast has been chosen.
				e.printStackTrace();
			}
		}
	}
}
