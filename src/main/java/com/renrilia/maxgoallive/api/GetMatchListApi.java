/*
 * Loads the match list from /getLiveMatch and splits it into matches now playing and the rest,
 * each group an inner list in the order the server sent. The saved user id is posted only when
 * SharedPref reports a logged-in user. ApiCallback receives whether any match is playing plus the
 * grouped lists, or null when the server returns none.
 */
package com.renrilia.maxgoallive.api;

import com.loopj.android.http.RequestParams;
import com.renrilia.maxgoallive.model.ModelMatchSummary;
import com.renrilia.maxgoallive.util.ApiCallInterface;
import com.renrilia.maxgoallive.util.BaseHttpService;
import com.renrilia.maxgoallive.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMatchListApi extends BaseHttpService {

    public static void getMatchList(final ApiCallback callBack) throws JSONException {

        isExternal = false;

        String userIdString;
        if (SharedPref.isUserLoggedIn()) {
            userIdString = SharedPref.getString("user id", null);
        } else {
            // Signed-out users send an empty user_id rather than omitting the field.
            userIdString = "";
        }


        RequestParams params = new RequestParams();
        params.put("user_id", userIdString);

        post("/getLiveMatch", params, new ApiCallInterface() {
            @Override
            public void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError) {
                Boolean isThereMatchToPlay = false;

                List<List<ModelMatchSummary>> matchList = new ArrayList<>();

                List<ModelMatchSummary> matchList1 = new ArrayList<>();

                List<ModelMatchSummary> matchList2 = new ArrayList<>();

                try {

                    JSONArray jsonArray = response.getJSONArray("success");

                    // An empty "success" array skips grouping and reports (false, null), so
                    // callers must handle a null list rather than an empty one.
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            ModelMatchSummary model = new ModelMatchSummary(obj);

                            if (model.isNowPlaying()) {
                                matchList1.add(model);
                            } else {
                                matchList2.add(model);
                            }
                        }

                        // Empty groups are left out, so the outer list holds 1 or 2 entries, and
                        // index 0 holds the playing matches only when the flag is true. For
                        // example, three matches with one playing give [[playing], [two others]]
                        // and true, while none playing give [[all three]] and false.
                        if (matchList1.size() > 0) {
                            matchList.add(matchList1);
                            isThereMatchToPlay = true;
                        }

                        if (matchList2.size() > 0) {
                            matchList.add(matchList2);
                        }

                        callBack.onSuccess(isThereMatchToPlay, matchList);
                    } else {
                        callBack.onSuccess(isThereMatchToPlay, null);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or non-array "success" value reports onFailed(false); isError is
                    // not checked, so an error reply is judged only by its body.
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
        void onSuccess(Boolean isThereMatchToPlay, List<List<ModelMatchSummary>> matchList);

        void onFailed(boolean shouldLogout);
    }
}
