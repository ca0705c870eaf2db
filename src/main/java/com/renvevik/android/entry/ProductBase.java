/*
 * Points shop product list response: the inherited result code, an image base string and the
 * products.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * 积分商城商品列表的应答
 */
public class ProductBase extends ErrorCode {

    private String imgBase;
    private List<Product> products;

    public String getImgBase() {
        return imgBase;
    }

    public List<Product> getProducts() {
        return products;
    }
}
