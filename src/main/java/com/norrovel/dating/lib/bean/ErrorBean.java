/*
 * Holds one field's error from a form answer: field names the input and errmsg gives its error
 * text. Both are null until set.
 */
package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * The error of one form field in an answer.
 */
public class ErrorBean implements Serializable {

    private String field;
    private String errmsg;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
