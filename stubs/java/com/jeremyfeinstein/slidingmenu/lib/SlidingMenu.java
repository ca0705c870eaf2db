/*
 * Stand-in for jfeinstein10's SlidingMenu: a side menu attached to an activity. The activity's
 * content view is wrapped by this layout; the menu lies over its left side, beside a shadow and a
 * gap (the behind offset) through which the content stays visible. showMenu/showContent show and
 * hide it; in TOUCHMODE_FULLSCREEN a horizontal swipe does the same, except one that starts on an
 * ignored view. A tap in the gap closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Wrap the activity's content view (below its title and action bar). */
    public static final int SLIDING_CONTENT = 1;

    private final LinearLayout behind;
    private final FrameLayout gap;
    private final View shadow;
    private final List<View> ignoredViews = new ArrayList<View>();
    private final int touchSlop;
    private int touchModeAbove;
    private float downX;
    private float downY;
    private boolean downOnIgnoredView;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new LinearLayout(context);
        behind.setVisibility(GONE);
        gap = new FrameLayout(context);
        gap.setBackgroundColor(0x33000000);
        gap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        shadow = new View(context);
        shadow.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x66000000, 0x00000000}));
        gap.addView(shadow, new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        behind.addView(gap, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        shadow.requestLayout();
    }

    /** The width of content left visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        gap.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        gap.requestLayout();
    }

    /**
     * This stub ignores slideStyle and always wraps the content view, whereas the library with
     * SLIDING_WINDOW wraps the whole window's decor view.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View above = content.getChildAt(0);
        content.removeView(above);
        addView(above, 0);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        View menu = LayoutInflater.from(getContext()).inflate(layoutResId, behind, false);
        if (menu.getBackground() == null) {
            menu.setBackgroundColor(Color.WHITE);
        }
        behind.addView(menu, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == VISIBLE;
    }

    /**
     * The menu appears at once, by visibility, over the content, whereas the library slides the
     * content aside with an animation.
     */
    public void showMenu() {
        behind.setVisibility(VISIBLE);
    }

    public void showContent() {
        behind.setVisibility(GONE);
    }

    /**
     * Swipes work here only in TOUCHMODE_FULLSCREEN, and they switch state at once without
     * dragging. The library's margin mode, its default, opens the menu from a swipe at the left
     * edge, but does nothing in this stub.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchModeAbove != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOnIgnoredView = !isMenuShowing() && isOnIgnoredView(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (downOnIgnoredView || Math.abs(dx) < touchSlop || Math.abs(dx) < Math.abs(ev.getY() - downY)) {
                    break;
                }
                if (dx > 0 && !isMenuShowing()) {
                    showMenu();
                    return true;
                }
                if (dx < 0 && isMenuShowing()) {
                    showContent();
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isOnIgnoredView(MotionEvent ev) {
        int[] location = new int[2];
        for (View view : ignoredViews) {
            view.getLocationOnScreen(location);
            Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (view.isShown() && bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
