/*
 * Copies a message from the server's history into a Msg for the local store, linked to its chat
 * user.
 */
package com.norrovel.dating.message.util;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.message.im.iq.MsgIQ;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;

public class BeanMapper {

    /** A message of the server's history as the store keeps it, in the chat with chatUser. */
    public static Msg msgIQConvertor(MsgIQ msgIQ, IMUser chatUser) {
        Msg msg = new Msg();
        msg.setMessageid(msgIQ.getId());
        msg.setAppmessageid(msgIQ.getAppmessageid());
        msg.setType(msgIQ.getType());
        msg.setBody(msgIQ.getBody());
        // A null or unparseable time leaves the Msg's time null.
        msg.setTime(DateFormatUtils.stringToDateLocal(msgIQ.getTime()));
        msg.setSenderId(msgIQ.getSenderid());
        msg.setReceiverid(msgIQ.getReceiverid());
        // The message is mine when the current user's ID equals the sender ID as text, for example
        // "42" and 42. A logged-in user is needed here.
        msg.setFromMe(App.getCurrentUser().getUsr_id().equals(String.valueOf(msgIQ.getSenderid())) ? 1 : 0);
        msg.setLink(msgIQ.getLink());
        msg.setEmailId(msgIQ.getEmailid());
        msg.setIx(msgIQ.getWidth());
        msg.setIy(msgIQ.getHeight());
        msg.setImUser(chatUser);
        return msg;
    }
}
