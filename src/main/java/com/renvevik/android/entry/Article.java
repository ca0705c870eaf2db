/*
 * Holds one news article as parsed from the list response: id, title, summary, picture path,
 * creation time and view count, readable only through getters.
 */
package com.renvevik.android.entry;

/**
 * 资讯文章
 */
public class Article {

    private int articleId;
    private String title;
    private String summary;
    /** 图片的相对地址，为空时不显示图片 */
    private String picture;
    /**
     * Kept as the text received; it is not parsed into a date.
     */
    private String createTime;
    private int viewCount;

    public int getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getPicture() {
        return picture;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getViewCount() {
        return viewCount;
    }
}
