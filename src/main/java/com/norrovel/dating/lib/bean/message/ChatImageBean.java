package com.norrovel.dating.lib.bean.message;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * An uploaded chat image: the link it is sent as.
 */
public class ChatImageBean extends BaseBean {

    private String link;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
