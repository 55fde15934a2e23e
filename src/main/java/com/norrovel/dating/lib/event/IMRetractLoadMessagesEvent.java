package com.norrovel.dating.lib.event;

/**
 * The history was read again after a retract of the message with this app message id.
 */
public class IMRetractLoadMessagesEvent implements BaseEvent
{
    public String appMessageID;

    public String getAppMessageID() {
        return appMessageID;
    }

    public IMRetractLoadMessagesEvent(String appMessageID) {
        this.appMessageID = appMessageID;
    }
}
