package com.norrovel.dating.lib.utils;

import com.norrovel.dating.lib.constant.im.IMType;

/**
 * State the app keeps while it runs: the IM sign-in state.
 */
public class CacheUtils {

    private static final CacheUtils instance = new CacheUtils();
    private volatile String imLoginState = IMType.IMLOGINTYPE.FAIL.toString();

    public static CacheUtils getInstance() {
        return instance;
    }

    public String isIMLoginState() {
        return imLoginState;
    }

    public void setIMLoginState(String state) {
        imLoginState = state;
    }
}
