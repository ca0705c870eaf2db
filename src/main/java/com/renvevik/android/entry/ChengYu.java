/*
 * Wraps a list of ChengYuWord items in data, alongside whatever ErrorCode declares. The list is
 * null until set.
 */
package com.renvevik.android.entry;

import java.util.List;

public class ChengYu extends ErrorCode {
    private List<ChengYuWord> data;


    public List<ChengYuWord> getData() {
        return data;
    }

    public void setData(List<ChengYuWord> data) {
        this.data = data;
    }
}
