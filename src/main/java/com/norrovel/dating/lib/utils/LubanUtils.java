/*
 * Decodes a picked picture at a reduced size and writes it as a JPEG at quality 80 to a new
 * temporary file in the cache directory. It reads the URI twice: first for the size alone, then
 * for the pixels at the chosen sample size. The callback runs on the calling thread before
 * compress returns, and it gets null when the picture can't be decoded or a read or write fails.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shrinks a picked picture into a JPEG file of the app's cache, at most 1280 pixels on its longer
 * side.
 */
public class LubanUtils {

    private static final int MAX_SIDE = 1280;

    public interface LubanInter {
        /** The shrunk file, or null when the picture could not be read. */
        void getlubanFile(File file);
    }

    public static void compress(Uri uri, Context context, LubanInter callback) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize starts at 0, which is read as 1, and doubles while the longer side
            // divided by it is above 1280. For 4000 x 3000 the longer side goes 4000, 2000, then
            // 1000 at a sample size of 4, so the picture decodes at about 1000 x 750.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize == 0 ? 1 : options.inSampleSize) > MAX_SIDE) {
                options.inSampleSize = options.inSampleSize == 0 ? 2 : options.inSampleSize * 2;
            }
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                callback.getlubanFile(null);
                return;
            }
            File file = File.createTempFile("luban", ".jpg", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            callback.getlubanFile(file);
        } catch (IOException | SecurityException e) {
            callback.getlubanFile(null);
        }
    }
}
