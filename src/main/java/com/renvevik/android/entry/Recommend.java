/*
 * Response listing referred users, alongside the inherited result code.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * 我推荐的用户列表的应答
 */
public class Recommend extends ErrorCode {

    private List<RecommendUser> users;

    public List<RecommendUser> getUsers() {
        return users;
    }
}
