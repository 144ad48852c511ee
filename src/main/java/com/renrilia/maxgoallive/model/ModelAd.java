/*
 * Holds one ad's image URL and target link; Gson fills them from the JSON keys "picture" and
 * "link" through the SerializedName annotations.
 */
package com.renrilia.maxgoallive.model;

import com.google.gson.annotations.SerializedName;

public class ModelAd {
    @SerializedName("picture")
    private String imageSorceUrl;
    @SerializedName("link")
    private String adUrl;

    public void setImageSorceUrl(String imageSorceUrl) {
        this.imageSorceUrl = imageSorceUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getImageSorceUrl() {
        return imageSorceUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
