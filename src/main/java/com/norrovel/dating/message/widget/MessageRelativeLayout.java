package com.norrovel.dating.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The chat screen's body; when it shrinks (the keyboard opens) it keeps the newest message in
 * sight.
 */
public class MessageRelativeLayout extends RelativeLayout {

    private ChatListView listView;

    public MessageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ChatListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listView != null && oldh > h) {
            listView.setSelection(listView.getCount() - 1);
        }
    }
}
