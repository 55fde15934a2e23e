/*
 * Adds a title and a content string to the errcode and errmsg taken from BaseBean. Both are null
 * until set.
 */
package com.norrovel.dating.lib.bean.message;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * An e-mail of the chat: its title and text.
 */
public class EmailBean extends BaseBean {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
