package com.norrovel.dating.basic.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.event.CancelPatternDialogEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;

import retrofit2.Call;

/**
 * Asks for the account's password before the lock pattern is cleared or changed, and has the
 * server check it: onSuccess for the right password, the server's answer at the field for a wrong
 * one, onFailed when the request fails.
 * Cancelling posts CancelPatternDialogEvent.
 */
public class ClearPatternDialog extends Dialog {

    public interface OnRequestResultCallback {
        void onSuccess();

        void onFailed();
    }

    private OnRequestResultCallback callback;

    public ClearPatternDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_clear_pattern);
        final EditText etPassword = findViewById(R.id.etPatternPassword);
        findViewById(R.id.btnPatternCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                EventUtils.post(new CancelPatternDialogEvent());
            }
        });
        findViewById(R.id.btnPatternConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpApiClient.checkPassword(etPassword.getText().toString()).enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        dismiss();
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        // a wrong password is told in the dialog, which stays for another try
                        etPassword.setError(errorBean.getErrmsg());
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        dismiss();
                        callback.onFailed();
                    }
                });
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.tvPatternTitle)).setText(titleId);
    }

    public void setOnRequestResultCallback(OnRequestResultCallback callback) {
        this.callback = callback;
    }
}
