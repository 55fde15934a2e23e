/*
 * Static helpers with no shared state: the payment service, the block flag on a stored chat user,
 * dialog cancelling, label colour, logout navigation and user reports. Both report entry points
 * fill a field map and hand it to report. report turns non-null fields into text parts and files
 * into screenshot parts, and sends them through RestClient. On success it calls the listener; on
 * error or failure it shows a popup under the anchor view.
 */
package com.norrovel.dating.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.os.Bundle;
import android.content.res.ColorStateList;
import android.support.design.widget.TextInputLayout;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.payment.service.GooglePlayServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

public class Utils {

    /** The store gold membership is bought in. */
    public static PaymentService getPaymentService() {
        return GooglePlayServiceImpl.getInstance(App.getInstance());
    }

    /** Stores whether I block the user (1) or not (0) on my conversation with them, if there is one. */
    public static void upBlockStatus(int userId, int status) {
        // Each call opens its own DAO and closes its Realm at the end, whether the user was found
        // or not.
        MessageDao dao = new MessageDao();
        // The conversation key is built from the signed-in user's id and userId joined with +.
        IMUser imUser = dao.getIMUser(App.getCurrentUser().getUsr_id() + userId);
        if (imUser != null) {
            // Stored as text, "1" or "0" for the documented values; status is not range-checked.
            imUser.setBlock_by_me(String.valueOf(status));
            dao.saveOrUpdate(imUser);
        }
        dao.closeRealm();
    }

    public static void cancelDialog(Dialog dialog) {
        // Null-safe; a dialog that is not showing is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /** Colours the floating label of the field. */
    public static void changeTextInputLayoutLabelColor(TextInputLayout layout, int color) {
        // ColorStateList.valueOf gives the hint the one colour in every state.
        layout.setDefaultHintTextColor(ColorStateList.valueOf(color));
    }

    /**
     * Ends the signed-in session's connection and opens the page, alone in a new task when
     * clearTask.
     */
    public static void logout(Context context, Bundle bundle, String pageName, boolean clearTask) {
        // A null connection is skipped; otherwise it is disconnected before the page opens.
        if (IMManager.getXMPPTCPConnection() != null) {
            IMManager.getXMPPTCPConnection().disconnect();
        }
        // CorePageManager resolves pageName to the class the intent starts.
        Intent intent = new Intent(context, CorePageManager.getInstance().getPageByName(pageName));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (clearTask) {
            // NEW_TASK with CLEAR_TASK finishes the activities already in the task, so back cannot
            // return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    /** Reports the user for the reason type, with the text and screenshots. */
    public static void reportConcern(String userId, int type, String reason, Context context, View anchor, String reportType,
                                     OnReportListener listener, ArrayList<File> files) {
        // report adds its shared fields to this same map.
        Map<String, String> fields = new HashMap<>();
        fields.put("report_type", reportType);
        report(userId, type, reason, fields, context, anchor, listener, files);
    }

    /** Reports a moment of the user (a blog entry when isBlog) for the reason type. */
    public static void reportConcernOnMoments(String userId, int type, String reason, Context context, boolean isBlog, String momentId,
                                              View anchor, OnReportListener listener, ArrayList<File> files) {
        Map<String, String> fields = new HashMap<>();
        fields.put("moment_id", momentId);
        // The boolean is sent as "1" or "0".
        fields.put("is_blog", isBlog ? "1" : "0");
        report(userId, type, reason, fields, context, anchor, listener, files);
    }

    private static void report(String userId, int type, String reason, Map<String, String> fields, final Context context, final View anchor,
                               final OnReportListener listener, List<File> files) {
        // These overwrite any keys of the same name already in fields.
        fields.put("user_id", userId);
        fields.put("type", String.valueOf(type));
        fields.put("reason", reason);
        Map<String, RequestBody> parts = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Null values are dropped rather than sent, e.g. a null momentId leaves out moment_id
            // entirely.
            if (field.getValue() != null) {
                parts.put(field.getKey(), RequestBody.create(MediaType.parse("text/plain"), field.getValue()));
            }
        }
        List<MultipartBody.Part> screenshots = new ArrayList<>();
        // files must not be null; an empty list sends no screenshot parts. Each file becomes a
        // "screenshot" part typed image/jpeg, whatever its real format.
        for (File file : files) {
            screenshots.add(MultipartBody.Part.createFormData("screenshot", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file)));
        }
        RestClient.report(parts, screenshots).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                // listener is called without a null check, so it must be set.
                listener.onReportSuccess();
            }

            @Override
            public void onError(BaseBean errorBean) {
                // context is cast to Activity to build the popup, so it must be one; the popup
                // drops down from anchor.
                new SnackTopPopup((android.app.Activity) context, errorBean.getErrmsg()).showAsDropDown(anchor);
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                // super runs CustomCallBack's own failure handling before the offline popup is
                // shown.
                super.onFailure(call, t);
                new SnackTopPopup((android.app.Activity) context, context.getString(R.string.network_offline)).showAsDropDown(anchor);
            }
        });
    }
}
