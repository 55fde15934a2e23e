/*
 * Parses the server's history answer into a MsgListResultIQ. It walks the answer down to its
 * closing tag and turns each msg element into a MsgIQ, taking the fields from attributes and the
 * body from the element's text. The messages keep their order in the document.
 */
package com.norrovel.dating.message.im.provider;

import com.norrovel.dating.message.im.iq.MsgIQ;
import com.norrovel.dating.message.im.iq.MsgListResultIQ;

import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the server's history answer: a {@code <msg>} element a message, its fields as attributes
 * and its body as text.
 */
public class MsgHistoryProvider extends IQProvider<MsgListResultIQ> {

    @Override
    public MsgListResultIQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        // The parser still stands on the answer's start tag, so its name and namespace are copied
        // before the loop moves on.
        MsgListResultIQ result = new MsgListResultIQ(parser.getName(), parser.getNamespace());
        // Stops at the end tag at the answer's own depth, which leaves the parser where Smack
        // expects; elements other than msg are read past.
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "msg".equals(parser.getName())) {
                MsgIQ msg = new MsgIQ();
                msg.setId(parser.getAttributeValue("", "id"));
                msg.setType(parser.getAttributeValue("", "type"));
                // A missing or non-numeric senderid or receiverid makes Integer.valueOf throw
                // NumberFormatException, which ends the whole parse.
                msg.setSenderid(Integer.valueOf(parser.getAttributeValue("", "senderid")));
                msg.setReceiverid(Integer.valueOf(parser.getAttributeValue("", "receiverid")));
                msg.setTime(parser.getAttributeValue("", "time"));
                msg.setAppmessageid(parser.getAttributeValue("", "appmessageid"));
                msg.setLink(parser.getAttributeValue("", "link"));
                msg.setEmailid(parser.getAttributeValue("", "emailid"));
                String width = parser.getAttributeValue("", "width");
                String height = parser.getAttributeValue("", "height");
                // A missing width or height becomes 0, but text that is not an int still throws
                // NumberFormatException.
                msg.setWidth(width == null ? 0 : Integer.parseInt(width));
                msg.setHeight(height == null ? 0 : Integer.parseInt(height));
                // Read after the attributes, because nextText moves the parser to the msg end tag;
                // a msg with child elements makes it throw XmlPullParserException.
                msg.setBody(parser.nextText());
                result.getList().add(msg);
            }
        }
        return result;
    }
}
