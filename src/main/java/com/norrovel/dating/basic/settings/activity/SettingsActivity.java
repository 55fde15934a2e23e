/*
 * Hosts every settings page in one container and switches between them by integer page codes.
 * getExtraData reads the starting code from the intent, and initUI shows it. Fragments later ask
 * for other pages through onPageChange, which calls switchPage. switchPage records the code with
 * addToBackStack, sets the toolbar title, builds a new fragment and replaces the container. back
 * pops codes with popFormBackStack and finishes once it gets -1. Feedback opens as a separate page
 * for a result, and any other activity result is forwarded to the connections fragment.
 */
package com.norrovel.dating.basic.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.fragment.AboutFragment;
import com.norrovel.dating.basic.settings.fragment.AccountFragment;
import com.norrovel.dating.basic.settings.fragment.BlockListFragment;
import com.norrovel.dating.basic.settings.fragment.ConnectionsFragment;
import com.norrovel.dating.basic.settings.fragment.EmailResetFragment;
import com.norrovel.dating.basic.settings.fragment.FAQFragment;
import com.norrovel.dating.basic.settings.fragment.NotificationFragment;
import com.norrovel.dating.basic.settings.fragment.OptionsFragment;
import com.norrovel.dating.basic.settings.fragment.PasswordResetFragment;
import com.norrovel.dating.basic.settings.fragment.PrivacyFragment;
import com.norrovel.dating.basic.settings.fragment.UsernameChangeFragment;
import com.norrovel.dating.basic.settings.fragment.WebViewFragment;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.widget.SnackTopPopup;

@BindLayoutById(layoutId = "activity_settings")
public class SettingsActivity extends ToolbarActivity implements PageConfig, OnPageChangeListener, IntentExtraDataKeyConfig {

    /**
     * Request code matched in onActivityResult to reset the stack after the feedback page returns.
     */
    public static final int REQUEST_CODE_FEEDBACK = 1;

    /**
     * Each of these fields holds the latest fragment built for its page. switchPage creates a new
     * one on every visit rather than reusing it.
     */
    private OptionsFragment mOptionsFragment;
    private NotificationFragment mNotificationFragment;
    private PrivacyFragment mPrivacyFragment;
    private BlockListFragment mBlockListFragment;
    private AboutFragment mAboutFragment;
    private AccountFragment mAccountFragment;
    private EmailResetFragment mEmailResetFragment;
    private PasswordResetFragment mPasswordResetFragment;
    private UsernameChangeFragment mUsernameChangeFragment;
    private WebViewFragment mWebViewFragment;

