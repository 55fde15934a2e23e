package com.norrovel.dating.lib.listener;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Sizes a chat picture's view to the picture once it has loaded.
 */
public class ImageLoadListener extends BaseControllerListener<ImageInfo> {

    public SimpleDraweeView draweeView;

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        if (draweeView != null && imageInfo != null) {
            setViewWaH(draweeView, imageInfo.getWidth(), imageInfo.getHeight());
        }
    }

    /**
     * Gives the view the picture's proportions within 160dp, when both sides are known.
     */
    public static void setViewWaH(View view, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int max = (int) (160 * view.getResources().getDisplayMetrics().density);
        float scale = Math.min((float) max / width, (float) max / height);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) (width * scale);
        params.height = (int) (height * scale);
        view.setLayoutParams(params);
    }
}
