/*
 * Helpers that sort IM users into the app's account kinds and send read receipts over the current
 * connection.
 */
package com.norrovel.dating.message.im;

import com.norrovel.dating.lib.constant.im.UserType;
import com.norrovel.dating.message.im.iq.ReadSendIQ;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;

import org.jivesoftware.smack.SmackException;

public class IMUtils {

    /** The app's own accounts by their names; MMCounselor only where the app shows it. */
    public static UserType getImUserType(IMUser imUser, boolean isShowMMCounselor) {
        // Names match regardless of case and are checked in order; "MMCounselor" counts as NORMAL
        // when isShowMMCounselor is false.
        String username = imUser.getUsername();
        if ("support".equalsIgnoreCase(username)) {
            return UserType.SUPPORT;
        } else if ("LiveSupport".equalsIgnoreCase(username)) {
            return UserType.LIVESUPPORT;
        } else if (isShowMMCounselor && "MMCounselor".equalsIgnoreCase(username)) {
            return UserType.MMCOUNSELOR;
        }
        return UserType.NORMAL;
    }

    public static void sendReadIQ(Msg msg) throws SmackException.NotConnectedException {
        // Before the first login the connection is null, and this call throws
        // NullPointerException.
        IMManager.getInstance().getConnection().sendStanza(new ReadSendIQ(msg.getMessageid()));
    }
}
