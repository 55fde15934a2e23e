package com.norrovel.dating.lib.constant.im;

/**
 * Who a chat partner is: one of the app's own support accounts or a member.
 */
public enum UserType {
    NORMAL, SUPPORT, LIVESUPPORT, MMCOUNSELOR
}
