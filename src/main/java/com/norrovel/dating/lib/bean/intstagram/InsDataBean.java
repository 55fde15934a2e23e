package com.norrovel.dating.lib.bean.intstagram;

import java.util.List;

/**
 * One post of the user's media; a carousel holds its media in carousel_media.
 */
public class InsDataBean extends InsMediaBean {

    private List<InsMediaBean> carousel_media;

    public List<InsMediaBean> getCarousel_media() {
        return carousel_media;
    }

    public void setCarousel_media(List<InsMediaBean> carousel_media) {
        this.carousel_media = carousel_media;
    }
}
