package com.norrovel.dating.lib.bean;

/**
 * A photo offered for import, by its URL.
 */
public class ImportPhotoBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
