package com.norrovel.dating.lib.event;

/**
 * The conversation list was fetched: uiState 0 refreshed, 4 a page more, 6 no more pages.
 */
public class IMContactUIEvent implements BaseEvent
{
    public int uiState;
    public boolean isUpdated;
    public int page;
}
