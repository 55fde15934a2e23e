/*
 * Holds two verification flags as text. Neither getter converts or compares them, so callers test
 * the string themselves, and a flag never set reads null.
 */
package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * Which of a profile's verifications the server has confirmed ("1").
 */
public class VerifyStatus implements Serializable {

    private String income_verify;
    private String photo_verify;

    public String getIncome_verify() {
        return income_verify;
    }

    public void setIncome_verify(String income_verify) {
        this.income_verify = income_verify;
    }

    public String getPhoto_verify() {
        return photo_verify;
    }

    public void setPhoto_verify(String photo_verify) {
        this.photo_verify = photo_verify;
    }
}
