/*
 * Builds a set IQ that asks the server to delete the conversation with one user, named by a userid
 * attribute on an empty delete element.
 */
package com.norrovel.dating.message.im.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * Deletes the conversation with a user on the server.
 */
public class DeleteMsgSendIQ extends IQ {

    public static String ElementName = "delete";
    public static String NameSpace = "urn:xmpp:dating:delete";

    private final String userId;

    /**
     * The id goes out as given; for example "7" writes <delete xmlns="urn:xmpp:dating:delete"
     * userid="7"/>.
     */
    public DeleteMsgSendIQ(String userId) {
        super(ElementName, NameSpace);
        this.userId = userId;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("userid", userId);
        xml.setEmptyElement();
        return xml;
    }
}
