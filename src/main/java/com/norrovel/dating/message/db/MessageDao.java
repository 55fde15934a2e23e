/*
 * Reads and writes the chat store through a Realm taken from RealmHelper: conversations (IMUser),
 * their messages (Msg, linked through imUser.imUserID) and group chats. Each write runs in its own
 * transaction through insertOrUpdate, so an object whose key is already stored replaces the stored
 * one, and a message is given a key by keyed first. The queries return live objects or results
 * bound to this instance's Realm; getIMUser and getIMUserByUserName instead return detached
 * copies. Nothing taken from here can be used after closeRealm.
 */
package com.norrovel.dating.message.db;

import android.text.TextUtils;

import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.repository.RealmHelper;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The messages and conversations stored on the device. Each instance holds its own Realm, closed
 * by closeRealm.
 */
public class MessageDao {

    /**
     * Taken when the DAO is created; a Realm instance is confined to the thread that opened it, so
     * the DAO is too.
     */
    public Realm mRealm = RealmHelper.getInstance();

    public void closeRealm() {
        mRealm.close();
    }

    /** Stores the objects in one write. */
    private void write(List<? extends RealmObject> objects) {
        // One transaction per call, so a whole list is stored in a single commit.
        mRealm.beginTransaction();
        mRealm.insertOrUpdate(objects);
        mRealm.commitTransaction();
    }

    /** A message is keyed by the app's own id when it has one, else by the server's. */
    private static Msg keyed(Msg msg) {
        // A message with empty myID and appmessageid but messageid "m1" gets myID "m1"; with all
        // three empty, it gets a random UUID. A myID that is already set is never replaced.
        if (TextUtils.isEmpty(msg.getMyID())) {
            msg.setMyID(!TextUtils.isEmpty(msg.getAppmessageid()) ? msg.getAppmessageid()
                    : !TextUtils.isEmpty(msg.getMessageid()) ? msg.getMessageid() : UUID.randomUUID().toString());
        }
        return msg;
    }

    /** A copy of the conversation, free to change outside a write; null when there is none. */
    /** The conversations, latest first; MMCounselor's only where the app shows it. */
    public RealmResults<IMUser> getIMUsers(boolean isShowMMCounselor) {
        RealmQuery<IMUser> query = mRealm.where(IMUser.class);
        if (!isShowMMCounselor) {
            // Leaves out the conversation whose username is MMCounselor.
            query.notEqualTo("username", "MMCounselor");
        }
        return query.findAllSorted("time", Sort.DESCENDING);
    }

    public IMUser getIMUserByUserName(String username) {
        IMUser imUser = mRealm.where(IMUser.class).equalTo("username", username).findFirst();
        // copyFromRealm detaches the object, so callers can change it without a transaction;
        // changes reach the store only through saveOrUpdate.
        return imUser == null ? null : mRealm.copyFromRealm(imUser);
    }

    public void insertOrUpdate(IMUser imUser) {
        saveOrUpdate(imUser);
    }

    /** Deletes the conversation and its messages. */
    public void deleteIMUser(String imUserID) {
        mRealm.beginTransaction();
        // Messages and their conversation are deleted in the same commit.
        mRealm.where(Msg.class).equalTo("imUser.imUserID", imUserID).findAll().deleteAllFromRealm();
        mRealm.where(IMUser.class).equalTo("imUserID", imUserID).findAll().deleteAllFromRealm();
        mRealm.commitTransaction();
    }

    /** How many conversations hold a message I received. */
    public int countReceivedConversations() {
        int count = 0;
        for (IMUser imUser : mRealm.where(IMUser.class).findAll()) {
            // One query per conversation: a conversation counts once if it has at least one
            // message with fromMe 0, however many it has.
            if (mRealm.where(Msg.class).equalTo("imUser.imUserID", imUser.getImUserID()).equalTo("fromMe", 0).findFirst() != null) {
                count++;
            }
        }
        return count;
    }

    /** All stored conversations. */
    public RealmResults<IMUser> getIMUser() {
        return mRealm.where(IMUser.class).findAll();
    }

