/*
 * Changes the user's password through three fields: the current password, the new one and a
 * confirmation. It validates locally, sends the change with HttpApiClient.resetPSW, and on success
 * stores the new password on the current user before returning to the options page. The toolbar
 * save action, onOptionsItemSelected and the Done key on the confirm field all end in
 * httpRestPassword. Each field has a clear icon, shown only while it has text, and an eye toggle
 * that switches between masked and plain text. The host must implement OnPageChangeListener, which
 * back uses to clear this page and switch to options.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyEditText;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import retrofit2.Call;

public class PasswordResetFragment extends BaseFragment {
    @BindViewById
    private BeautyEditText betConfirmPassword;
    @BindViewById
    private BeautyEditText betNewPassword;
    @BindViewById
    private BeautyEditText betOriginalPassword;
    @BindViewById
    private ThemeImageView ivClearOldPassword;
    @BindViewById
    private ThemeImageView ivClearNewPassword;
    @BindViewById
    private ThemeImageView ivClearConfirmPassword;
    @BindViewById
    private ThemeImageView ivSeeConfirmPd;
    @BindViewById
    private ThemeImageView ivSeeNewPd;
    @BindViewById
    private ThemeImageView ivSeeOriginalPd;
    private OnPageChangeListener mListener;
    /**
     * Created in viewCreated. Every submit path calls show on it, so it must exist before any
     * submit.
     */
    private CustomProgressDialog mLoadingNormalDialog;
    /**
     * The three flags record whether each field is currently shown unmasked.
     */
    private boolean isShowConfirmPd;
    private boolean isShowNewPd;
    private boolean isShowOriginalPassword;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            throw new RuntimeException(context.toString() + " must implement OnPageChangeListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the same menu as the options page. Item visibility is set in
        // onPrepareOptionsMenu.
        inflater.inflate(R.menu.menu_setting, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs after every invalidation, and updateSaveMenu invalidates on each text change. The
        // save action is therefore re-shown, re-enabled and re-wired each time, while the message
        // action stays hidden.
        MenuItem saveMenuItem = menu.findItem(R.id.action_setting_ok);
        saveMenuItem.setVisible(true);
        menu.findItem(R.id.action_message).setVisible(false);

        //添加导航项点击事件
        View view = MenuItemCompat.getActionView(saveMenuItem);
        ((ViewGroup) view).getChildAt(0).setEnabled(true);
        ((ViewGroup) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpRestPassword();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_setting_ok) {
            // httpRestPassword always returns true, so the selection is reported as consumed.
            return httpRestPassword();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validation order is length first, then match. For example, a new password of "abc12" (5
     * characters) gets the too-short toast, and "abc123" against "abc124" gets the mismatch toast.
     * Both checks skip an empty new password, and the mismatch check also skips an empty
     * confirmation, so in those cases the request is still sent. The method returns true on every
     * path.
     */
    private boolean httpRestPassword() {
        String originalPwd = betOriginalPassword.getContent();
        String newPwd = betNewPassword.getContent();
        String confirmPwd = betConfirmPassword.getContent();
        if (!TextUtils.isEmpty(newPwd) && newPwd.length() < 6) {
            ToastUtils.textToast(mContext, R.string.tips_password_less);
        } else if (!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confirmPwd) && !newPwd.equals(confirmPwd)) {
            ToastUtils.textToast(mContext, R.string.tips_password_not_match);
        } else {
            // A null from getContent is replaced by an empty string before the request is built.
            if (originalPwd == null) {
                originalPwd = "";
            }
            if (newPwd == null) {
                newPwd = "";
            }
            if (confirmPwd == null) {
                confirmPwd = "";
            }

            // Shown before the request is sent and dismissed in onFinish.
            mLoadingNormalDialog.show();

            // Hides the soft keyboard so it doesn't cover the loading dialog.
            if (ScreenUtils.isImeShow(mActivity)) {
                ScreenUtils.hideSoftKeyboardIfShow(mActivity);
            }
            // A final copy, so the anonymous callback can save the submitted password.
            final String newSetPwd = newPwd;
            Call<BaseBean> call = HttpApiClient.resetPSW(newPwd, confirmPwd, originalPwd);
            call.enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    // Updates the stored password, persists the user, then leaves the page through
                    // back.
                    ToastUtils.textToast(mContext, R.string.tips_update_successful, ToastUtils.TOAST_LEVEL_SUCCESS);
                    App.getCurrentUser().setPassword(newSetPwd);
                    App.saveUser();

                    back();
                }

                @Override
                public void onFinish(Call<BaseBean> call) {
                    super.onFinish(call);
                    mLoadingNormalDialog.dismiss();
                }

                @Override
                public void onFailure(Call<BaseBean> call, Throwable t) {
                    super.onFailure(call, t);
                    // A network failure shows an offline popup anchored below the toolbar.
                    SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                    popup.showAsDropDown(mToolbar);
                }

                @Override
                public void onError(BaseBean errorBean) {
                    // Shows the server-reported error message as a toast.
                    ToastUtils.textToast(mContext, errorBean.getErrmsg());
                }
            });
        }
        return true;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_password_reset, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        mLoadingNormalDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        betOriginalPassword.setOnTextChangedListener(new BeautyEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                updateSaveMenu(betOriginalPassword, ivClearOldPassword);
            }
        });
        // Next moves focus from field to field. The confirm field uses Done instead, which
        // submits.
        betOriginalPassword.setEditViewIMOption(EditorInfo.IME_ACTION_NEXT);

        betNewPassword.setOnTextChangedListener(new BeautyEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                updateSaveMenu(betNewPassword, ivClearNewPassword);
            }
        });
        betNewPassword.setEditViewIMOption(EditorInfo.IME_ACTION_NEXT);

        betConfirmPassword.setOnTextChangedListener(new BeautyEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                updateSaveMenu(betConfirmPassword, ivClearConfirmPassword);
            }
        });
        betConfirmPassword.setEditViewIMOption(EditorInfo.IME_ACTION_DONE);
        betConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only Done is handled. Any other action returns false, so default editor handling
                // applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    httpRestPassword();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE, so the icon keeps its space when empty. For example, typing
     * "a" shows the icon, and deleting back to empty hides it. Invalidating the menu makes
     * onPrepareOptionsMenu run again.
     */
    private void updateSaveMenu(BeautyEditText targetEditText, ThemeImageView targetImageView) {
        String input = targetEditText.getText().toString();
        if (input.length() > 0) {
            targetImageView.setVisibility(View.VISIBLE);
        } else {
            targetImageView.setVisibility(View.INVISIBLE);
        }

        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public boolean back() {
        // Clears this page in the host first, then switches to options. Returning true marks the
        // back press as handled.
        mListener.clearPage(PageConfig.EXTRA_SETTINGS_PASSWORD);
        mListener.onPageChange(PageConfig.EXTRA_SETTINGS_PASSWORD
                , PageConfig.EXTRA_SETTINGS_OPTIONS);
        return true;
    }

    @Override
    @OnClickEvent(ids = {"btnForgotPassword", "ivClearOldPassword", "ivClearNewPassword", "ivClearConfirmPassword",
            "ivSeeOriginalPd", "ivSeeNewPd", "ivSeeConfirmPd"})
    public void onClick(View v) {
        // Clear icons empty their field. The eye toggles swap between PasswordTransformationMethod
        // (masked) and HideReturnsTransformationMethod (plain), and mirror the state in the icon's
        // selected flag.
        int i = v.getId();
        if (i == R.id.ivClearOldPassword) {
            betOriginalPassword.setText("");
        } else if (i == R.id.ivClearNewPassword) {
            betNewPassword.setText("");
        } else if (i == R.id.ivClearConfirmPassword) {
            betConfirmPassword.setText("");
        } else if (i == R.id.btnForgotPassword) {
            openPage("ForgotPsw");
        } else if (i == R.id.ivSeeOriginalPd) {
            if (isShowOriginalPassword) {
                ivSeeOriginalPd.setSelected(false);
                betOriginalPassword.getEditText().setTransformationMethod(
                        PasswordTransformationMethod.getInstance());
                isShowOriginalPassword = false;
            } else {
                ivSeeOriginalPd.setSelected(true);
                betOriginalPassword.getEditText().setTransformationMethod(
                        HideReturnsTransformationMethod.getInstance());
                isShowOriginalPassword = true;
            }
            // Changing the transformation can reset the cursor, so it is put back at the end of
            // the text.
            betOriginalPassword.getEditText().setSelection(betOriginalPassword.getEditText().getText().length());
        } else if (i == R.id.ivSeeNewPd) {
            if (isShowNewPd) {
                ivSeeNewPd.setSelected(false);
                betNewPassword.getEditText().setTransformationMethod(
                        PasswordTransformationMethod.getInstance());
                isShowNewPd = false;
            } else {
                ivSeeNewPd.setSelected(true);
                betNewPassword.getEditText().setTransformationMethod(
                        HideReturnsTransformationMethod.getInstance());
                isShowNewPd = true;
            }
            betNewPassword.getEditText().setSelection(betNewPassword.getEditText().getText().length());
        } else if (i == R.id.ivSeeConfirmPd) {
            if (isShowConfirmPd) {
                ivSeeConfirmPd.setSelected(false);
                betConfirmPassword.getEditText().setTransformationMethod(
                        PasswordTransformationMethod.getInstance());
                isShowConfirmPd = false;
            } else {
                ivSeeConfirmPd.setSelected(true);
                betConfirmPassword.getEditText().setTransformationMethod(
                        HideReturnsTransformationMethod.getInstance());
                isShowConfirmPd = true;
            }
            betConfirmPassword.getEditText().setSelection(betConfirmPassword.getEditText().getText().length());
        }
    }

}
