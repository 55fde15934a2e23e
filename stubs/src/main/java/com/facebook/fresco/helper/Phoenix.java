package com.facebook.fresco.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.fresco.helper.listener.IResult;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for the fresco-helper library (not served), with the members the app calls: loads a
 * picture as a Bitmap through Fresco's image pipeline and hands a copy of it to the result.
 */
public class Phoenix {

    private String url;
    private IResult<Bitmap> result;

    public static Phoenix with(Context context) {
        return new Phoenix();
    }

    public Phoenix setUrl(String url) {
        this.url = url;
        return this;
    }

    public Phoenix setResult(IResult<Bitmap> result) {
        this.result = result;
        return this;
    }

    public void load() {
        Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), null).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                result.onResult(bitmap == null ? null : bitmap.copy(bitmap.getConfig(), true));
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {
                result.onResult(null);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
