/*
 * Serializable holder of one published moment: an id, its text, an image path, and the kind codes
 * photoType, momentTag, type and luxuryCategory. Every field goes through a plain getter and
 * setter with no checks. The int fields default to 0 and the strings to null until set.
 */
package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * One published moment, as MomentsPublishEvent copies it.
 */
public class MomentsStatusBean implements Serializable
{
    private String id;
    /**
     * photoType and momentTag are ints while type and luxuryCategory are strings; each is stored
     * exactly as given.
     */
    private int photoType;
    private String text;
    private String luxuryCategory;
    private int momentTag;
    private String type;
    private String imgPath;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getPhotoType() { return photoType; }
    public void setPhotoType(int photoType) { this.photoType = photoType; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getLuxuryCategory() { return luxuryCategory; }
    public void setLuxuryCategory(String luxuryCategory) { this.luxuryCategory = luxuryCategory; }
    public int getMomentTag() { return momentTag; }
    public void setMomentTag(int momentTag) { this.momentTag = momentTag; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getImgPath() { return imgPath; }
    public void setImgPath(String imgPath) { this.imgPath = imgPath; }
}
