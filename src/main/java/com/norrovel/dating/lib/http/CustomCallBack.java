package com.norrovel.dating.lib.http;

import android.util.Log;

import com.norrovel.dating.lib.bean.BaseBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A request's answer on the main thread: onSuccess for errcode "0", onError for any other answer,
 * onFailure when the server can't be reached; onFinish after each of them.
 */
public abstract class CustomCallBack<T extends BaseBean> implements Callback<T> {

    public abstract void onSuccess(Call<T> call, T response);

    public abstract void onError(BaseBean errorBean);

    public void onFinish(Call<T> call) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (body != null && BaseBean.SUCCESS.equals(body.getErrcode())) {
            onSuccess(call, body);
        } else if (body != null) {
            onError(body);
        } else {
            BaseBean error = new BaseBean();
            error.setErrcode(String.valueOf(response.code()));
            error.setErrmsg("server error " + response.code());
            onError(error);
        }
        onFinish(call);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.w("CustomCallBack", "request failed", t);
        onFinish(call);
    }
}
