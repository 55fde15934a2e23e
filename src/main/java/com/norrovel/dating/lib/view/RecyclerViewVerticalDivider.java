/*
 * getItemOffsets reserves height pixels under every item, and onDraw fills each gap with the list
 * divider colour, so the line sits in space of its own.
 */
package com.norrovel.dating.lib.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrovel.dating.lib.R;

/**
 * A line of the given height under each row.
 */
public class RecyclerViewVerticalDivider extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    public RecyclerViewVerticalDivider(int height) {
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only a bottom inset; e.g. height 2 pushes the next row down by 2 px.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The colour is read from resources on every draw.
        paint.setColor(parent.getResources().getColor(R.color.list_divider_default_color));
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Spans the child's own width, not the list's; e.g. bottom 120 and height 2 give a
            // rect from y 120 to 122.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
