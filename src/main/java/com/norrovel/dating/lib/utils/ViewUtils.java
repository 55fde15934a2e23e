/*
 * Each resource getter reads through App.getInstance(), so it needs that instance to be set
 * already. isFastClick keeps one static timestamp that every caller shares, so a tap on one view
 * counts against a tap on another.
 */
package com.norrovel.dating.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.norrovel.dating.lib.app.App;

/**
 * Resources of the app without a Context at hand, and the guard against double taps.
 */
public class ViewUtils {

    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Starting at -500 means the first tap, at any uptime t ≥ 0, has a gap of at least 500 and is
     * never fast.
     */
    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    public static int getColor(int resId) {
        return ContextCompat.getColor(App.getInstance(), resId);
    }

    public static String[] getStringArray(int resId) {
        return App.getInstance().getResources().getStringArray(resId);
    }

    public static String getString(int resId) {
        return App.getInstance().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return App.getInstance().getString(resId, formatArgs);
    }

    public static int getInteger(int resId) {
        return App.getInstance().getResources().getInteger(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(App.getInstance(), resId);
    }

    /**
     * The generic return spares callers a cast; a wrong target type fails with ClassCastException
     * in the caller.
     */
    public static <T extends View> T findViewById(View root, int id) {
        return root.findViewById(id);
    }

    public static Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(App.getInstance().getResources(), resId);
    }

    public static boolean getBoolean(int resId) {
        return App.getInstance().getResources().getBoolean(resId);
    }

    /**
     * True for a tap that comes less than half a second after the one before.
     */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // Example: taps at 10000 and 10300 give 300 < 500, so fast; a tap at 10900 gives 600, so
        // not fast. Every call records its time, fast or not, so steady taps 400 ms apart all
        // count as fast.
        boolean fast = now >= lastClickTime && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
