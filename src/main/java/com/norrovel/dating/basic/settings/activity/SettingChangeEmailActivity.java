/*
 * Hosts the email change form on its own toolbar screen. initView puts a fresh EmailResetFragment
 * into lnlContentView, and the screen closes once that fragment reports a successful update.
 * Page-change callbacks are ignored and back closes the activity.
 */
package com.norrovel.dating.basic.settings.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.fragment.EmailResetFragment;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

/**
 * Reuses the about-content layout, which must supply the lnlContentView container that initView
 * replaces into.
 */
@BindLayoutById(layoutId = "activity_setting_about_content")
public class SettingChangeEmailActivity extends ToolbarActivity implements OnPageChangeListener {


    @Override
    protected void initTopBar() {

        setCenterTitle(R.string.label_change_email);

    }

    @Override
    protected void initUI() {
        initView();
    }

    private void initView() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        Fragment mEmailResetFragment = new EmailResetFragment();
        // The commit is only scheduled here and runs later on the main thread. The listener below
        // is set on the same instance in the meantime.
        fragmentTransaction.replace(R.id.lnlContentView, mEmailResetFragment).commitAllowingStateLoss();

        ((EmailResetFragment)mEmailResetFragment).setUpdateEmailSuccessListener(new EmailResetFragment.UpdateEmailSuccessListener() {
            @Override
            public void updateEmailSuccess() {
                // A successful email update ends this screen and returns to whatever launched it.
                finish();
            }
        });

    }


    /**
     * Page-change requests are ignored, since this activity shows only the email fragment.
     */
    @Override
    public void onPageChange(int currPage, int targetPage) {
    }

    @Override
    public void onPageChange(int currPage, int targetPage, Bundle bundle) {

    }

    /**
     * Back and the toolbar both end the activity; there are no inner pages to return to.
     */
    @Override
    public void back() {
        finish();
    }

    @Override
    public void clearPage(int page) {

    }
}
