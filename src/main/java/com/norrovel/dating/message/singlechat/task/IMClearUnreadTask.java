/*
 * Zeroes a conversation's unread count in the given MessageDao, looking the conversation up again
 * by the ID taken at construction.
 */
package com.norrovel.dating.message.singlechat.task;

import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.Task.IMCommonTask;
import com.norrovel.dating.message.model.IMUser;

/**
 * Clears the unread count of a conversation once its chat closes.
 */
public class IMClearUnreadTask extends IMCommonTask {

    private final String imUserID;

    public IMClearUnreadTask(IMUser chatUser) {
        imUserID = chatUser.getImUserID();
    }

    @Override
    public void execute(MessageDao messageDao) {
        IMUser conversation = messageDao.getIMUser(imUserID);
        // A missing conversation, or a count that is already zero, causes no write.
        if (conversation != null && conversation.getNewMsgCount() != 0) {
            conversation.setNewMsgCount(0);
            messageDao.saveOrUpdate(conversation);
        }
    }
}
