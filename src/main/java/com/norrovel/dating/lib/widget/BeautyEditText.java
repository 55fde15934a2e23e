/*
 * Builds an EditText in code, with hint and inputType from the tag, kept to one line, and passes
 * most calls straight to it. setText also puts the cursor at the end. setOnTextChangedListener
 * adapts a TextWatcher to a callback with no arguments.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A form field: an EditText (android:hint and android:inputType of the tag) that reports each
 * change of its text.
 */
public class BeautyEditText extends LinearLayout {

    public interface onTextChangedListener {
        void onTextChanged();
    }

    private final EditText mEditText;

    public BeautyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        // Indices follow this array: 0 is hint, 1 is inputType.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        mEditText.setHint(a.getText(0));
        // Without android:inputType on the tag, plain text.
        mEditText.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        a.recycle();
        mEditText.setSingleLine(true);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return mEditText;
    }

    public Editable getText() {
        return mEditText.getText();
    }

    /**
     * The text without leading and trailing blanks.
     */
    public String getContent() {
        return mEditText.getText().toString().trim();
    }

    public void setText(String text) {
        mEditText.setText(text);
        // Puts the cursor at the end so typing continues after the set text.
        mEditText.setSelection(mEditText.getText().length());
    }

    public void setEditViewIMOption(int imeOptions) {
        mEditText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mEditText.setOnEditorActionListener(listener);
    }

    public void setOnTextChangedListener(final onTextChangedListener listener) {
        // Each call adds another watcher; listeners set earlier keep firing.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change to the text, including changes made by setText.
                listener.onTextChanged();
            }
        });
    }
}
