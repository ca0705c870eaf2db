/*
 * Pairs a URLBASE string with a list of DrawContent entries, on top of whatever ErrorCode
 * declares. Both are null until set, and the list is stored by reference.
 */
package com.renvevik.android.entry;

import java.util.List;

public class DrawMenu extends ErrorCode {
    private String URLBASE;
    private List<DrawContent> MODELS;

    public String getURLBASE() {
        return URLBASE;
    }

    public void setURLBASE(String URLBASE) {
        this.URLBASE = URLBASE;
    }

    public List<DrawContent> getMODELS() {
        return MODELS;
    }

    public void setMODELS(List<DrawContent> MODELS) {
        this.MODELS = MODELS;
    }
}
