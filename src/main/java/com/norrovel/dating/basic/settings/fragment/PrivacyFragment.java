/*
 * Drives the privacy settings page. It fetches the user's privacy settings, sets each switch from
 * the response, and mirrors most of them into LockSharedpreferences and a boolean flag. Only after
 * that load answers does it attach the switch listeners. Each change sends one request: a network
 * failure restores the switch and flags from values captured when the request was made, and a
 * refused change reloads everything. Hide-from-all, favorites-only, country-only, recommended-only
 * and hide-from-my-city exclude one another, so confirming one clears the other four. Pattern lock
 * state is read from LockPatternUtils whenever the page becomes visible, and EventBus events reset
 * some switches from preferences.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.PrivaceBean;
import com.norrovel.dating.basic.settings.dialog.ClearPatternDialog;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.BaseEvent;
import com.norrovel.dating.lib.event.CancelHideFromAllDialogEvent;
import com.norrovel.dating.lib.event.CancelLivingWithDialogEvent;
import com.norrovel.dating.lib.event.CancelPatternDialogEvent;
import com.norrovel.dating.lib.event.CancelShowFavOnlyEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.FieldTypeUtils;
import com.norrovel.dating.lib.utils.LockPatternUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautifulSlipButton;
import com.norrovel.dating.lib.widget.BeautyTextView;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 安全与隐私
 */
public class PrivacyFragment extends BaseFragment implements PageConfig {
    /**
     * initUI dereferences every view field below, and it runs from viewCreated, so the injection
     * must have filled them by then; any field still null there fails at its first use.
     */
    @BindViewById
    private TextView tvBrowsingSummary;
    @BindViewById
    private BeautifulSlipButton bsbHideToOnlineStatus;
    @BindViewById
    private BeautifulSlipButton bsbShowToFavoriteOnly;
    @BindViewById
    private BeautifulSlipButton bsbShowToCountryOnly;
    @BindViewById
    private BeautifulSlipButton bsbBrowsingAnonymously;
    @BindViewById
    private BeautifulSlipButton bsbPatternLock;
    @BindViewById
    private BeautifulSlipButton bsbHideFromAll;
    @BindViewById
    private BeautifulSlipButton bsbHideFromMyCity;
    @BindViewById
    private BeautifulSlipButton bsbMessageWinks;
    @BindViewById
    private BeautifulSlipButton bsbHideLivingWith;
    @BindViewById
    private BeautifulSlipButton bsbShowToRecommendedOnly;
    @BindViewById
    private LinearLayout lnlPatternLock;
    @BindViewById
    private ProgressCombineView mProgressCombineView;
    @BindViewById
    private LinearLayout ll_wink_message;
    @BindViewById
    private BeautyTextView tvChangePattern;
    /**
     * Arguments for changeHideLivingWith, which sends true as "1" and false as "0".
     */
    private final boolean OPEN_HIDE = true;
    private final boolean CLOSE_HIDE = false;
    /**
     * Held only for the dialog that confirms switching the pattern lock off; the change-pattern
     * link builds its own local dialog of the same type instead.
     */
    private ClearPatternDialog clearPatternDialog;
    /**
     * True while a saved pattern exists. updatePatternLockStatus sets it from LockPatternUtils,
     * and the clear dialog's callbacks and CancelPatternDialogEvent change it. The pattern switch
     * reads it to choose between opening the setup page and asking to clear the pattern.
     */
    private boolean isPatternLockSetted = false;// 定义是否设置了密码
    /**
     * These flags hold what each switch last stood for. Turn-on handlers check them, so a switch
     * already marked on shows no confirmation dialog. Failure callbacks write them back together
     * with the switches, and positive dialog buttons set them before the server answers.
     */
    private boolean isHideLivingWith = false;
    private boolean isHideFromAll = false;
    private boolean isShowToFavoriteOnly = false;
    private boolean isShowToCountryOnly = false;
    private boolean isShowToRecommendedOnly = false;
    private boolean isHideFromMyCity = false;
    /**
     * Filled from the anonymous field of the response; it lets the guest check leave an already
     * enabled switch alone.
     */
    private boolean isBrowsingAnonymously;
    private LockPatternUtils mLockPatternUtils = new LockPatternUtils(App.getInstance());
    private OnPageChangeListener mListener;

    /**
     * Raw values copied from the loaded PrivaceBean. The string fields count as on only when equal
     * to "1", so null or any other text reads as off; the int fields are on only at exactly 1.
     */
    private String tempOnlyFavoriteCanSee = "0";
    private int tempOnlyCountryCanSee = 0;// 引用返回对象临时变量
    private int tempHideonlinestatus = 0;
    private String tempOnlyRecommendedStatus = "0";
    private String tempHideFromMyCity = "0";
    private String tempHideLivingWith = "0";
    private int anonymous = 0;//隐身浏览  0表示关闭 1表示打开
    private String winkMessages = "0";//屏蔽Wink消息 0表示关闭 1表示打开
    private int hideFromAll = 0;//隐藏所有人   0表示关闭 1表示打开

    /**
     * Both are read from bool resources in initUI; when one is false, the matching row is removed
     * with GONE before any data arrives.
     */
    private boolean isAppSupportPatternLock = true;
    private boolean isAppShowLivingWith = true;
    /**
     * Guards the request sent when favorites-only, country-only, recommended-only or
     * hide-from-my-city is switched off: that request goes out only while this is true. Every
     * cancel path of their confirmation dialogs, and every switch-off, sets it back to true.
     */
    private boolean isCloseSelf = true;


    /**
     * Android re-creates fragments through a public no-argument constructor, so this one has to
     * stay even though it does nothing.
     */
    public PrivacyFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnPageChangeListener, because onClickEvent forwards navigation
        // through mListener. A failed cast is rethrown as a RuntimeException whose message names
        // the context.
        try {
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            throw new RuntimeException(
                    context.toString() + " must implement OnPageChangeListener");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings_privacy,
                container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // All setup happens in initUI, once the injected views exist.
        initUI();
    }

