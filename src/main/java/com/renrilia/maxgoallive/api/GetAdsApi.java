/*
 * Fetches ads and a video link from the server, with one static method per endpoint. Each method
 * turns the JSON object under "success" into a ModelAd with Gson, or for the video reads its
 * "link" string. Every method clears the shared isExternal flag first, sends no params, and
 * reports through its own callback interface. The callback boolean is false when the request
 * itself fails and true when the reply cannot be read. Only getWelcomeAd also treats an error
 * reply as a failure, and only it sets a timeout.
 */
package com.renrilia.maxgoallive.api;

import com.google.gson.Gson;
import com.renrilia.maxgoallive.model.ModelAd;
import com.renrilia.maxgoallive.util.ApiCallInterface;
import com.renrilia.maxgoallive.util.BaseHttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdsApi extends BaseHttpService {

    public static void getAd(final ApiCallback callBack) throws JSONException {

        isExternal = false;

        // Unlike the welcome ad, isError is ignored here; an error body without "success" reaches
        // onFailed(true) through the parse failure.
        request("/getAds", null, new ApiCallInterface() {
            @Override
            public void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError) {
                try {
                    // The ad lives under the "success" key; a missing key throws and onFailed(true)
                    // fires.
                    JSONObject adObject = response.getJSONObject("success");
                    // The object is turned back into a string so Gson can map it onto ModelAd; a
                    // field missing from the JSON is left at its default in the model rather than
                    // causing an error.
                    String adString = adObject.toString();

                    Gson gson = new Gson();
                    ModelAd ad = gson.fromJson(adString, ModelAd.class);
                    callBack.onSuccess(ad);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(true);
                }
            }

            @Override
            public void onApiCallFailed(int responseStatusCode, Throwable throwable, JSONObject jsonObject) {
                callBack.onFailed(false);
            }
        });
    }

    public static void getWelcomeAd(final GetWelcomeAdsApiCallback callBack) {

        isExternal = false;
        // The limit of 3 is passed only here; every other request in this file goes through
        // request with whatever default that method has.
        int timeout = 3;
        requestWithTimeout("/getWelcomeScreenAds", null, timeout, new ApiCallInterface() {
            @Override
            public void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError) {

                // Checked before parsing, so an error reply reports onFailed(true) even if it
                // still carries a "success" object.
                if (isError) {
                    callBack.onFailed(true);
                } else {
                    try {
                        JSONObject adObject = response.getJSONObject("success");
                        String adString = adObject.toString();

                        Gson gson = new Gson();
                        ModelAd ad = gson.fromJson(adString, ModelAd.class);
                        callBack.onSuccess(ad);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that passes the isError check but has no "success" object also
                        // gives onFailed(true), so true alone does not tell an error reply from an
                        // unreadable one.
                        callBack.onFailed(true);
                    }
                }

            }

            @Override
            public void onApiCallFailed(int responseStatusCode, Throwable throwable, JSONObject jsonObject) {
                callBack.onFailed(false);
            }
        });
    }

    /**
     * Same flow as getAd, against /getTopAds: isError is not checked, and a reply without a
     * "success" object gives onFailed(true).
     */
    public static void getLandingTopAds(final GetLandingTopAdsCallback callBack) {

        isExternal = false;

        request("/getTopAds", null, new ApiCallInterface() {
            @Override
            public void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError) {

                try {
                    JSONObject adObject = response.getJSONObject("success");
                    String adString = adObject.toString();

                    Gson gson = new Gson();
                    ModelAd ad = gson.fromJson(adString, ModelAd.class);
                    callBack.onSuccess(ad);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(true);
                }

            }

            @Override
            public void onApiCallFailed(int responseStatusCode, Throwable throwable, JSONObject jsonObject) {
                callBack.onFailed(false);
            }
        });
    }

    /**
     * Same flow as getLandingTopAds, against /getMiddleAds.
     */
    public static void getLandingMiddleAds(final GetLandingMiddleAdsCallback callBack) {

        isExternal = false;

        request("/getMiddleAds", null, new ApiCallInterface() {
            @Override
            public void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError) {

                try {
                    JSONObject adObject = response.getJSONObject("success");
                    String adString = adObject.toString();

                    Gson gson = new Gson();
                    ModelAd ad = gson.fromJson(adString, ModelAd.class);
                    callBack.onSuccess(ad);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(true);
                }

            }

            @Override
            public void onApiCallFailed(int responseStatusCode, Throwable throwable, JSONObject jsonObject) {
                callBack.onFailed(false);
            }
        });
    }

    /**
     * Same flow again, for /getBottomAds; the three landing methods differ only in endpoint and
     * callback type.
     */
    public static void getLandingBottomAds(final GetLandingBottomAdsCallback callBack) {

        isExternal = false;

        request("/getBottomAds", null, new ApiCallInterface() {
            @Override
            public void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError) {

                try {
                    JSONObject adObject = response.getJSONObject("success");
                    String adString = adObject.toString();

                    Gson gson = new Gson();
                    ModelAd ad = gson.fromJson(adString, ModelAd.class);
                    callBack.onSuccess(ad);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(true);
                }

            }

            @Override
            public void onApiCallFailed(int responseStatusCode, Throwable throwable, JSONObject jsonObject) {
                callBack.onFailed(false);
            }
        });
    }

    /**
     * Returns a plain string instead of a ModelAd. org.json's getString also converts a non-string
     * value such as a number, so only a missing key fails, and an empty link still reaches
     * onSuccess.
     */
    public static void getVideoAdsApi(final GetVideoAdsCallback callBack) {

        isExternal = false;

        request("/getYoutubeLink", null, new ApiCallInterface() {
            @Override
            public void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError) {
                try {
                    // Expects a "link" string under "success"; a missing key gives onFailed(true).
                    JSONObject json = response.getJSONObject("success");
                    String link = json.getString("link");
                    callBack.onSuccess(link);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(true);
                }
            }


            @Override
            public void onApiCallFailed(int responseStatusCode, Throwable throwable, JSONObject jsonObject) {
                callBack.onFailed(false);
            }
        });
    }

    /**
     * Used only by getAd; true from onFailed means the reply had no readable "success" object, and
     * false means the request failed.
     */
    public interface ApiCallback {
        void onSuccess(ModelAd modelAd);

        void onFailed(boolean shouldLogout);
    }

    /**
     * The boolean passed to onFailed is true for an error or unreadable response and false for a
     * transport failure.
     */
    public interface GetWelcomeAdsApiCallback {
        void onSuccess(ModelAd modelAd);

        void onFailed(boolean ignore);
    }

    /**
     * The top, middle and bottom callbacks have the same shape as the welcome callback and give
     * the boolean the same meaning, but they are separate types, so each landing method takes only
     * its own.
     */
    public interface GetLandingTopAdsCallback {
        void onSuccess(ModelAd modelAd);

        void onFailed(boolean ignore);
    }

    public interface GetLandingMiddleAdsCallback {
        void onSuccess(ModelAd modelAd);

        void onFailed(boolean ignore);
    }

    public interface GetLandingBottomAdsCallback {
        void onSuccess(ModelAd modelAd);

        void onFailed(boolean ignore);
    }

    public interface GetVideoAdsCallback {
        /**
         * Receives the raw link string rather than a ModelAd.
         */
        void onSuccess(String link);

        void onFailed(boolean ignore);
    }
}
