package com.norrovel.dating.lib.event;

/**
 * My private photos were shared with (1) or taken back from (0) a user; block tells whether the menu entries go.
 */
public class RefuseApproveEvent implements BaseEvent
{
    public int isSharePhotos;
    public boolean block;

    public boolean isBlock() {
        return block;
    }
}
