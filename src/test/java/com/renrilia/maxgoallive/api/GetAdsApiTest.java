/*
 * Fires the banner-ad and video-link requests at once and waits for both results. Each result is
 * captured in a one-element array by its callback. The values are then checked against paths under
 * `ApiServer.ADDRESS`.
 */
package com.renrilia.maxgoallive.api;

import static com.renrilia.maxgoallive.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.model.ModelAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONException;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GetAdsApiTest {

    @Test
    public void theAdAndTheVideoLinkComeFromTheServer() throws JSONException {
        AppDriver.server();
        // Anonymous classes may only capture effectively final locals, so each result goes into a
        // one-element array the callback fills.
        ModelAd[] ad = new ModelAd[1];
        String[] link = new String[1];

        GetAdsApi.getAd(new GetAdsApi.ApiCallback() {
            @Override
            public void onSuccess(ModelAd modelAd) {
                ad[0] = modelAd;
            }

            @Override
            public void onFailed(boolean shouldLogout) {
            }
        });
        GetAdsApi.getVideoAdsApi(new GetAdsApi.GetVideoAdsCallback() {
            @Override
            public void onSuccess(String videoLink) {
                link[0] = videoLink;
            }

            @Override
            public void onFailed(boolean ignore) {
            }
        });
        // Both `onFailed` bodies are empty, so a failed request shows up only as a slot left null
        // and this wait left unmet.
        waitFor("the ad and the link", () -> ad[0] != null && link[0] != null);

        assertEquals(ApiServer.ADDRESS + "/ads/banner.png", ad[0].getImageSorceUrl());
        assertEquals(ApiServer.ADDRESS + "/ads/banner", ad[0].getAdUrl());
        assertEquals(ApiServer.ADDRESS + "/videos/highlights.mp4", link[0]);
    }
}