    private void initUI() {
        // Registered here so that updateState receives the cancel events; onDestroy and onDetach
        // unregister it.
        EventBus.getDefault().register(this);
        // Turns animation off on all ten switches before any of them is set from the response.
        setAnimation(false);

        // When pattern lock is not supported, its row is hidden before the settings load.
        isAppSupportPatternLock = ViewUtils.getBoolean(R.bool.app_support_pattern_lock);
        if (!isAppSupportPatternLock) {
            lnlPatternLock.setVisibility(View.GONE);
        }

        // Configuration can hide the living-with switch here. The response handler can also hide
        // it later through can_hide_living when the loaded value is off.
        isAppShowLivingWith = ViewUtils.getBoolean(R.bool.profile_living_with);
        if (!isAppShowLivingWith) {
            bsbHideLivingWith.setVisibility(View.GONE);
        }

        // Both branches set visibility, so the wink row follows the resource whatever the layout
        // declares.
        if (ViewUtils.getBoolean(R.bool.app_has_block_wink_message)) {
            ll_wink_message.setVisibility(View.VISIBLE);
        } else {
            ll_wink_message.setVisibility(View.GONE);
        }

        // Background types depend on which rows show. With the hide-from-my-city row visible,
        // favorites-only takes type 5 and the city row takes type 3; without that row,
        // favorites-only takes type 3.
        bsbHideFromAll.setBackgroundType(5);
        if (ViewUtils.getBoolean(R.bool.has_hide_from_my_city)) {
            bsbShowToFavoriteOnly.setBackgroundType(5);
            bsbHideFromMyCity.setVisibility(View.VISIBLE);
            bsbHideFromMyCity.setBackgroundType(3);
        } else {
            bsbShowToFavoriteOnly.setBackgroundType(3);
            bsbHideFromMyCity.setVisibility(View.GONE);
        }
        bsbShowToRecommendedOnly.setBackgroundType(5);
        // Only the title changes with the premium resource; the switch, its listener and the
        // request it sends stay the same.
        if (getContext().getResources().getBoolean(R.bool.app_is_premium)) {
            bsbShowToRecommendedOnly.setTitleText(R.string.label_premium_members_only);
        } else {
            bsbShowToRecommendedOnly.setTitleText(R.string.label_recommended_members_only);
        }
        bsbHideToOnlineStatus.setBackgroundType(3);
        if (!ViewUtils.getBoolean(R.bool.has_hide_online_status)) {
            bsbHideToOnlineStatus.setVisibility(View.GONE);
        }
        // The request comes last, after every row is configured, so the response only has to set
        // switch states.
        httpRequestPrivacy();

    }

    /**
     * Applies the same animation setting to every switch; it is called only from initUI, with
     * false.
     */
    private void setAnimation(boolean isAnimation) {
        bsbHideLivingWith.setSwichStateEnableAnimation(isAnimation);
        bsbHideFromAll.setSwichStateEnableAnimation(isAnimation);
        bsbBrowsingAnonymously.setSwichStateEnableAnimation(isAnimation);
        bsbMessageWinks.setSwichStateEnableAnimation(isAnimation);
        bsbShowToFavoriteOnly.setSwichStateEnableAnimation(isAnimation);
        bsbShowToCountryOnly.setSwichStateEnableAnimation(isAnimation);
        bsbShowToRecommendedOnly.setSwichStateEnableAnimation(isAnimation);
        bsbHideToOnlineStatus.setSwichStateEnableAnimation(isAnimation);
        bsbPatternLock.setSwichStateEnableAnimation(isAnimation);
        bsbHideFromMyCity.setSwichStateEnableAnimation(isAnimation);

    }

    /**
     * Loads the privacy settings. It is called on first display, from the network-error retry and
     * from onChangeRefused. Each time, whether the load worked or not, it ends by attaching the
     * listeners again.
     */
    private void httpRequestPrivacy() {
        // The loading view stays until one of the three callbacks swaps it for the content or for
        // the error view.
        mProgressCombineView.showLoading();
        HttpApiClient.getProfilePrivacy()
                .enqueue(new CustomCallBack<PrivaceBean>() {
                    @Override
                    public void onSuccess(Call<PrivaceBean> call, PrivaceBean beanResponse) {
                        // The response values are kept in fields first. Each block below then
                        // turns one of them into a switch state, a flag and, for most, a
                        // preference.
                        tempOnlyFavoriteCanSee = beanResponse.getOnly_favorite_cansee();
                        tempOnlyCountryCanSee = beanResponse.getOnly_same_country_can_see();
                        tempHideonlinestatus = beanResponse.getHidden_online();
                        hideFromAll = beanResponse.getHidden_from_all();
                        tempHideLivingWith = beanResponse.getIs_hide_living_with();
                        tempHideFromMyCity = beanResponse.getHide_from_same_city();
                        anonymous = beanResponse.getAnonymous();
                        winkMessages = beanResponse.getNot_accepting_flirting();

                        // Example: "1" turns the switch on and saves true. Null or "0" turns it
                        // off and saves false, and when can_hide_living is false it also hides the
                        // row.
                        if (tempHideLivingWith != null && tempHideLivingWith.equals("1")) {
                            isHideLivingWith = true;
                            bsbHideLivingWith.updateSwichState(true);
                            LockSharedpreferences.saveHideLiving(App.getInstance(), true);
                        } else {
                            isHideLivingWith = false;
                            if (!ViewUtils.getBoolean(R.bool.can_hide_living)) {
                                bsbHideLivingWith.setVisibility(View.GONE);
                            }
                            bsbHideLivingWith.updateSwichState(false);
                            LockSharedpreferences.saveHideLiving(App.getInstance(), false);
                        }

                        //如果只有收藏用户能看到资料存在且等于1时处理状态
                        if (tempOnlyFavoriteCanSee != null && tempOnlyFavoriteCanSee.equals("1")) {
                            isShowToFavoriteOnly = true;
                            bsbShowToFavoriteOnly.updateSwichState(true);
                            // This preference is read again by changeProfileStatus on success and
                            // by updateState on CancelShowFavOnlyEvent.
                            LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), true);
                        } else {
                            isShowToFavoriteOnly = false;
                            bsbShowToFavoriteOnly.updateSwichState(false);
                            LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), false);
                        }
                        // The recommended-only switch is driven by hidden_account_from_guest, an
                        // int compared with 1, and is stored through savePremiumAndFavorites.
                        if (beanResponse.getHidden_account_from_guest() == 1) {
                            isShowToRecommendedOnly = true;
                            bsbShowToRecommendedOnly.updateSwichState(true);
                            LockSharedpreferences.savePremiumAndFavorites(App.getInstance(), true);
                        } else {
                            isShowToRecommendedOnly = false;
                            bsbShowToRecommendedOnly.updateSwichState(false);
                            LockSharedpreferences.savePremiumAndFavorites(App.getInstance(), false);
                        }

                        //如果只有同国家用户能看到资料存在且等于1时处理状态
                        if (tempOnlyCountryCanSee == 1) {
                            isShowToCountryOnly = true;
                            bsbShowToCountryOnly.updateSwichState(true);
                            LockSharedpreferences.saveMyCountryOnly(App.getInstance(), true);
                        } else {
                            isShowToCountryOnly = false;
                            bsbShowToCountryOnly.updateSwichState(false);
                            LockSharedpreferences.saveMyCountryOnly(App.getInstance(), false);
                        }

                        // With the literal first, a null value counts as off instead of throwing.
                        if ("1".equals(tempHideFromMyCity)) {
                            isHideFromMyCity = true;
                            bsbHideFromMyCity.updateSwichState(true);
                            LockSharedpreferences.saveHideMyCity(App.getInstance(), true);
                        } else {
                            isHideFromMyCity = false;
                            bsbHideFromMyCity.updateSwichState(false);
                            LockSharedpreferences.saveHideMyCity(App.getInstance(), false);
                        }

