/*
 * Builds a Fresco postprocessor that greys a decoded picture in place: it reads all pixels into
 * one array, rewrites each one and writes the array back.
 */
package com.norrovel.dating.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.Postprocessor;

public class BitmapUtil {

    /**
     * Turns each pixel grey by its luminance, keeping its alpha.
     */
    public static Postprocessor getBlackWhitePostprocessor() {
        return new BasePostprocessor() {
            @Override
            public String getName() {
                return "blackWhitePostprocessor";
            }

            @Override
            public void process(Bitmap bitmap) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                for (int i = 0; i < pixels.length; i++) {
                    int c = pixels[i];
                    // The weights 299, 587 and 114 add up to 1000, so grey stays within 0 to 255;
                    // pure red (255, 0, 0) gives 76245 / 1000 = 76 by integer division.
                    int grey = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                    pixels[i] = Color.argb(Color.alpha(c), grey, grey, grey);
                }
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
        };
    }
}
