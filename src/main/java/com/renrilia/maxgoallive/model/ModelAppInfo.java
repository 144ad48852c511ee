/*
 * Holds the app version info sent by the server and decides whether an update must be forced. The
 * constructor reads the fields from a JSONObject, and the SerializedName annotations map them for
 * Gson. verifyForceUpdateRequired compares a fixed local version with the server's version.
 * updateForceUpdateFlagIfRequired stores that result for isForceUpdateRequired to report.
 */
package com.renrilia.maxgoallive.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.renrilia.maxgoallive.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelAppInfo {

    @SerializedName("version")
    private String serverAppVersionNumber;
    @SerializedName("build")
    private String serverAppVersionCode;

    @SerializedName("isFromStore")
    private boolean isFromStore;

    /**
     * Stays false until updateForceUpdateFlagIfRequired runs.
     */
    private boolean isForceUpdateRequired = false;

    private final String TAG = "ModelAppInfo";

    public ModelAppInfo(JSONObject ob) throws JSONException {
        // Keys are read in order and the exception is caught here, so the first missing key leaves
        // that field and all later ones at null or false; with no "build" key, for example, the
        // code stays null and isFromStore stays false.
        try {
            serverAppVersionNumber = ob.getString("version");
            serverAppVersionCode = ob.getString("build");
            // Only 1 counts as from the store; 0 or any other int gives false.
            isFromStore = (ob.getInt("isFromStore") == 1)?true:false;
        } catch (JSONException e) {

        }
    }

    public void setServerAppVersionNumber(String versionNumber) {
        this.serverAppVersionNumber = versionNumber;
    }

    public void setServerAppVersionCode(String versionCode) {
        this.serverAppVersionCode = versionCode;
    }

    public void setFromStore(boolean isFromStore) {
        this.isFromStore = isFromStore;
    }

    public String getServerAppVersionNumber() {
        return serverAppVersionNumber;
    }

    public String getServerAppVersionCode() {
        return serverAppVersionCode;
    }

    public boolean isFromStore(){
        return this.isFromStore;
    }

    public boolean isForceUpdateRequired(){
        return this.isForceUpdateRequired;
    }

    public void updateForceUpdateFlagIfRequired(){
        boolean forceUpdate = verifyForceUpdateRequired();
        if(forceUpdate){
            isForceUpdateRequired = true;
        }else{
            isForceUpdateRequired = false;
        }
    }

    public boolean verifyForceUpdateRequired() {

        // The first argument is the fixed local version; only a result of exactly -1 counts as the
        // local one being smaller, and any other value returns false.
        if(Utilities.versionCompare("1.2.5",serverAppVersionNumber)==-1){
            // current version is smaller
            Log.d(TAG,"current version is smaller");
            return true;
        }else{
            Log.d(TAG,"current version is equal or bigger");
            return false;
        }
    }
}
