package com.norrovel.dating.lib.utils;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.IMType;

/**
 * State the app keeps: the IM sign-in state while it runs, the search filter across starts.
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

    /** Remembers, per user, that a photo verification was sent and awaits review. */
    public void putIsVerifyPhoto(String usrId) {
        ACache.get(App.getInstance()).put("verify_photo_" + usrId, "1");
    }

    public boolean getIsVerifyPhoto(String usrId) {
        return "1".equals(ACache.get(App.getInstance()).getAsString("verify_photo_" + usrId));
    }

    /** Remembers, per user, that an income verification was sent and awaits review. */
    public void putIsVerifyIncome(String usrId) {
        ACache.get(App.getInstance()).put("verify_income_" + usrId, "1");
    }

    public boolean getIsVerifyIncome(String usrId) {
        return "1".equals(ACache.get(App.getInstance()).getAsString("verify_income_" + usrId));
    }

    /** Forgets the user's search filter. */
    public void clearFilterBean() {
        ACache.get(App.getInstance()).remove("filter");
    }
}
