package com.norrovel.dating.message.im.extension;

/**
 * The user id of a message's sender.
 */
public class SenderIDExtension extends TextExtension {

    public static String ElementName = "senderid";
    public static String NameSpace = "urn:xmpp:dating:senderid";

    public SenderIDExtension(String value) {
        super(ElementName, NameSpace, value);
    }
}
