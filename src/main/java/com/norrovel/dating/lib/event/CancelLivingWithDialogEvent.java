package com.norrovel.dating.lib.event;

/**
 * A dialog about hiding "living with" was cancelled.
 */
public class CancelLivingWithDialogEvent implements BaseEvent
{
}
