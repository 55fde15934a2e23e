/*
 * Signals that a cropped image was too small. The photo purpose and origin are static fields, so
 * every instance shares them.
 */
package com.norrovel.dating.lib.event;

/**
 * 裁剪图片过小
 */
public class ImageTooSmallEvent implements BaseEvent
{
    //头像
    public static final int PUBLIC_PHOTO_TAG = 0;
    //其他
    public static final int OTHER_PHOTO_TAG = 1;

    public static final int PHTOT_FROM_ADDPHOTOACTIVITY = 1;
    public static final int PHTOT_FROM_ADDOTHERACTIVITY = 2;
    //哪里的逻辑
    public static int PHOTO_TAG;
    //图片来自哪里
    public static int PHTOT_FROM;

}
