package com.norrovel.dating.lib.event;

/**
 * A photo was uploaded; requestCode is the one the upload was asked for with.
 */
public class PhotoUploadSuccessEvent implements BaseEvent
{
    public long requestCode;

    public PhotoUploadSuccessEvent(long requestCode) {
        this.requestCode = requestCode;
    }
}
