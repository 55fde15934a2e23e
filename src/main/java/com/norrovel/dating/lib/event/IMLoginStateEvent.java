package com.norrovel.dating.lib.event;

/**
 * The state of the IM sign-in (an IMType.IMLOGINTYPE name).
 */
public class IMLoginStateEvent implements BaseEvent
{
    public String isState;

    public IMLoginStateEvent(String isState) {
        this.isState = isState;
    }
}
