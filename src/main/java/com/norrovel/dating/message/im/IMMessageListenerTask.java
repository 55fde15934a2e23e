package com.norrovel.dating.message.im;

import android.text.TextUtils;
import android.util.Log;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.IMChatUIEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.Task.IMCommonTask;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;

import io.realm.RealmResults;
import io.realm.Sort;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackException;

/**
 * 接收消息的Task
 */
public class IMMessageListenerTask extends IMCommonTask {

    private Msg mMessage = null;

    public IMMessageListenerTask(Msg message ) {
        this.mMessage = message;
    }

    /**
     * Returns the newer message: by numeric server ID when both have one, otherwise by time. Ties
     * go to msgb. A missing time is filled in on the argument itself.
     */
    private Msg compareNewMsg(Msg msga ,Msg msgb ) {
        Msg newer = msga;
        String messageIDa = msga.getMessageid();
        String messageIDb = msgb.getMessageid();
        if (isValidMessagID(messageIDa) && isValidMessagID(messageIDb)) {
            if (Long.parseLong(messageIDa) > Long.parseLong(messageIDb)) {
            } else {
                newer = msgb;
            }
        } else {
            if(msga.getTime() == null)
                msga.setTime(TimeUtils.getMessageSendDate());
            if(msgb.getTime() == null)
                msgb.setTime(TimeUtils.getMessageSendDate());

            if (msga.getTime().getTime() > msgb.getTime().getTime()) {
            } else {
                newer = msgb;
            }
        }
        return newer;
    }
    /**
     * An empty or "0" ID means the server has not assigned one yet.
     */
    private boolean isValidMessagID(String messageID){
        if (!TextUtils.isEmpty(messageID)&&!"0".equals(messageID))
        {
            return true ;
        }
        return false;
    }

    @Override
    public void execute(MessageDao messageDao) {
        Log.i("essageDao",messageDao.hashCode()+"");
        /**创建会话业务控制 ， 如果不存在会话创建新的会话
         * 会话使用时间来控制最新消息排序
         */

        String appMessageID = mMessage.getAppmessageid();
        if(!TextUtils.isEmpty(appMessageID))
            mMessage.setMyID(appMessageID);
        String imUserID = mMessage.getImUser().getImUserID();


        Msg compareMessage;
        Msg lastMsg ;
        /** 查找到的最新一条的消息*/
        RealmResults< Msg > msgs = messageDao.findMsgByTime(imUserID);
        // compareMessage becomes the newer of the newest stored row and the incoming message and
        // drives the conversation preview. When the newest stored row has no server ID, lastMsg
        // comes from the query below instead.
        if (msgs.size() > 0) {
            compareMessage = msgs.get(0);
            String newestMessageId = compareMessage.getMessageid();
            compareMessage = compareNewMsg(compareMessage,mMessage);
            if (TextUtils.isEmpty(newestMessageId) || "0".equals(newestMessageId)) {
                RealmResults < Msg > realmResults = msgs.where().beginGroup()
                        .notEqualTo("messageid", "0")
                        .isNotNull("messageid")
                        .isNotEmpty("messageid")
                        .endGroup()
                        .findAllSorted("time", Sort.DESCENDING);
                if (realmResults.size() > 0) {
                    Msg normalMsg = realmResults.get(0);
                    normalMsg = compareNewMsg(normalMsg,  mMessage);
                    lastMsg =  normalMsg;
                } else {
                    lastMsg =  mMessage;
                }
            } else {
                lastMsg = compareMessage;
            }
        } else {
            lastMsg =  mMessage;
            compareMessage = mMessage;
        }

        IMUser conversation = messageDao.getIMUser(imUserID);
        if (conversation == null)
            conversation = mMessage.getImUser();
        // severMessageId only moves forward. Example: stored 120 with lastMsg ID 118 keeps 120.
        long lastmsgID = 0 ;
        if (lastMsg != null && isValidMessagID(lastMsg.getMessageid()))
            lastmsgID = Long .parseLong(lastMsg.getMessageid());
        if(conversation.getSeverMessageId() < lastmsgID ){
            conversation.setSeverMessageId(lastmsgID);
        }
        conversation.setMessage_type(compareMessage.getType());
        conversation.setMessageId(compareMessage.getMessageid());
        conversation.setUserid(compareMessage.getImUser().getUserid());
        conversation.setUsername(compareMessage.getImUser().getUsername());
        conversation.setTime(compareMessage.getTime());
        conversation.setBody(compareMessage.getBody());
        conversation.setIs_from_me("" + compareMessage.getFromMe());

        /** 分为是否是当前聊天会话，告知会话未读*/
        String openImUserID = (String) this.mObj;
        if (!imUserID.equals(openImUserID)) {
            Msg dataBaseMsg = messageDao.getMsgByAppMessageIdOrMsgID(mMessage.getAppmessageid(),mMessage.getMessageid());
            // Only incoming messages that are new or still unread raise the count, so a repeated
            // delivery of an already-read message does not.
            if ((dataBaseMsg == null || dataBaseMsg.getUnread() == 1) && mMessage.getFromMe() != 1) {
                if(dataBaseMsg != null){//已存在的消息标记为已读
                    // copyFromRealm detaches the row so it can be changed outside a transaction
                    // before saveOrUpdate writes it back.
                    Msg backgroundMsg = messageDao.mRealm.copyFromRealm(dataBaseMsg);
                    backgroundMsg.setUnread(0);
                    messageDao.saveOrUpdate(backgroundMsg);
                }
                conversation.setNewMsgCount(conversation.getNewMsgCount() + 1);
                // The conversation is written before the unread total is read and pushed to the
                // cached notice count.
                messageDao.mRealm.beginTransaction();
                messageDao.mRealm.insertOrUpdate(conversation);
                messageDao.mRealm.commitTransaction();
                int unReadMsgCount = messageDao.getAllUnreadMsgCount();
                NoticeEvent messageCount = new NoticeEvent();
                App.getInstance().cache_noticeBean.message_count = unReadMsgCount;
                messageCount.messagePoint = unReadMsgCount;
                EventBus.getDefault().post(messageCount);
            }
        } else {
            try {
                // If sending fails, the local row is not marked read.
                IMUtils.sendReadIQ(mMessage);
                messageDao.updateReadByMsgID(mMessage.getMessageid());
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }

        mMessage.setImUser(conversation);
        messageDao.saveMsg(mMessage);
        Log.i("savemessage" , mMessage.getImUser().getBody() + "|"+mMessage.getImUser().getNewMsgCount());
        try {
            Thread.sleep(50);
            IMChatUIEvent chatUIEvent = new IMChatUIEvent();
            chatUIEvent.chatUserID = conversation.getUserid();
            chatUIEvent.isNewMessage = true;
            EventUtils.post(chatUIEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
