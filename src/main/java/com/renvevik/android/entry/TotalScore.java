/*
 * Holds a single integer total, read through its getter.
 */
package com.renvevik.android.entry;

/**
 * 用户的总积分
 */
public class TotalScore {

    private int ALLSCORRE;

    public int getALLSCORRE() {
        return ALLSCORRE;
    }
}
