package com.norrovel.dating.lib.event;

/**
 * A reported photo was sent.
 */
public class ReportSendPhotoEvent implements BaseEvent
{
}
