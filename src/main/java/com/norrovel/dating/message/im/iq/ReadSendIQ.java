/*
 * Builds a set IQ that marks one message as read, sending its id as the msgid attribute of an
 * empty read element.
 */
package com.norrovel.dating.message.im.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * Tells the server that I have read the message with its id.
 */
public class ReadSendIQ extends IQ {

    public static String ElementName = "read";
    public static String NameSpace = "urn:xmpp:dating:read";

    private final String messageId;

    /**
     * For example, id "m1" writes <read xmlns="urn:xmpp:dating:read" msgid="m1"/>.
     */
    public ReadSendIQ(String messageId) {
        super(ElementName, NameSpace);
        this.messageId = messageId;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("msgid", messageId);
        xml.setEmptyElement();
        return xml;
    }
}
