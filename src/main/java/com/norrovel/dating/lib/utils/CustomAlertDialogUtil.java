/*
 * Builds the confirm dialogs shown before a feature, and for the hidden profile also the request
 * that follows the confirm. getOpenProfileDialog's positive button calls openProfile. openProfile
 * sends the privacy change through RestClient and, only when the server answers with success,
 * clears the local flags in LockSharedpreferences before passing the answer on. The dialog's own
 * callback then runs onOpened or shows a toast. The builders return the dialog without calling
 * show on it.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;

import retrofit2.Call;

/**
 * The alerts that stand before a feature: unblock the user, show my hidden profile, upgrade.
 */
public class CustomAlertDialogUtil {

    /**
     * The negative button gets no listener and the positive one runs the caller's onUnblock, so
     * the unblocking itself stays with the caller.
     */
    public static CustomAlertDialog getUnblockedDialog(Context context, View.OnClickListener onUnblock) {
        return new CustomAlertDialog(context).builder()
                .setMsg(R.string.tips_unblock_user)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_unblock, onUnblock);
    }

    /**
     * Offers to show my profile again: the hiding that is on (hidden from all, or shown to
     * favourites only) is turned off on the server and on the device, then onOpened runs.
     */
    public static CustomAlertDialog getOpenProfileDialog(final Context context, final Runnable onOpened) {
        return new CustomAlertDialog(context).builder()
                .setMsg(R.string.unhidden_profile_use_feature)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_show_profile, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(context, new CustomCallBack<BaseBean>() {
                            @Override
                            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                                // A null onOpened is allowed; the profile is then opened with no
                                // follow-up.
                                if (onOpened != null) {
                                    onOpened.run();
                                }
                            }

                            @Override
                            public void onError(BaseBean errorBean) {
                                // Only a server error gets a toast here; onFailure is not
                                // overridden in this callback.
                                ToastUtils.textToast(R.string.http_tips_request_failed);
                            }
                        });
                    }
                });
    }

    /**
     * Turns off the hiding that is on (shown to favourites only, else hidden from all) on the
     * server and, once it agrees, on the device; then hands the answer to the callback.
     */
    public static void openProfile(final Context context, final CustomCallBack<BaseBean> callBack) {
        // Only one setting goes to the server: OnlyFavoriteCanSee when that local flag is on, else
        // HideFromAll, even when the local hide-from-all flag is off as well.
        FieldTypeUtils.ProfilePrivacyType type = LockSharedpreferences.getShowtofavoriteonly(context)
                ? FieldTypeUtils.ProfilePrivacyType.OnlyFavoriteCanSee : FieldTypeUtils.ProfilePrivacyType.HideFromAll;
        // The value "0" is sent to switch the chosen setting off.
        RestClient.changeProfilePrivacy(type.toString(), "0").enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                // Both local flags are cleared whichever one was sent, and only on success, so a
                // failed request leaves the device's flags as they were.
                LockSharedpreferences.saveHideToAll(context, false);
                LockSharedpreferences.saveShowtofavoriteonly(context, false);
                callBack.onSuccess(call, response);
            }

            @Override
            public void onError(BaseBean errorBean) {
                callBack.onError(errorBean);
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                callBack.onFailure(call, t);
            }
        });
    }

    public static CustomAlertDialog getGoldenUpgradeDialog(final Context context, String title, String msg) {
        CustomAlertDialog dialog = new CustomAlertDialog(context).builder().setMsg(msg);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        return dialog.setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.upgrade_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Tells the Upgrade page where the purchase started; this value is fixed
                        // here, whatever title or message the caller passed.
                        bundle.putString("masonPayItFrom", "EVENT_UPGRADE_MYPROFILE_VERIFY_INCOME");
                        ActivityUtils.getInstance().openPage(context, "Upgrade", bundle);
                    }
                });
    }
}
