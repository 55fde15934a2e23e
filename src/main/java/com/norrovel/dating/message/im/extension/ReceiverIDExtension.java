package com.norrovel.dating.message.im.extension;

/**
 * The user id of a message's receiver.
 */
public class ReceiverIDExtension extends TextExtension {

    public static String ElementName = "receiverid";
    public static String NameSpace = "urn:xmpp:dating:receiverid";

    public ReceiverIDExtension(String value) {
        super(ElementName, NameSpace, value);
    }
}
