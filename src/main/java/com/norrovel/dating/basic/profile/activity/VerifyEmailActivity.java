package com.norrovel.dating.basic.profile.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import retrofit2.Call;

/**
 * The e-mail verification: asks the server to send the verification e-mail to the user's
 * address, and says so.
 */
@BindLayoutById(layoutId = "activity_verify")
public class VerifyEmailActivity extends ToolbarActivity {

    @BindViewById
    Button btnVerify;
    @BindViewById
    TextView tvVerifyTip;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_verify);
    }

    @Override
    protected void initUI() {
        btnVerify.setText(R.string.label_send_verify_email);
    }

    @OnClickEvent(ids = "btnVerify")
    public void onSendClick(View v) {
        btnVerify.setEnabled(false);
        RestClient.sendVerifyEmail().enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                tvVerifyTip.setText(getString(R.string.tips_verify_email_sent, App.getCurrentUser().getEmail()));
            }

            @Override
            public void onError(BaseBean errorBean) {
                btnVerify.setEnabled(true);
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
            }
        });
    }
}
