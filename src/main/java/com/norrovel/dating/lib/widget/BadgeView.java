/*
 * Sets up the badge style and starts hidden. The constructor puts the badge and the target in one
 * FrameLayout, pinned to the top end; show and hide only switch visibility, and the count is set
 * with TextView's own setters.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A red count over the top right corner of a view.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setBackgroundResource(R.drawable.badge_background);
        setTextColor(getResources().getColor(R.color.white));
        // The size is in scaled pixels.
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        // target must already sit in a ViewGroup; if that is a FrameLayout it is reused, and a
        // second badge on the same target joins the same frame.
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame;
        if (parent instanceof FrameLayout) {
            frame = (FrameLayout) parent;
        } else {
            // Otherwise the target is swapped for a new FrameLayout at the same index with the
            // target's layout params, then placed inside it, so the surrounding layout keeps its
            // shape.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            frame = new FrameLayout(context);
            frame.addView(target);
            parent.addView(frame, index, params);
        }
        frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
