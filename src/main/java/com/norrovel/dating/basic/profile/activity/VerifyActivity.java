package com.norrovel.dating.basic.profile.activity;

import android.content.Intent;
import android.view.View;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.VerifyEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.io.IOException;

import retrofit2.Call;

/**
 * A verification by picture: the user picks one, it goes to the server for verification, and
 * VerifyEvent tells the profile before the screen closes. "verify_type" 1 verifies the income
 * ("is_verify_photo": whether the photo is verified already), 0 an ID.
 */
@BindLayoutById(layoutId = "activity_verify")
public class VerifyActivity extends ToolbarActivity {

    private static final int REQUEST_PICK = 1;
    protected int verifyType;
    private boolean isVerifyPhoto;

    @Override
    protected void getExtraData() {
        verifyType = getIntent().getIntExtra("verify_type", IntentExtraDataKeyConfig.VERIFY_TYPE_PHOTO);
        isVerifyPhoto = getIntent().getBooleanExtra("is_verify_photo", false);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(verifyType == IntentExtraDataKeyConfig.VERIFY_TYPE_INCOME ? R.string.label_income : R.string.upload_id);
    }

    /** What the picture verifies, as the server names it. */
    protected String kind() {
        return verifyType == IntentExtraDataKeyConfig.VERIFY_TYPE_INCOME ? "income" : "id";
    }

    @OnClickEvent(ids = "btnVerify")
    public void onPickClick(View v) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            RestClient.submitVerify(kind(), UploadPhotoUtil.imagePart(this, data.getData())).enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    VerifyEvent event = new VerifyEvent();
                    event.type = verifyType;
                    if (verifyType == IntentExtraDataKeyConfig.VERIFY_TYPE_INCOME) {
                        event.isVerifyPhoto = true;
                        event.isAlsoVerifyPhoto = !isVerifyPhoto;
                    }
                    EventUtils.post(event);
                    finish();
                }

                @Override
                public void onError(BaseBean errorBean) {
                    ToastUtils.textToast(mContext, errorBean.getErrmsg());
                }
            });
        } catch (IOException e) {
            ToastUtils.textToast(mContext, R.string.chat_file_not_exist);
        }
    }
}
