/*
 * Gives the app's attribute-only message extensions one shared implementation. A subclass passes
 * its element name, namespace and attribute map up; attributes() builds that map when sending, and
 * provider() builds it from incoming XML through a Factory. Subclass getters read the map, and
 * number() turns numeric values into ints. toXML writes the map back as a self-closing element.
 */
package com.norrovel.dating.message.im.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An extension of the app's messages whose content is attributes.
 */
public abstract class AttributeExtension implements ExtensionElement {

    /** Makes the extension of one class from its attributes. */
    public interface Factory<T extends AttributeExtension> {
        T create(Map<String, String> attributes);
    }

    /**
     * Both attributes() and provider() fill a LinkedHashMap, so toXML writes the attributes in the
     * order they were added or parsed.
     */
    protected final Map<String, String> attributes;

    private final String elementName;
    private final String namespace;

    protected AttributeExtension(String elementName, String namespace, Map<String, String> attributes) {
        this.elementName = elementName;
        this.namespace = namespace;
        this.attributes = attributes;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    /**
     * The arguments alternate name, value; attributes("id", "42") gives {id=42}. An odd count
     * throws ArrayIndexOutOfBoundsException on the last name.
     */
    protected static Map<String, String> attributes(String... namesAndValues) {
        Map<String, String> attributes = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            attributes.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return attributes;
    }

    /**
     * A missing or empty value gives 0; any other text that is not an int throws
     * NumberFormatException.
     */
    protected int number(String name) {
        String value = attributes.get(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    @Override
    public XmlStringBuilder toXML() {
        // optAttribute leaves out null values, so a null mail_title is not written; the element
        // closes with "/>", as in <retract xmlns="urn:xmpp:message-retract:0" id="42"/>.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            xml.optAttribute(attribute.getKey(), attribute.getValue());
        }
        xml.closeEmptyElement();
        return xml;
    }

    public static <T extends AttributeExtension> ExtensionElementProvider<T> provider(final Factory<T> factory) {
        return new ExtensionElementProvider<T>() {
            @Override
            public T parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
                // The parser stands on the element's start tag, so its attributes are read before
                // the parser advances.
                Map<String, String> attributes = new LinkedHashMap<>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                // Advances to this element's own end tag, which is where Smack expects a provider
                // to stop; any child content is read past and dropped.
                while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
                    // the content is attributes only
                }
                return factory.create(attributes);
            }
        };
    }
}
