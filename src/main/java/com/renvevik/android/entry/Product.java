/*
 * Describes one product: an int id, a double price, an int bill, an int can-mail value, a name, an
 * expiry date kept as text and an image. Each getter and setter passes the value straight through
 * with no validation.
 */
package com.renvevik.android.entry;

public class Product {

    private int PRODUCT_ID;
    /**
     * The price is a double while the bill is an int; the two are stored side by side, and nothing
     * here derives one from the other.
     */
    private double PRODUCT_PRICE;
    private int PRODUCT_BILL;
    /**
     * Kept as an int rather than a boolean, so any int is accepted; this class does not fix what
     * each value means.
     */
    private int PRODUCT_CAN_MAIL;
    private String PRODUCT_NAME;
    /**
     * The expiry date is a String, so setting it involves no date check or comparison.
     */
    private String PRODUCT_EXPIRE_DATE;
    private String PRODUCT_IMAGE;

    public int getPRODUCT_ID() {
        return PRODUCT_ID;
    }

    public void setPRODUCT_ID(int PRODUCT_ID) {
        this.PRODUCT_ID = PRODUCT_ID;
    }

    public double getPRODUCT_PRICE() {
        return PRODUCT_PRICE;
    }

    public void setPRODUCT_PRICE(double PRODUCT_PRICE) {
        this.PRODUCT_PRICE = PRODUCT_PRICE;
    }

    public int getPRODUCT_BILL() {
        return PRODUCT_BILL;
    }

    public void setPRODUCT_BILL(int PRODUCT_BILL) {
        this.PRODUCT_BILL = PRODUCT_BILL;
    }

    public int getPRODUCT_CAN_MAIL() {
        return PRODUCT_CAN_MAIL;
    }

    public void setPRODUCT_CAN_MAIL(int PRODUCT_CAN_MAIL) {
        this.PRODUCT_CAN_MAIL = PRODUCT_CAN_MAIL;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public void setPRODUCT_NAME(String PRODUCT_NAME) {
        this.PRODUCT_NAME = PRODUCT_NAME;
    }

    public String getPRODUCT_EXPIRE_DATE() {
        return PRODUCT_EXPIRE_DATE;
    }

    public void setPRODUCT_EXPIRE_DATE(String PRODUCT_EXPIRE_DATE) {
        this.PRODUCT_EXPIRE_DATE = PRODUCT_EXPIRE_DATE;
    }

    public String getPRODUCT_IMAGE() {
        return PRODUCT_IMAGE;
    }

    public void setPRODUCT_IMAGE(String PRODUCT_IMAGE) {
        this.PRODUCT_IMAGE = PRODUCT_IMAGE;
    }
}
