/*
 * Holds one order as mutable state. It has the same seven order fields as Exchange (id, status,
 * product id, int bill, trade number, creation time and product name), plus a product image and a
 * shop address. It does not extend ErrorCode, so it carries only these fields. Each accessor reads
 * or writes one field directly with no checks, so nulls and any int values are kept as given.
 */
package com.renvevik.android.entry;

public class Order {

    private int ORDER_ID;
    private int ORDER_STATUS;
    private int ORDER_PRODUCT_ID;
    private int ORDER_PRODUCT_BILL;
    private String ORDER_TRADE_NO;
    /**
     * The creation time stays text; nothing here parses or orders it as a date.
     */
    private String ORDER_CREATE_TIME;
    private String PRODUCT_NAME;
    private String P_IMAGE;

    public String getSHOP_ADDRESS() {
        return SHOP_ADDRESS;
    }

    public void setSHOP_ADDRESS(String SHOP_ADDRESS) {
        this.SHOP_ADDRESS = SHOP_ADDRESS;
    }

    /**
     * Declared after its accessors, which is legal because field order does not affect access from
     * methods.
     */
    private String SHOP_ADDRESS;

    public String getP_IMAGE() {
        return P_IMAGE;
    }

    /**
     * The parameter starts with a lowercase letter and so does not shadow the field, which lets
     * the assignment skip this; the SHOP_ADDRESS setter needs this because its parameter has the
     * same name as the field.
     */
    public void setP_IMAGE(String p_IMAGE) {
        P_IMAGE = p_IMAGE;
    }

    public int getORDER_ID() {
        return ORDER_ID;
    }

    public void setORDER_ID(int ORDER_ID) {
        this.ORDER_ID = ORDER_ID;
    }

    public int getORDER_STATUS() {
        return ORDER_STATUS;
    }

    public void setORDER_STATUS(int ORDER_STATUS) {
        this.ORDER_STATUS = ORDER_STATUS;
    }

    public int getORDER_PRODUCT_ID() {
        return ORDER_PRODUCT_ID;
    }

    public void setORDER_PRODUCT_ID(int ORDER_PRODUCT_ID) {
        this.ORDER_PRODUCT_ID = ORDER_PRODUCT_ID;
    }

    public int getORDER_PRODUCT_BILL() {
        return ORDER_PRODUCT_BILL;
    }

    public void setORDER_PRODUCT_BILL(int ORDER_PRODUCT_BILL) {
        this.ORDER_PRODUCT_BILL = ORDER_PRODUCT_BILL;
    }

    public String getORDER_TRADE_NO() {
        return ORDER_TRADE_NO;
    }

    public void setORDER_TRADE_NO(String ORDER_TRADE_NO) {
        this.ORDER_TRADE_NO = ORDER_TRADE_NO;
    }

    public String getORDER_CREATE_TIME() {
        return ORDER_CREATE_TIME;
    }

    public void setORDER_CREATE_TIME(String ORDER_CREATE_TIME) {
        this.ORDER_CREATE_TIME = ORDER_CREATE_TIME;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public void setPRODUCT_NAME(String PRODUCT_NAME) {
        this.PRODUCT_NAME = PRODUCT_NAME;
    }
}
