/*
 * Mirrors one Instagram medium: its type string and an images object. That object holds a
 * standard_resolution image, which holds the url. Reading a URL walks getImages,
 * getStandard_resolution and then getUrl, and any level is null when it was never set.
 */
package com.norrovel.dating.lib.bean.intstagram;

/**
 * One Instagram medium: its type ("image", "video", "carousel") and its images.
 */
public class InsMediaBean {

    private String type;
    private ImagesBean images;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ImagesBean getImages() {
        return images;
    }

    public void setImages(ImagesBean images) {
        this.images = images;
    }

    /**
     * The nested classes are static, so they can be built without an outer instance.
     */
    public static class ImagesBean {

        private ImageBean standard_resolution;

        public ImageBean getStandard_resolution() {
            return standard_resolution;
        }

        public void setStandard_resolution(ImageBean standard_resolution) {
            this.standard_resolution = standard_resolution;
        }
    }

    public static class ImageBean {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
