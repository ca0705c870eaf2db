package com.renvevik.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that does not scroll by itself: it measures every row and takes their full height,
 * so it can sit inside a ScrollView.
 */
public class MenuListView extends ListView {

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size makes ListView measure all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec is kept. Only the height is replaced, so the list grows to hold all its
        // rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
