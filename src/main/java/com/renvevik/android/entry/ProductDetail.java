/*
 * Holds one product's detail for the points-exchange screen: identity, price, image, text fields
 * and the flags that say whether it can be exchanged or mailed. It also carries the user's current
 * score beside the product. Each getter returns its field unchanged and each setter stores its
 * argument without checks. Until a setter runs, int fields read 0, the double reads 0.0, the
 * boolean reads false and Strings read null.
 */
package com.renvevik.android.entry;

/**
 * 兑换中心产品详情
 * 
 */
public class ProductDetail extends ErrorCode {
	private int PRODUCT_ID; // 商品ID;
	private String PRODUCT_NAME;// 商品名;
	/**
	 * A double holds a binary fraction, so a decimal price such as 0.1 is not stored exactly;
	 * nothing here rounds it for display.
	 */
	private double PRODUCT_PRICE;// 商品价格;
	private int PRODUCT_BILL;// 商品号;
	/**
	 * Kept as text; no parsing or date comparison happens in this class.
	 */
	private String PRODUCT_EXPIRE_DATE;// 有效期;
	private String PRODUCT_IMAGE;// 产品图片;
	/**
	 * An int flag. It is separate from the boolean USER_CAN_EXCHANGE below, and nothing here keeps
	 * the two in agreement.
	 */
	private int PRODUCT_CAN_EXCHANGE;// 是否可兑换";
	private int USER_CURRENT_SCORE;
	private int PRODUCT_CAN_MAIL;// 商品可否邮寄
	/**
	 * A boolean, unlike the int flags above, so its getter is named isUSER_CAN_EXCHANGE rather
	 * than get.
	 */
	private boolean USER_CAN_EXCHANGE;// 用户是否可以兑换该产品;
	private String PRODUCT_DETAIL;// 商品详情;
	private String PRODUCT_EXTRA_URL;// 商品详情扩展地址一般指第2界面
	private String PRODUCT_EXPLAIN;// 商品提示信息;

	public int getPRODUCT_ID() {
		return PRODUCT_ID;
	}

	public void setPRODUCT_ID(int pRODUCT_ID) {
		PRODUCT_ID = pRODUCT_ID;
	}

	public double getPRODUCT_PRICE() {
		return PRODUCT_PRICE;
	}

	public void setPRODUCT_PRICE(double pRODUCT_PRICE) {
		PRODUCT_PRICE = pRODUCT_PRICE;
	}

	public int getPRODUCT_BILL() {
		return PRODUCT_BILL;
	}

	public void setPRODUCT_BILL(int pRODUCT_BILL) {
		PRODUCT_BILL = pRODUCT_BILL;
	}

	public int getPRODUCT_CAN_EXCHANGE() {
		return PRODUCT_CAN_EXCHANGE;
	}

	public void setPRODUCT_CAN_EXCHANGE(int pRODUCT_CAN_EXCHANGE) {
		PRODUCT_CAN_EXCHANGE = pRODUCT_CAN_EXCHANGE;
	}

	public int getPRODUCT_CAN_MAIL() {
		return PRODUCT_CAN_MAIL;
	}

	public void setPRODUCT_CAN_MAIL(int pRODUCT_CAN_MAIL) {
		PRODUCT_CAN_MAIL = pRODUCT_CAN_MAIL;
	}

	public int getUSER_CURRENT_SCORE() {
		return USER_CURRENT_SCORE;
	}

	public void setUSER_CURRENT_SCORE(int uSER_CURRENT_SCORE) {
		USER_CURRENT_SCORE = uSER_CURRENT_SCORE;
	}

	public String getPRODUCT_NAME() {
		return PRODUCT_NAME;
	}

	public void setPRODUCT_NAME(String pRODUCT_NAME) {
		PRODUCT_NAME = pRODUCT_NAME;
	}

	public String getPRODUCT_EXPIRE_DATE() {
		return PRODUCT_EXPIRE_DATE;
	}

	public void setPRODUCT_EXPIRE_DATE(String pRODUCT_EXPIRE_DATE) {
		PRODUCT_EXPIRE_DATE = pRODUCT_EXPIRE_DATE;
	}

	public String getPRODUCT_IMAGE() {
		return PRODUCT_IMAGE;
	}

	public void setPRODUCT_IMAGE(String pRODUCT_IMAGE) {
		PRODUCT_IMAGE = pRODUCT_IMAGE;
	}

	public String getPRODUCT_DETAIL() {
		return PRODUCT_DETAIL;
	}

	public void setPRODUCT_DETAIL(String pRODUCT_DETAIL) {
		PRODUCT_DETAIL = pRODUCT_DETAIL;
	}

	public String getPRODUCT_EXTRA_URL() {
		return PRODUCT_EXTRA_URL;
	}

	public void setPRODUCT_EXTRA_URL(String pRODUCT_EXTRA_URL) {
		PRODUCT_EXTRA_URL = pRODUCT_EXTRA_URL;
	}

	public String getPRODUCT_EXPLAIN() {
		return PRODUCT_EXPLAIN;
	}

	public void setPRODUCT_EXPLAIN(String pRODUCT_EXPLAIN) {
		PRODUCT_EXPLAIN = pRODUCT_EXPLAIN;
	}

	public boolean isUSER_CAN_EXCHANGE() {
		return USER_CAN_EXCHANGE;
	}

	public void setUSER_CAN_EXCHANGE(boolean uSER_CAN_EXCHANGE) {
		USER_CAN_EXCHANGE = uSER_CAN_EXCHANGE;
	}

}
