package com.norrovel.dating.basic.profile.activity;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

/**
 * The verification screen its caller opens, in its plainest form: its title.
 */
@BindLayoutById(layoutId = "activity_verify")
public class VerifyActivity extends ToolbarActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.tips_verify_income);
    }
}
