/*
 * Carries the messages of a history answer; MsgHistoryProvider creates it with the element and
 * namespace of the answer and fills getList in document order.
 */
package com.norrovel.dating.message.im.iq;

import org.jivesoftware.smack.packet.IQ;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a history (or delete) request: its messages.
 */
public class MsgListResultIQ extends IQ {

    private final List<MsgIQ> list = new ArrayList<>();

    /**
     * Takes the name and namespace of the element being parsed, so the result reports whatever
     * element the server answered with.
     */
    public MsgListResultIQ(String elementName, String namespace) {
        super(elementName, namespace);
    }

    public List<MsgIQ> getList() {
        return list;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Written as an empty element; the list is never serialized back.
        xml.setEmptyElement();
        return xml;
    }
}
