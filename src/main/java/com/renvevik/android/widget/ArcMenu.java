package com.renvevik.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvevik.android.R;

/**
 * Satellite menu for adding a note to a book page. The main button sits in the bottom-right
 * corner; a tap fans the six note buttons out on a quarter circle above and to the left of it, and
 * folds them back. The buttons are created here, in note-type order (text, video, audio, image,
 * link, file), so the position reported to the listener is the note type.
 */
public class ArcMenu extends ViewGroup {

    private static final int DURATION = 300;

    private int[] itemImages = {
            R.drawable.btn_custom_comment_selector,
            R.drawable.btn_custom_video_selector,
            R.drawable.btn_custom_audio_selector,
            R.drawable.btn_custom_image_selector,
            R.drawable.btn_custom_link_selector,
            R.drawable.btn_ppt_selector,
    };

    private ImageView mMainButton;

    private int mMainSize;

    private int mItemSize;

    private int mRadius;

    private boolean mOpen;

    private OnMenuItemClickListener mOnMenuItemClickListener;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mMainSize = (int) (48 * density);
        mItemSize = (int) (40 * density);
        mRadius = (int) (110 * density);

        for (int i = 0; i < itemImages.length; i++) {
            ImageView item = new ImageView(context);
            item.setBackgroundResource(itemImages[i]);
            item.setVisibility(View.GONE);
            final int pos = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMenu(DURATION);
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onClick(v, pos);
                    }
                }
            });
            addView(item);
        }
        mMainButton = new ImageView(context);
        mMainButton.setImageResource(android.R.drawable.ic_input_add);
        mMainButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(DURATION);
            }
        });
        addView(mMainButton);
    }

    public boolean isOpen() {
        return mOpen;
    }

    /**
     * Opens the menu if it is closed, closes it if it is open; the buttons move over durationMs.
     */
    public void toggleMenu(int durationMs) {
        mOpen = !mOpen;
        mMainButton.animate().rotation(mOpen ? 45 : 0).setDuration(durationMs);
        for (int i = 0; i < itemImages.length; i++) {
            final View item = getChildAt(i);
            // Offset from the item's place on the arc back to the main button's centre.
            double angle = Math.PI / 2 * i / (itemImages.length - 1);
            float dx = (float) (mRadius * Math.sin(angle));
            float dy = (float) (mRadius * Math.cos(angle));
            if (mOpen) {
                item.setVisibility(View.VISIBLE);
                item.setTranslationX(dx);
                item.setTranslationY(dy);
                item.setAlpha(0);
                item.animate().translationX(0).translationY(0).alpha(1).setDuration(durationMs);
            } else {
                item.animate().translationX(dx).translationY(dy).alpha(0).setDuration(durationMs)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // A quick second toggle may have reopened the menu meanwhile.
                                if (!mOpen) {
                                    item.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = mRadius + mMainSize / 2 + mItemSize / 2;
        for (int i = 0; i < getChildCount(); i++) {
            int size = getChildAt(i) == mMainButton ? mMainSize : mItemSize;
            int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = r - l - mMainSize / 2;
        int cy = b - t - mMainSize / 2;
        mMainButton.layout(cx - mMainSize / 2, cy - mMainSize / 2, cx + mMainSize / 2, cy + mMainSize / 2);
        for (int i = 0; i < itemImages.length; i++) {
            double angle = Math.PI / 2 * i / (itemImages.length - 1);
            int x = cx - (int) (mRadius * Math.sin(angle));
            int y = cy - (int) (mRadius * Math.cos(angle));
            getChildAt(i).layout(x - mItemSize / 2, y - mItemSize / 2, x + mItemSize / 2, y + mItemSize / 2);
        }
    }

    public interface OnMenuItemClickListener {
        void onClick(View view, int pos);
    }
}
