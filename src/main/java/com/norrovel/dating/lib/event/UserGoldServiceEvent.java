package com.norrovel.dating.lib.event;

/**
 * The signed-in user's gold membership, as the payment screens learned it.
 */
public class UserGoldServiceEvent implements BaseEvent
{
    public boolean isGold;
}
