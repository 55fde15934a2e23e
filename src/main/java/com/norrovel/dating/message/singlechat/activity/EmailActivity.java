/*
 * Shows one e-mail from a chat. initUI passes the "email_id" and "is_receiver" extras to the
 * server, then fills the title and content views from the answer, or shows the server's error
 * message as a toast. The two TextViews are bound by id through the annotations on this class and
 * its fields.
 */
package com.norrovel.dating.message.singlechat.activity;

import android.widget.TextView;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.message.EmailBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.message.R;

import retrofit2.Call;

/**
 * An e-mail of the chat ("email_id", "is_receiver"): its title and text, from the server.
 */
@BindLayoutById(layoutId = "activity_email")
public class EmailActivity extends ToolbarActivity {

    @BindViewById
    TextView tvEmailTitle;
    @BindViewById
    TextView tvEmailContent;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.EMAIL);
    }

    @Override
    protected void initUI() {
        // Both extras are read as strings and are null if the intent lacks them.
        RestClient.getEmail(getIntent().getStringExtra("email_id"), getIntent().getStringExtra("is_receiver")).enqueue(new CustomCallBack<EmailBean>() {
            @Override
            public void onSuccess(Call<EmailBean> call, EmailBean email) {
                tvEmailTitle.setText(email.getTitle());
                tvEmailContent.setText(email.getContent());
            }

            @Override
            public void onError(BaseBean errorBean) {
                // Only the message is shown, and the views keep whatever text they had before.
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
            }
        });
    }
}
