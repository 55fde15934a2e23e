package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The text field of a comment or message.
 */
public class DetectDelEventEditText extends AppCompatEditText {

    public DetectDelEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
