/*
 * Sends the device's push registration id to the server through RestClient.registerDevice, with
 * register as "1" and unregister as "0". The outcome is only logged, never returned or retried.
 * The Context parameter takes no part in either call.
 */
package com.norrovel.dating.lib.google.gcm;

import android.content.Context;
import android.util.Log;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;

import retrofit2.Call;

/**
 * Tells the server the device's push registration, so that pushes for the signed-in user reach it.
 */
public class GCMRegisterUtils {

    public static void register(Context context, String registrationId) {
        RestClient.registerDevice(registrationId, true).enqueue(logged("register"));
    }

    public static void unregister(Context context, String registrationId) {
        RestClient.registerDevice(registrationId, false).enqueue(logged("unregister"));
    }

    /**
     * Builds a new callback for each call, and its label tells the log lines apart. onSuccess runs
     * only for errcode "0". Any other answer reaches onError, including an answer with no body,
     * which CustomCallBack turns into a BaseBean. Network failures are logged by CustomCallBack
     * itself.
     */
    private static CustomCallBack<BaseBean> logged(final String what) {
        return new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                Log.i("GCMRegisterUtils", what + " done");
            }

            @Override
            public void onError(BaseBean errorBean) {
                Log.w("GCMRegisterUtils", what + " refused: " + errorBean.getErrmsg());
            }
        };
    }
}
