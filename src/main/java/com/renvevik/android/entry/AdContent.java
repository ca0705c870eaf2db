/*
 * Carries three strings for each item: TEXT_SHOW, ADV_URL and ADV_IMAGE. Each is stored and
 * returned exactly as given, with no checks. AdBase groups these items in its ads list.
 */
package com.renvevik.android.entry;

public class AdContent {
    private String TEXT_SHOW;
    private String ADV_URL;
    private String ADV_IMAGE;

    public String getTEXT_SHOW() {
        return TEXT_SHOW;
    }

    public void setTEXT_SHOW(String TEXT_SHOW) {
        this.TEXT_SHOW = TEXT_SHOW;
    }

    public String getADV_URL() {
        return ADV_URL;
    }

    public void setADV_URL(String ADV_URL) {
        this.ADV_URL = ADV_URL;
    }

    public String getADV_IMAGE() {
        return ADV_IMAGE;
    }

    public void setADV_IMAGE(String ADV_IMAGE) {
        this.ADV_IMAGE = ADV_IMAGE;
    }
}
