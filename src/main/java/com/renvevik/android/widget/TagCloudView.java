/*
 * Measures each tag against the view's width. One routine, placeChildren, then walks the tags in
 * order: in onMeasure it computes the height, and in onLayout it sets their bounds, so both passes
 * wrap at the same points. Tags are separated by mSpacing, 8 dp, both across a row and between
 * rows.
 */
package com.renvevik.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevik.android.R;

import java.util.List;

/**
 * Shows a list of texts as tags laid out left to right, wrapping to a new row when a tag does not
 * fit. A tap on a tag reports its position in the list given to setTags.
 */
public class TagCloudView extends ViewGroup {

    private int mSpacing;

    private OnTagClickListener mOnTagClickListener;

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setTags(List<String> tags) {
        // Replaces every earlier tag, so click positions always index the latest list.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            tag.setBackgroundResource(R.drawable.small_corner_grayf8);
            tag.setPadding(mSpacing * 2, mSpacing, mSpacing * 2, mSpacing);
            final int position = i;
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(position);
                    }
                }
            });
            addView(tag);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // AT_MOST the full width keeps any single tag from being wider than a row; the height is
        // left free.
        int childSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, resolveSize(placeChildren(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l, true);
    }

    /**
     * Walks the tags in rows that fit the width and returns the height they need; with layout set
     * it also places them.
     */
    private int placeChildren(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps only when the tag is not the first in its row, so a tag wider than the row
            // still gets a row of its own. For example, with width 300, no padding, spacing 8 and
            // tags 120, 120 and 100 wide, the second tag starts at x 128 and ends at 248. The
            // third would end at 356, so it moves to x 0 on the next row.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // With no tags, this is just the top and bottom padding.
        return y + rowHeight + getPaddingBottom();
    }

    public interface OnTagClickListener {
        void onTagClick(int position);
    }
}
