package com.norrovel.dating.message.im.extension;

/**
 * When the server took a message (DateFormatUtils' form).
 */
public class TimestampExtension extends TextExtension {

    public static String ElementName = "timestamp";
    public static String NameSpace = "urn:xmpp:dating:timestamp";

    public TimestampExtension(String value) {
        super(ElementName, NameSpace, value);
    }
}
