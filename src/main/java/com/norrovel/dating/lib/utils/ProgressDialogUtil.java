/*
 * Creates a new CustomProgressDialog on each call and never reuses one.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;

import com.norrovel.dating.lib.dialog.CustomProgressDialog;

public class ProgressDialogUtil {

    public static CustomProgressDialog getCustomProgressDialog(Context context) {
        return new CustomProgressDialog(context);
    }
}
