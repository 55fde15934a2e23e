package com.norrovel.dating.basic.main.activity;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

/**
 * Where a new account starts: the user goes on to tell about themselves
 * ("arg_user_profile_about_bean").
 */
@BindLayoutById(layoutId = "activity_init_user_profile")
public class InitUserProfileActivity extends ToolbarActivity {

    private UserProfileAboutBean aboutBean;

    @Override
    protected void getExtraData() {
        aboutBean = (UserProfileAboutBean) getIntent().getSerializableExtra("arg_user_profile_about_bean");
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_init_user_profile);
    }
}
