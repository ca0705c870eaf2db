package com.renvevik.android.widget;

import android.content.Context;
import android.widget.ImageView;

import com.renvevik.android.entry.MultiItem;

/**
 * A note or point button placed on a book page. Notes the user adds hold their MultiItem; points
 * of an online point-reading book hold the point's type (X_TYPE + 50), resource id, point id and
 * its position on the page picture, in the picture's pixels (px, py).
 */
public class MultiView extends ImageView {

    /**
     * Set for notes the user adds. Points of an online book use type, resid, pid and the position
     * instead.
     */
    private MultiItem item;

    /**
     * For online points this is the point's type plus 50, as the caller sets it.
     */
    private int type;

    private int resid;

    private int pid;

    /**
     * Position in the page picture's pixels, not in view or screen pixels.
     */
    private double px;

    private double py;

    public MultiView(Context context) {
        super(context);
    }

    public MultiItem getItem() {
        return item;
    }

    public void setItem(MultiItem item) {
        this.item = item;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResid() {
        return resid;
    }

    public void setResid(int resid) {
        this.resid = resid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public double getPx() {
        return px;
    }

    public void setPx(double px) {
        this.px = px;
    }

    public double getPy() {
        return py;
    }

    public void setPy(double py) {
        this.py = py;
    }
}
