package com.norrovel.dating.message.im;

import android.text.TextUtils;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.event.IMChatUIEvent;
import com.norrovel.dating.lib.event.IMRetractLoadMessagesEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.Task.IMCommonTask;
import com.norrovel.dating.message.im.iq.HistorySendIQ;
import com.norrovel.dating.message.im.iq.MsgIQ;
import com.norrovel.dating.message.im.iq.MsgListResultIQ;
import com.norrovel.dating.message.im.provider.MsgHistoryProvider;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.BeanMapper;

import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 *  拉取历史消息的Task
 *  （包括根据服务器撤回消息的状态）
 */

public class IMMessageHistorySyncTask extends IMCommonTask {
    private IMUser mChatUser = null;
    private int pageSize;
    private Date minDate;
    private int showSize;


    /**
     * Only the second constructor sets this. When isJustLoad is true, the finished sync posts a
     * retract-load event carrying this ID instead of the chat UI event.
     */
    private String appMessageID;
    private boolean isJustLoad;

    /**
     * 在聊天会话界面拉取历史消息的构造函数
     */
    public IMMessageHistorySyncTask(IMUser chatUser, Date date, int showSize ,int pageSize) {
        this.mChatUser = chatUser;
        this.minDate = date;
        this.showSize = showSize;
        this.pageSize = pageSize;
    }

    /**
     * Constructor for reloading after a retraction. minDate stays null and showSize stays 0, so
     * the request has no date bound and the size rules below take the first-load branch.
     */
    public IMMessageHistorySyncTask(IMUser chatUser,boolean isJustLoad,String appMessageID ,int pageSize ) {
        this.mChatUser = chatUser;
        this.appMessageID = appMessageID;
        this.isJustLoad = isJustLoad;
        this.pageSize = pageSize;
    }

