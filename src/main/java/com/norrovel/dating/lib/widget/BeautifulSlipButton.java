/*
 * Builds the row in code: a weighted title that takes the free width, and a SwitchCompat at the
 * end. Only the row's click both flips the switch and calls the listener. updateSwichState changes
 * the switch alone. After setSwichStateEnableAnimation(false), it also snaps the thumb to its end
 * position.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A settings row with a title (android:text) and a switch. A tap on the row turns the switch and
 * tells the listener; updateSwichState sets it without telling.
 */
public class BeautifulSlipButton extends LinearLayout {

    public interface OnSwitchExtendListener {
        void onSwitchExtend(boolean isSwitchOn);
    }

    private final TextView tvTitle;
    private final SwitchCompat switchView;
    private OnSwitchExtendListener listener;
    private boolean animate = true;

    public BeautifulSlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        tvTitle = new TextView(context);
        // Only android:text is read from the tag, at index 0 of the requested array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        tvTitle.setText(a.getText(0));
        a.recycle();
        // Width 0 with weight 1 gives the title all the space the switch leaves.
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new SwitchCompat(context);
        // A fixed id lets the switch be found within the row.
        switchView.setId(R.id.sbSwitch);
        // The switch is not clickable, so a tap on it falls through to the row, and the row
        // listener is the only place it is turned.
        switchView.setClickable(false);
        addView(switchView);
        setBackgroundType(4);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, then reports the new state, e.g. off becomes on and the listener
                // gets true; with no listener set, only the switch changes.
                switchView.setChecked(!switchView.isChecked());
                if (listener != null) {
                    listener.onSwitchExtend(switchView.isChecked());
                }
            }
        });
    }

    public void setOnSwitchExtentListener(OnSwitchExtendListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is not called here.
     */
    public void updateSwichState(boolean isOn) {
        switchView.setChecked(isOn);
        if (!animate) {
            // jumpDrawablesToCurrentState ends the thumb's animation at once.
            switchView.jumpDrawablesToCurrentState();
        }
    }

    public void setSwichStateEnableAnimation(boolean animate) {
        this.animate = animate;
    }

    public void setTitleText(int resId) {
        tvTitle.setText(resId);
    }

    /** The row's look by its place in a group: 3 the last row, 4 a row alone, 5 a row above others. */
    public void setBackgroundType(int type) {
        // Only 5 is told apart; 3, 4 and any other value get textbox_background.
        setBackgroundResource(type == 5 ? R.drawable.row_background_divided : R.drawable.textbox_background);
    }

    public void setBackgroundDefault() {
        setBackgroundType(4);
    }

    public void setBackgroundTop() {
        setBackgroundType(5);
    }
}
