package com.norrovel.dating.lib.event;

/**
 * A dialog about showing the profile to favourites only was cancelled.
 */
public class CancelShowFavOnlyEvent implements BaseEvent
{
}
