package com.norrovel.dating.message.im.iq;

import org.jivesoftware.smack.packet.IQ;

import java.util.Date;

/**
 * Asks the server for the messages between me and a user, newest first: pageSize of them, older
 * than minDate when one is given. The answer comes in the same element (MsgListResultIQ).
 */
public class HistorySendIQ extends IQ {

    public static String ElementName = "query";
    public static String NameSpace = "urn:xmpp:dating:history";

    private final Integer userid;
    private final Date minDate;
    private final int pageSize;

    public HistorySendIQ(Integer userid, Date minDate, int pageSize) {
        super(ElementName, NameSpace);
        this.userid = userid;
        this.minDate = minDate;
        this.pageSize = pageSize;
        setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("userid", String.valueOf(userid));
        if (minDate != null) {
            xml.attribute("mindate", String.valueOf(minDate.getTime()));
        }
        xml.attribute("size", String.valueOf(pageSize));
        xml.setEmptyElement();
        return xml;
    }
}
