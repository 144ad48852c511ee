/*
 * Reads an "ip" value from the JSON returned by an address held in a string resource and hands it
 * to ApiCallback. The constructor sets the shared isExternal flag to true. getExternalIp must
 * therefore run on an instance made just before it, with no other request resetting the flag in
 * between.
 */
package com.renrilia.maxgoallive.api;

import android.util.Log;

import com.renrilia.maxgoallive.MaxGoalLiveApplication;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.ApiCallInterface;
import com.renrilia.maxgoallive.util.BaseHttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetExternalIpApi extends BaseHttpService {

    public GetExternalIpApi() {
        isExternal = true;
    }

    public void getExternalIp(final ApiCallback callBack) throws JSONException {

        request(MaxGoalLiveApplication.getAppContext().getString(R.string.external_ip_address), null, new ApiCallInterface() {
            @Override
            public void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError) {
                try {
                    String ip = (String) response.get("ip");

                    Log.d(null, "External Ip :" + ip);

                    callBack.onSuccess(ip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Neither a transport failure nor a reply without "ip" reaches the caller, since
            // ApiCallback has only onSuccess.
            @Override
            public void onApiCallFailed(int responseStatusCode, Throwable throwable, JSONObject jsonObject) {
            }
        });
    }

    public interface ApiCallback {
        void onSuccess(String ip) throws JSONException;
    }

}
