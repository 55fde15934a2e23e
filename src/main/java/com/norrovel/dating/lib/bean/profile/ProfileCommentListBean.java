package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.BaseBean;
import java.util.List;

/**
 * A page of a profile's comments, newest first.
 */
public class ProfileCommentListBean extends BaseBean {

    private List<ProfileCommentBean> res;

    public List<ProfileCommentBean> getRes() {
        return res;
    }

    public void setRes(List<ProfileCommentBean> res) {
        this.res = res;
    }
}
