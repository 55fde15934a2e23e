/*
 * Holds the id of the user whose conversation was deleted, which the constructor sets once.
 */
package com.norrovel.dating.lib.event;

/**
 * A conversation was deleted.
 */
public class IMConversationDeleteEvent implements BaseEvent
{
    public String userId;

    public IMConversationDeleteEvent(String userId) {
        this.userId = userId;
    }
}
