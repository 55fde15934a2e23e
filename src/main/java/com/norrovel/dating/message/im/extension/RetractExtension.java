/*
 * Holds the id of a message to take back, as an attribute extension: the String constructor builds
 * it for sending, and the Map constructor is what the registered provider calls.
 */
package com.norrovel.dating.message.im.extension;

import java.util.Map;

/**
 * Takes back the message with the server's id.
 */
public class RetractExtension extends AttributeExtension {

    public static String ElementName = "retract";
    public static String NameSpace = "urn:xmpp:message-retract:0";

    /**
     * Builds the outgoing form, e.g. id "42" gives <retract xmlns="urn:xmpp:message-retract:0"
     * id="42"/>.
     */
    public RetractExtension(String id) {
        super(ElementName, NameSpace, attributes("id", id));
    }

    /**
     * Called by the provider with the parsed attributes; getId reads null if the element had no id
     * attribute.
     */
    public RetractExtension(Map<String, String> attributes) {
        super(ElementName, NameSpace, attributes);
    }

    public String getId() {
        return attributes.get("id");
    }
}
