/*
 * Pairs an int PAGE_ID with a PAGE_IMAGE string, and DianX holds a list of these. It is
 * Serializable without a serialVersionUID, so its stream identifier follows its set of members.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

public class DianXPage implements Serializable{
    private int PAGE_ID;
    private String PAGE_IMAGE;

    public int getPAGE_ID() {
        return PAGE_ID;
    }

    public void setPAGE_ID(int PAGE_ID) {
        this.PAGE_ID = PAGE_ID;
    }

    public String getPAGE_IMAGE() {
        return PAGE_IMAGE;
    }

    public void setPAGE_IMAGE(String PAGE_IMAGE) {
        this.PAGE_IMAGE = PAGE_IMAGE;
    }
}
