package com.norrovel.dating.lib.baseenum;

/**
 * The items of the main screen's menu; MESSAGE_RESET asks the messages item to start over.
 */
public enum MainMenuItemEnum {
    MATCH, MESSAGE, MESSAGE_RESET, MATCH_RESET, NONE
}
