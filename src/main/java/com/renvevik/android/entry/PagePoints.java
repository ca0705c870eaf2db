/*
 * Holds a list of XPoints under xPoints, on top of ErrorCode, and implements Serializable; for
 * Java serialization to succeed, the list's elements must be serializable too.
 */
package com.renvevik.android.entry;

import java.io.Serializable;
import java.util.List;

public class PagePoints extends ErrorCode implements Serializable{

    private List<XPoints> xPoints;

    public List<XPoints> getxPoints() {
        return xPoints;
    }

    public void setxPoints(List<XPoints> xPoints) {
        this.xPoints = xPoints;
    }

}