    private ConnectionsFragment mConnectionsFragment;
    /**
     * Page code taken from the intent, later overwritten by back with each popped code.
     */
    private int targetPage;
    /**
     * The fragment that switchPage places in lnlContentView. It keeps its old value when a branch
     * builds nothing.
     */
    private BaseFragment currPage;
    private FAQFragment mFAQFragment;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getExtraData reads getIntent(), so without this call the old intent's page would be
        // shown again.
        this.setIntent(intent);
        getExtraData();
        switchPage(targetPage, true, false, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow goes through the same page stack as the hardware back
                // key.
                back();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void getExtraData() {

        if (getIntent() != null) {
            // defaults to the settings options page (257)
            targetPage = getIntent().getIntExtra("extra_target_page", EXTRA_SETTINGS_OPTIONS);
        }
    }

    @Override
    protected void initTopBar() {

        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        // Tints the navigation icon while the first toolbar child is pressed. ACTION_DOWN applies
        // the disabled colour, and any other action, including ACTION_MOVE and ACTION_CANCEL,
        // applies text_theme because colorId starts there.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != mToolbar && null != mToolbar.getNavigationIcon()) {
                    int colorId = R.color.text_theme;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            colorId = R.color.text_theme_disable;
                            break;
                        case MotionEvent.ACTION_UP:
                            colorId = R.color.text_theme;
                            break;
                        default:
                            break;
                    }
                    mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(colorId), PorterDuff.Mode.SRC_IN);
                }
                // Returning false leaves the touch unconsumed, so the navigation click still
                // fires.
                return false;
            }
        });

        // Only the options page gets its title here. switchPage sets the title for every page it
        // builds.
        if (targetPage == EXTRA_SETTINGS_OPTIONS) {
            setCenterTitle(R.string.setting_title);
        }

    }

    @Override
    protected void initUI() {

        // The first page appears without an animation.
        switchPage(targetPage, false, false, null);

    }

    /**
     * Shows the page for code type. needAnim turns on the slide, isBack picks its direction, and
     * extraBundle is read only by the web view branch.
     */
    private void switchPage(int type, boolean needAnim, boolean isBack, Bundle extraBundle) {

        // The code is recorded before any branch runs. It is therefore stored even when the web
        // view branch returns early, when feedback opens another page, or when the screen
        // finishes.
        addToBackStack(type);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hides the soft keyboard of the focused view so it does not stay open over the next page.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (type == EXTRA_SETTINGS_OPTIONS) {
            setCenterTitle(R.string.setting_title);
            mOptionsFragment = new OptionsFragment();
            currPage = mOptionsFragment;
        } else if (type == EXTRA_SETTINGS_NOTIFICATION) {
            setCenterTitle(R.string.label_notification);
            mNotificationFragment = new NotificationFragment();
            currPage = mNotificationFragment;
        } else if (type == EXTRA_SETTINGS_PRIVACY) {
            setCenterTitle(R.string.label_privacy);

            mPrivacyFragment = new PrivacyFragment();
            currPage = mPrivacyFragment;

        } else if (type == EXTRA_SETTINGS_BLOCKED_MEMBER) {
            setCenterTitle(R.string.label_blocked_members);

            mBlockListFragment = new BlockListFragment();
            currPage = mBlockListFragment;

        } else if (type == EXTRA_SETTINGS_ACCOUNT) {
            setCenterTitle(R.string.label_change_account);

            mAccountFragment = new AccountFragment();
            currPage = mAccountFragment;
        } else if (type == EXTRA_SETTINGS_EMAIL) {
            setCenterTitle(R.string.label_email_reset);

            mEmailResetFragment = new EmailResetFragment();
            currPage = mEmailResetFragment;

        } else if (type == EXTRA_SETTINGS_CONNECTIONS) {
            setCenterTitle(R.string.setting_connection);

            mConnectionsFragment = new ConnectionsFragment();
            currPage = mConnectionsFragment;

        } else if (type == EXTRA_SETTINGS_PASSWORD) {
            setCenterTitle(R.string.label_password_reset);

            mPasswordResetFragment = new PasswordResetFragment();
            currPage = mPasswordResetFragment;
        } else if (type == EXTRA_SETTINGS_USERNAME) {
            setCenterTitle(R.string.label_change_username);

            mUsernameChangeFragment = new UsernameChangeFragment();
            currPage = mUsernameChangeFragment;
        } else if (type == EXTRA_SETTINGS_ABOUT) {
            setCenterTitle(R.string.label_about);
            mAboutFragment = new AboutFragment();
            currPage = mAboutFragment;
        } else if (type == EXTRA_SETTINGS_WEB_VIEW) {
            // web page: service agreement (272) or privacy policy
            if (extraBundle == null) {
                return;
            }

            // 272 the service agreement, 279 the dating advice and safety tips, any other value the
            // privacy policy.
            if (extraBundle.getInt("extra_target_page") == EXTRA_SETTINGS_SERVICE_AGREEMENT) {
                setCenterTitle(R.string.label_service_agreement);
            } else if (extraBundle.getInt("extra_target_page") == EXTRA_SETTINGS_DAST) {
                setCenterTitle(R.string.label_dating_safety_tips);
            } else {
                setCenterTitle(R.string.label_privacy_policy);
            }
            mWebViewFragment = WebViewFragment.newInstance(extraBundle);
            currPage = mWebViewFragment;
        } else if (type == EXTRA_SETTINGS_FEEDBACK) {
            // currPage is not changed for feedback, so the replace below puts the previous
            // fragment back into the container.
            openPageForResult("Feedback", REQUEST_CODE_FEEDBACK);
        } else if (type == EXTRA_SETTINGS_NONE) {
            finish();
            // Returning skips the fragment transaction entirely, since the activity is closing.
            return;
        }
        //settings faq
        else if (type==EXTRA_SETTINGS_FAQ){
            setCenterTitle(R.string.label_settings_faq);
            mFAQFragment = new FAQFragment();
            currPage = mFAQFragment;
        }

        // Forward moves slide in from the right with push_left, and back moves use push_right. The
        // animation must be set before replace for it to apply.
        if (needAnim) {
            if (!isBack) {
                fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
        fragmentTransaction.replace(R.id.lnlContentView, currPage).commitAllowingStateLoss();


    }

    @Override
    public void onPageChange(int currPage, int targetPage) {

        // The currPage argument is unused. Only the requested code matters, and each request
        // counts as a forward move.
        switchPage(targetPage, true, false, null);
    }

    @Override
    public void onPageChange(int currPage, int targetPage, Bundle bundle) {

        // Used when the next page needs data, such as the web view, which returns without a
        // bundle.
        switchPage(targetPage, true, false, bundle);
    }

    @Override
    public void onBackPressed() {

        // The hardware back key walks the page stack instead of closing the activity at once.
        back();
    }

    @Override
    public void back() {
        targetPage = popFormBackStack();
        // -1 from popFormBackStack means no page is left, so the activity closes.
        if (-1 == targetPage) {
            finish();
        } else {
            // isBack=true plays the reverse slide for the popped page.
            switchPage(targetPage, true, true, null);
        }
    }

    @Override
    public void clearPage(int page) {
        // Lets a fragment drop a page code from the stack that back() pops. The code is passed as
        // an Integer object.
        popFormBackStack(Integer.valueOf(page));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case REQUEST_CODE_FEEDBACK:
                // Whatever pages were visited before, only the options code is left on the stack
                // after feedback returns.
                clearBackStack();
                addToBackStack(EXTRA_SETTINGS_OPTIONS);
                // Only RESULT_OK shows the success message; a cancelled feedback page is silent.
                if (resultCode == RESULT_OK) {
                    showErrorPrompt(ViewUtils.getString(R.string.tips_feedback_success));
                }
                break;

            default:
                // other results go to the connections page, once it was opened
                if (mConnectionsFragment != null) {
                    mConnectionsFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Shows content in a top popup anchored under the toolbar. Nothing appears when mActivity is
     * null or content is null or empty.
     */
    private void showErrorPrompt(String content){

        if(mActivity != null){
            if(!TextUtils.isEmpty(content)){

                SnackTopPopup top = new SnackTopPopup(mActivity,content);
                top.setContentBackground(R.color.wait_for_approval_color);
                top.showAsDropDown(mToolbar);
            }
        }

    }
}
