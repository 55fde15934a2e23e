/*
 * Wraps a plain Dialog pinned to the bottom of the window at full width. addItems appends one
 * centred TextView per string. A tap on an item closes the sheet and then reports the item's index
 * to the listener, while the cancel row only closes it. The setters return this so that calls can
 * be chained before showMenu.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A menu that rises from the bottom: one row per item and a cancel row.
 */
public class ActionSheetDialog {

    public interface MenuItemClickListener {
        void onItemClick(int position);
    }

    private final Context mContext;
    private final Dialog dialog;
    private final LinearLayout lnlItems;
    private final TextView tvCancel;
    /**
     * The listener may stay null, and item taps still close the sheet.
     */
    private MenuItemClickListener itemClickListener;

    public ActionSheetDialog(Context context) {
        mContext = context;
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_action_sheet);
        // The gravity and layout are set after setContentView, so the window spans the screen
        // width and only its content's height.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lnlItems = dialog.findViewById(R.id.lnlActionSheetItems);
        tvCancel = dialog.findViewById(R.id.tvActionSheetCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /** This sheet has no tip row to show; the call is kept for its callers. */
    public ActionSheetDialog setShowTip(boolean showTip) {
        return this;
    }

    /** This sheet has no title row; the call is kept for its callers. */
    public ActionSheetDialog setNeedTitle(boolean needTitle) {
        return this;
    }

    public ActionSheetDialog setCancelButtonTitle(String title) {
        tvCancel.setText(title);
        return this;
    }

    public ActionSheetDialog addItems(String[] items) {
        // The index restarts at 0 on each call. After addItems({"A","B"}) and then
        // addItems({"C"}), tapping C reports 0, the same as A.
        for (int i = 0; i < items.length; i++) {
            // The loop index is copied into a final local so that each click listener keeps its
            // own position.
            final int position = i;
            TextView item = new TextView(mContext);
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            // Converts 48 dp to pixels. At density 2.0 this is 96 px, and the cast drops any
            // fraction.
            item.setMinHeight((int) (48 * mContext.getResources().getDisplayMetrics().density));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the listener runs.
                    dialog.dismiss();
                    // The listener is read at tap time, so setItemClickListener may be called
                    // before or after addItems.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            lnlItems.addView(item);
        }
        return this;
    }

    public ActionSheetDialog setCancelableOnTouchMenuOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ActionSheetDialog setItemClickListener(MenuItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public void showMenu() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismissMenu() {
        dialog.dismiss();
    }
}
