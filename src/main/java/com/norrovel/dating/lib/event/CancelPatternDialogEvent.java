package com.norrovel.dating.lib.event;

/**
 * The pattern lock's password dialog was cancelled.
 */
public class CancelPatternDialogEvent implements BaseEvent
{
}
