/*
 * Backs a single chat screen. initUI reads the extras, loads the stored conversation or builds a
 * new one, opens an XMPP chat if the partner's name is known, then asks the server for the
 * partner's state. That answer fills canReply, the block flag and a profile bean, and then calls
 * updatedUI. Sending stores a message with state -7, uploads an image first when it has no link,
 * sends it over mChat and records the result through saveState. Blocking, sharing private photos
 * and opening my profile report back through empty hook methods that the screen overrides.
 * messageDao is only created in initUI, so every data method needs initUI to run first.
 */
package com.norrovel.dating.message.singlechat.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.message.ChatImageBean;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.event.OpenProfileEvent;
import com.norrovel.dating.lib.event.SendMessageEvent;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.IMMessageHistorySyncTask;
import com.norrovel.dating.message.im.extension.SendImageExtension;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.realm.RealmResults;
import io.realm.Sort;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * The data side of a chat: the chat user from the extras ("messageUserID", "is_show_keyboard",
 * "openFrom"), the stored messages, sending over XMPP, and the chat user's state on the server.
 * The screen overrides the callbacks; answers arrive on the main thread after initUI.
 */
public abstract class ChatDataActivity extends ToolbarActivity implements ChatMessageListener {

    /**
     * Either the stored conversation or, if none was found, a new unsaved one. It is written to
     * the store only when saveState or updateMsgBlockState runs.
     */
    protected IMUser chatUser;
    protected String chatUserName;
    /**
     * Null until a username is known and a connection exists. deliver's catch turns a send
     * attempted while it is null into state -2.
     */
    protected Chat mChat;
    protected UserProfileItemBean mUserProfileItemBean;
    /**
     * Set true once the first server answer for the chat user has been applied.
     */
    protected boolean mIsLoadNon;
    protected boolean isShowKeyboard;
    /**
     * True when initUI found no stored conversation and had to build a new one.
     */
    protected boolean isIMUserNull;
    protected String openFrom;
    protected boolean isShowNewMsg;
    protected int oldMesssageNum;
    /**
     * Set only by a successful getChatUser, so it stays false until then.
     */
    private boolean canReply;
    private MessageDao messageDao;

    @Override
    protected void initUI() {
        messageDao = new MessageDao();
        // A missing extra gives 0, and the conversation key then ends in "0".
        int userId = getIntent().getIntExtra("messageUserID", 0);
        isShowKeyboard = getIntent().getBooleanExtra("is_show_keyboard", false);
        openFrom = getIntent().getStringExtra("openFrom");
        String myId = App.getCurrentUser().getUsr_id();
        chatUser = messageDao.getIMUser(myId + userId);
        isIMUserNull = chatUser == null;
        if (isIMUserNull) {
            chatUser = new IMUser(myId, userId);
        }
        // Hands this chat's key to the IM thread object before any server answer or message
        // handling runs.
        IMManager.getInstance().getCommonThread().mIMUserID = chatUser.getImUserID();
        // If the name is not known yet, the chat is created in getChatUser's success callback
        // instead.
        if (chatUser.getUsername() != null && IMManager.getInstance().getConnection() != null) {
            chatUserName = IMManager.getJIDName(chatUser.getUsername());
            mChat = ChatManager.getInstanceFor(IMManager.getInstance().getConnection()).createChat(chatUserName, this);
        }
        // Runs last, so chatUser and messageDao already exist when its callback uses them.
        getChatUser();
    }

