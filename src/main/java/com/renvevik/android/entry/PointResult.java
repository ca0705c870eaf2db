/*
 * Holds one point record: a page id, a point id, a rectangle given as double x, y, width and
 * height, an int type, an extension id, a user id and a creation time string. Each field is read
 * or written directly by its accessor, with no range checks on any value.
 */
package com.renvevik.android.entry;

public class PointResult {

    private int PAGE_ID;
    private int P_ID;
    /**
     * The four doubles are stored as given; nothing here checks that the width or height is
     * positive or limits the coordinates.
     */
    private double P_X;
    private double P_Y;
    private double P_W;
    private double P_H;
    private int X_TYPE;
    private int X_EXT_ID;
    private int USER_ID;
    /**
     * The creation time stays a String; nothing converts it to a date.
     */
    private String P_CREATE_TIME;

    public int getPAGE_ID() {
        return PAGE_ID;
    }

    public void setPAGE_ID(int PAGE_ID) {
        this.PAGE_ID = PAGE_ID;
    }

    public int getP_ID() {
        return P_ID;
    }

    /**
     * This setter, like the other P_ and X_ setters, uses a parameter with a lowercase first
     * letter, so the field is reached without this.
     */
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

    public void setX_TYPE(int x_TYPE) {
        X_TYPE = x_TYPE;
    }

    public int getX_EXT_ID() {
        return X_EXT_ID;
    }

    public void setX_EXT_ID(int x_EXT_ID) {
        X_EXT_ID = x_EXT_ID;
    }

    public int getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(int USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getP_CREATE_TIME() {
        return P_CREATE_TIME;
    }

    public void setP_CREATE_TIME(String p_CREATE_TIME) {
        P_CREATE_TIME = p_CREATE_TIME;
    }
}
