/*
 * Data holder for one tappable region on a book page. It holds the page and point keys, a position
 * and size as doubles, a media type code with a related id, a description and a user id. The
 * accessors read and write fields directly without validation. toString prints the keys, geometry,
 * type and related id but leaves out P_DES and USER_ID.
 */
package com.renvevik.android.entry;

/**
 * 用户点读点对象信息
 */
public class XPoints {
    //--主键ID
    private int PAGE_ID ;
    private int P_ID;
    /**
     * X, Y, W and H are plain doubles; no unit, range or sign is enforced here, so a negative
     * width is stored as given.
     */
    private double P_X;
    private double P_Y;
    private double P_W;
    private double P_H;
    private int X_TYPE; // ‘1’:音频；'2':视频；'3':swf；'4':网页
    /**
     * Printed next to X_TYPE by toString; nothing in this class checks that the two agree.
     */
    private int X_EXT_ID;
    private String P_DES;
    private int USER_ID ;

    public int getPAGE_ID() {
        return PAGE_ID;
    }

    public void setPAGE_ID(int PAGE_ID) {
        this.PAGE_ID = PAGE_ID;
    }

    public int getP_ID() {
        return P_ID;
    }

    public void setP_ID(int p_ID) {
        P_ID = p_ID;
    }

    public double getP_X() {
        return P_X;
    }

    public void setP_X(double p_X) {
        P_X = p_X;
    }

    public double getP_Y() {
        return P_Y;
    }

    public void setP_Y(double p_Y) {
        P_Y = p_Y;
    }

    public double getP_W() {
        return P_W;
    }

    public void setP_W(double p_W) {
        P_W = p_W;
    }

    public double getP_H() {
        return P_H;
    }

    public void setP_H(double p_H) {
        P_H = p_H;
    }

    public int getX_TYPE() {
        return X_TYPE;
    }

    /**
     * Accepts any int, not only the codes 1 to 4 listed beside the field.
     */
    public void setX_TYPE(int x_TYPE) {
        X_TYPE = x_TYPE;
    }

    public int getX_EXT_ID() {
        return X_EXT_ID;
    }

    public void setX_EXT_ID(int x_EXT_ID) {
        X_EXT_ID = x_EXT_ID;
    }

    public String getP_DES() {
        return P_DES;
    }

    public void setP_DES(String p_DES) {
        P_DES = p_DES;
    }

    public int getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(int USER_ID) {
        this.USER_ID = USER_ID;
    }

    /**
     * Because P_DES and USER_ID are omitted, two objects that differ only in those fields print
     * the same string.
     */
    @Override
    public String toString() {
        return "XPoints{" +
                "PAGE_ID=" + PAGE_ID +
                ", P_ID=" + P_ID +
                ", P_X=" + P_X +
                ", P_Y=" + P_Y +
                ", P_W=" + P_W +
                ", P_H=" + P_H +
                ", X_TYPE=" + X_TYPE +
                ", X_EXT_ID=" + X_EXT_ID +
                '}';
    }
}
