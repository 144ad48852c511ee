package com.renrilia.maxgoallive.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renrilia.maxgoallive.MaxGoalLiveApplication;
import com.renrilia.maxgoallive.R;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Base of the API classes: sends a request with loopj's AsyncHttpClient and passes the JSON reply
 * to an ApiCallInterface. A path is appended to the server's address, unless isExternal is set,
 * when it is the whole address.
 */
public class BaseHttpService {

    public static boolean isExternal = false;

    // A client for each request: loopj 1.4.9 loses a kept client's connections after a pause
    // (ConnectionShutdownException, android-async-http issue #1084).

    protected static void request(String path, RequestParams params, ApiCallInterface callBack) {
        new AsyncHttpClient().get(address(path), params, handler(callBack));
    }

    protected static void requestWithTimeout(String path, RequestParams params, int timeoutSeconds, ApiCallInterface callBack) {
        AsyncHttpClient timedClient = new AsyncHttpClient();
        timedClient.setTimeout(timeoutSeconds * 1000);
        timedClient.get(address(path), params, handler(callBack));
    }

    protected static void post(String path, RequestParams params, ApiCallInterface callBack) {
        new AsyncHttpClient().post(address(path), params, handler(callBack));
    }

    private static String address(String path) {
        if (isExternal) {
            return path;
        }
        return MaxGoalLiveApplication.getAppContext().getString(R.string.server_address) + path;
    }

    private static JsonHttpResponseHandler handler(final ApiCallInterface callBack) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callBack.onApiCallSuccess(statusCode, response, response.has("error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.onApiCallFailed(statusCode, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callBack.onApiCallFailed(statusCode, throwable, null);
            }
        };
    }
}
