package com.norrovel.dating.lib.utils;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.support.design.widget.TextInputLayout;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.payment.service.GooglePlayServiceImpl;

public class Utils {

    /** The store gold membership is bought in. */
    public static PaymentService getPaymentService() {
        return GooglePlayServiceImpl.getInstance(App.getInstance());
    }

    public static void cancelDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /** Colours the floating label of the field. */
    public static void changeTextInputLayoutLabelColor(TextInputLayout layout, int color) {
        layout.setDefaultHintTextColor(ColorStateList.valueOf(color));
    }
}
