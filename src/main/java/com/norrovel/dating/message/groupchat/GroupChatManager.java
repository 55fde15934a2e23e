package com.norrovel.dating.message.groupchat;

import android.util.Log;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.Msg;

import org.jivesoftware.smackx.muc.MultiUserChatManager;

import java.util.Date;
import java.util.UUID;

/**
 * The group chats the user was invited to.
 */
public class GroupChatManager {

    private static final GroupChatManager instance = new GroupChatManager();

    public static GroupChatManager getInstance() {
        return instance;
    }

    /**
     * Stores the tip that tells of a group chat (linked by its room address): the invitation when
     * isInvited, else its creation by inviter with the members.
     */
    public void saveLocalCreateGroupChatTips(MessageDao messageDao, String roomName, String inviter, String members, Date time, boolean isInvited) {
        Msg tip = new Msg();
        tip.setMyID(UUID.randomUUID().toString());
        tip.setType(MsgType.TYPE.SYSINFO.toString());
        tip.setLink(roomName);
        tip.setTime(time == null ? new Date() : time);
        tip.setBody(isInvited ? App.getInstance().getString(R.string.group_chat_invited_tips)
                : App.getInstance().getString(R.string.group_chat_created_tips, inviter, members));
        messageDao.saveOrUpdate(tip);
    }

    /** Joins the room under my user name, on a thread of its own. */
    public void joinGroupChatAsync(final String roomName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MultiUserChatManager.getInstanceFor(IMManager.getInstance().getConnection())
                            .getMultiUserChat(roomName).join(App.getCurrentUser().getUsername());
                } catch (Exception e) {
                    Log.w("GroupChatManager", "could not join " + roomName, e);
                }
            }
        }).start();
    }
}
