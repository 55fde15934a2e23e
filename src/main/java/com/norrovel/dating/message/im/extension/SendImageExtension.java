package com.norrovel.dating.message.im.extension;

import java.util.Map;

/**
 * The app's own id of a message it sends, with the picture (link and size) of an image message or
 * the title of an e-mail message.
 */
public class SendImageExtension extends AttributeExtension {

    public static String ElementName = "sendimage";
    public static String NameSpace = "urn:xmpp:dating:sendimage";

    public SendImageExtension(String appMessageId, String link, int width, int high, String mailTitle) {
        super(ElementName, NameSpace, attributes("appmessageid", appMessageId, "link", link, "width", String.valueOf(width), "high", String.valueOf(high), "mail_title", mailTitle));
    }

    public SendImageExtension(Map<String, String> attributes) {
        super(ElementName, NameSpace, attributes);
    }

    public String getAppMessageId() {
        return attributes.get("appmessageid");
    }

    public String getLink() {
        return attributes.get("link");
    }

    public int getWidth() {
        return number("width");
    }

    public int getHigh() {
        return number("high");
    }

    public String getMail_title() {
        return attributes.get("mail_title");
    }
}
