/*
 * Shows three server-backed notification switches: messages, connections and private-album
 * requests. On creation it fetches the current values with a setNotification call that names no
 * key and shows a loading state until the reply arrives. Flipping a switch sends one
 * setNotification call naming only that switch's key. A success stores "1" or "0" on the current
 * user and persists it. An error or failure puts the switch back to its previous position.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.SettingNotificationBean;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.BeautifulSlipButton;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import retrofit2.Call;

public class NotificationFragment extends BaseFragment {
    /**
     * Each switch pairs with one update method and one cache method; the summary text and the
     * requests switch are made visible in initView.
     */
    @BindViewById
    private BeautifulSlipButton bsbMessage, bsbConnection, bsbRequests;
    @BindViewById
    private ProgressCombineView mProgressCombineView;
    @BindViewById
    private TextView tvRequestsNotificationSummary;

    @Override
    protected View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_setting_notification, container, false);
    }

    /**
     * Animation is turned off after setup, so later programmatic state changes, such as those from
     * the initial load, switch without animating.
     */
    @Override
    protected void viewCreated(final View view, final Bundle savedInstanceState) {
        initView();
        setAnimation(false);
    }

    /**
     * Registers the three switch listeners before starting the initial load.
     */
    private void initView() {
        bsbRequests.setVisibility(View.VISIBLE);
        tvRequestsNotificationSummary.setVisibility(View.VISIBLE);
        bsbMessage.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(final boolean isSwitchOn) {
                if (isSwitchOn) {
                    updateMessageNoticeStatus(true);
                } else {
                    updateMessageNoticeStatus(false);
                }
            }
        });
        bsbConnection.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(final boolean isSwitchOn) {
                if (isSwitchOn) {
                    updateConnectionNoticeStatus(true);
                } else {
                    updateConnectionNoticeStatus(false);
                }
            }
        });
        bsbRequests.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(final boolean isSwitchOn) {
                if (isSwitchOn) {
                    updateRequestNoticeStatus(true);
                } else {
                    updateRequestNoticeStatus(false);
                }
            }
        });
        requestNotification();
    }

    /**
     * Sends the new message-notification state with only the first key slot filled. Nothing local
     * changes until the server confirms, and a rejection or failure reverts the switch.
     */
    private void updateMessageNoticeStatus(final boolean isOpen) {
        HttpApiClient.setNotification("message_notice_on", "", "", isOpen).enqueue(new CustomCallBack<SettingNotificationBean>() {
            @Override
            public void onSuccess(final Call<SettingNotificationBean> call, final SettingNotificationBean response) {
                cacheMessageNoticeStatus(isOpen);
            }

            @Override
            public void onError(final BaseBean errorBean) {
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
                // Reverting means setting the opposite of the requested state, which is the
                // position the switch had before the user flipped it.
                if (isOpen) {
                    bsbMessage.updateSwichState(false);
                } else {
                    bsbMessage.updateSwichState(true);
                }
            }

            @Override
            public void onFailure(final Call<SettingNotificationBean> call, final Throwable t) {
                super.onFailure(call, t);
                final SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                popup.showAsDropDown(mToolbar);
                if (isOpen) {
                    bsbMessage.updateSwichState(false);
                } else {
                    bsbMessage.updateSwichState(true);
                }
            }
        });
    }

    /**
     * The user model stores the flag as the string "1" or "0", matching what requestNotification
     * compares against.
     */
    private void cacheMessageNoticeStatus(final boolean open) {
        if (open) {
            App.getCurrentUser().setMessage_notice_on("1");
        } else {
            App.getCurrentUser().setMessage_notice_on("0");
        }
        App.saveUser(App.getCurrentUser());
    }

    private void updateConnectionNoticeStatus(final boolean isOpen) {
        // Same flow as the message switch, with the key in the second slot.
        HttpApiClient.setNotification("", "connection_notice_on", "", isOpen).enqueue(new CustomCallBack<SettingNotificationBean>() {
            @Override
            public void onSuccess(final Call<SettingNotificationBean> call, final SettingNotificationBean response) {
                cacheMatchNoticeStatus(isOpen);
            }

            @Override
            public void onError(final BaseBean errorBean) {
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
                if (isOpen) {
                    bsbConnection.updateSwichState(false);
                } else {
                    bsbConnection.updateSwichState(true);
                }
            }

            @Override
            public void onFailure(final Call<SettingNotificationBean> call, final Throwable t) {
                super.onFailure(call, t);
                final SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                popup.showAsDropDown(mToolbar);
                if (isOpen) {
                    bsbConnection.updateSwichState(false);
                } else {
                    bsbConnection.updateSwichState(true);
                }
            }
        });
    }

    /**
     * Persists the connection-notification flag; it is the cache counterpart of
     * updateConnectionNoticeStatus.
     */
    private void cacheMatchNoticeStatus(final boolean open) {
        if (open) {
            App.getCurrentUser().setConnection_notice_on("1");
        } else {
            App.getCurrentUser().setConnection_notice_on("0");
        }
        App.saveUser(App.getCurrentUser());
    }

    private void updateRequestNoticeStatus(final boolean isOpen) {
        // Same flow again, with the private-album request key in the third slot.
        HttpApiClient.setNotification("", "", "private_album_req_notice_on", isOpen).enqueue(new CustomCallBack<SettingNotificationBean>() {

            @Override
            public void onSuccess(final Call<SettingNotificationBean> call, final SettingNotificationBean response) {
                cacheRequestNoticeStatus(isOpen);
            }

            @Override
            public void onError(final BaseBean errorBean) {
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
                if (isOpen) {
                    bsbRequests.updateSwichState(false);
                } else {
                    bsbRequests.updateSwichState(true);
                }
            }

            @Override
            public void onFailure(final Call<SettingNotificationBean> call, final Throwable t) {
                super.onFailure(call, t);
                final SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                popup.showAsDropDown(mToolbar);
                if (isOpen) {
                    bsbRequests.updateSwichState(false);
                } else {
                    bsbRequests.updateSwichState(true);
                }
            }
        });
    }

    private void cacheRequestNoticeStatus(final boolean open) {
        if (open) {
            App.getCurrentUser().setPrivate_album_req_notice_on("1");
        } else {
            App.getCurrentUser().setPrivate_album_req_notice_on("0");
        }
        App.saveUser(App.getCurrentUser());
    }

    /**
     * Shows loading, then fills the switches from the server's reply; it is also used as the retry
     * action from the error view.
     */
    private void requestNotification() {
        mProgressCombineView.showLoading();
        // All key slots are empty, so this call changes nothing and serves only to read back the
        // current settings.
        HttpApiClient.setNotification("", "", "", false).enqueue(new CustomCallBack<SettingNotificationBean>() {
            @Override
            public void onSuccess(final Call<SettingNotificationBean> call, final SettingNotificationBean response) {
                // Only the exact string "1" turns a switch on; null or any other value leaves it
                // off.
                if ("1".equals(response.getMessage_notice_on())) {
                    bsbMessage.updateSwichState(true);
                } else {
                    bsbMessage.updateSwichState(false);
                }
                if ("1".equals(response.getConnection_notice_on())) {
                    bsbConnection.updateSwichState(true);
                } else {
                    bsbConnection.updateSwichState(false);
                }

                if ("1".equals(response.getPrivate_album_req_notice_on())) {
                    bsbRequests.updateSwichState(true);
                } else {
                    bsbRequests.updateSwichState(false);
                }
                mProgressCombineView.showContent();
            }

            @Override
            public void onError(final BaseBean errorBean) {
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
                // A server error shows its message and then the retry view; a transport failure
                // shows only the retry view.
                mProgressCombineView.showNetworkError(mNetworkErrorClickListener);
            }

            @Override
            public void onFailure(final Call<SettingNotificationBean> call, final Throwable t) {
                mProgressCombineView.showNetworkError(mNetworkErrorClickListener);
            }
        });
    }

    /**
     * Retries the initial load from the network-error view.
     */
    private View.OnClickListener mNetworkErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            requestNotification();
        }
    };

    /**
     * Applies the same animation setting to all three switches.
     */
    private void setAnimation(boolean isAnimation) {
        bsbMessage.setSwichStateEnableAnimation(isAnimation);
        bsbConnection.setSwichStateEnableAnimation(isAnimation);
        bsbRequests.setSwichStateEnableAnimation(isAnimation);
    }
}
