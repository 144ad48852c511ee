/*
 * Asks the server for a stream address for a channel: getLiveStreamSession posts the channel, user
 * id and IP to /getLiveStreamRTMP and joins the returned URL and name into one string for
 * ApiCallback. The constructor clears the shared isExternal flag, so the call should follow
 * construction with no other request in between.
 */
package com.renrilia.maxgoallive.api;

import com.loopj.android.http.RequestParams;
import com.renrilia.maxgoallive.util.ApiCallInterface;
import com.renrilia.maxgoallive.util.BaseHttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLiveStreamSessionApi extends BaseHttpService {

    public GetLiveStreamSessionApi() {
        isExternal = false;
    }

    public void getLiveStreamSession(String userId, String channel, String externalIp, final ApiCallback callBack) throws JSONException {

        RequestParams params = new RequestParams();
        params.put("channel", channel);
        params.put("user_id", userId);
        params.put("ip", externalIp);

        post("/getLiveStreamRTMP", params, new ApiCallInterface() {
            @Override
            public void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError) {
                try {

                    JSONObject jsonObject = response.getJSONObject("success");
                    // StreamURL "A" and StreamName "B" give "A/B"; the slash is added here, so a
                    // StreamURL ending in "/" yields a double slash.
                    String streamAddress = jsonObject.getString("StreamURL") + "/" + jsonObject.getString("StreamName");

                    callBack.onSuccess(streamAddress);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply lacking "success", "StreamURL" or "StreamName" reports
                    // onFailed(false), the same as a transport failure.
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
        void onSuccess(String streamAddress);

        void onFailed(boolean shouldForceUpdate);
    }
}
