package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A settings row: a title (android:text), an optional content text on the right and an arrow.
 */
public class BeautyTextView extends LinearLayout {

    private final TextView tvContent;
    private final ImageView ivArrow;

    public BeautyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView tvTitle = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        tvTitle.setText(a.getText(0));
        a.recycle();
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvContent = new TextView(context);
        tvContent.setId(R.id.tvRowContent);
        addView(tvContent);
        ivArrow = new ImageView(context);
        ivArrow.setImageResource(R.drawable.row_arrow);
        addView(ivArrow);
        setBackgroundType(4);
    }

    /** The row's look by its place in a group, as BeautifulSlipButton's. */
    public void setBackgroundType(int type) {
        setBackgroundResource(type == 5 ? R.drawable.row_background_divided : R.drawable.textbox_background);
    }

    public void disableArrow() {
        ivArrow.setVisibility(GONE);
    }

    /** Shows the content on the right, in the theme's colour when highlighted, without the arrow when hideArrow. */
    public void showContent(String content, boolean highlight, boolean hideArrow) {
        tvContent.setText(content);
        tvContent.setTextColor(ContextCompat.getColor(getContext(), highlight ? R.color.text_theme : R.color.text_theme_disable));
        ivArrow.setVisibility(hideArrow ? GONE : VISIBLE);
    }
}
