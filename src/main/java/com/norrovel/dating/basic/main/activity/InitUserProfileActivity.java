package com.norrovel.dating.basic.main.activity;

import android.view.View;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

/**
 * Where a new account starts: a welcome, and the way on to page Main as a sign-in leads there,
 * with the registration screens beneath closed.
 */
@BindLayoutById(layoutId = "activity_init_user_profile")
public class InitUserProfileActivity extends ToolbarActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_init_user_profile);
    }

    @OnClickEvent(ids = "btnContinue")
    public void onContinueClick(View v) {
        ActivityUtils.getInstance().openPageMain(this, true, ViewUtils.getBoolean(R.bool.app_support_pattern_lock));
        finishAffinity();
    }
}
