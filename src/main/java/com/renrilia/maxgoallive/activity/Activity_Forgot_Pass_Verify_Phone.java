/*
 * Collects a country dialing code and a phone number, then hands both to Activity_Verify. The code
 * starts from string-resource defaults. It can be changed through a popup list built from JSON
 * kept in SessionKeepCountry. Before the screen advances, the number is checked for emptiness and
 * a minimum length.
 */
package com.renrilia.maxgoallive.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.SessionKeepCountry;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Forgot_Pass_Verify_Phone extends AppCompatActivity implements View.OnClickListener {

    private Button btnContinue;
    private TextView tvPhoneCountry;
    private EditText etPhoneNo;
    SessionKeepCountry sessCountry;
    /**
     * Holds only the dialing code, without "+" or the country name; it is the value passed in the
     * first intent extra.
     */
    String sStorePhoneCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order is required: initField creates sessCountry for the popup, and initView sets
        // the layout and finds the views before initRoutine attaches listeners to them.
        initField();
        initView();
        initRoutine();
    }

    private void initField() {
        sessCountry = new SessionKeepCountry(this);
    }

    private void initView() {
        setContentView(R.layout.layout_forgot_pass_verify_phone);
        btnContinue = findViewById(R.id.btnContinue);
        tvPhoneCountry = findViewById(R.id.tvPhoneCountry);
        etPhoneNo = findViewById(R.id.etPhoneNo);

        // The default label upper-cases the country name, while labels picked from the popup keep
        // the stored case.
        tvPhoneCountry.setText(getResources().getString(R.string.country_default_01).toUpperCase() + " (+" + getResources().getString(R.string.country_default_02) + ")");
        sStorePhoneCountry = getResources().getString(R.string.country_default_02);
    }

    private void initRoutine() {
        tvPhoneCountry.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == tvPhoneCountry.getId()) {
            ShowCountryPopUp();
        } else if (id == btnContinue.getId()) {
            // Both checks use the trimmed length, e.g. " 1234567 " trims to 7 and gets Toast_17,
            // yet the extra below receives the untrimmed text.
            if (etPhoneNo.getText().toString().trim().length() == 0){
                Toast.makeText(this, getResources().getString(R.string.Toast_03), Toast.LENGTH_SHORT).show();
                return;
            }

            if (etPhoneNo.getText().toString().trim().length() < 8){
                Toast.makeText(this, getResources().getString(R.string.Toast_17), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(this, Activity_Verify.class);
            intent.putExtra(getResources().getString(R.string.intent_01), sStorePhoneCountry);
            intent.putExtra(getResources().getString(R.string.intent_02), etPhoneNo.getText().toString());
            intent.putExtra(getResources().getString(R.string.intent_29), true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    void ShowCountryPopUp(){
        try {
            HashMap<String, String> prefCountry = sessCountry.getCountry();
            // Any failure here, such as a missing preference, unparsable JSON or an absent key,
            // lands in the empty catch, so no dialog appears.
            String sPrefCountry = prefCountry.get("value");
            JSONObject objCountry = new JSONObject(sPrefCountry);
            JSONArray arrCountry = objCountry.getJSONArray(getResources().getString(R.string.jsonArray_01));

            String sCountryList[];
            sCountryList = new String[arrCountry.length()];
            // items points at the same array, giving the listener a final reference; labels
            // written by the loop are visible through it.
            final CharSequence items[] = sCountryList;
            for (int i = 0; i < arrCountry.length(); i++) {
                JSONObject myObject = arrCountry.getJSONObject(i);
                // For example, name "Foo" and code "12" give the label "Foo (+12)".
                sCountryList[i] = myObject.getString(getResources().getString(R.string.jsonArray_15)) + " (+" + myObject.getString(getResources().getString(R.string.jsonArray_16)) + ")";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(sCountryList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        // Re-reads the stored list and applies each entry whose rebuilt label
                        // matches the tapped one, ignoring case. With duplicate labels the last
                        // match wins, and no match leaves the current selection unchanged.
                        HashMap<String, String> prefCountry = sessCountry.getCountry();
                        String sPrefCountry = prefCountry.get("value");
                        JSONObject objCountry = new JSONObject(sPrefCountry);
                        JSONArray arrCountry = objCountry.getJSONArray(getResources().getString(R.string.jsonArray_01));

                        for (int i = 0; i < arrCountry.length(); i++){
                            JSONObject myObject = arrCountry.getJSONObject(i);
                            String sCountryName = myObject.getString(getResources().getString(R.string.jsonArray_15));
                            String sCountryPhone = myObject.getString(getResources().getString(R.string.jsonArray_16));
                            if ((sCountryName + " (+" + sCountryPhone + ")").equalsIgnoreCase(items[item].toString())){
                                sStorePhoneCountry = sCountryPhone;
                                tvPhoneCountry.setText(sCountryName + " (+" + sCountryPhone + ")");
                            }
                        }
                    } catch (Exception e){

                    }
                }
            });
            builder.show();
        } catch (Exception e){

        }
    }
}
