package com.norrovel.dating.lib.bean.message;

/**
 * A notification the app shows: whose it is and of which kind (0 message, 1 album request).
 */
public class MyNotification {

    private int userId;
    private int type;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
