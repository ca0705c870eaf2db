/*
 * Holds the details of an available app release: a version name and int code, a description, an
 * update time, a channel ID and a location. It extends ErrorCode, so the status travels with the
 * data. Values are plain strings except the code, and no parsing or comparison happens here.
 */
package com.renvevik.android.entry;

/*所需信息实体*/
public class UpdateInfo extends ErrorCode {
    private String VERSION_NAME;// 版本名称
    private String VERSION_DETAIL;//"更新层描述";
    private String UPDATE_TIME;//"更新时间";

    private String CHANNEL_ID;//"APP渠道ID",
    private String APP_LOCATION;//"APP位置",
    /**
     * An int, separate from the String VERSION_NAME; nothing here derives one from the other.
     */
    private int VERSION_CODE;//"V_CODE",

    public String getVERSION_NAME() {
        return VERSION_NAME;
    }

    /**
     * The parameter shares the field's name, so the this. qualifier is required. Without it, the
     * assignment would write the parameter to itself and leave the field unchanged. The same holds
     * for every setter below.
     */
    public void setVERSION_NAME(String VERSION_NAME) {
        this.VERSION_NAME = VERSION_NAME;
    }

    public String getVERSION_DETAIL() {
        return VERSION_DETAIL;
    }

    public void setVERSION_DETAIL(String VERSION_DETAIL) {
        this.VERSION_DETAIL = VERSION_DETAIL;
    }

    public String getUPDATE_TIME() {
        return UPDATE_TIME;
    }

    public void setUPDATE_TIME(String UPDATE_TIME) {
        this.UPDATE_TIME = UPDATE_TIME;
    }

    public String getCHANNEL_ID() {
        return CHANNEL_ID;
    }

    public void setCHANNEL_ID(String CHANNEL_ID) {
        this.CHANNEL_ID = CHANNEL_ID;
    }

    public String getAPP_LOCATION() {
        return APP_LOCATION;
    }

    public void setAPP_LOCATION(String APP_LOCATION) {
        this.APP_LOCATION = APP_LOCATION;
    }

    public int getVERSION_CODE() {
        return VERSION_CODE;
    }

    public void setVERSION_CODE(int VERSION_CODE) {
        this.VERSION_CODE = VERSION_CODE;
    }


}
