package com.renrilia.maxgoallive.util;

import org.json.JSONObject;

/**
 * The outcome of a BaseHttpService request, called on the thread that sent it.
 */
public interface ApiCallInterface {

    /**
     * The server answered with JSON; isError is true when it put a message under "error".
     */
    void onApiCallSuccess(int responseStatusCode, JSONObject response, boolean isError);

    /**
     * No JSON reply: the server could not be reached, failed, or answered something else.
     */
    void onApiCallFailed(int responseStatusCode, Throwable throwable, JSONObject jsonObject);
}
