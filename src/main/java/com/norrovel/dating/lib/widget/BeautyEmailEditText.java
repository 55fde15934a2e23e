/*
 * An email field: after the parent constructor, the input type from the tag is replaced with text
 * plus the email-address variation.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * A form field for an email address.
 */
public class BeautyEmailEditText extends BeautyEditText {

    public BeautyEmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
