/*
 * Sends a ContactSendIQ for one page of size entries over the IM connection, then waits up to
 * Smack's default reply timeout for the reply with the same stanza id. Each contact in the reply
 * updates or creates the conversation whose id is usrId joined with the contact's userid, and that
 * conversation is stored. An IMContactUIEvent carrying the type and page is posted at the end in
 * every case; isUpdated is set only when a reply was parsed.
 */
package com.norrovel.dating.message.im;

import com.norrovel.dating.lib.event.IMContactUIEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.Task.IMCommonTask;
import com.norrovel.dating.message.im.iq.ContactSendIQ;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.util.DateFormatUtils;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.provider.ProviderManager;

import java.util.Map;

/**
 * Fetches a page of my conversations from the server into the store: type 0 refreshes the first
 * page, type 4 loads the given page. IMContactUIEvent tells how it went (6: no more pages).
 */
public class IMContactTask extends IMCommonTask {

    private final String usrId;
    private final int type;
    private final int page;
    private final int size;

    /**
     * Starts at page 1.
     */
    public IMContactTask(String usrId, int type, int size) {
        this(usrId, type, 1, size);
    }

    public IMContactTask(String usrId, int type, int page, int size) {
        this.usrId = usrId;
        this.type = type;
        this.page = page;
        this.size = size;
    }

    @Override
    public void execute(MessageDao messageDao) {
        IMContactUIEvent event = new IMContactUIEvent();
        event.uiState = type;
        event.page = page;
        ContactSendIQ iq = new ContactSendIQ(page, size);
        // The reply parser is registered before sending, so the reply can arrive as a
        // ContactSendIQ.Result.
        ProviderManager.addIQProvider(ContactSendIQ.ElementName, ContactSendIQ.NameSpace, new ContactSendIQ.Provider());
        // Created before sending so that a quick reply is not missed; the collector keeps only
        // stanzas with the request's id and is cancelled in finally.
        PacketCollector collector = IMManager.getInstance().getConnection().createPacketCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            IMManager.getInstance().getConnection().sendStanza(iq);
            // null on timeout, which skips the update and posts the event with isUpdated unset.
            Object result = collector.nextResult(SmackConfiguration.getDefaultPacketReplyTimeout());
            if (result instanceof ContactSendIQ.Result) {
                ContactSendIQ.Result contacts = (ContactSendIQ.Result) result;
                for (Map<String, String> contact : contacts.contacts) {
                    Integer userId = Integer.valueOf(contact.get("userid"));
                    // The conversation id is the string join, so usrId "12" with userid 34 gives
                    // "1234"; the copy returned is detached, so the setters below need no
                    // transaction.
                    IMUser conversation = messageDao.getIMUser(usrId + userId);
                    if (conversation == null) {
                        conversation = new IMUser(usrId, userId);
                    }
                    conversation.setUsername(contact.get("username"));
                    conversation.setGender(contact.get("gender"));
                    conversation.setPicture(contact.get("picture"));
                    conversation.setBody(contact.get("body"));
                    conversation.setMessage_type(contact.get("type"));
                    conversation.setMessageId(contact.get("messageid"));
                    conversation.setTime(DateFormatUtils.stringToDateLocal(contact.get("time")));
                    // A missing or non-numeric field throws; the catch ends the loop, the
                    // conversations already stored stay, and the event still goes out without
                    // isUpdated.
                    conversation.setNewMsgCount(Integer.parseInt(contact.get("unread")));
                    messageDao.saveOrUpdate(conversation);
                }
                event.isUpdated = true;
                // A short page means there are no more: with size 20, a page load (type 4) that
                // returns 15 contacts sets uiState 6, while a refresh (type 0) never does.
                if (type == 4 && contacts.contacts.size() < size) {
                    event.uiState = 6;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            collector.cancel();
        }
        // Posted after the collector is cancelled, on success, timeout or failure alike.
        EventUtils.post(event);
    }
}
