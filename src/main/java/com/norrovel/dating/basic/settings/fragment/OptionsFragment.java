/*
 * Shows the settings options list, deciding which rows appear from boolean resources and from the
 * current user's gold and suspended status. Most row taps go to the host's OnPageChangeListener,
 * which swaps in a sibling settings page; others open a separate page by name or show a dialog.
 * The host context must implement that listener. onAttach casts it and registers the fragment on
 * the event bus, and onDestroy unregisters it. The isUserSuspended flag is shared by the menu
 * callbacks and setUserSuspended, and a UserSuspendedEvent refreshes it and rebuilds the menu.
 * Notice events and the cached notice bean drive the unread-message badge on the message action.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.event.UserSuspendedEvent;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.RateUsUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyTextView;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.LikeView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OptionsFragment extends BaseFragment implements PageConfig {
    @BindViewById
    private BeautyTextView btvConnections;
    @BindViewById
    private BeautyTextView btvFollowUs;
    @BindViewById
    private FrameLayout flFollowUs;
    @BindViewById
    private LikeView lvFollowUs;
    @BindViewById
    private BeautyTextView btvDST;
    @BindViewById
    private BeautyTextView btvFav;
    @BindViewById
    private BeautyTextView btvPurchases;
    @BindViewById
    private BeautyTextView btvPrivacy;
    @BindViewById
    private BeautyTextView btvUpgrade;
    @BindViewById
    private BeautyTextView btvAccountChange;
    @BindViewById
    private BeautyTextView btvSignOut;
    @BindViewById
    private BeautyTextView btvPasswordChange;
    @BindViewById
    private BeautyTextView btvRateUs;
    @BindViewById
    private LinearLayout lnlNormalSettings;
    /**
     * Host activity, cast in onAttach. Every page switch passes this page's id as the source and
     * the target page's id as the destination.
     */
    private OnPageChangeListener mListener;
    /**
     * Set only when the menu is inflated for a non-suspended user. Otherwise it stays null, and
     * refreshRedDot checks for that.
     */
    private MenuItem messageMenuItem;
    /**
     * Evaluated once, when the fragment instance is constructed. It is true only when a current
     * user exists and its suspended flag equals 1. Later changes arrive through
     * onUserSuspendedEvent.
     */
    private boolean isUserSuspended = App.getCurrentUser() != null && App.getCurrentUser().getUser_suspended() == 1;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the listener fails the cast here. The RuntimeException
        // names the context, so the fault shows at attach time rather than at the first tap.
        try {
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            throw new RuntimeException(context.toString() + " must implement OnPageChangeListener");
        }
        // Subscriptions live from attach until onDestroy, not until onDetach.
        EventUtils.registerEventBus(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // A suspended user gets no menu at all, so messageMenuItem stays null and the badge code
        // does nothing. The shared settings menu also holds a save action, which only editing
        // pages show, so it is hidden here.
        if (!isUserSuspended) {
            inflater.inflate(R.menu.menu_setting, menu);
            MenuItem saveMenuItem = menu.findItem(R.id.action_setting_ok);
            saveMenuItem.setVisible(false);
            messageMenuItem = menu.findItem(R.id.action_message);
            messageMenuItem.setVisible(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs after creation and after every invalidation, so the badge count is reapplied
        // whenever the menu is rebuilt.
        if (!isUserSuspended) {
            refreshRedDot();
        }
    }



    /**
     * The message item uses a custom action view whose first child is the tap target, and its
     * click listener is reattached on each refresh. A tap posts MESSAGE_RESET, then opens Main
     * with MESSAGE as the target item and the ignore-hidden-profile flag set. It then finishes the
     * host activity, so going back does not return to settings.
     */
    private void refreshRedDot() {
        if (messageMenuItem != null) {
            View actionView = MenuItemCompat.getActionView(messageMenuItem);
            View view = ((ViewGroup) actionView).getChildAt(0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_taeget_menu_item", MainMenuItemEnum.MESSAGE);
                    bundle.putBoolean("is_ignore_profile_hidden", true);

                    EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.MESSAGE_RESET));
                    openPage("Main", bundle);
                    mActivity.finish();
                }
            });
            // Positive counts are shown as they are. Zero or negative counts pass 0; for example,
            // a count of -1 is shown as 0.
            if(App.getInstance().cache_noticeBean.message_count > 0) {
                showNumRedPoint(view, App.getInstance().cache_noticeBean.message_count);
            }else {
                showNumRedPoint(view, 0);
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_options, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Row visibility comes from boolean resources, so one layout serves app variants with
        // different features.
        if(ViewUtils.getBoolean(R.bool.can_click_seek)) {
            btvPurchases.setVisibility(View.VISIBLE);
        }else {
            btvPurchases.setVisibility(View.GONE);
        }


        // The gold check runs first and the app_has_gold check after it. For an app without gold,
        // Upgrade therefore ends up hidden even for a non-gold user, so the order of these two
        // checks matters.
        if (App.getCurrentUser() == null || !App.getCurrentUser().isGolden()) {
            btvUpgrade.setVisibility(View.VISIBLE);
        } else {
            btvUpgrade.setVisibility(View.GONE);
        }
        if (!ViewUtils.getBoolean(R.bool.app_has_gold)) {
            btvUpgrade.setVisibility(View.GONE);
        }

        btvDST.setVisibility(ViewUtils.getBoolean(R.bool.app_has_dating_advice_and_safety_tips) ? View.VISIBLE : View.GONE);

        // This row is only ever made visible here, never hidden. When the flag is false, it keeps
        // whatever visibility the layout gives it.
        boolean hasFavoriteViewItem = ViewUtils.getBoolean(R.bool.is_friend);
        if (hasFavoriteViewItem) {
            btvFav.setVisibility(View.VISIBLE);
        }
        if (!ViewUtils.getBoolean(R.bool.app_need_privacy)) {
            btvPrivacy.setVisibility(View.GONE);
        }

        //默认隐藏的控件
        btvFollowUs.setVisibility(View.GONE);
        // The follow-us row and its like view stay hidden, though the like view is still
        // configured below.
        flFollowUs.setVisibility(View.GONE);
        btvConnections.setVisibility(View.GONE);

        // Connections comes back only when the splash-screen Facebook flag is set.
        if (ViewUtils.getBoolean(R.bool.splash_has_face_book_button)) {
            btvConnections.setVisibility(View.VISIBLE);
        }

        // This must run after the Connections visibility is final. The password row gets
        // background type 4 when Connections is hidden and type 5 when it is visible.
        if (btvConnections.getVisibility() != View.VISIBLE) {
            btvPasswordChange.setBackgroundType(4);
        } else {
            btvPasswordChange.setBackgroundType(5);
        }
        lvFollowUs.setObjectIdAndType(getString(R.string.facebook_app_url), LikeView.ObjectType.OPEN_GRAPH);
        lvFollowUs.setLikeViewStyle(LikeView.Style.STANDARD);
        lvFollowUs.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        btvFollowUs.disableArrow();

        // The sign-out row shows the current username as its content. This is skipped when there
        // is no user.
        if (App.getCurrentUser() != null) {
            btvSignOut.showContent(App.getCurrentUser().getUsername(), false, true);
        }
        // Called last, so the suspended state overrides any row visibility set above.
        setUserSuspended();
    }

    private void setUserSuspended(){
        //用户被suspended后隐藏一些设置
        lnlNormalSettings.setVisibility(isUserSuspended ? View.GONE : View.VISIBLE);
        btvAccountChange.setVisibility(isUserSuspended ? View.GONE : View.VISIBLE);

        if(isUserSuspended) {
            //修改logout分割线的位置
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dip2px(mContext,50));
            // The height is 50dp converted to pixels for the device density, with a 1px bottom
            // margin.
            params.bottomMargin = 1;
            btvSignOut.setLayoutParams(params);
            //修改logout的第二条线，使与分割线重合
            btvSignOut.setBackgroundType(5);
        }
    }

    /**
     * One handler serves every id listed. It returns early when no activity is attached, or when
     * ViewUtils.isFastClick reports a repeated tap.
     */
    @OnClickEvent(ids = {"btvUpgrade", "btvNotification", "btvPrivacy", "btvEmailChange", "btvPasswordChange"
            , "btvConnections", "btvFeedback", "btvDST", "btvFAQ", "btvAccountChange", "btvBlockList", "btvSignOut",
            "btvAbout","btvPurchases","btvFav","btvRateUs"})
    public void onClickEvent(View view) {
        if (mActivity == null)
            return;

        if (ViewUtils.isFastClick()) {
            return;
        }

        // Sibling settings pages go through mListener, while Upgrade, Purchase and Fav are opened
        // as separate pages by name.
        int id = view.getId();
        if (id == R.id.btvUpgrade) {
            AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_UPGRADE");
            Bundle bundle = new Bundle();
            bundle.putString("masonPayItFrom", "EVENT_UPGRADE_SETTING_UPGRADE");
            openPage("Upgrade", bundle);
        } else if (id == R.id.btvNotification) {
            mListener.onPageChange(EXTRA_SETTINGS_OPTIONS
                    , EXTRA_SETTINGS_NOTIFICATION);
        } else if (id == R.id.btvPrivacy) {
            mListener.onPageChange(EXTRA_SETTINGS_OPTIONS
                    , EXTRA_SETTINGS_PRIVACY);
        } else if (id == R.id.btvEmailChange) {
            mListener.onPageChange(EXTRA_SETTINGS_OPTIONS
                    , EXTRA_SETTINGS_EMAIL);
        } else if (id == R.id.btvPasswordChange) {
            mListener.onPageChange(EXTRA_SETTINGS_OPTIONS
                    , EXTRA_SETTINGS_PASSWORD);
        } else if (id == R.id.btvConnections) {
            mListener.onPageChange(EXTRA_SETTINGS_OPTIONS
                    , EXTRA_SETTINGS_CONNECTIONS);
        } else if (id == R.id.btvFeedback) {
            mListener.onPageChange(EXTRA_SETTINGS_OPTIONS
                    , EXTRA_SETTINGS_FEEDBACK);
        } else if (id == R.id.btvDST) {
            // Gold users get the web view page with extra_target_page set to the DAST id. Everyone
            // else is sent to Upgrade, with an analytics event and a source extra naming this row.
            if (App.getCurrentUser().isGolden()) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_target_page", EXTRA_SETTINGS_DAST);
                mListener.onPageChange(EXTRA_SETTINGS_OPTIONS
                        , EXTRA_SETTINGS_WEB_VIEW, bundle);
            } else {
                AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_DATING_ADVICE_SAFETY_TIPS");
                Bundle bundle = new Bundle();
                bundle.putString("masonPayItFrom", "EVENT_UPGRADE_SETTING_DATING_ADVICE_SAFETY_TIPS");
                ActivityUtils.getInstance().openPage(mContext, "Upgrade", bundle);
            }
        } else if (id == R.id.btvFAQ) {
            mListener.onPageChange(EXTRA_SETTINGS_OPTIONS
                    , EXTRA_SETTINGS_FAQ);
        } else if (id == R.id.btvAccountChange) {
            mListener.onPageChange(EXTRA_SETTINGS_OPTIONS
                    , EXTRA_SETTINGS_ACCOUNT);
        } else if (id == R.id.btvBlockList) {
            mListener.onPageChange(EXTRA_SETTINGS_OPTIONS
                    , EXTRA_SETTINGS_BLOCKED_MEMBER);
        } else if (id == R.id.btvSignOut) {
            doSignOut();
        } else if (id == R.id.btvAbout) {
            mListener.onPageChange(EXTRA_SETTINGS_OPTIONS
                    , EXTRA_SETTINGS_ABOUT);
        } else if (id == R.id.btvPurchases) {
            //跳转购买页面
            openPage("Purchase");
        } else if (id == R.id.btvFav) {
            //跳转favview界面
            openPage("Fav");
        } else if (id == R.id.btvRateUs) {
            // Shows a rating dialog built from the store prompt and app name strings, without
            // leaving this page.
            RateUsUtil.showRateUsDialog(mContext, getString(R.string.rate_us_in_the_google_play),getString(R.string.mason_app_name));
        }
    }

    /**
     * Asks for confirmation before signing out. On confirm, if a payment service exists and
     * reports an unhandled payment, a tip is shown and payment setup restarts instead of logging
     * out. Otherwise the cached filter is cleared. If a user is logged in, it is cleared, Facebook
     * is logged out, and Utils.logout goes to Login with disabilitySplash set to true.
     */
    private void doSignOut() {
        final CustomAlertDialog confirmDialog = new CustomAlertDialog(getActivity());
        confirmDialog.builder()
                .setTitle(R.string.logout_dialog_title)
                .setMsg(R.string.logout_dialog_message)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.btn_sign_out, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        PaymentService service = Utils.getPaymentService();
                        if (service != null && service.isUnhandPayment()) {
                            showPayingTipsDialog(R.string.tips_paying);
                            service.startSetup();
                        } else {
                            CacheUtils.getInstance().clearFilterBean();
                            if (App.getCurrentUser() != null) {
                                App.clearUser();
                                LoginManager.getInstance().logOut();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("disabilitySplash", true);
                                Utils.logout(mContext, bundle, "Login", true);
                            }
                        }
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventUtils.unregisterEventBus(this);
    }

    private void showPayingTipsDialog(int content) {
        CustomAlertDialog dialog = new CustomAlertDialog(mContext).builder();
        // The fragment itself is the OK button's click listener.
        dialog.setMsg(content).setPositiveButton(R.string.label_ok, this).show();
    }

    /**
     * With no thread mode given, EventBus delivers this on the posting thread. It shows Upgrade
     * only while the event reports a non-gold user.
     */
    @Subscribe
    public void updateStatus(UserGoldServiceEvent event) {
        if (event.isGold) {
            btvUpgrade.setVisibility(View.GONE);
        } else {
            btvUpgrade.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the main thread because refreshRedDot touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOrHideRedPoint(NoticeEvent event) {
        refreshRedDot();
    }

    /**
     * Re-reads the suspended flag and invalidates the menu, so onCreateOptionsMenu rebuilds it
     * (empty once suspended). It then reapplies the row visibility.
     */
    @Subscribe
    public void onUserSuspendedEvent(UserSuspendedEvent event) {
        isUserSuspended = App.getCurrentUser().getUser_suspended() == 1;
        getActivity().invalidateOptionsMenu();
        setUserSuspended();
    }
}
