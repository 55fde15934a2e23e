/*
 * Holds the server's message id as a text extension parsed by the TextExtension provider
 * registered in IMManager.
 */
package com.norrovel.dating.message.im.extension;

/**
 * The server's id of a message.
 */
public class MessageIDExtension extends TextExtension {

    public static String ElementName = "messageid";
    public static String NameSpace = "urn:xmpp:dating:messageid";

    public MessageIDExtension(String value) {
        super(ElementName, NameSpace, value);
    }
}
