package com.norrovel.dating.lib.utils;

import android.net.Uri;

/**
 * The answer of FrescoLoadUtil.loadImageBitmap, on the main thread.
 */
public interface FrescoBitmapCallback<T> {

    void onSuccess(Uri uri, T result);

    void onFailure(Uri uri, Throwable throwable);

    void onCancel(Uri uri);
}
