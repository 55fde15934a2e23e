package com.norrovel.dating.message.im.extension;

import java.util.Map;

/**
 * The picture of an image message as the receiver gets it: its link and size.
 */
public class ReceiverQualityExtension extends AttributeExtension {

    public static String ElementName = "quality";
    public static String NameSpace = "urn:xmpp:dating:quality";

    public ReceiverQualityExtension(Map<String, String> attributes) {
        super(ElementName, NameSpace, attributes);
    }

    public String getLink() {
        return attributes.get("link");
    }

    public int getWidth() {
        return number("width");
    }

    public int getHeight() {
        return number("height");
    }
}
