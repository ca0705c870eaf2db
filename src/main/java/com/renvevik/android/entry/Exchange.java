/*
 * Holds one exchange record as plain mutable state: an order id, a status, a product id, an
 * integer bill amount, a trade number string, a creation time kept as text and a product name.
 * Each field has a getter and setter that read or write it directly with no validation, so any int
 * and any string, including null, is stored as given. It extends ErrorCode, unlike Order, which
 * has these same seven order fields plus an image and a shop address but stands alone.
 */
package com.renvevik.android.entry;

public class Exchange extends ErrorCode {
    /*
	exchange ID
	 */
    private int ORDER_ID;


    /**
     * 订单状态
     */
    private int ORDER_STATUS;

    /**
     * 商品ID
     */
    private int ORDER_PRODUCT_ID;

    /**
     * 价格
     */
    private int ORDER_PRODUCT_BILL;

    /**
     * 订单流水号
     */
    private String ORDER_TRADE_NO;
    /**
     * 创建时间
     */
    private String ORDER_CREATE_TIME;

    /**商品名字*/
    private String PRODUCT_NAME;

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

    /**
     * The bill is an int here, while Product keeps a double price beside its own int bill; nothing
     * in this class converts between them.
     */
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
