/*
 * Sends a token to the server along with the saved user id: addToken posts both to
 * /addTokenAndroid and turns the reply into a call on ApiCallback. An error reply gives
 * onFailed(true), a transport failure gives onFailed(false), and anything else gives onSuccess().
 */
package com.renrilia.maxgoallive.api;

import com.loopj.android.http.RequestParams;
import com.renrilia.maxgoallive.util.ApiCallInterface;
import com.renrilia.maxgoallive.util.BaseHttpService;
import com.renrilia.maxgoallive.util.SharedPref;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFCMTokenApi extends BaseHttpService {

    public static void addToken(String token, final ApiCallback callBack) throws JSONException {


        // isExternal is a static field shared by every request class, so it is set before each
        // call; GetExternalIpApi sets it to true.
        isExternal = false;

        RequestParams params = new RequestParams();
        params.put("user_id", SharedPref.getString("user id", null));
        params.put("token", token);


        post("/addTokenAndroid", params, new ApiCallInterface() {
            @Override
            public void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError) {
                if (isError) {
                    callBack.onFailed(true);
                } else {
                    callBack.onSuccess();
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
