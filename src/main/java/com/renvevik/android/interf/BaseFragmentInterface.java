/*
 * Contract for fragments: set up views from a root, load data.
 */
package com.renvevik.android.interf;

import android.view.View;

public interface BaseFragmentInterface {
    void initView(View view);

    void initData();
}
