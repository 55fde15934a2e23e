package com.norrovel.dating.message.model;

/**
 * What a send-state code means: its text for the sender.
 */
public class ErrorInfoBean {

    private int code;
    private String desc;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
