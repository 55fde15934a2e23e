package com.norrovel.dating.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.content.res.ColorStateList;
import android.support.design.widget.TextInputLayout;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.message.im.IMManager;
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

    /**
     * Ends the signed-in session's connection and opens the page, alone in a new task when
     * clearTask.
     */
    public static void logout(Context context, Bundle bundle, String pageName, boolean clearTask) {
        if (IMManager.getXMPPTCPConnection() != null) {
            IMManager.getXMPPTCPConnection().disconnect();
        }
        Intent intent = new Intent(context, CorePageManager.getInstance().getPageByName(pageName));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }
}
