/*
 * Wraps a list of DrawType items. The models field has no access modifier, so code in the same
 * package can reach it without the accessors.
 */
package com.renvevik.android.entry;

import java.util.List;

public class DrawBase extends ErrorCode{
    List<DrawType> models;

    public List<DrawType> getModels() {
        return models;
    }

    public void setModels(List<DrawType> models) {
        this.models = models;
    }
}
