package com.norrovel.dating.payment.model;

/**
 * One item of the payment screen, with the texts it shows.
 */
public class ItemInfo {
    public final String btnStr;
    public final String detailStr;
    public final String saveStr;
    public int index;
    public boolean isSub;
    public String price;
    public String num;
    public int month;
    public String avgStr;

    public ItemInfo(String btnStr, String detailStr, String saveStr) {
        this.btnStr = btnStr;
        this.detailStr = detailStr;
        this.saveStr = saveStr;
    }
}
