/*
 * Records a bookmark value for a match: bookmarkMatch posts the user id, match id and value to
 * /bookmark and reports the outcome through ApiCallback, with onFailed(true) for an error reply
 * and onFailed(false) when the request itself fails.
 */
package com.renrilia.maxgoallive.api;

import com.loopj.android.http.RequestParams;
import com.renrilia.maxgoallive.util.ApiCallInterface;
import com.renrilia.maxgoallive.util.BaseHttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkMatchApi extends BaseHttpService {

    /**
     * Unlike AddFCMTokenApi, the user id comes from the caller rather than from SharedPref, and
     * the int value is sent unchanged as the "value" field.
     */
    public static void bookmarkMatch(String userId, String matchId, int bookmarkValue, final ApiCallback callBack) throws JSONException {
        isExternal = false;

        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("match_id", matchId);
        params.put("value", bookmarkValue);

        post("/bookmark", params, new ApiCallInterface() {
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
