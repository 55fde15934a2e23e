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
}
