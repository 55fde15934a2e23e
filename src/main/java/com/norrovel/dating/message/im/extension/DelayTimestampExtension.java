package com.norrovel.dating.message.im.extension;

/**
 * When a message kept for an offline user was first sent.
 */
public class DelayTimestampExtension extends TextExtension {

    public static String ElementName = "delay";
    public static String NameSpace = "urn:xmpp:dating:delay";

    public DelayTimestampExtension(String value) {
        super(ElementName, NameSpace, value);
    }
}
