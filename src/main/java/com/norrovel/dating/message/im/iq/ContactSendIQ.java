/*
 * Asks for one page of conversations and reads the answer. The request is a get IQ whose page and
 * size go out as attributes of an empty query element. Provider walks the answer and turns each
 * contact element into a map of its attributes, collected in Result.contacts in document order.
 */
package com.norrovel.dating.message.im.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the server for a page of my conversations, the latest first. The answer (Result) holds a
 * contact a conversation: the user, the last message and the unread count, as attributes.
 */
public class ContactSendIQ extends IQ {

    public static String ElementName = "query";
    public static String NameSpace = "urn:xmpp:dating:contacts";

    private final int page;
    private final int size;

    /**
     * Page and size go out unchecked; for example (2, 20) writes <query
     * xmlns="urn:xmpp:dating:contacts" page="2" size="20"/>.
     */
    public ContactSendIQ(int page, int size) {
        super(ElementName, NameSpace);
        this.page = page;
        this.size = size;
        setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("page", String.valueOf(page));
        xml.attribute("size", String.valueOf(size));
        xml.setEmptyElement();
        return xml;
    }

    public static class Result extends IQ {

        /**
         * One map for each contact element, in document order; keys are the attribute names as
         * sent, and a HashMap keeps no attribute order.
         */
        public final List<Map<String, String>> contacts = new ArrayList<>();

        /**
         * Package-private, so outside code gets a Result only from Provider.
         */
        Result() {
            super(ElementName, NameSpace);
        }

        @Override
        protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            // Written as an empty element; the contacts are never serialized back.
            xml.setEmptyElement();
            return xml;
        }
    }

    public static class Provider extends IQProvider<Result> {

        @Override
        public Result parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
            Result result = new Result();
            // Reads until the end tag at the query's own depth, picking up every contact start tag
            // along the way; other elements are read past without being kept.
            while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "contact".equals(parser.getName())) {
                    Map<String, String> contact = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        contact.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    result.contacts.add(contact);
                }
            }
            return result;
        }
    }
}
