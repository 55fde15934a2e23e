/*
 * Adds a list of ErrorInfoBean entries to the errcode and errmsg taken from BaseBean.
 */
package com.norrovel.dating.lib.bean.message;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.message.model.ErrorInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's send-state codes with their texts.
 */
public class ErrorInfoListBean extends BaseBean {

    /**
     * Starts as an empty list, so getList returns null only after setList is given null.
     */
    private List<ErrorInfoBean> list = new ArrayList<>();

    public List<ErrorInfoBean> getList() {
        return list;
    }

    public void setList(List<ErrorInfoBean> list) {
        this.list = list;
    }
}
