package com.norrovel.dating.lib.event;

/**
 * The pictures of the conversations changed.
 */
public class QualityPictureEvent implements BaseEvent
{
}
