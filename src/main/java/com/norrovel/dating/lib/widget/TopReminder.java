package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A bar at the top of a screen with an icon and a message; hidden until shown.
 */
public class TopReminder extends LinearLayout {

    private final LinearLayout content;
    private final ImageView icon;
    private final TextView textView;

    public TopReminder(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.icon_reporticon);
        textView = new TextView(context);
        content.addView(icon);
        content.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setTheme(2);
        dismiss();
    }

    public LinearLayout getContent() {
        return content;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getTextView() {
        return textView;
    }

    public void show(String text) {
        show(text, true, true);
    }

    /**
     * Shows the text, with or without the icon; a bar that is not busy (no work under way) lets
     * taps reach its listener.
     */
    public void show(String text, boolean showIcon, boolean busy) {
        textView.setText(text);
        icon.setVisibility(showIcon ? VISIBLE : GONE);
        content.setVisibility(VISIBLE);
        setClickable(!busy);
        setVisibility(VISIBLE);
    }

    /** Theme 2 is a warning (light red), theme 3 a notice (grey). */
    public void setTheme(int theme) {
        content.setBackgroundColor(getResources().getColor(theme == 2 ? R.color.reminder_warning_bg : R.color.white_light));
        textView.setTextColor(getResources().getColor(R.color.text_black));
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
