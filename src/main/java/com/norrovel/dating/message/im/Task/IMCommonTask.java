package com.norrovel.dating.message.im.Task;

import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;

/**
 * Work on the IM store, run one after another on the IM task thread. mObj holds the imUserID of
 * the chat that is open on screen, or null.
 */
public abstract class IMCommonTask {

    protected Object mObj;

    public abstract void execute(MessageDao messageDao);

    public void enqueue() {
        IMManager.getInstance().getCommonThread().add(this);
    }
}
