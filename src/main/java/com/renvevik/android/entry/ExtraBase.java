/*
 * Pairs a list of ExtraRead entries with a base URL string on top of ErrorCode; the getter returns
 * the stored list itself, so a caller who changes it changes this object's list.
 */
package com.renvevik.android.entry;

import java.util.List;

public class ExtraBase extends ErrorCode{
    private List<ExtraRead> MODELS;
    private String URLBASE;

    public List<ExtraRead> getMODELS() {
        return MODELS;
    }

    public void setMODELS(List<ExtraRead> MODELS) {
        this.MODELS = MODELS;
    }

    public String getURLBASE() {
        return URLBASE;
    }

    public void setURLBASE(String URLBASE) {
        this.URLBASE = URLBASE;
    }
}
