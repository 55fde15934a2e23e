/*
 * Builds the app's alert around a plain Dialog. The constructor only stores the Context. builder()
 * must run first, because it creates the Dialog and binds the views that every other setter uses.
 * Before builder(), those calls fail on null fields. The title, icon and buttons are made visible
 * only when set, and each button runs its listener and then dismisses.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * The app's alert: a title, a message and up to two buttons, each of which closes it after its
 * listener ran. Built with builder() and the chained setters.
 */
public class CustomAlertDialog {

    private final Context mContext;
    private Dialog dialog;
    private TextView tvTitle, tvMsg, btnNegative, btnPositive;

    public CustomAlertDialog(Context context) {
        mContext = context;
    }

    /**
     * Calling builder() again creates a new Dialog and rebinds every view field, so settings made
     * before that call are lost.
     */
    public CustomAlertDialog builder() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_custom_alert);
        tvTitle = dialog.findViewById(R.id.tvAlertTitle);
        tvMsg = dialog.findViewById(R.id.tvAlertMsg);
        btnNegative = dialog.findViewById(R.id.btnAlertNegative);
        btnPositive = dialog.findViewById(R.id.btnAlertPositive);
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        tvTitle.setText(title);
        // Setting the title also makes its view visible.
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    /** Shows the icon above the title, tinted with the theme colour when withTheme. */
    public CustomAlertDialog setIconWithTheme(Drawable icon, boolean withTheme) {
        // The icon view is looked up on each call rather than kept in a field.
        ImageView ivIcon = dialog.findViewById(R.id.ivAlertIcon);
        if (withTheme) {
            // Tinting calls setColorFilter on the Drawable object passed in, so the caller's
            // Drawable changes too.
            icon.setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme), PorterDuff.Mode.SRC_IN);
        }
        ivIcon.setImageDrawable(icon);
        ivIcon.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setIconSize(int width, int height) {
        View ivIcon = dialog.findViewById(R.id.ivAlertIcon);
        // The width and height are pixel values written into the icon view's existing layout
        // params.
        ivIcon.getLayoutParams().width = width;
        ivIcon.getLayoutParams().height = height;
        return this;
    }

    public CustomAlertDialog setMsg(String msg) {
        tvMsg.setText(msg);
        return this;
    }

    public CustomAlertDialog setMsg(int resId) {
        return setMsg(mContext.getString(resId));
    }

    /**
     * This helper is shared by both buttons. The resId is a string resource used for the button
     * label.
     */
    private CustomAlertDialog button(TextView button, int resId, final View.OnClickListener listener) {
        button.setText(resId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves the button only closing the alert.
                if (listener != null) {
                    listener.onClick(v);
                }
                // The dismiss call comes after the listener, so the listener runs while the alert
                // is still showing.
                dismiss();
            }
        });
        return this;
    }

    public CustomAlertDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return button(btnPositive, resId, listener);
    }

    public CustomAlertDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return button(btnNegative, resId, listener);
    }

    /**
     * This setter and the other dialog setters below act on the Dialog made by builder().
     */
    public CustomAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public CustomAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CustomAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