    /** Message notifications, off while the chat is shown, come again once it is left. */
    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().setNeedShowMessageNotification(true);
    }

    /** The stored messages of this chat, oldest first. */
    public RealmResults<Msg> getMsgList() {
        // Reads from messageDao's Realm. The live results stop working once closeDb has closed it.
        return messageDao.mRealm.where(Msg.class).equalTo("imUser.imUserID", chatUser.getImUserID()).findAllSorted("time", Sort.ASCENDING);
    }

    /** Loads a page of older messages from the server's history; IMChatUIEvent tells when done. */
    public void syncMessage(IMUser user, Date minDate, int showSize, int pageSize) {
        new IMMessageHistorySyncTask(user, minDate, showSize, pageSize).enqueue();
    }

    /** Reloads the chat user's state from the server and hands it to updatedUI. */
    public void getChatUser() {
        RestClient.getIMUserInfo(String.valueOf(chatUser.getUserid())).enqueue(new CustomCallBack<UserInfoXMPPBean>() {
            @Override
            public void onSuccess(Call<UserInfoXMPPBean> call, UserInfoXMPPBean bean) {
                // Only the value 1 allows replying; any other value, including 0, turns it off.
                canReply = bean.getCan_reply() == 1;
                chatUser.setBlock_by_me(bean.getBlock_by_me());
                chatUser.setIsGuest(bean.getIsGuest());
                // Happens for a conversation built fresh in initUI. The username and chat are
                // filled in here so that sending can work.
                if (chatUser.getUsername() == null) {
                    chatUser.setUsername(bean.getUsername());
                    mChat = ChatManager.getInstanceFor(IMManager.getInstance().getConnection())
                            .createChat(IMManager.getJIDName(bean.getUsername()), ChatDataActivity.this);
                }
                mUserProfileItemBean = new UserProfileItemBean();
                mUserProfileItemBean.setUsr_id(String.valueOf(chatUser.getUserid()));
                mUserProfileItemBean.setUsername(chatUser.getUsername());
                // The profile is blocked only when the server's block_by_me is exactly "1".
                mUserProfileItemBean.setBlocked("1".equals(bean.getBlock_by_me()));
                mUserProfileItemBean.setUser_can_access_my_private_ablum(bean.getUser_can_access_my_private_ablum());
                mIsLoadNon = true;
                // A finishing screen gets no UI update.
                if (!isFinishing()) {
                    updatedUI(bean.getErrcode(), bean);
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (!isFinishing()) {
                    // On error the hook receives the error code with an empty bean, so the
                    // subclass must not expect filled fields there.
                    updatedUI(errorBean.getErrcode(), new UserInfoXMPPBean());
                }
            }
        });
    }

    public boolean isHasActivePrivatePhoto(List<?> privatePictures) {
        // Both null and an empty list count as having no active private photo.
        return privatePictures != null && !privatePictures.isEmpty();
    }

    /** Whether the server lets me answer this user without gold. */
    public boolean isCanReply(IMUser user) {
        // Keeps its last successful value; a failed reload leaves it unchanged.
        return canReply;
    }

    /** Shows my hidden profile again; onOpenProfile tells how it went. */
    public void openProfile() {
        CustomAlertDialogUtil.openProfile(App.getInstance(), new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                onOpenProfile(true);
                EventUtils.post(new OpenProfileEvent());
            }

            @Override
            public void onError(BaseBean errorBean) {
                onOpenProfile(false);
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                onOpenProfile(false);
            }
        });
    }

    /** Blocks the chat user, or unblocks one I block; UserBlockEvent tells the new state. */
    public void blockUser(boolean isShowTips) {
        // Works as a toggle. Stored "1" sends "un_block", while anything else, such as "0" or
        // null, sends "block".
        final boolean block = !"1".equals(chatUser.getBlock_by_me());
        final String userId = String.valueOf(chatUser.getUserid());
        RestClient.block(block ? "block" : "un_block", userId).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                // On success the block state is written as 1 or 0. onUserBlocked fires only for a
                // block, but the event is posted in both directions.
                Utils.upBlockStatus(chatUser.getUserid(), block ? 1 : 0);
                if (block) {
                    onUserBlocked(true);
                }
                UserBlockEvent event = new UserBlockEvent();
                event.userId = userId;
                event.blockState = block ? "1" : "0";
                EventUtils.post(event);
            }

            @Override
            public void onError(BaseBean errorBean) {
            }
        });
    }

    public void sharePrivatePhoto(String usrId) {
        share(usrId, true);
    }

    public void unSharePrivatePhoto(String usrId, boolean isTips) {
        share(usrId, false);
    }

    private void share(String usrId, final boolean share) {
        // The server receives "1" to share and "0" to stop. Only success reaches isSharePhotos; an
        // error is dropped.
        RestClient.sharePrivatePhoto(usrId, share ? "1" : "0").enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                isSharePhotos(share, true, false);
            }

            @Override
            public void onError(BaseBean errorBean) {
            }
        });
    }

    /** Takes down the notifications of this chat. */
    public void managerNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(chatUser.getUserid());
    }

    /** Whether the IM connection is up; if not, the IM sign-in is started again. */
    public boolean checkIMConnection(Activity activity) {
        // A connection that exists but is not yet authenticated also counts as down.
        if (IMManager.getInstance().getConnection() != null && IMManager.getInstance().getConnection().isAuthenticated()) {
            return true;
        }
        // The IM sign-in is restarted and false is returned at once, so the caller has to try
        // again later.
        RestClient.login(StartServiceType.TYPE.RESTART.toString());
        return false;
    }

    /**
     * Stores the message as mine and sends it to the chat user; an image is uploaded first and
     * its link sent. A message that could not go out stays with send state -2.
     */
    public void sendMsg(Activity activity, String body, MsgType.TYPE type, int height, int width) {
        Msg msg = new Msg();
        // The UUID serves both as the row key and as the app message id sent in the extension.
        // That lets a resend overwrite the same row.
        msg.setMyID(UUID.randomUUID().toString());
        msg.setAppmessageid(msg.getMyID());
        msg.setType(type.toString());
        msg.setBody(type == MsgType.TYPE.IMAGE ? "file://" + body : body);
        msg.setIx(width);
        msg.setIy(height);
        msg.setFromMe(1);
        msg.setIsShow(1);
        msg.setTime(new Date());
        // The message is stored before anything leaves the device, so it shows at once even if the
        // send fails.
        msg.setSendState(-7);
        msg.setImUser(chatUser);
        // Copies the new message into the conversation row, so the conversation list shows it as
        // the last message.
        chatUser.setBody(msg.getBody());
        chatUser.setTime(msg.getTime());
        chatUser.setMessage_type(msg.getType());
        chatUser.setAppmessageid(msg.getAppmessageid());
        chatUser.setIs_from_me("1");
        messageDao.saveOrUpdate(msg);
        // Posted before send, so listeners refresh while the message is still pending.
        EventUtils.post(new SendMessageEvent());
        send(msg);
    }

    /** Sends a message that failed again, once the IM connection is up, as a send does. */
    public void resendMsg(Msg msg) {
        if (!checkIMConnection(this)) {
            return;
        }
        // Realm throws when a managed object is changed outside a write transaction. An unmanaged
        // copy lets the async callbacks change state and link freely.
        Msg copy = msg.isManaged() ? messageDao.mRealm.copyFromRealm(msg) : msg;
        copy.setSendState(-7);
        messageDao.saveOrUpdate(copy);
        send(copy);
    }

    /** An image not uploaded yet (no link) is uploaded first. */
    private void send(final Msg msg) {
        // An image that already uploaded on an earlier try has a link and goes straight to
        // deliver.
        if (MsgType.TYPE.IMAGE.toString().equals(msg.getType()) && msg.getLink() == null) {
            File file = new File(msg.getBody().replace("file://", ""));
            MultipartBody.Part part = MultipartBody.Part.createFormData("image", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));
            RestClient.uploadChatImage(part).enqueue(new CustomCallBack<ChatImageBean>() {
                @Override
                public void onSuccess(Call<ChatImageBean> call, ChatImageBean response) {
                    msg.setLink(response.getLink());
                    msg.setBody(response.getLink());
                    deliver(msg);
                }

                @Override
                public void onError(BaseBean errorBean) {
                    // An answer that comes back as an error ends in -2, while a failed request
                    // ends in 1001.
                    saveState(msg, -2);
                }

                @Override
                public void onFailure(Call<ChatImageBean> call, Throwable t) {
                    saveState(msg, 1001);
                }
            });
        } else {
            deliver(msg);
        }
    }

    private void deliver(Msg msg) {
        try {
            Message message = new Message();
            message.setBody(msg.getBody());
            // The extension carries the app message id, the image link and the sizes; for text the
            // link is null.
            message.addExtension(new SendImageExtension(msg.getAppmessageid(), msg.getLink(), msg.getIx(), msg.getIy(), null));
            mChat.sendMessage(message);
            // -1 is written only after sendMessage returns without throwing. Any exception,
            // including a null mChat, leads to -2 instead.
            saveState(msg, -1);
        } catch (Exception e) {
            saveState(msg, -2);
        }
    }

    private void saveState(Msg msg, int state) {
        msg.setSendState(state);
        messageDao.saveOrUpdate(msg);
        // The conversation row is saved together with the message, so the last-message fields set
        // in sendMsg reach the store.
        messageDao.saveOrUpdate(chatUser);
    }

    /** Deletes this chat here and on the server. */
    public void deleteConversion() {
        // The local delete happens first and stands even if the server request below fails.
        messageDao.deleteIMUser(chatUser.getImUserID());
        try {
            IMManager.getInstance().getConnection().sendStanza(
                    new com.norrovel.dating.message.im.iq.DeleteMsgSendIQ(String.valueOf(chatUser.getUserid())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps the stored conversation's block state. */
    public void updateMsgBlockState(String blockState) {
        chatUser.setBlock_by_me(blockState);
        messageDao.saveOrUpdate(chatUser);
    }

    /** Stops listening to this chat. */
    public void clearTask() {
        if (mChat != null) {
            // Undoes the listener that createChat registered with this activity.
            mChat.removeMessageListener(this);
        }
    }

    public void closeDb() {
        // After this, getMsgList results and any other messageDao use are no longer valid.
        messageDao.closeRealm();
    }

    /** Live messages reach the store through the app's message listener; the screen shows them from there. */
    @Override
    public void processMessage(Chat chat, Message message) {
    }

    /**
     * Receives the errcode and bean from the server on success, or the error code and an empty
     * bean on failure. It is never called once the activity is finishing.
     */
    public void updatedUI(String errCode, UserInfoXMPPBean mUser) {
    }

    public void isSharePhotos(boolean isShare, boolean isTips, boolean isClear) {
    }

    public void onUserBlocked(boolean isBlocked) {
    }

    public void onOpenProfile(boolean isSucceed) {
    }

    public void onClick(View v) {
    }
}