                        //如果从在线隐藏存在且等于1时处理状态
                        if (tempHideonlinestatus == 1) {
                            // Online status has no flag field; only the switch and this preference
                            // record it.
                            bsbHideToOnlineStatus.updateSwichState(true);
                            LockSharedpreferences.saveHideonlinestatus(App.getInstance(), true);
                        } else {
                            bsbHideToOnlineStatus.updateSwichState(false);
                            LockSharedpreferences.saveHideonlinestatus(App.getInstance(), false);
                        }

                        // The hide-to-all preference written here is consulted by the other
                        // restrictions' success callbacks before they clear profile_any_hidden.
                        if (hideFromAll == 1) {
                            isHideFromAll = true;
                            bsbHideFromAll.updateSwichState(true);
                            LockSharedpreferences.saveHideToAll(App.getInstance(), true);
                        } else {
                            isHideFromAll = false;
                            bsbHideFromAll.updateSwichState(false);
                            LockSharedpreferences.saveHideToAll(App.getInstance(), false);
                        }

                        // Anonymous browsing is saved here, but changeBrowsingStatus does not
                        // write this preference after a change.
                        if (anonymous == 1) {
                            isBrowsingAnonymously = true;
                            bsbBrowsingAnonymously.updateSwichState(true);
                            LockSharedpreferences.saveBrowsinganonymously(App.getInstance(), true);
                        } else {
                            isBrowsingAnonymously = false;
                            bsbBrowsingAnonymously.updateSwichState(false);
                            LockSharedpreferences.saveBrowsinganonymously(App.getInstance(), false);
                        }

