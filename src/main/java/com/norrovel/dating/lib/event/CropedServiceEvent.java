/*
 * Carries the outcome of an image crop: a result code, optional message, image path and picture
 * bean, plus request and activity flags.
 */
package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.PicturesBean;

/**
 * 裁剪图片服务
 */
public class CropedServiceEvent implements BaseEvent
{
    public long requestCode = 0;
    public boolean isActivity = true;
    public int code = 0;//结果码
    public String imagePath;
    public String msg = null;
    public PicturesBean picturesBean = null;
}
