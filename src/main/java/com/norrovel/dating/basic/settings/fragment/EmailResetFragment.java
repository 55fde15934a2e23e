/*
 * Lets the signed-in user change their account email, with the new address typed twice plus the
 * account password. Each field's text listener strips unwanted characters and recomputes one
 * shared save flag. It then invalidates the options menu, so onPrepareOptionsMenu enables or
 * disables the save action view from that flag. Save, the menu item or the keyboard Done action
 * all go through httpRestEmail. On success it updates and persists the cached user and notifies
 * listeners. It then asks the hosting activity, through OnPageChangeListener, to leave for the
 * settings options page.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.ResetEmailEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyEditText;
import com.norrovel.dating.lib.widget.BeautyEmailEditText;

import retrofit2.Call;

/**
 * EmailResetFragment:修改邮箱
 */
public class EmailResetFragment extends BaseFragment {
    @BindViewById
    private TextView tvPrompt, tvCurrentEmail;
    @BindViewById
    private BeautyEmailEditText betNewEmail;
    @BindViewById
    private BeautyEmailEditText betConfirmEmail;
    @BindViewById
    private BeautyEditText betPassword;
    @BindViewById
    private ImageView ivClearPassword;
    @BindViewById
    private ThemeImageView ivSeeLoginPd;

    /**
     * Built once in viewCreated, shown just before the request is enqueued and dismissed in the
     * callback's onFinish.
     */
    private CustomProgressDialog mLoadingNormalDialog;
    /**
     * Each flag means only that its field is non-empty; format and matching are checked later, in
     * httpRestEmail.
     */
    private boolean isEmailRight = false;
    private boolean isConfirmEmailRight = false;
    private boolean isPasswordRight = false;
    /**
     * True only when all three fields hold text; read by onPrepareOptionsMenu to enable the save
     * button and by httpRestEmail as its guard.
     */
    private boolean isSaveEnable = false;
    /**
     * Tracks whether the password is shown as plain text; starts false, so the field begins
     * masked.
     */
    private boolean isShowPassword;

    private MenuItem saveMenuItem;
    /**
     * Optional callback set from outside; null is allowed and simply skipped on success.
     */
    private UpdateEmailSuccessListener updateEmailSuccessListener;
    private OnPageChangeListener mListener;

    public interface UpdateEmailSuccessListener {
        void updateEmailSuccess();
    }

