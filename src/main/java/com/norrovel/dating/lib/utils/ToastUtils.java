/*
 * Every overload ends in textToast(Context, String); those without a Context use
 * App.getInstance(). Calls made off the main thread are posted through App.getHandler(), so their
 * toast appears later. textToastOnce keeps a repeat filter in two static fields that all callers
 * share.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.norrovel.dating.lib.app.App;

/**
 * Short toasts, shown on the main thread from whichever thread asks.
 */
public class ToastUtils {

    public static final int TOAST_LEVEL_NORMAL = 0;
    public static final int TOAST_LEVEL_SUCCESS = 1;

    public static void textToast(Context context, int resId) {
        textToast(context, context.getString(resId));
    }

    public static void textToast(Context context, int resId, int level) {
        textToast(context, context.getString(resId));
    }

    public static void textToast(Context context, String text, int level) {
        textToast(context, text);
    }

    /**
     * The last text textToastOnce showed and its uptime; lastOnce starts as null, so the first
     * call always shows.
     */
    private static String lastOnce;
    private static long lastOnceTime;

    /** Shows the text unless the same text was shown in the last two seconds. */
    public static void textToastOnce(Context context, int resId, int level) {
        String text = context.getString(resId);
        long now = SystemClock.uptimeMillis();
        // Example: "Saved" is shown at 1000 ms and asked for again at 2500: the text is the same
        // and 1500 ≤ 2000, so it is skipped and lastOnceTime stays 1000. Asked again at 3001, 2001
        // > 2000, so it shows. A different text always shows.
        if (!text.equals(lastOnce) || now - lastOnceTime > 2000) {
            lastOnce = text;
            lastOnceTime = now;
            textToast(context, text);
        }
    }

    public static void textToast(int resId) {
        textToast(App.getInstance(), resId);
    }

    public static void textToast(int resId, int level) {
        textToast(App.getInstance(), resId);
    }

    public static void textToast(String text, int level) {
        textToast(App.getInstance(), text);
    }

    public static void textToast(final Context context, final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // Comparing loopers tells the main thread apart; any other thread posts instead of running
        // the toast itself.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            App.getHandler().post(show);
        }
    }
}
