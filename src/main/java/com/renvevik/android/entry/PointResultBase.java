/*
 * Wraps a single PointResult under point on top of ErrorCode; point is null until it is set.
 */
package com.renvevik.android.entry;

public class PointResultBase extends ErrorCode{

    private PointResult point;

    public PointResult getPoint() {
        return point;
    }

    public void setPoint(PointResult point) {
        this.point = point;
    }


}