    @Override
    public void execute(MessageDao messageDao) {
        IMChatUIEvent chatUIEvent = new IMChatUIEvent();
        chatUIEvent.minDate = minDate;
        chatUIEvent.showSize = showSize;
        // 与指定联系人的历史消息
        HistorySendIQ iq = new HistorySendIQ(mChatUser.getUserid(),minDate , pageSize);
        // The history parser is registered before sending so the reply for this element and
        // namespace can come back as MsgListResultIQ, which the type check below requires.
        ProviderManager.addIQProvider(HistorySendIQ.ElementName, HistorySendIQ.NameSpace, new MsgHistoryProvider());
        StanzaFilter filter = new AndFilter(new StanzaIdFilter(iq.getStanzaId()),
                new StanzaTypeFilter(IQ.class));
        // The collector is created before the stanza is sent so a reply matching this stanza ID
        // cannot arrive unseen.
        PacketCollector collector = IMManager.getInstance().getConnection().createPacketCollector(filter);
        try {
            IMManager.getInstance().getConnection().sendStanza(iq);
            MsgListResultIQ msg = null;
            // Waits at most the default reply timeout. On timeout msg stays null, nothing is
            // written and isNoNeedRefresh stays false.
            IQ result = (IQ) collector.nextResult(SmackConfiguration
                    .getDefaultPacketReplyTimeout());
            if (result != null && result instanceof MsgListResultIQ) {
                msg = (MsgListResultIQ) result;
            }
            if (msg != null && msg.getList() != null && msg.getList().size() != 0) {
                int size = msg.getList().size();
                ArrayList< Msg > insertmsgs = new ArrayList<>(size);
                int remainSize = 0;
                for (int i = 0; i < size; i++) {
                    MsgIQ msgIQ = msg.getList().get(i);
                    //跳过自己发出的已被删除的wink消息
                    if(!MsgType.TYPE.WINK_BEEN_DELETED.toString().equals(msgIQ.getType())|| !App.getCurrentUser().getUsr_id().equals("" + msgIQ.getSenderid())) {
                        if (msgIQ.getBody() != null) {
                            Msg message = msgIQConvertor( msgIQ, mChatUser, messageDao);
                            if (message != null) {
                                // minDate ends as the oldest time among the kept messages, so the
                                // next page can start there. Example: starting from null, messages
                                // at 10:05 and 10:01 leave 10:01.
                                if(chatUIEvent.minDate == null){
                                    chatUIEvent.minDate = message.getTime();
                                }else{
                                    if(message.getTime().getTime()< chatUIEvent.minDate.getTime())
                                        chatUIEvent.minDate =  message.getTime();
                                }
                                remainSize++;
                                insertmsgs.add(message);
                            }
                        }
                    }
                }

                // When paging back, this page's kept count is added to what is already shown. A
                // first load shows at least pageSize. Example: pageSize 20 with 7 kept gives 20;
                // showSize 20 plus 15 kept gives 35.
                if(minDate!= null){
                    chatUIEvent.showSize = chatUIEvent.showSize + remainSize;
                }else{
                    chatUIEvent.showSize = remainSize;
                    if(chatUIEvent.showSize < pageSize){
                        chatUIEvent.showSize = pageSize;
                    }
                }
                messageDao.insertOrUpdateMessages(insertmsgs);
            } else {
                // An empty list without an error means the server has nothing more, so the UI may
                // skip refreshing. A timeout or error leaves the flag false.
                if(msg != null && msg.getError() == null) {
                    chatUIEvent.isNoNeedRefresh= true;
                }
            }
            collector.cancel();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            collector.cancel();
        } finally {
            try {
                // This runs even if sending fails, so the passed realm is always closed and one
                // event is always posted.
                messageDao.closeRealm();

                MessageDao freshDao = new MessageDao();
                freshDao.getAllMatch(mChatUser.getImUserID());
                freshDao.closeRealm();
                Thread.sleep(50);
                if(isJustLoad){
                    EventUtils.post(new IMRetractLoadMessagesEvent(appMessageID));
                }else{
                    chatUIEvent.chatUserID = mChatUser.getUserid();
                    EventUtils.post(chatUIEvent);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    /**
     * Maps one server message to a local Msg. Returns null for MATCH_SUCCESS and WINK_BEEN_DELETED
     * messages sent by the user, and callers drop those. It may also delete a local wink through
     * the dao.
     */
    static public Msg msgIQConvertor(MsgIQ msgIQ, IMUser mChatUser, MessageDao messageDao){
        Msg message = BeanMapper.msgIQConvertor( msgIQ , mChatUser );
        //若服务器中保存了消息并且获取到有这条消息时，移除本地数据库的消息，以防出现两条相同的wink消息
        removeLocalWink(mChatUser, messageDao, message);

        updateLocalWinkText(message);
        setSendState(message);
        if(MsgType.TYPE.MATCH_SUCCESS.toString().equals(message.getType()) && 1 == message.getFromMe()){
            message = null;
        }else if(MsgType.TYPE.WINK_BEEN_DELETED.toString().equals(message.getType()) && 1 == message.getFromMe()){
            message = null;
        }
        return message;
    }

    /**
     * The last local wink in the same direction is deleted only if it has no server ID (empty or
     * "0") and is under seven days older than the server copy. The limit 1000*3600*24*7 is
     * 604,800,000 ms.
     */
    private static void removeLocalWink(IMUser mChatUser, MessageDao messageDao, Msg message) {
        if(MsgType.TYPE.WINK.toString().equals(message.getType())) {
            Msg wink = messageDao.getLastWink(mChatUser.getImUserID(),  message.getFromMe());
            if(wink != null&&(TextUtils.isEmpty(wink.getMessageid()) || "0".equals(wink.getMessageid()))  ){
                long diff = message.getTime().getTime() - wink.getTime().getTime();
                if(null != wink && diff >= 0 && diff < (1000*3600*24*7)){

                    messageDao.deleteMsg(wink);
                }
            }
        }
    }

    /**
     * Only incoming winks whose body contains the selection text get the standard wink text. Sent
     * winks keep their body.
     */
    private static void updateLocalWinkText(Msg message) {
        if( message.getBody().contains(App.getInstance().getString(R.string.wink_select_message))&& 0 == message.getFromMe()) {
            message.setBody(App.getInstance().getString(R.string.wink_message));
        }
    }

    // -1: 发送成功, -2: 正文引用本地文件
    private static void setSendState(Msg message) {
        message.setSendState(-1);
        if (message.getBody().contains("file:///")) {
            message.setSendState(-2);
        }
    }

}