                        // Wink blocking is kept only in isMessageWink and the switch, with no
                        // preference.
                        if ("1".equals(winkMessages)) {
                            isMessageWink = true;
                            bsbMessageWinks.updateSwichState(true);
                        } else {
                            isMessageWink = false;
                            bsbMessageWinks.updateSwichState(false);
                        }
                        // Listeners are attached only once the switches hold the loaded states,
                        // and each reload runs this again.
                        setClickListener();
                        mProgressCombineView.showContent();
                    }

                    @Override
                    public void onFailure(Call<PrivaceBean> call, Throwable t) {
                        // Listeners are attached on failure too. The error view's click reruns the
                        // whole load through mNetworkErrorClickListener.
                        super.onFailure(call, t);
                        setClickListener();
                        mProgressCombineView.showNetworkError(mNetworkErrorClickListener);
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        // A server error leads to the same error view and retry as a network
                        // failure.
                        setClickListener();
                        mProgressCombineView.showNetworkError(mNetworkErrorClickListener);
                    }
                });
    }

    /**
     * A refused change: the server's message, then its settings loaded again, which puts back the
     * switches, flags and preferences that the change had written. Nothing once the page is gone.
     */
    private void onChangeRefused(BaseBean errorBean) {
        if (getActivity() == null || !isAdded()) return;
        showErrorPrompt(errorBean.getErrmsg());
        httpRequestPrivacy();
    }

    /**
     * Retry for the network-error view: it repeats the full load, not only the part that failed.
     */
    private View.OnClickListener mNetworkErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            httpRequestPrivacy();
        }
    };

    /**
     * Attaches a handler to each switch and to the change-pattern link. For favorites-only,
     * country-only, recommended-only and hide-from-my-city, a guest (getIsGuest() == 1) who turns
     * the switch on is sent to the upgrade page instead; hide-from-all has no guest check. Turning
     * a restriction on asks for confirmation first, while turning one off sends the request at
     * once.
     */
    private void setClickListener() {
        tvChangePattern.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Changing the pattern first verifies the current one through ClearPatternDialog.
                // Only its success opens the setup page; onFailed leaves everything as it was.
                ClearPatternDialog clearPatternDialog = new ClearPatternDialog(mContext);
                clearPatternDialog.setTitle(R.string.label_change_pattern);
                clearPatternDialog.setOnRequestResultCallback(new ClearPatternDialog.OnRequestResultCallback() {

                    @Override
                    public void onSuccess() {
                        Bundle bundle = new Bundle();
                        // The setup page opens with its help flag false, the same arguments the
                        // pattern switch uses.
                        bundle.putBoolean("SetLockPattern_EXTRA_SET_LOCK_PATTERN_HELP", false);
                        openPage("SetLockPattern", bundle);

                    }

                    @Override
                    public void onFailed() {
                    }

                });
                clearPatternDialog.show();
            }
        });

        bsbPatternLock.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {

                // Switching on with no saved pattern opens the setup page, and the switch state
                // afterwards comes from updatePatternLockStatus when this page becomes visible
                // again. With a pattern already set, switching on does nothing here.
                if (isSwitchOn) {

                    if (!isPatternLockSetted) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("SetLockPattern_EXTRA_SET_LOCK_PATTERN_HELP", false);
                        openPage("SetLockPattern", bundle);
                    }
                } else {
                    // Switching off with a saved pattern needs that pattern confirmed in the
                    // dialog before the lock is cleared; with no pattern, nothing happens.
                    if (isPatternLockSetted) {
                        clearPatternDialog = new ClearPatternDialog(mContext);
                        clearPatternDialog
                                .setOnRequestResultCallback(new ClearPatternDialog.OnRequestResultCallback() {

                                    @Override
                                    public void onSuccess() {
                                        // After confirmation the lock is cleared and the change
                                        // link hidden, so the row matches what
                                        // updatePatternLockStatus shows when no pattern exists.
                                        bsbPatternLock.setBackgroundResource(R.drawable.textbox_background);
                                        tvChangePattern.setVisibility(View.GONE);
                                        bsbPatternLock.setBackgroundDefault();
                                        isPatternLockSetted = false;
                                        bsbPatternLock.updateSwichState(false);
                                        mLockPatternUtils.clearLock();
                                    }

                                    @Override
                                    public void onFailed() {
                                        // onFailed restores the on state, the flag and the change
                                        // link, and shows the network-offline message under the
                                        // toolbar.
                                        isPatternLockSetted = true;
                                        bsbPatternLock.updateSwichState(true);
                                        bsbPatternLock.setBackgroundTop();
                                        tvChangePattern.setVisibility(View.VISIBLE);
                                        SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                                        popup.showAsDropDown(mToolbar);
                                    }

                                });
                        // The dialog is shown only while the activity exists and is not finishing.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            clearPatternDialog.show();
                        }
                    }
                }
            }
        });

        bsbHideLivingWith.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Switching on asks for confirmation only while the flag says off. Cancel, the
                // negative button and touching outside all put the switch back off.
                if (isSwitchOn) {
                    if (!isHideLivingWith) {
                        new CustomAlertDialog(mContext)
                                .builder()
                                .setTitle(R.string.hide_disability_dialog_title)
                                .setMsg(R.string.tips_hid_living_with)
                                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isHideLivingWith = false;
                                        bsbHideLivingWith.updateSwichState(false);
                                    }
                                })
                                .setPositiveButton(R.string.label_hide, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The flag is set right after the request is queued,
                                        // before its answer arrives; changeHideLivingWith's
                                        // failure callback sets it back to false.
                                        changeHideLivingWith(OPEN_HIDE);
                                        isHideLivingWith = true;
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        isHideLivingWith = false;
                                        bsbHideLivingWith.updateSwichState(false);
                                    }
                                })
                                .show();
                    }
                } else {
                    // Switching off needs no confirmation. If can_hide_living is false, the row
                    // disappears as soon as the switch is turned off.
                    changeHideLivingWith(CLOSE_HIDE);
                    isHideLivingWith = false;
                    if (!ViewUtils.getBoolean(R.bool.can_hide_living)) {
                        bsbHideLivingWith.setVisibility(View.GONE);
                    }
                }
            }
        });

        bsbHideFromAll.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Hide-from-all has no guest check, so any user reaches the confirmation dialog.
                if (isSwitchOn) {
                    if (!isHideFromAll) {
                        new CustomAlertDialog(mContext)
                                .builder()
                                .setTitle(R.string.hide_profile_dialog_title)
                                .setMsg(R.string.hide_profile_dialog_message)
                                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Dismissing writes false to the hide-to-all preference as
                                        // well as resetting the switch and the flag.
                                        LockSharedpreferences.saveHideToAll(mContext, false);
                                        isHideFromAll = false;
                                        bsbHideFromAll.updateSwichState(false);
                                    }
                                })
                                .setPositiveButton(R.string.label_hide, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The other four flags are passed before the lines below
                                        // clear them. That snapshot is what the failure callback
                                        // uses to turn those switches back on.
                                        changeProfileStatus("1", isShowToFavoriteOnly, isHideFromMyCity, isShowToRecommendedOnly, isShowToCountryOnly);

                                        // Preferences, flags and switches all take the confirmed
                                        // state before the server answers. A failure resets the
                                        // switches and flags from the snapshot, and a refusal
                                        // reloads everything.
                                        LockSharedpreferences.saveHideToAll(App.getInstance(), true);
                                        LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), false);
                                        LockSharedpreferences.saveHideMyCity(App.getInstance(), false);
                                        LockSharedpreferences.savePremiumAndFavorites(App.getInstance(), false);
                                        LockSharedpreferences.saveMyCountryOnly(App.getInstance(), false);

                                        isShowToFavoriteOnly = false;
                                        isHideFromMyCity = false;
                                        isShowToRecommendedOnly = false;
                                        isShowToCountryOnly = false;
                                        isHideFromAll = true;

                                        bsbShowToFavoriteOnly.updateSwichState(false);
                                        bsbShowToCountryOnly.updateSwichState(false);
                                        bsbHideFromMyCity.updateSwichState(false);
                                        bsbShowToRecommendedOnly.updateSwichState(false);
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        LockSharedpreferences.saveHideToAll(App.getInstance(), false);
                                        isHideFromAll = false;
                                        bsbHideFromAll.updateSwichState(false);
                                    }
                                })
                                .show();
                    }
                } else {
                    // Switching off sends "0" with the current flags. For "0" the failure callback
                    // ignores those flags and only turns hide-from-all back on. Example: a timeout
                    // after switching off leaves the switch on and isHideFromAll true.
                    changeProfileStatus("0", isShowToFavoriteOnly, isHideFromMyCity, isShowToRecommendedOnly, isShowToCountryOnly);
                    isHideFromAll = false;
                }
            }
        });


        bsbShowToFavoriteOnly.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // A guest switching on is pushed back to off and sent to the upgrade page, with an
                // analytics event of the same name. A guest switching off takes the else branch
                // and sends the request like any other user.
                if (isSwitchOn && App.getCurrentUser().getIsGuest() == 1) {
                    //免费用户
                    if (!isShowToFavoriteOnly) {
                        isShowToFavoriteOnly = false;
                        bsbShowToFavoriteOnly.updateSwichState(false);
                        AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_PRIVACY_FAVORITES_ONLY");
                        showUpgradeDialog("EVENT_UPGRADE_SETTING_PRIVACY_FAVORITES_ONLY");
                    }
                } else {
                    if (isSwitchOn) {
                        if (!isShowToFavoriteOnly) {
                            new CustomAlertDialog(mContext)
                                    .builder()
                                    .setTitle(R.string.hide_profile_dialog_title)
                                    .setMsg(R.string.hide_profile_dialog_message)
                                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            isShowToFavoriteOnly = false;
                                            bsbShowToFavoriteOnly.updateSwichState(false);
                                            isCloseSelf = true;
                                        }
                                    })
                                    .setPositiveButton(R.string.label_hide, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // The flags passed here are read before they are
                                            // cleared below, so a failed request can put back
                                            // whichever restriction was on before.
                                            changeShowToFavOnlyStatus("1", isHideFromAll, isHideFromMyCity, isShowToRecommendedOnly, isShowToCountryOnly);
                                            LockSharedpreferences.saveHideToAll(App.getInstance(), false);
                                            LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), true);
                                            LockSharedpreferences.saveHideMyCity(App.getInstance(), false);
                                            LockSharedpreferences.savePremiumAndFavorites(App.getInstance(), false);
                                            LockSharedpreferences.saveMyCountryOnly(App.getInstance(), false);

                                            isHideFromAll = false;
                                            isHideFromMyCity = false;
                                            isShowToRecommendedOnly = false;
                                            isShowToCountryOnly = false;
                                            isShowToFavoriteOnly = true;

                                            bsbHideFromAll.updateSwichState(false);
                                            bsbHideFromMyCity.updateSwichState(false);
                                            bsbShowToRecommendedOnly.updateSwichState(false);
                                            bsbShowToCountryOnly.updateSwichState(false);

                                        }
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            isShowToFavoriteOnly = false;
                                            bsbShowToFavoriteOnly.updateSwichState(false);
                                            isCloseSelf = true;
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // The request depends on isCloseSelf, but the flag and the preference
                        // become off whether or not it is sent.
                        if (isCloseSelf) {
                            changeShowToFavOnlyStatus("0", isHideFromAll, isHideFromMyCity, isShowToRecommendedOnly, isShowToCountryOnly);
                        }
                        isCloseSelf = true;
                        isShowToFavoriteOnly = false;
                        LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), false);
                    }
                }
            }
        });

        bsbShowToCountryOnly.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Same guest rule as favorites-only, logged under its own event name.
                if (isSwitchOn && App.getCurrentUser().getIsGuest() == 1) {
                    //免费用户
                    if (!isShowToCountryOnly) {
                        isShowToCountryOnly = false;
                        bsbShowToCountryOnly.updateSwichState(false);
                        AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_PRIVACY_COUNTRY_ONLY");
                        showUpgradeDialog("EVENT_UPGRADE_SETTING_PRIVACY_COUNTRY_ONLY");
                    }
                } else {
                    if (isSwitchOn) {
                        if (!isShowToCountryOnly) {
                            new CustomAlertDialog(mContext)
                                    .builder()
                                    .setTitle(R.string.hide_profile_dialog_title)
                                    .setMsg(R.string.hide_profile_dialog_message)
                                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            isShowToCountryOnly = false;
                                            bsbShowToCountryOnly.updateSwichState(false);
                                            isCloseSelf = true;
                                        }
                                    })
                                    .setPositiveButton(R.string.label_hide, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Only hide-from-all is passed, so a failed request
                                            // can turn back on that switch alone, not favorites,
                                            // city or recommended.
                                            changeShowToCountryOnlyStatus("1", isHideFromAll);
                                            LockSharedpreferences.saveHideToAll(App.getInstance(), false);
                                            LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), false);
                                            LockSharedpreferences.saveHideMyCity(App.getInstance(), false);
                                            LockSharedpreferences.savePremiumAndFavorites(App.getInstance(), false);
                                            LockSharedpreferences.saveMyCountryOnly(App.getInstance(), true);

                                            isHideFromAll = false;
                                            isShowToFavoriteOnly = false;
                                            isShowToRecommendedOnly = false;
                                            isHideFromMyCity = false;
                                            isShowToCountryOnly = true;

                                            bsbHideFromAll.updateSwichState(false);
                                            bsbShowToFavoriteOnly.updateSwichState(false);
                                            bsbShowToRecommendedOnly.updateSwichState(false);
                                            bsbHideFromMyCity.updateSwichState(false);
                                        }
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            isShowToCountryOnly = false;
                                            bsbShowToCountryOnly.updateSwichState(false);
                                            isCloseSelf = true;
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // Switching off resets isCloseSelf, this flag, isHideFromAll and the
                        // country preference without waiting for the answer.
                        if (isCloseSelf) {
                            changeShowToCountryOnlyStatus("0", isHideFromAll);
                        }
                        isCloseSelf = true;
                        isShowToCountryOnly = false;
                        isHideFromAll = false;
                        LockSharedpreferences.saveMyCountryOnly(App.getInstance(), false);
                    }
                }
            }
        });

        bsbShowToRecommendedOnly.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Guests get the upgrade page; other users confirm first, as for the other
                // restrictions.
                if (isSwitchOn && App.getCurrentUser().getIsGuest() == 1) {
                    //免费用户
                    if (!isShowToRecommendedOnly) {
                        isShowToRecommendedOnly = false;
                        bsbShowToRecommendedOnly.updateSwichState(false);
                        AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_PRIVACY_RECOMMEND_ONLY");
                        showUpgradeDialog("EVENT_UPGRADE_SETTING_PRIVACY_RECOMMEND_ONLY");
                    }
                } else {
                    if (isSwitchOn) {
                        if (!isShowToRecommendedOnly) {
                            new CustomAlertDialog(mContext)
                                    .builder()
                                    .setTitle(R.string.hide_profile_dialog_title)
                                    .setMsg(R.string.hide_profile_dialog_message)
                                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            isShowToRecommendedOnly = false;
                                            bsbShowToRecommendedOnly.updateSwichState(false);
                                            isCloseSelf = true;
                                        }
                                    })
                                    .setPositiveButton(R.string.label_hide, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Snapshot of the four other flags, taken before they
                                            // are cleared below, for the failure callback.
                                            changeShowToRecommendedOnlyStatus("1", isHideFromAll, isShowToFavoriteOnly, isHideFromMyCity, isShowToCountryOnly);
                                            LockSharedpreferences.saveHideToAll(App.getInstance(), false);
                                            LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), false);
                                            LockSharedpreferences.saveHideMyCity(App.getInstance(), false);
                                            // This switch is stored through
                                            // savePremiumAndFavorites, the same preference the
                                            // load fills from hidden_account_from_guest.
                                            LockSharedpreferences.savePremiumAndFavorites(App.getInstance(), true);
                                            LockSharedpreferences.saveMyCountryOnly(App.getInstance(), false);

                                            isHideFromAll = false;
                                            isShowToFavoriteOnly = false;
                                            isHideFromMyCity = false;
                                            isShowToCountryOnly = false;
                                            isShowToRecommendedOnly = true;

                                            bsbHideFromAll.updateSwichState(false);
                                            bsbShowToFavoriteOnly.updateSwichState(false);
                                            bsbHideFromMyCity.updateSwichState(false);
                                            bsbShowToCountryOnly.updateSwichState(false);
                                        }
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            isShowToRecommendedOnly = false;
                                            bsbShowToRecommendedOnly.updateSwichState(false);
                                            isCloseSelf = true;
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // Sends "0" only while isCloseSelf holds; the flag and the preference are
                        // cleared either way.
                        if (isCloseSelf) {
                            changeShowToRecommendedOnlyStatus("0", isHideFromAll, isShowToFavoriteOnly, isHideFromMyCity, isShowToCountryOnly);
                        }
                        isCloseSelf = true;
                        isShowToRecommendedOnly = false;
                        LockSharedpreferences.savePremiumAndFavorites(App.getInstance(), false);
                    }
                }
            }
        });

        bsbHideFromMyCity.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Same guest rule and analytics pattern as the other restrictions.
                if (isSwitchOn && App.getCurrentUser().getIsGuest() == 1) {
                    //免费用户
                    if (!isHideFromMyCity) {
                        isHideFromMyCity = false;
                        bsbHideFromMyCity.updateSwichState(false);
                        AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_PRIVACY_HIDE_FROM_MY_CITY");
                        showUpgradeDialog("EVENT_UPGRADE_SETTING_PRIVACY_HIDE_FROM_MY_CITY");
                    }
                } else {
                    if (isSwitchOn) {
                        if (!isHideFromMyCity) {
                            new CustomAlertDialog(mContext)
                                    .builder()
                                    .setTitle(R.string.hide_profile_dialog_title)
                                    .setMsg(R.string.hide_profile_dialog_message)
                                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            isHideFromMyCity = false;
                                            bsbHideFromMyCity.updateSwichState(false);
                                            isCloseSelf = true;
                                        }
                                    })
                                    .setPositiveButton(R.string.label_hide, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Snapshot of hide-from-all, favorites, recommended
                                            // and country, taken before they are cleared below.
                                            changeHideFromMyCity("1", isHideFromAll, isShowToFavoriteOnly, isShowToRecommendedOnly, isShowToCountryOnly);
                                            LockSharedpreferences.saveHideToAll(App.getInstance(), false);
                                            LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), false);
                                            LockSharedpreferences.saveHideMyCity(App.getInstance(), true);
                                            LockSharedpreferences.savePremiumAndFavorites(App.getInstance(), false);
                                            LockSharedpreferences.saveMyCountryOnly(App.getInstance(), false);

                                            isHideFromAll = false;
                                            isShowToFavoriteOnly = false;
                                            isShowToRecommendedOnly = false;
                                            isShowToCountryOnly = false;
                                            isHideFromMyCity = true;

                                            bsbHideFromAll.updateSwichState(false);
                                            bsbShowToFavoriteOnly.updateSwichState(false);
                                            bsbShowToRecommendedOnly.updateSwichState(false);
                                            bsbShowToCountryOnly.updateSwichState(false);

                                        }
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            isHideFromMyCity = false;
                                            bsbHideFromMyCity.updateSwichState(false);
                                            isCloseSelf = true;
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // As with the other restrictions, the flag and the preference are reset
                        // even when no request is sent.
                        if (isCloseSelf) {
                            changeHideFromMyCity("0", isHideFromAll, isShowToFavoriteOnly, isShowToRecommendedOnly, isShowToCountryOnly);
                        }
                        isCloseSelf = true;
                        isHideFromMyCity = false;
                        LockSharedpreferences.saveHideMyCity(App.getInstance(), false);
                    }
                }
            }
        });


        bsbHideToOnlineStatus.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Any guest switch-on is reverted without checking a flag, since this switch has
                // none.
                if (isSwitchOn && App.getCurrentUser().getIsGuest() == 1) {
                    //免费用户
                    bsbHideToOnlineStatus.updateSwichState(false);
                    AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_PRIVACY_HIDE_ONLINE");
                    showUpgradeDialog("EVENT_UPGRADE_SETTING_PRIVACY_HIDE_ONLINE");
                } else {
                    if (isSwitchOn) {
                        // The preference is written right away, before the answer;
                        // changeHideOnlineStatus writes it again on success.
                        changeHideOnlineStatus("1");
                        LockSharedpreferences.saveHideonlinestatus(App.getInstance(), true);
                    } else {
                        changeHideOnlineStatus("0");
                        LockSharedpreferences.saveHideonlinestatus(App.getInstance(), false);
                    }
                }
            }
        });

        bsbBrowsingAnonymously.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {

                // The guest check is written in the other order here, with the same outcome as in
                // the other handlers.
                if (App.getCurrentUser().getIsGuest() == 1 && isSwitchOn) {
                    //免费用户
                    if (!isBrowsingAnonymously) {
                        isBrowsingAnonymously = false;
                        bsbBrowsingAnonymously.updateSwichState(false);
                        AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_PRIVACY_BROWSE_ANONYMOUS");
                        showUpgradeDialog("EVENT_UPGRADE_SETTING_PRIVACY_BROWSE_ANONYMOUS");
                    }
                } else {
                    if (isSwitchOn) {
                        // Other users send "1" or "0" straight away, with no confirmation.
                        changeBrowsingStatus("1");
                    } else {
                        changeBrowsingStatus("0");
                    }
                }
            }
        });

        //屏蔽Wink消息
        bsbMessageWinks.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Guests switching on go to the upgrade page; unlike the other guarded switches,
                // this path logs no analytics event.
                if (App.getCurrentUser().getIsGuest() == 1 && isSwitchOn) {
                    //免费用户
                    if (!isMessageWink) {
                        isMessageWink = false;
                        bsbMessageWinks.updateSwichState(false);
                        showUpgradeDialog("EVENT_UPGRADE_SETTING_PRIVACY_BLOCK_WINK");
                    }
                } else {
                    if (isSwitchOn) {
                        changeMessageWinkStatus("1");
                    } else {
                        changeMessageWinkStatus("0");
                    }
                }
            }
        });
    }

    /**
     * Sends the recommended-only change. The four booleans are the other restrictions' flags as
     * they stood when the switch was confirmed, and only the failure callback uses them.
     */
    private void changeShowToRecommendedOnlyStatus(final String status, final boolean hideFromAll, final boolean showToFavoriteOnly, final boolean hideFromMyCity, final boolean showToCountryOnly) {
        RestClient.changeProfilePrivacy(FieldTypeUtils.ProfilePrivacyType.RecommendOnly.toString(), status)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // A successful "1" needs nothing more, because the switch handler already
                        // set preferences, flags and switches.
                        if ("1".equals(status)) {

                        } else if ("0".equals(status)) {
                            // profile_any_hidden on the stored user is cleared only while the
                            // hide-to-all preference is off. Example: turning recommended-only off
                            // while hide-to-all is stored as true leaves it untouched.
                            if (!LockSharedpreferences.getHideToAll(App.getInstance())) {
                                UserBean bean = getUser();
                                bean.getComplete_profile_info().getPrivacy().setProfile_any_hidden("0");
                                saveUser(bean);
                            }
                        }
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        onChangeRefused(errorBean);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        // Once the page is gone, the switches are left alone.
                        if (getActivity() == null || !isAdded()) return;
                        SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        popup.showAsDropDown(mToolbar);
                        // On a failed "1" this switch goes off and each restriction that was on
                        // before comes back. Example: favorites-only was on, the user confirmed
                        // recommended-only, and the request failed, so recommended-only goes off
                        // and favorites-only comes back on. On a failed "0" the switch goes back
                        // on.
                        if ("1".equals(status)) {
                            bsbShowToRecommendedOnly.updateSwichState(false);
                            isShowToRecommendedOnly = false;
                            if (hideFromAll) {
                                bsbHideFromAll.updateSwichState(true);
                                isHideFromAll = true;
                            }
                            if (showToFavoriteOnly) {
                                bsbShowToFavoriteOnly.updateSwichState(true);
                                isShowToFavoriteOnly = true;
                            }
                            if (hideFromMyCity) {
                                bsbHideFromMyCity.updateSwichState(true);
                                isHideFromMyCity = true;
                            }
                            if (showToCountryOnly) {
                                bsbShowToCountryOnly.updateSwichState(true);
                                isShowToCountryOnly = true;
                            }
                        } else {
                            bsbShowToRecommendedOnly.updateSwichState(true);
                            isShowToRecommendedOnly = true;
                        }
                    }
                });
    }

    /**
     * Sends the hide-from-my-city change. Success and failure work as for recommended-only, with
     * hide-from-all, favorites, recommended and country as the snapshot.
     */
    private void changeHideFromMyCity(final String status, final boolean hideFromAll, final boolean showToFavoriteOnly, final boolean showToRecommend, final boolean showToCountryOnly) {
        RestClient.changeProfilePrivacy(FieldTypeUtils.ProfilePrivacyType.HideFromMyCity.toString(), status)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // The nested checks amount to status being "0"; only then, and only with
                        // hide-to-all off, is profile_any_hidden cleared.
                        if (!("1".equals(status))) {
                            if ("0".equals(status)) {
                                if (!LockSharedpreferences.getHideToAll(App.getInstance())) {
                                    UserBean bean = getUser();
                                    bean.getComplete_profile_info().getPrivacy().setProfile_any_hidden("0");
                                    saveUser(bean);
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        onChangeRefused(errorBean);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) return;
                        SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        popup.showAsDropDown(mToolbar);
                        // A failed "1" restores the snapshot; a failed "0" turns the city switch
                        // back on.
                        if ("1".equals(status)) {
                            bsbHideFromMyCity.updateSwichState(false);
                            isHideFromMyCity = false;
                            if (hideFromAll) {
                                bsbHideFromAll.updateSwichState(true);
                                isHideFromAll = true;
                            }
                            if (showToFavoriteOnly) {
                                bsbShowToFavoriteOnly.updateSwichState(true);
                                isShowToFavoriteOnly = true;
                            }
                            if (showToRecommend) {
                                bsbShowToRecommendedOnly.updateSwichState(true);
                                isShowToRecommendedOnly = true;
                            }
                            if (showToCountryOnly) {
                                bsbShowToCountryOnly.updateSwichState(true);
                                isShowToCountryOnly = true;
                            }
                        } else {
                            bsbHideFromMyCity.updateSwichState(true);
                            isHideFromMyCity = true;
                        }

                    }
                });
    }

    /**
     * Sends the living-with change. Success stores the new value in the preference that the
     * CancelLivingWithDialogEvent handler reads. Failure puts the switch and the flag back to the
     * opposite of isHide.
     */
    private void changeHideLivingWith(final boolean isHide) {
        RestClient.changeProfilePrivacy(FieldTypeUtils.ProfilePrivacyType.LivingWith.toString(), isHide ? "1" : "0")
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        LockSharedpreferences.saveHideLiving(App.getInstance(), isHide);
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        onChangeRefused(errorBean);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) return;
                        SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        popup.showAsDropDown(mToolbar);
                        // Example: isHide true plus a timeout gives the switch off and the flag
                        // false.
                        bsbHideLivingWith.updateSwichState(!isHide);
                        isHideLivingWith = !isHide;
                    }
                });

    }

    /**
     * Sends the hide-from-all change. On success the hide-to-all preference follows the status.
     */
    private void changeProfileStatus(final String status, final boolean showToFavoriteOnly, final boolean hideFromMyCity, final boolean showToRecommend, final boolean showToCountryOnly) {
        RestClient.changeProfilePrivacy(FieldTypeUtils.ProfilePrivacyType.HideFromAll.toString(), status)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        if ("1".equals(status)) {
                            LockSharedpreferences.saveHideToAll(App.getInstance(), true);
                        } else if ("0".equals(status)) {
                            LockSharedpreferences.saveHideToAll(App.getInstance(), false);
                            // This request checks the favorites-only preference rather than
                            // hide-to-all before clearing profile_any_hidden.
                            if (!LockSharedpreferences.getShowtofavoriteonly(App.getInstance())) {
                                UserBean bean = getUser();
                                bean.getComplete_profile_info().getPrivacy().setProfile_any_hidden("0");
                                saveUser(bean);
                            }
                        }
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        onChangeRefused(errorBean);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) return;
                        SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        popup.showAsDropDown(mToolbar);
                        // A failed "1" turns hide-from-all off and brings back the four
                        // restrictions captured when it was confirmed; a failed "0" turns
                        // hide-from-all back on.
                        if ("1".equals(status)) {
                            bsbHideFromAll.updateSwichState(false);
                            isHideFromAll = false;
                            if (showToFavoriteOnly) {
                                bsbShowToFavoriteOnly.updateSwichState(true);
                                isShowToFavoriteOnly = true;
                            }
                            if (hideFromMyCity) {
                                bsbHideFromMyCity.updateSwichState(true);
                                isHideFromMyCity = true;
                            }
                            if (showToRecommend) {
                                bsbShowToRecommendedOnly.updateSwichState(true);
                                isShowToRecommendedOnly = true;
                            }
                            if (showToCountryOnly) {
                                bsbShowToCountryOnly.updateSwichState(true);
                                isShowToCountryOnly = true;
                            }
                        } else {
                            bsbHideFromAll.updateSwichState(true);
                            isHideFromAll = true;
                        }
                    }
                });


    }

    /**
     * The upgrade page is opened only while the activity is alive; from names the setting that led
     * there.
     */
    private void showUpgradeDialog(String from) {
        if (mActivity != null && !mActivity.isFinishing()) {
            Bundle bundle = new Bundle();
            // The upgrade page receives the name of the triggering setting under this key.
            bundle.putString("masonPayItFrom", from);
            openPage("Upgrade", bundle);
        }
    }


    /**
     * Sends the favorites-only change. Success stores the status in the favorites-only preference,
     * and for "0" it also clears profile_any_hidden while hide-to-all is off. A failed "1"
     * restores hide-from-all, hide-from-my-city, recommended and country from the snapshot.
     */
    private void changeShowToFavOnlyStatus(final String status, final boolean hideFromAll, final boolean hideFromMyCity, final boolean showToRecommended, final boolean showToCountryOnly) {
        RestClient.changeProfilePrivacy(FieldTypeUtils.ProfilePrivacyType.OnlyFavoriteCanSee.toString(), status)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        if ("1".equals(status)) {
                            LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), true);
                        } else if ("0".equals(status)) {
                            LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), false);
                            if (!LockSharedpreferences.getHideToAll(App.getInstance())) {
                                UserBean bean = getUser();
                                bean.getComplete_profile_info().getPrivacy().setProfile_any_hidden("0");
                                saveUser(bean);
                            }
                        }
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        onChangeRefused(errorBean);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) return;
                        SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        popup.showAsDropDown(mToolbar);
                        // A failed "1" turns this switch off first, then turns on each restriction
                        // that was on before.
                        if ("1".equals(status)) {
                            bsbShowToFavoriteOnly.updateSwichState(false);
                            isShowToFavoriteOnly = false;
                            if (hideFromAll) {
                                bsbHideFromAll.updateSwichState(true);
                                isHideFromAll = true;
                            }
                            if (hideFromMyCity) {
                                bsbHideFromMyCity.updateSwichState(true);
                                isHideFromMyCity = true;
                            }
                            if (showToRecommended) {
                                isShowToRecommendedOnly = true;
                                bsbShowToRecommendedOnly.updateSwichState(true);
                            }
                            if (showToCountryOnly) {
                                isShowToCountryOnly = true;
                                bsbShowToCountryOnly.updateSwichState(true);
                            }
                        } else {
                            bsbShowToFavoriteOnly.updateSwichState(true);
                            isShowToFavoriteOnly = true;
                        }
                    }
                });
    }

    /**
     * Sends the country-only change; its snapshot holds only hide-from-all. Success does not write
     * the country preference, which only the switch handlers write.
     */
    private void changeShowToCountryOnlyStatus(final String status, final boolean hideFromAll) {
        RestClient.changeProfilePrivacy(FieldTypeUtils.ProfilePrivacyType.OnlySameCountryCanSee.toString(), status)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        if (!("1".equals(status))) {
                            if ("0".equals(status)) {
                                // Reached only for "0"; profile_any_hidden is cleared while
                                // hide-to-all is off.
                                if (!LockSharedpreferences.getHideToAll(App.getInstance())) {
                                    UserBean bean = getUser();
                                    bean.getComplete_profile_info().getPrivacy().setProfile_any_hidden("0");
                                    saveUser(bean);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        onChangeRefused(errorBean);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) return;
                        SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        popup.showAsDropDown(mToolbar);
                        // A failed "1" turns the switch off and brings back hide-from-all if it
                        // was on; a failed "0" turns the switch back on.
                        if ("1".equals(status)) {
                            bsbShowToCountryOnly.updateSwichState(false);
                            isShowToCountryOnly = false;
                            if (hideFromAll) {
                                bsbHideFromAll.updateSwichState(true);
                                isHideFromAll = true;
                            }
                        } else {
                            bsbShowToCountryOnly.updateSwichState(true);
                            isShowToCountryOnly = true;
                        }
                    }
                });
    }

    /**
     * Sends the online-status change. Success stores the status, and for "0" it clears
     * profile_any_hidden without checking any other preference.
     */
    private void changeHideOnlineStatus(final String status) {
        RestClient.changeProfilePrivacy(FieldTypeUtils.ProfilePrivacyType.HideOnline.toString(), status)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        if ("1".equals(status)) {
                            LockSharedpreferences.saveHideonlinestatus(App.getInstance(), true);
                        } else if ("0".equals(status)) {
                            LockSharedpreferences.saveHideonlinestatus(App.getInstance(), false);
                            UserBean bean = getUser();
                            bean.getComplete_profile_info().getPrivacy().setProfile_any_hidden("0");
                            saveUser(bean);
                        }
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        onChangeRefused(errorBean);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) return;
                        SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        popup.showAsDropDown(mToolbar);
                        // Failure flips only the switch, since this setting has no flag.
                        if ("1".equals(status)) {
                            bsbHideToOnlineStatus.updateSwichState(false);
                        } else {
                            bsbHideToOnlineStatus.updateSwichState(true);
                        }
                    }
                });
    }

    /**
     * Anonymous browsing uses its own endpoint and is not mirrored into preferences here. A network
     * failure reverts the switch; a refused change reloads the settings.
     */
    private void changeBrowsingStatus(final String status) {
        RestClient.changeAnonymousBrowse(status)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {

                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        onChangeRefused(errorBean);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) return;
                        SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        popup.showAsDropDown(mToolbar);
                        // Failure sets the switch to the opposite of the status sent: "1" becomes
                        // off and "0" becomes on.
                        if ("1".equals(status)) {
                            bsbBrowsingAnonymously.updateSwichState(false);
                            isBrowsingAnonymously = false;
                        } else {
                            bsbBrowsingAnonymously.updateSwichState(true);
                            isBrowsingAnonymously = true;
                        }
                    }
                });
    }

    /**
     * Set by the load and by the wink request's failure callback; it stops the guest path from
     * reverting a switch that is already on.
     */
    private boolean isMessageWink;

    /**
     * Sends the wink-blocking change. Success changes nothing locally, failure reverts the switch
     * and isMessageWink, and a refusal reloads the settings.
     */
    private void changeMessageWinkStatus(final String status) {
        RestClient.changeProfilePrivacy(FieldTypeUtils.ProfilePrivacyType.BlockWinkMessage.toString(), status)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {

                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        onChangeRefused(errorBean);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) return;
                        SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        popup.showAsDropDown(mToolbar);
                        // "1" that failed goes back off; "0" that failed goes back on.
                        if ("1".equals(status)) {
                            bsbMessageWinks.updateSwichState(false);
                            isMessageWink = false;
                        } else {
                            bsbMessageWinks.updateSwichState(true);
                            isMessageWink = true;
                        }
                    }
                });
    }


    /**
     * The annotation routes clicks from the two listed view ids to this method.
     */
    @OnClickEvent(ids = {"btvBlockList","lnlDisableAccount"})
    public void onClickEvent(View view) {
        // ViewUtils.isFastClick drops rapid repeated taps before any page change.
        if (ViewUtils.isFastClick()) return;
        int id = view.getId();
        if (id == R.id.btvBlockList) {
            // Navigation goes through the host activity, with the PageConfig constants naming this
            // page and the target page.
            mListener.onPageChange(EXTRA_SETTINGS_PRIVACY, EXTRA_SETTINGS_BLOCKED_MEMBER);
        } else if (id == R.id.lnlDisableAccount) {
            mListener.onPageChange(EXTRA_SETTINGS_PRIVACY, EXTRA_SETTINGS_ACCOUNT);
        }
    }

    /**
     * Runs on the main thread because it touches views. Each cancel event resets one switch and
     * its flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateState(BaseEvent event) {
        // The pattern lock is set back on without checking LockPatternUtils.
        if (event instanceof CancelPatternDialogEvent) {
            isPatternLockSetted = true;
            bsbPatternLock.updateSwichState(true);
        } else if (event instanceof CancelHideFromAllDialogEvent) {
            // Hide-from-all follows the stored preference, which its confirmation dialog's cancel
            // paths set to false.
            if (LockSharedpreferences.getHideToAll(App.getInstance())) {
                isHideFromAll = true;
                bsbHideFromAll.updateSwichState(true);
            } else {
                isHideFromAll = false;
                bsbHideFromAll.updateSwichState(false);
            }
        } else if (event instanceof CancelLivingWithDialogEvent) {
            // Living-with follows its preference, which changeHideLivingWith writes on success and
            // the load writes from the response.
            if (LockSharedpreferences.getHideLiving(App.getInstance())) {
                isHideLivingWith = true;
                bsbHideLivingWith.updateSwichState(true);
            } else {
                isHideLivingWith = false;
                bsbHideLivingWith.updateSwichState(false);
            }
        } else if (event instanceof CancelShowFavOnlyEvent) {

            if (LockSharedpreferences.getShowtofavoriteonly(App.getInstance())) {
                isShowToFavoriteOnly = true;
                bsbShowToFavoriteOnly.updateSwichState(true);
            } else {
                isShowToFavoriteOnly = false;
                bsbShowToFavoriteOnly.updateSwichState(false);
            }
        }
    }

    /**
     * When the fragment is shown again after being hidden, the pattern row is refreshed, because
     * the setup page may have changed the saved pattern.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            updatePatternLockStatus();
        }
    }

    /**
     * Becoming visible to the user also refreshes the pattern row.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            updatePatternLockStatus();
        }
    }

    /**
     * Each resume rechecks the saved pattern, which the setup page opened from this fragment can
     * change.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePatternLockStatus();
    }

    /**
     * LockPatternUtils is the only source here: the flag, switch, change link and backgrounds are
     * overwritten whatever the dialogs set before. The change link shows only while a pattern
     * exists.
     */
    private void updatePatternLockStatus() {
        if (mLockPatternUtils.savedPatternExists()) {
            isPatternLockSetted = true;
            bsbPatternLock.updateSwichState(true);
            bsbPatternLock.setBackgroundType(5);
            tvChangePattern.setVisibility(View.VISIBLE);
            tvChangePattern.setBackgroundType(4);
        } else {
            isPatternLockSetted = false;
            bsbPatternLock.updateSwichState(false);
            bsbPatternLock.setBackgroundType(4);
            bsbPatternLock.setBackgroundDefault();
            tvChangePattern.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered here so that EventBus stops delivering events to this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

}
