/*
 * Decides whether to ask for a rating and builds the prompt. The two-argument showRateUsDialog
 * marks the prompt as shown in ACache before showing it, which is what turns shouldShow false. The
 * three-argument one shows the prompt without marking it.
 */
package com.norrovel.dating.lib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;

/**
 * Asks the user to rate the app, and offers its page in the store.
 */
public class RateUsUtil {

    /** Asks for a rating once: true until the dialog has been shown. */
    public static boolean shouldShow(Context context) {
        return ACache.get(context).getAsString("rate_us_shown") == null;
    }

    public static void showRateUsDialog(Context context, String message) {
        // The mark is set before the dialog shows, so the user is asked once even if they cancel
        // or leave.
        ACache.get(context).put("rate_us_shown", "1");
        showRateUsDialog(context, message, context.getString(R.string.mason_app_name));
    }

    public static void showRateUsDialog(final Context context, String message, String title) {
        new CustomAlertDialog(context).builder().setTitle(title).setMsg(message)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_rate_us, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        try {
                            context.startActivity(store);
                        } catch (ActivityNotFoundException e) {
                            // When no app can open that link, a toast says so instead of the call
                            // failing.
                            ToastUtils.textToast(context, R.string.tips_no_store);
                        }
                    }
                }).show();
    }
}
