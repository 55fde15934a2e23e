/*
 * Shows a one-item "Recall" menu over a message. The content is a single TextView built in code,
 * and tapping it closes the popup before passing the message to the caller's RecallCallBack.
 * Because the popup is focusable and outside-touchable, a tap elsewhere or the back key closes it
 * without calling back.
 */
package com.norrovel.dating.message.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.model.RoomMsg;

/**
 * The "Recall" popup over one of my messages.
 */
public class RecallPopupWindow extends PopupWindow {

    public interface RecallCallBack {
        void recall(Msg msg);

        void recall(RoomMsg msg);
    }

    public RecallPopupWindow(Context context, IMUser imUser, final Msg msg, final RecallCallBack callBack) {
        super(context);
        TextView recall = new TextView(context);
        // Converts 12 dp to pixels. At density 2.0 this gives 24 px on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        recall.setPadding(padding, padding, padding, padding);
        recall.setId(R.id.tvRecall);
        recall.setText(R.string.label_recall);
        recall.setTextColor(context.getResources().getColor(R.color.white));
        recall.setBackgroundColor(context.getResources().getColor(R.color.black));
        recall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the callback runs, so the callback can open other UI
                // without this popup still showing.
                dismiss();
                callBack.recall(msg);
            }
        });
        setContentView(recall);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void show(View anchor) {
        // Moving the popup up by the anchor's height places it over the anchor instead of below
        // it. For example, a 100 px anchor gets a y offset of -100.
        showAsDropDown(anchor, 0, -anchor.getHeight(), Gravity.CENTER);
    }
}
