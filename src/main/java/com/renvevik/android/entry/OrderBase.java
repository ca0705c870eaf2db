/*
 * Order list response: the inherited result code, an image base string and the orders.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * 订单列表的应答
 */
public class OrderBase extends ErrorCode {

    private String imageBase;
    private List<Order> orders;

    public String getImageBase() {
        return imageBase;
    }

    public List<Order> getOrders() {
        return orders;
    }
}
