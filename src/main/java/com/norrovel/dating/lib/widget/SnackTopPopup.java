/*
 * Inflates the popup layout at full width, puts the text into its content view, shows it below an
 * anchor view and dismisses it after 2000 ms. The activity resolves colours and stops the popup
 * from being shown or dismissed once the activity is finishing.
 */
package com.norrovel.dating.lib.widget;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A message that drops down under the toolbar and goes by itself after two seconds.
 */
public class SnackTopPopup extends PopupWindow {

    private final Activity mActivity;
    private final TextView tvContent;

    public SnackTopPopup(Activity activity, String text) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_snack_top, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mActivity = activity;
        tvContent = getContentView().findViewById(R.id.tvSnackContent);
        tvContent.setText(text);
    }

    public void setContentBackground(int colorRes) {
        // colorRes is a colour resource id, not a colour value.
        tvContent.setBackgroundColor(ContextCompat.getColor(mActivity, colorRes));
    }

    @Override
    public void showAsDropDown(View anchor) {
        // With a null anchor or a finishing activity, nothing is shown and no dismissal is
        // scheduled.
        if (anchor == null || mActivity.isFinishing()) {
            return;
        }
        super.showAsDropDown(anchor);
        // The dismissal is posted on the text view and checks isShowing, so a popup closed earlier
        // is left alone.
        tvContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing() && !mActivity.isFinishing()) {
                    dismiss();
                }
            }
        }, 2000);
    }
}
