package com.norrovel.dating.lib.bean.intstagram;

import java.util.List;

/**
 * Instagram's answer to the user's recent media: its meta (code 200 is success) and the media.
 */
public class InsPhotoBean {

    private MetaBean meta;
    private List<InsDataBean> data;

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public List<InsDataBean> getData() {
        return data;
    }

    public void setData(List<InsDataBean> data) {
        this.data = data;
    }

    public static class MetaBean {

        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
