/*
 * A toolbar screen whose content area initUI fills with StepThreeFragment, which carries the form.
 */
package com.norrovel.dating.basic.sign.activity;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.sign.fragment.StepThreeFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

/**
 * The page "Register": the registration form.
 */
@BindLayoutById(layoutId = "activity_register")
public class RegisterActivity extends ToolbarActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_register);
    }

    @Override
    protected void initUI() {
        // replace keeps at most one fragment in the container, and commitAllowingStateLoss does
        // not throw if the state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.flRegisterContent, new StepThreeFragment()).commitAllowingStateLoss();
    }
}
