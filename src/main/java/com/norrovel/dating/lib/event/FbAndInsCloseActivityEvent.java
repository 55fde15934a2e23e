package com.norrovel.dating.lib.event;

/**
 * The Facebook or Instagram import screen closed: code 0 on back, 4040 when there was nothing to import.
 */
public class FbAndInsCloseActivityEvent implements BaseEvent
{
    public int code;

    public FbAndInsCloseActivityEvent(int code) {
        this.code = code;
    }
}
