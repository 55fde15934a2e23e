/*
 * Gives the app's single-text message extensions one shared implementation. A subclass passes its
 * element name, namespace and value up. provider() turns incoming XML into the subclass through a
 * Factory, usually a constructor reference such as MessageIDExtension::new. toXML writes the value
 * back as the element's escaped text.
 */
package com.norrovel.dating.message.im.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * An extension of the app's messages whose content is one text value.
 */
public abstract class TextExtension implements ExtensionElement {

    /** Makes the extension of one class from its text. */
    public interface Factory<T extends TextExtension> {
        T create(String value);
    }

    /**
     * The element's text exactly as parsed or given; no conversion is done.
     */
    private final String value;

    private final String elementName;
    private final String namespace;

    protected TextExtension(String elementName, String namespace, String value) {
        this.elementName = elementName;
        this.namespace = namespace;
        this.value = value;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public String getValue() {
        return value;
    }

    @Override
    public XmlStringBuilder toXML() {
        // Writes <name xmlns="namespace">value</name>, with the value XML-escaped so characters
        // like < and & survive the round trip.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        xml.escape(value);
        xml.closeElement(this);
        return xml;
    }

    /**
     * nextText reads the element's text and leaves the parser on its end tag; an element that
     * contains child elements makes it throw XmlPullParserException.
     */
    public static <T extends TextExtension> ExtensionElementProvider<T> provider(final Factory<T> factory) {
        return new ExtensionElementProvider<T>() {
            @Override
            public T parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
                return factory.create(parser.nextText());
            }
        };
    }
}