    public IMUser getIMUser(String imUserID) {
        IMUser imUser = mRealm.where(IMUser.class).equalTo("imUserID", imUserID).findFirst();
        return imUser == null ? null : mRealm.copyFromRealm(imUser);
    }

    /** The conversation's messages, newest first. */
    public RealmResults<Msg> findMsgByTime(String imUserID) {
        return mRealm.where(Msg.class).equalTo("imUser.imUserID", imUserID).findAllSorted("time", Sort.DESCENDING);
    }

    public Msg getMsgByAppMessageIdOrMsgID(String appMessageId, String messageId) {
        // The app id is tried first, and the server id only when the app id is empty or matches
        // nothing; when both are empty, the result is null. A returned message is live, so
        // changing it needs a transaction.
        if (!TextUtils.isEmpty(appMessageId)) {
            Msg msg = mRealm.where(Msg.class).equalTo("appmessageid", appMessageId).findFirst();
            if (msg != null) {
                return msg;
            }
        }
        return TextUtils.isEmpty(messageId) ? null : mRealm.where(Msg.class).equalTo("messageid", messageId).findFirst();
    }

    public void saveOrUpdate(Msg msg) {
        write(Collections.singletonList(keyed(msg)));
    }

    public void saveOrUpdate(IMUser imUser) {
        write(Collections.singletonList(imUser));
    }

    public void saveOrUpdate(GroupChatBean groupChatBean) {
        write(Collections.singletonList(groupChatBean));
    }

    public void saveMsg(Msg msg) {
        saveOrUpdate(msg);
    }

    /**
     * Every message gets its key first, changing the caller's objects in place, and then all are
     * stored in one transaction.
     */
    public void insertOrUpdateMessages(List<Msg> msgs) {
        for (Msg msg : msgs) {
            keyed(msg);
        }
        write(msgs);
    }

    public void deleteMsg(Msg msg) {
        mRealm.beginTransaction();
        // msg must be a managed object of this Realm, such as one returned by the queries here.
        msg.deleteFromRealm();
        mRealm.commitTransaction();
    }

    /** Marks the stored message read. */
    public void updateReadByMsgID(String messageId) {
        // Only the first match for the server id is changed; with no match, nothing is written.
        Msg msg = mRealm.where(Msg.class).equalTo("messageid", messageId).findFirst();
        if (msg != null) {
            mRealm.beginTransaction();
            msg.setUnread(0);
            mRealm.commitTransaction();
        }
    }

    /** The unread messages of all conversations. */
    public int getAllUnreadMsgCount() {
        int count = 0;
        for (IMUser imUser : mRealm.where(IMUser.class).findAll()) {
            // Sums each conversation's stored newMsgCount instead of counting message rows.
            count += imUser.getNewMsgCount();
        }
        return count;
    }

    public int getUserUnreadMsgCount(Integer userId) {
        IMUser imUser = mRealm.where(IMUser.class).equalTo("userid", userId).findFirst();
        return imUser == null ? 0 : imUser.getNewMsgCount();
    }

    /** The newest wink of the conversation sent (fromMe 1) or received (0). */
    public Msg getLastWink(String imUserID, int fromMe) {
        // first(null) gives null instead of throwing when no wink matches.
        return mRealm.where(Msg.class).equalTo("imUser.imUserID", imUserID).equalTo("type", MsgType.TYPE.WINK.toString())
                .equalTo("fromMe", fromMe).findAllSorted("time", Sort.DESCENDING).first(null);
    }

    /** The conversation's match messages. */
    public RealmResults<Msg> getAllMatch(String imUserID) {
        return mRealm.where(Msg.class).equalTo("imUser.imUserID", imUserID).equalTo("type", MsgType.TYPE.MATCH_SUCCESS.toString()).findAll();
    }

    public GroupChatBean getGroupChatByName(String groupChatName) {
        return mRealm.where(GroupChatBean.class).equalTo("groupChatName", groupChatName).findFirst();
    }
}
