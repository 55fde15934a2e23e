package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;

/**
 * An item of the main screen's menu was chosen from elsewhere.
 */
public class MainMenuItemClickEvent implements BaseEvent
{
    public MainMenuItemEnum menuItem;

    public MainMenuItemClickEvent(MainMenuItemEnum item) {
        this.menuItem = item;
    }
}
