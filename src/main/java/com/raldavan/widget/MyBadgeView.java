/*
 * A TextView styled as a rounded badge that sits in a FrameLayout above its target. setTargetView
 * detaches the badge from any old parent. If the target's parent is a FrameLayout, the badge is
 * added to it. Otherwise a new FrameLayout takes the target's index, holding the target and then
 * the badge. The count setter, show and hide only change visibility, and the badge starts hidden.
 */
package com.raldavan.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

/**
 * Small round count shown over a corner of another view. {@link #setTargetView} puts the target
 * and the badge together in a frame in the target's place.
 */
public class MyBadgeView extends TextView {
    public MyBadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // FrameLayout params with top-right gravity pin the badge to the frame's corner.
        // setBadgeGravity later changes only this gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(10);
        // A 16 dp minimum width with an 8 dp corner radius makes a one-digit badge round.
        setMinWidth((int) (16 * density));
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * density);
        background.setColor(ContextCompat.getColor(context, R.color.widget_badge_bg));
        setBackground(background);
        // The badge stays hidden until a positive count or show.
        setVisibility(View.GONE);
    }

    public void setBadgeGravity(int gravity) {
        // The cast needs the params to still be the FrameLayout params set in the constructor.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** Shows the count, or hides the badge for 0 and less. */
    public void setBadgeCount(int count) {
        // The text is set even for 0 or a negative count; the badge is only hidden.
        setText(String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setTargetView(View target) {
        // Removing the badge from any previous parent lets it move to a new target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Without a ViewGroup parent there is nowhere to put the badge, so it stays detached.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // A FrameLayout already stacks its children, so the badge joins it directly above the
        // target.
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The frame reuses the target's index and layout params, so it takes the target's exact
        // place and size.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        parent.addView(frame, index, targetParams);
        frame.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this);
    }
}