    /**
     * The host context must implement OnPageChangeListener, because back() routes navigation
     * through it; a failed cast is rethrown as a RuntimeException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnPageChangeListener)context;
        } catch (Exception e) {
            throw new RuntimeException(context.toString() + " must implement OnPageChangeListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_setting, menu);
    }

    /**
     * Runs again after every supportInvalidateOptionsMenu call from the text listeners. That is
     * how the first child of the save item's action view picks up the current isSaveEnable value.
     * The click listener is attached here because an action view does not deliver clicks to
     * onOptionsItemSelected.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        saveMenuItem = menu.findItem(R.id.action_setting_ok);
        saveMenuItem.setVisible(true);
        menu.findItem(R.id.action_message).setVisible(false);
        final View view = MenuItemCompat.getActionView(saveMenuItem);
        ((ViewGroup)view).getChildAt(0).setEnabled(isSaveEnable);
        ((ViewGroup)view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                httpRestEmail();
            }
        });
    }

    /**
     * Consumes the save item through httpRestEmail, which always returns true; other items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_setting_ok) {
            return httpRestEmail();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing unless all three fields are filled, and always returns true so menu callers
     * treat the event as handled. Checks run in order: the two emails must be equal, then the
     * password must be non-empty and at least 6 characters. The first failure shows a prompt and
     * stops before any request.
     */
    private boolean httpRestEmail() {
        if (isSaveEnable) {
            final String newEmail = betNewEmail.getContent();
            final String confirmEmail = betConfirmEmail.getContent();
            if (!confirmEmail.equals(newEmail)) {
                showErrorPrompt(ViewUtils.getString(R.string.tips_confirm_email_not_same));
                return true;
            }
            final String confirmPwd = betPassword.getContent();
            if (TextUtils.isEmpty(confirmPwd)) {
                showErrorPrompt(ViewUtils.getString(R.string.tips_new_email_required));
                return true;
            } else if (confirmPwd.length() < 6) {
                showErrorPrompt(ViewUtils.getString(R.string.tips_password_less));
                return true;
            }
            // The dialog stays up until onFinish; the keyboard is hidden first so the prompt and
            // dialog are not covered.
            mLoadingNormalDialog.show();
            if (ScreenUtils.isImeShow(mContext)) {
                ScreenUtils.hideSoftKeyboardIfShow(mActivity);
            }
            HttpApiClient.resetEmail(newEmail, confirmPwd).enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(final Call<BaseBean> call, final BaseBean response) {
                    // The cached user takes the new address and its verified flag is reset to 0,
                    // since the new address has not been verified. It is then saved so the change
                    // survives a restart.
                    App.getCurrentUser().setEmail(newEmail);
                    App.getCurrentUser().getComplete_profile_info().setVerified_email(0);
                    App.saveUser(App.getCurrentUser());
                    ToastUtils.textToast(ViewUtils.getString(R.string.tips_update_successful), ToastUtils.TOAST_LEVEL_SUCCESS);
                    if (updateEmailSuccessListener != null) {
                        updateEmailSuccessListener.updateEmailSuccess();
                    }
                    EventUtils.post(new ResetEmailEvent());
                    // Leaves the page only after the listener and the ResetEmailEvent have been
                    // delivered, so subscribers see the updated user.
                    back();
                }

                @Override
                public void onFailure(final Call<BaseBean> call, final Throwable t) {
                    super.onFailure(call, t);
                    showErrorPrompt(ViewUtils.getString(R.string.network_offline));
                }

                // Dismissing here rather than in each outcome callback keeps a single place that
                // closes the dialog.
                @Override
                public void onFinish(final Call<BaseBean> call) {
                    super.onFinish(call);
                    mLoadingNormalDialog.dismiss();
                }

                // Server-side rejections arrive here with the server's own message, unlike
                // transport failures, which show the generic offline text.
                @Override
                public void onError(final BaseBean errorBean) {
                    showErrorPrompt(errorBean.getErrmsg());
                }
            });
        }
        return true;
    }

    @Override
    protected View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_email_reset, container, false);
    }

    /**
     * Shows the current address when one exists; otherwise it swaps the prompt text and leaves the
     * current-email view as it is.
     */
    @Override
    protected void viewCreated(final View view, final Bundle savedInstanceState) {
        mLoadingNormalDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);

        if (TextUtils.isEmpty(App.getCurrentUser().getEmail())) {
            tvPrompt.setText(R.string.tips_current_email_wrong);
        } else {
            tvCurrentEmail.setText(App.getCurrentUser().getEmail());
            tvCurrentEmail.setVisibility(View.VISIBLE);
        }

        // After filtering, all three fields are re-read, so the save flag always reflects every
        // field and not just the one that changed.
        betNewEmail.setOnTextChangedListener(new BeautyEmailEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                final String input = betNewEmail.getText().toString();
                final String temp = StringUtils.StringFilterNameSpace(input);
                // Writes back only when the filter changed something. The following line re-reads
                // the field so later checks use the filtered text.
                if (!input.equals(temp)) {
                    betNewEmail.setText(temp);
                }
                final String email = betNewEmail.getText().toString();
                isEmailRight = !TextUtils.isEmpty(email.toString());
                isConfirmEmailRight = !TextUtils.isEmpty(betConfirmEmail.getText().toString());
                isPasswordRight = !TextUtils.isEmpty(betPassword.getText().toString());
                isSaveEnable = isEmailRight && isConfirmEmailRight && isPasswordRight;
                // Forces onPrepareOptionsMenu to run again so the save button's enabled state
                // follows isSaveEnable.
                getActivity().supportInvalidateOptionsMenu();
            }
        });

        betConfirmEmail.setOnTextChangedListener(new BeautyEmailEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                final String input = betConfirmEmail.getText().toString();
                final String temp = StringUtils.StringFilterNameSpace(input);
                if (!input.equals(temp)) {
                    betConfirmEmail.setText(temp);
                }
                final String confirm = betConfirmEmail.getText().toString();
                isConfirmEmailRight = !TextUtils.isEmpty(confirm.toString());
                isEmailRight = !TextUtils.isEmpty(betNewEmail.getText().toString());
                isPasswordRight = !TextUtils.isEmpty(betPassword.getText().toString());
                isSaveEnable = isEmailRight && isConfirmEmailRight && isPasswordRight;
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        // Next moves focus on from the new-email field; the password field below uses Done, which
        // submits.
        betNewEmail.setEditViewIMOption(EditorInfo.IME_ACTION_NEXT);
        betPassword.setOnTextChangedListener(new BeautyEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                final String input = betPassword.getText().toString();
                // The password is filtered by StringFilterNumAndChar before validation; the clear
                // icon is shown only while the field is non-empty.
                final String temp = StringUtils.StringFilterNumAndChar(input);
                if (!input.equals(temp)) {
                    betPassword.setText(temp);
                }
                final String password = betPassword.getText().toString();
                isPasswordRight = !TextUtils.isEmpty(password);
                ivClearPassword.setVisibility(password.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                isEmailRight = !TextUtils.isEmpty(betNewEmail.getText().toString());
                isConfirmEmailRight = !TextUtils.isEmpty(betConfirmEmail.getText().toString());
                isSaveEnable = isEmailRight && isConfirmEmailRight && isPasswordRight;
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        betPassword.setEditViewIMOption(EditorInfo.IME_ACTION_DONE);
        // Done on the keyboard submits the same way as the save button, including the isSaveEnable
        // guard; other actions are left unhandled.
        betPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    httpRestEmail();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private String encryptEmail(String email) {
        final int position = email.indexOf("@");
        if (position == -1) return null;
        final String hide = email.substring(0, position);
        final String notChange = email.substring(position, email.length());
        final char[] chars = hide.toCharArray();
        if (chars.length > 3) {
            for (int i = 0; i < 4; i++) {
                if (i + 3 < chars.length) {
                    chars[i + 3] = '*';
                } else {
                    break;
                }
            }
        }
        final String secret = String.valueOf(chars);
        return secret + notChange;
    }

    @OnClickEvent(ids = {
            "btnForgotPassword", "ivClearPassword", "ivSeeLoginPd"
    })
    public void onClickEvent(final View view) {
        // Ignores clicks once detached from the activity and rapid repeat clicks.
        if (mActivity == null || ViewUtils.isFastClick()) {
            return;
        }
        final int viewId = view.getId();
        if (viewId == R.id.btnForgotPassword) {
            openPage("ForgotPsw");
        } else if (viewId == R.id.ivClearPassword) {
            betPassword.setText("");
        } else if (viewId == R.id.ivSeeLoginPd) {
            // Switches between a masked and a plain-text transformation, with the icon's selected
            // state mirroring isShowPassword.
            if (isShowPassword) {
                ivSeeLoginPd.setSelected(false);
                betPassword.getEditText().setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                isShowPassword = false;
            } else {
                ivSeeLoginPd.setSelected(true);
                betPassword.getEditText().setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                isShowPassword = true;
            }
            // Puts the cursor back at the end of the text after the transformation change.
            betPassword.getEditText().setSelection(betPassword.getEditText().getText().length());
        }
    }

    /**
     * Removes the email page before switching to the settings options page; returns true to mark
     * the back press as consumed.
     */
    @Override
    public boolean back() {
        mListener.clearPage(PageConfig.EXTRA_SETTINGS_EMAIL);
        mListener.onPageChange(PageConfig.EXTRA_SETTINGS_EMAIL, PageConfig.EXTRA_SETTINGS_OPTIONS);
        return true;
    }

    public void setUpdateEmailSuccessListener(final UpdateEmailSuccessListener updateEmailSuccessListener) {
        this.updateEmailSuccessListener = updateEmailSuccessListener;
    }
}
