package com.norrovel.dating.lib.bean.usercenter;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * The answer of a step of phone verification: results 1 when it passed, and the verification's id.
 */
public class CheckPhoneEnableRegisterBean extends BaseBean {

    private int results;
    private String id;

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
