/*
 * Holds a list of AdContent items and an imageBase string, on top of whatever ErrorCode declares.
 * Both fields stay null until their setters run.
 */
package com.renvevik.android.entry;

import java.util.List;

public class AdBase extends ErrorCode {
    private List<AdContent> ads;
    private String imageBase;

    public List<AdContent> getAds() {
        return ads;
    }

    public void setAds(List<AdContent> ads) {
        this.ads = ads;
    }

    public String getImageBase() {
        return imageBase;
    }

    public void setImageBase(String imageBase) {
        this.imageBase = imageBase;
    }
}
