/*
 * Keeps the server's extra-information element as raw XML instead of parsed fields. PROVIDER reads
 * the element whole, and toXML hands that same text back, so the element passes through unchanged
 * for the message listener to read.
 */
package com.norrovel.dating.message.im.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The server's extra information on a message ({@code <ext-info>} with type, ids, link), kept as
 * the XML it came in, which the message listener reads.
 */
public class ExtendInfoExtension implements ExtensionElement {

    public static String ElementName = "x";
    public static String NameSpace = "chat:xmpp:extend";

    /**
     * The full element, from its start tag to its end tag, as it was read.
     */
    private final CharSequence xml;

    public ExtendInfoExtension(CharSequence xml) {
        this.xml = xml;
    }

    @Override
    public String getElementName() {
        return ElementName;
    }

    @Override
    public String getNamespace() {
        return NameSpace;
    }

    @Override
    public CharSequence toXML() {
        // Returns the stored text as it is, so serializing again gives the element exactly as it
        // was received.
        return xml;
    }

    public static final ExtensionElementProvider<ExtendInfoExtension> PROVIDER = new ExtensionElementProvider<ExtendInfoExtension>() {
        @Override
        public ExtendInfoExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
            // parseElement reads the whole current element into text and leaves the parser at its
            // end tag, as a provider must.
            return new ExtendInfoExtension(PacketParserUtils.parseElement(parser, true));
        }
    };
}
