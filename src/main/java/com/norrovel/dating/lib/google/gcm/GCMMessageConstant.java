/*
 * Holds the extra keys and numeric message types shared by push payloads, the notification bundle
 * and the launched activity.
 */
package com.norrovel.dating.lib.google.gcm;

public class GCMMessageConstant
{
    /**
     * These keys are read from the push intent and reused inside the notification bundle stored
     * under BUNDLE_EXTRA.
     */
    public static final String MESSAGE_TYPE = "type";
    public static final String BUNDLE_EXTRA = "bundle_extra";
    public static final String MESSAGE_USER_ID = "sender";
    public static final String MATCH_ID = "match_id";

    /**
     * Marks the absence of a type; the service puts only 3, 5, 12 or 14 under MESSAGE_TYPE.
     */
    public static final int MESSAGE_TYPE_null = -1;
    // 眨眼
    public static final int MESSAGE_TYPE_WINK = 1;
    // 消息
    public static final int MESSAGE_TYPE_MESSAGE = 2;
    // 喜欢
    public static final int MESSAGE_TYPE_FAVORITE = 3;
    // 谁来看过
    public static final int MESSAGE_TYPE_VISITOR = 4;
    public static final int MESSAGE_TYPE_PRIVACY5 = 5;
    // 允许查看
    public static final int MESSAGE_TYPE_PRIVACY6 = 6;
    // 想见面
    public static final int MESSAGE_TYPE_LETSMEET = 7;

    // 照片认证成功
    public static final int MESSAGE_TYPE_VERIFY = 12;
    
    public static final int MESSAGE_TYPE_LIKE_ME = 14;

}
