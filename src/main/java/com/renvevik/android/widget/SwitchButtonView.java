package com.renvevik.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A plain on/off switch: a rounded track with a round knob, red and knob on the right when on,
 * gray and knob on the left when off. A tap toggles it (CompoundButton keeps the checked state).
 */
public class SwitchButtonView extends CompoundButton {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF mTrack = new RectF();

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a button style the view is not clickable by default, and a click is what toggles it.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50×28 dp. resolveSize shrinks this to an AT_MOST limit and gives way to an
        // EXACTLY size.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        // Half the height gives the track semicircular ends and lets the knob span the full
        // height.
        float radius = h / 2;
        mTrack.set(0, 0, w, h);
        mPaint.setColor(isChecked() ? Color.rgb(0xF2, 0x4C, 0x4C) : Color.rgb(0xCC, 0xCC, 0xCC));
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        float cx = isChecked() ? w - radius : radius;
        // Two pixels smaller than half the height, leaving a rim of track colour around the knob.
        canvas.drawCircle(cx, radius, radius - 2, mPaint);
    }
}
