package com.norrovel.dating.basic.profile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.album.UserAlbum;
import com.norrovel.dating.basic.profile.widget.VerifyLayout;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * A user's profile, or mine without "user_profile_id": the album, the verifications and the way
 * to the profile's comments. When my pictures change, the album shows them anew.
 */
@BindLayoutById(layoutId = "activity_user_profile")
public class UserProfileActivity extends ToolbarActivity {

    @BindViewById
    FrameLayout flAlbum;
    @BindViewById
    VerifyLayout verifyLayout;

    private String userId;
    UserAlbum album;

    @Override
    protected void getExtraData() {
        userId = getIntent().getStringExtra("user_profile_id");
        if (userId == null) {
            userId = App.getCurrentUser().getUsr_id();
        }
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
    }

    @Override
    protected void initUI() {
        EventUtils.registerEventBus(this);
        loadProfile();
    }

    /** My pictures changed: the album shows them anew. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploadSuccess(PhotoUploadSuccessEvent event) {
        if (album != null) {
            album.OnDestroy();
        }
        flAlbum.removeAllViews();
        loadProfile();
    }

    private void loadProfile() {
        RestClient.getUserProfile(userId).enqueue(new CustomCallBack<UserProfileBean>() {
            @Override
            public void onSuccess(Call<UserProfileBean> call, UserProfileBean profile) {
                if (isFinished()) {
                    return;
                }
                setCenterTitle(profile.getAccount().getUsername());
                boolean isMine = userId.equals(App.getCurrentUser().getUsr_id());
                verifyLayout.showVerify(isMine ? VerifyLayout.VERIFY_MY_PROFILE : VerifyLayout.VERIFY_USER_PROFILE, profile);
                album = new UserAlbum(UserProfileActivity.this, profile);
                album.createView(flAlbum);
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventUtils.unregisterEventBus(this);
        EventUtils.unregisterEventBus(verifyLayout);
        if (album != null) {
            album.OnDestroy();
        }
        super.onDestroy();
    }

    @OnClickEvent(ids = "btnComments")
    public void onCommentsClick(View v) {
        Bundle bundle = new Bundle();
        if (userId.equals(App.getCurrentUser().getUsr_id())) {
            bundle.putBoolean("EXTRA_FROM_ME", true);
        } else {
            bundle.putString("user_profile_id", userId);
        }
        openPage("ActivityCommentList", bundle);
    }
}
