package com.norrovel.dating.lib.constant.im;

public class IMType {

    /** The states of the IM sign-in. */
    public enum IMLOGINTYPE {
        LOADING, CONNECTION, SUCCESS, FAIL
    }
}
