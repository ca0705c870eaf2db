package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * 页面上的一个点读区域：位置和大小是相对页面宽高的比例(文本)，以及音频和中文释义
 */
public class MyBookPageItem implements Serializable {

    /**
     * The coordinates arrive as text and must be parsed before use: pointX of "0.25" on a page 800
     * pixels wide puts the left edge at 200 pixels.
     */
    private String pointX;
    private String pointY;
    private String pointW;
    private String pointH;
    private String mp3Url;
    private String chinese;

    public String getPointX() {
        return pointX;
    }

    public String getPointY() {
        return pointY;
    }

    public String getPointW() {
        return pointW;
    }

    public String getPointH() {
        return pointH;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public String getChinese() {
        return chinese;
    }
}
