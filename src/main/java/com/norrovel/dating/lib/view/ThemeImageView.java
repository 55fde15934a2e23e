package com.norrovel.dating.lib.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An icon of the app's theme; its selected state picks the drawable's state.
 */
public class ThemeImageView extends AppCompatImageView {

    public ThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tints the icon with one colour, whatever its state. */
    public void setFixedColor(int color) {
        setColorFilter(color);
    }
}
