/*
 * Shows one web page inside a toolbar screen. initTopBar picks the centre title from the intent's
 * extra_target_page value, and initView places a WebViewFragment, built from the same intent
 * extras, into lnlContentView. As a page-change listener, this screen ignores page switches and
 * closes itself on back.
 */
package com.norrovel.dating.basic.settings.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.fragment.WebViewFragment;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

@BindLayoutById(layoutId = "activity_setting_about_content")
public class SettingAboutContentActivity extends ToolbarActivity implements OnPageChangeListener {


    @Override
    protected void initTopBar() {

        // The launching intent must carry extras. Bundle.getInt returns 0 when the key is absent,
        // which matches neither branch, so no title is set.
        int targetPage = getIntent().getExtras().getInt("extra_target_page");
        // 272: service agreement, 273: privacy policy
        if (targetPage == PageConfig.EXTRA_SETTINGS_SERVICE_AGREEMENT) {
            setCenterTitle(R.string.label_service_agreement);
        } else if (targetPage == PageConfig.EXTRA_SETTINGS_PRIVACY_POLICY) {
            setCenterTitle(R.string.label_privacy_policy);
        }

    }

    @Override
    protected void initUI() {
        initView();
    }

    private void initView() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        // The whole extras bundle is handed over, so the fragment reads the same extra_target_page
        // that chose the title.
        Fragment mPrivacyFragment = WebViewFragment.newInstance(getIntent().getExtras());
        // commitAllowingStateLoss lets the replace go through even after the activity's state was
        // saved.
        fragmentTransaction.replace(R.id.lnlContentView, mPrivacyFragment).commitAllowingStateLoss();

    }


    /**
     * Both page-change callbacks do nothing, because this screen only ever holds the single
     * fragment added in initView.
     */
    @Override
    public void onPageChange(int currPage, int targetPage) {
    }

    @Override
    public void onPageChange(int currPage, int targetPage, Bundle bundle) {

    }

    /**
     * With no page stack here, going back simply closes the activity.
     */
    @Override
    public void back() {
        finish();
    }

    @Override
    public void clearPage(int page) {

    }
}
