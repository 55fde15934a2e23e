package com.norrovel.dating.lib.event;

/**
 * A dialog about hiding the profile from all was cancelled.
 */
public class CancelHideFromAllDialogEvent implements BaseEvent
{
}
