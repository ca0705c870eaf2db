/*
 * One filter choice, pairing the label shown to the user with the value sent. The setters allow
 * building items in code as well as by parsing.
 */
package com.renvevik.android.entry;

/**
 * 书籍筛选条件(年级、科目)的一项：显示名和提交的值
 */
public class KeyItem {

    private String itemName;
    private String keyValue;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }
}
