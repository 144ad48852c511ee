/*
 * Fetches the server's version details from /getVersionAndroid, merges them into a ModelAppInfo
 * kept in SharedPref, then signals completion. This call refreshes only the server fields of the
 * stored object and keeps the rest of what was saved.
 */
package com.renrilia.maxgoallive.api;

import com.renrilia.maxgoallive.model.ModelAppInfo;
import com.renrilia.maxgoallive.util.ApiCallInterface;
import com.renrilia.maxgoallive.util.BaseHttpService;
import com.renrilia.maxgoallive.util.SharedPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppInfoApi extends BaseHttpService {


    public static void getAppInfo(final ApiCallback callBack) throws JSONException {

        isExternal = false;

        request("/getVersionAndroid", null, new ApiCallInterface() {
            @Override
            public void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError) {
                try {
                    JSONObject appInfoJson = response.getJSONObject("success");
                    ModelAppInfo newAppInfo = new ModelAppInfo(appInfoJson);

                    // Read from the "MaxGoalAppInfoPref" store under "MaxGoalLiveAppInfo"; null
                    // means nothing has been saved yet, so the new object is stored whole.
                    ModelAppInfo savedAppInfo = (ModelAppInfo) SharedPref.getObject("MaxGoalLiveAppInfo", ModelAppInfo.class, "MaxGoalAppInfoPref");
                    if (savedAppInfo == null) {
                        newAppInfo.updateForceUpdateFlagIfRequired();
                        SharedPref.writeObject(newAppInfo, "MaxGoalLiveAppInfo", "MaxGoalAppInfoPref");
                    } else {
                        // Only the version number, version code and store flag are copied, so
                        // every other field on the saved object keeps its stored value across
                        // refreshes.
                        savedAppInfo.setServerAppVersionNumber(newAppInfo.getServerAppVersionNumber());
                        savedAppInfo.setServerAppVersionCode(newAppInfo.getServerAppVersionCode());
                        savedAppInfo.setFromStore(newAppInfo.isFromStore());
                        // Runs after the copies in both branches, so it sees the latest server
                        // values before the object is written.
                        savedAppInfo.updateForceUpdateFlagIfRequired();
                        SharedPref.writeObject(savedAppInfo, "MaxGoalLiveAppInfo", "MaxGoalAppInfoPref");
                    }

                    callBack.onSuccess();


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the ad calls, an unreadable reply here reports false, the same as a
                    // transport failure, and a missing "success" object leaves the stored info
                    // untouched.
                    callBack.onFailed(false);
                }

            }

            @Override
            public void onApiCallFailed(int responseStatusCode, Throwable throwable, JSONObject jsonObject) {
                callBack.onFailed(false);
            }
        });
    }

    public interface ApiCallback {
        void onSuccess();

        void onFailed(boolean shouldLogout);
    }
}
