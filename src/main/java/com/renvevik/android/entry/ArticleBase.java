/*
 * News list response: the inherited result code, an image base string and the list of articles.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * 资讯列表的应答
 */
public class ArticleBase extends ErrorCode {

    private String imgBase;
    private List<Article> articleList;

    public String getImgBase() {
        return imgBase;
    }

    public List<Article> getArticleList() {
        return articleList;
    }
}
