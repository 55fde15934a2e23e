/*
 * Describes a newly published moment for subscribers: its id, photo type, tag, short text, ad
 * category, moment type and image path.
 */
package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.MomentsStatusBean;

public class MomentsPublishEvent implements BaseEvent
{
    /* moment的id */
    public String momentsId;
    public int photoType;
    public int momentTag = 0;
    /* moment如果是文字的话，需要读取数据库，是图片的话，拿到的是图片的地址 */
    public String imagePath;
    /* moment的损短文字 */
    public String about;
    /* 广告的分类 */
    public String luxuryCategory;
    public String momentType;

    /**
     * Copies every field from the status bean, including the moment type.
     */
    public MomentsPublishEvent(MomentsStatusBean e)
    {
        this.momentsId = e.getId();
        this.photoType = e.getPhotoType();
        this.about = e.getText();
        this.luxuryCategory = e.getLuxuryCategory();
        this.momentTag = e.getMomentTag();
        this.momentType = e.getType();
        this.imagePath = e.getImgPath();
    }

    /**
     * Sets every field except momentType, which stays null; momentTag replaces its default of
     * zero.
     */
    public MomentsPublishEvent(String momentsId, int photoType, String imagePath, String about, String luxuryCategory, int momentTag)
    {
        this.momentsId = momentsId;
        this.photoType = photoType;
        this.imagePath = imagePath;
        this.about = about;
        this.luxuryCategory = luxuryCategory;
        this.momentTag = momentTag;
    }
}
