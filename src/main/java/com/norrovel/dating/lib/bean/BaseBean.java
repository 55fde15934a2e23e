package com.norrovel.dating.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Every answer of the back end: errcode "0" is success, anything else an error with its message
 * and, for a form, the errors of each field.
 */
public class BaseBean implements Serializable {

    public static final String SUCCESS = "0";

    public String errcode;
    public String errmsg;
    private List<ErrorBean> errs;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<ErrorBean> getErrs() {
        return errs;
    }

    public void setErrs(List<ErrorBean> errs) {
        this.errs = errs;
    }
}
