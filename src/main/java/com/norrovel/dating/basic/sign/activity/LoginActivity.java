/*
 * Signs a user in by account name and password or through Facebook, and after a password login can
 * also link a Facebook account. initUI fills the fields from the ACache store and attaches text
 * watchers that keep the login button enabled only while both fields hold text. httpLogin checks
 * the input, waits for a location update, then posts the login with the coordinates and routes the
 * reply by error code. The Facebook path starts FbOauthActivity with request code 100; FBLogin
 * then reads the Graph "me" profile into the FacebookBean singleton and posts a Facebook login.
 * onDestroy cancels the stored calls and closes the loading dialog.
 */
package com.norrovel.dating.basic.sign.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.activity.FbOauthActivity;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.config.ACacheKeyConfig;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.LocationCustomManager;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.SecretUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_login")
public class LoginActivity extends ToolbarActivity implements ActivityIntentConfig, IntentExtraDataKeyConfig,
        ACacheKeyConfig, TextView.OnEditorActionListener {
    /**
     * Intent key read in getExtraData. Only the two constants below select a branch in initUI and
     * in the login success handler; any other non-empty value takes neither branch.
     */
    public static final String EXTRA_LOGIN_TYPE = "login_type";
    public static final String LOGIN_TYPE_NORMAL = "login_type_normal";
    public static final String LOGIN_TYPE_CONNECT_FACEBOOK = "login_type_connect_facebook";

    /**
     * Holds the normal type until getExtraData overwrites it from the intent.
     */
    private String loginType = LOGIN_TYPE_NORMAL;

    @BindViewById
    private TextInputLayout tilAccount;
    @BindViewById
    private TextInputEditText etAccount;
    @BindViewById
    private TextInputLayout tilPassword;
    @BindViewById
    private TextInputEditText etPassword;
    @BindViewById
    private Button btnFeedback;
    @BindViewById
    private Button btnLogin;

    /**
     * Alternative Facebook button. It is shown instead of the LoginButton when the
     * show_new_facebook_btn resource is true.
     */
    @BindViewById(id = "custom_facebook_btn")
    private View mCustomFacebookBtn;
    @BindViewById
    private LoginButton btnLoginWithFacebook;

    @BindViewById
    private TextView tvLoginWithFacebookTips;

    // 正确输入的格式:不为空
    private boolean isAccountRight = false;
    /**
     * Set by the text watchers. btnLogin is enabled only while this flag and isAccountRight are
     * both true.
     */
    private boolean isPassRight = false;

    @BindViewById
    private ImageView ivClearAccount;
    @BindViewById
    private ImageView ivClearPassword;

    @BindViewById
    private ImageView ivSeeLoginPd;


    @BindViewById
    private TextView tvAgreement;
    @BindViewById
    private CheckBox cbAgreement;
    private Dialog mRestoreAccountDialog;
    /**
     * True when a decrypted cached password was put into the field. While it is set, any edit to
     * the account text empties the password field, and the show-password toggle stays hidden.
     */
    private boolean hasOldPassword;
    /**
     * Set by the generic branch of the login error handler and reset on a successful login. While
     * true, the watchers and focus listeners choose the error hint style.
     */
    private boolean isLoginError;
    /**
     * Tracks whether the password is shown in plain text; ivSeeLoginPd flips it.
     */
    private boolean isShowPassword;

    /**
     * Page name from the extra_open_from extra. back() reopens it before finishing.
     */
    private String openFrom = "";
    /**
     * Profile values read from the Graph response in FBLogin and copied into FacebookBean.
     */
    private String name;
    private String email;
    private String birthday;
    private String facebookId;
    private String avator;
    private String gender;
    /**
     * Stored so onDestroy can cancel any request still pending.
     */
    private Call facebookLoginCall;
    private Call loginCall;
    private Call facebookConnectCall;

    /**
     * Each instance only attaches a TextWatcher to the given field and is not kept afterwards.
     * Type 0 handles the account field and type 1 the password field.
     */
    private class CustomTextWatcher {
        public CustomTextWatcher(EditText mEditText, final int type) {
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The account clear icon is updated only while the account field has focus.
                    // The password clear icon below is set by both watchers, so typing in the
                    // account field (type 0) always hides it.
                    if (etAccount.isFocused()) {
                        ivClearAccount.setVisibility(type == 0 && s.length() > 0 ? View.VISIBLE : View.GONE);
                    }
                    ivClearPassword.setVisibility(1 == type && s.length() > 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 账号
                    if (type == 0) {
                        // Removes a trailing space, so "bob " becomes "bob". The deletion is
                        // itself an edit on the same Editable.
                        if (s != null && s.length() > 0 && ' ' == s.charAt(s.length() - 1))
                            s.delete(s.length() - 1, s.length());
                        if (!TextUtils.isEmpty(s)) {
                            isAccountRight = true;
                            tilAccount.setHintTextAppearance(isLoginError ? R.style.UserCenter_TextAppearance_Hint_Error : R.style.UserCenter_TextAppearance_Hint_Right);
                        } else {
                            isAccountRight = false;
                            tilAccount.setHintTextAppearance(isLoginError ? R.style.UserCenter_TextAppearance_Hint_Error : R.style.UserCenter_TextAppearance_Hint);
                        }

                        // 判断按钮是否可点击
                        if (isAccountRight && isPassRight) {
                            // Both watchers run this same check, so the button follows whichever
                            // field changed last.
                            btnLogin.setEnabled(true);
                        } else {
                            btnLogin.setEnabled(false);
                        }
                        // Changing the account empties a restored password. That fires the
                        // password watcher with empty text, which blanks the cached password and
                        // clears hasOldPassword.
                        if (hasOldPassword) {
                            etPassword.setText("");
                        }
                    } else if (1 == type) {
                        // 密码
                        if (!TextUtils.isEmpty(s)) {
                            // A non-empty password counts as valid here; length limits are checked
                            // only in httpLogin.
                            isPassRight = true;
                            tilPassword.setHintTextAppearance(isLoginError ? R.style.UserCenter_TextAppearance_Hint_Error : R.style.UserCenter_TextAppearance_Hint_Right);
                            tilPassword.setBackgroundResource(isLoginError ? R.drawable.shape_user_center_edit_error : R.drawable.shape_user_center_edit_normal);
                        } else {
                            isPassRight = false;
                            tilPassword.setHintTextAppearance(isLoginError ? R.style.UserCenter_TextAppearance_Hint_Error : R.style.UserCenter_TextAppearance_Hint);
                            tilPassword.setBackgroundResource(isLoginError ? R.drawable.shape_user_center_edit_error : R.drawable.shape_user_center_edit_normal);
                        }

                        // 判断按钮是否可点击
                        if (isAccountRight && isPassRight) {
                            btnLogin.setEnabled(true);
                        } else {
                            btnLogin.setEnabled(false);
                        }

                        // While a restored password fills the field, the eye icon is hidden. Once
                        // the field is emptied, the icon returns, the cached password is blanked
                        // and hasOldPassword is cleared, so the watcher shows the icon from then
                        // on.
                        if (!hasOldPassword) {
                            ivSeeLoginPd.setVisibility(View.VISIBLE);
                        } else {
                            if (s.length() == 0) {
                                ivSeeLoginPd.setVisibility(View.VISIBLE);
                                ACache.get(getApplicationContext()).put("acache_pass_word", "");
                                hasOldPassword = false;
                            } else
                                ivSeeLoginPd.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks the password invalid, applies the error style, focuses the field and disables login.
     * The next password edit runs the watcher, which restyles the field and re-enables the button
     * if both fields hold text.
     */
    private void onPasswordError() {
        isPassRight = false;
        tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
        tilPassword.setBackgroundResource(R.drawable.shape_user_center_edit_error);
        tilPassword.requestFocus();
        btnLogin.setEnabled(false);
    }

    /**
     * A missing or empty login type falls back to the normal type. openFrom may become null, which
     * back() handles through TextUtils.isEmpty.
     */
    @Override
    public void getExtraData() {
        loginType = getIntent().getStringExtra(EXTRA_LOGIN_TYPE);
        if (TextUtils.isEmpty(loginType)) {
            loginType = LOGIN_TYPE_NORMAL;
        }
        openFrom = getIntent().getStringExtra("extra_open_from");
    }

    /**
     * Tints the navigation icon while the first toolbar child is pressed and restores the color on
     * release. The listener returns false, so the press still reaches the normal click handling.
     */
    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
                return false;
            }
        });
        setCenterTitle(R.string.label_welcome);
    }

    /**
     * The toolbar home button takes the same path as the hardware back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        if (item.getItemId() == android.R.id.home) {
            back();
            isHandled = true;
        } else
            isHandled = super.onOptionsItemSelected(item);
        return isHandled;
    }

    /**
     * Closes the keyboard, reopens the page named by openFrom if one was given, then finishes this
     * screen.
     */
    private void back() {
        closeKeyBoard();
        if (!TextUtils.isEmpty(openFrom))
            openPage(openFrom);
        finish();
    }

    /**
     * Created in initUI and replaced in FBLogin. It is shown during the login and restore requests
     * and closed in their finish callbacks.
     */
    private CustomProgressDialog loadingDialog;

    /**
     * Reads the cached name and password before bindView, so hasOldPassword is already true when
     * the watchers first fire.
     */
    @Override
    protected void initUI() {
        ACache mACache = ACache.get(mContext);
        String userName = mACache.getAsString("acache_user_name");
        String password = SecretUtils.decrypt(mACache.getAsString("acache_pass_word"));
        if (!TextUtils.isEmpty(password)) {
            hasOldPassword = true;
        }
        bindView();

        loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);

        // Connect mode shows the Facebook tips text and relabels the login button. Normal mode
        // hides the tips.
        if (loginType.equals(LOGIN_TYPE_NORMAL)) {
            tvLoginWithFacebookTips.setVisibility(View.GONE);
            btnLogin.setText(R.string.label_login);
        } else if (loginType.equals(LOGIN_TYPE_CONNECT_FACEBOOK)) {
            tvLoginWithFacebookTips.setVisibility(View.VISIBLE);
            btnLogin.setText(R.string.label_connect_login);
        }

        // Two boolean resources choose between no Facebook button, the stock LoginButton and the
        // custom view.
        if (null != btnLoginWithFacebook) {
            hasFacebookButton = mResources.getBoolean(R.bool.splash_has_face_book_button);
            if (!hasFacebookButton) {
                btnLoginWithFacebook.setVisibility(View.GONE);
            } else {
                if (ViewUtils.getBoolean(R.bool.show_new_facebook_btn)) {
                    btnLoginWithFacebook.setVisibility(View.GONE);
                    mCustomFacebookBtn.setVisibility(View.VISIBLE);
                } else {
                    btnLoginWithFacebook.setVisibility(View.VISIBLE);
                    mCustomFacebookBtn.setVisibility(View.GONE);
                }
            }
        }

        // Runs after bindView, so the cached name, or an empty string when none is cached,
        // replaces any name set from the loginUsername extra.
        if (TextUtils.isEmpty(userName)) {
            tilAccount.getEditText().setText("");
            tilAccount.clearFocus();
        } else {
            tilAccount.setHintAnimationEnabled(false);
            tilAccount.getEditText().setText(userName);
            tilAccount.setHintAnimationEnabled(true);
            tilAccount.clearFocus();
        }
        // Setting the account text above fires the account watcher. With hasOldPassword already
        // true, it empties the password field, and the password watcher then blanks the cache and
        // clears the flag. This block sets the flag again, fills the field and writes the
        // encrypted password back to the cache.
        if (!TextUtils.isEmpty(password)) {
            hasOldPassword = true;
            cbAgreement.setChecked(true);
            //不触发动画效果
            tilPassword.setHintAnimationEnabled(false);
            etPassword.setText(password);
            mACache.put("acache_pass_word", SecretUtils.encrypt(password));
            tilPassword.setHintAnimationEnabled(true);
        }
    }

    /**
     * Cancels the three stored calls and closes the loading dialog, so no callback acts on a
     * destroyed screen through them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != facebookLoginCall) {
            facebookLoginCall.cancel();
        }
        if (null != loginCall) {
            loginCall.cancel();
        }
        if (null != facebookConnectCall) {
            facebookConnectCall.cancel();
        }
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Read from a resource in initUI, and only when the LoginButton view exists.
     */
    private boolean hasFacebookButton;

    /**
     * Attaches the editor, watcher, touch and focus listeners to both fields. It runs from initUI
     * after the cached values are read.
     */
    private void bindView() {
        // A loginUsername extra fills the account field and marks it valid without animating the
        // hint.
        CharSequence username = getIntent().getCharSequenceExtra("loginUsername");
        if (!TextUtils.isEmpty(username)) {
            isAccountRight = true;
            etAccount.clearFocus();
            tilAccount.setHintAnimationEnabled(false);
            etAccount.setText(username);
            tilAccount.setHintAnimationEnabled(true);
        }

        etAccount.setOnEditorActionListener(this);
        new CustomTextWatcher(etAccount, 0);

        // On touch down, hides the password clear icon and shows the account clear icon only if
        // the account has text. Returning false keeps the normal focus and cursor handling.
        etAccount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivClearPassword.setVisibility(View.GONE);
                    ivClearAccount.setVisibility(TextUtils.isEmpty(etAccount.getText().toString()) ? View.GONE : View.VISIBLE);
                }
                return false;
            }
        });

        // Restyles the hint only when the field gains focus; losing focus leaves the current style
        // in place.
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && isAccountRight && !isLoginError) {
                    tilAccount.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Right);
                } else if (hasFocus && isLoginError) {
                    tilAccount.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
                } else if (hasFocus && !isAccountRight) {
                    tilAccount.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint);
                }

            }
        });

        // Starts masked, which matches isShowPassword starting false.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnEditorActionListener(this);

        new CustomTextWatcher(etPassword, 1);

        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivClearAccount.setVisibility(View.GONE);
                    tilPassword.requestFocus();
                    ivClearPassword.setVisibility(TextUtils.isEmpty(etPassword.getText().toString()) ? View.GONE : View.VISIBLE);
                }
                return false;
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && isPassRight && !isLoginError) {
                    tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Right);
                } else if (hasFocus && isLoginError) {
                    tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
                } else if (hasFocus && !isPassRight) {
                    tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint);
                }
            }
        });
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on view id. The annotation lists the same views by id name.
     */
    @Override
    @OnClickEvent(ids = {"ivClearAccount", "ivClearPassword",
            "btnLogin", "tvForgotPassword", "btnFeedback",
            "btnLoginWithFacebook", "ivSeeLoginPd", "tvAgreement", "custom_facebook_btn"})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClearAccount) {
            etAccount.setText("");
        } else if (id == R.id.ivClearPassword) {
            etPassword.setText("");

        } else if (id == R.id.btnLoginWithFacebook) {
            loginWithFacebook();
        } else if (id == R.id.btnLogin) {
            super.closeKeyBoard();
            httpLogin();

        } else if (id == R.id.tvForgotPassword) {
            ScreenUtils.hideSoftKeyboardIfShow(this);
            // Both branches open ForgotPsw. A non-empty username only adds
            // EXTRA_IS_NEED_SHOW_USERNAME set to false.
            String username = etAccount.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putString("extra_open_from", "Login");
            if (!TextUtils.isEmpty(username)) {
                bundle.putBoolean("EXTRA_IS_NEED_SHOW_USERNAME", false);
                openPage("ForgotPsw", bundle);
            } else {
                openPage("ForgotPsw", bundle);
            }
        } else if (id == R.id.btnFeedback) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_email_requested", true);
            bundle.putInt("feedback_topic", 1);
            openPage("Feedback", bundle);
        } else if (id == R.id.ivSeeLoginPd) {
            // Switches between masked and plain text and keeps the icon's selected state in step
            // with isShowPassword.
            if (isShowPassword) {
                ivSeeLoginPd.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivSeeLoginPd.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
            // Moves the cursor to the end after the transformation change.
            etPassword.setSelection(etPassword.getText().length());
        } else if (id == R.id.tvAgreement) {
            // Tapping the label toggles the checkbox. A successful login reads the checkbox to
            // decide whether to cache the password.
            if (cbAgreement.isChecked()) {
                cbAgreement.setChecked(false);
            } else {
                cbAgreement.setChecked(true);
            }
        } else if (id == R.id.custom_facebook_btn) {
            loginWithFacebook();
        }
    }

    /**
     * Hides the keyboard, logs the event, clears the RegisterBean singleton and starts
     * FbOauthActivity for request code 100, which onActivityResult handles.
     */
    private void loginWithFacebook() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (null != imm)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        AnalyticsHelper.logEvent("Button_Sign Up With FaceBook_Launch");

        RegisterBean rb = RegisterBean.getInstance();
        if (null != rb)
            rb.clear();
        Bundle bundle = new Bundle();
        bundle.putInt("ImageSelectorCallFrom", -1);
        startActivityForResult(new Intent(LoginActivity.this, FbOauthActivity.class)
                .putExtras(bundle), 100);
    }

    /**
     * Checks run in order on trimmed text: empty account, empty password, password under 6
     * characters, password over 30. For example, "  abc12 " trims to 5 characters and fails the
     * length check, while 6 to 30 characters pass. Only then does the login start.
     */
    private void httpLogin() {
        final String account = etAccount.getText().toString().trim();
        final String pass = etPassword.getText().toString().trim();

        // An empty account gets the error style and a disabled button but leaves isAccountRight
        // unchanged.
        if (TextUtils.isEmpty(account)) {
            tilAccount.requestFocus();
            showErrorPrompt(R.string.tips_username_request);
            btnLogin.setEnabled(false);
            tilAccount.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
            tilAccount.setBackgroundResource(R.drawable.shape_user_center_edit_error);
        } else if (TextUtils.isEmpty(pass)) {
            tilPassword.requestFocus();
            showErrorPrompt(R.string.tips_password_request);

            onPasswordError();
        } else if (pass.length() < 6) {
            showErrorPrompt(getResources().getString(R.string.tips_password_less));
            onPasswordError();
        } else if (pass.length() > 30) {
            showErrorPrompt(getResources().getString(R.string.tips_password_too_long));
            onPasswordError();
        } else {
            // The dialog opens before the location lookup and is closed in the login call's
            // onFinish.
            loadingDialog.show();
            LocationCustomManager.getInstance().updateJustLocation(new LocationCustomManager.onLocationCustomManagerInterface() {
                @Override
                public void onLocationCustomManagerCallBack(int status, LocationBean data) {
                    // Without location data, empty strings are sent for both coordinates.
                    String gps_lat = "";
                    String gps_lon = "";
                    if (null != data) {
                        gps_lat = data.getGps_latitude();
                        gps_lon = data.getGps_longitude();
                    }

                    // Stored so onDestroy can cancel it.
                    loginCall = RestClient.login(account, pass, gps_lat, gps_lon);
                    loginCall.enqueue(new CustomCallBack<UserBean>() {
                        @Override
                        public void onSuccess(Call<UserBean> call, UserBean userBean) {
                            // The typed password and the city are copied into the returned user
                            // before saveUser stores it.
                            btnFeedback.setVisibility(View.GONE);
                            userBean.setPassword(pass);
                            userBean.setCity_name(userBean.getCity());
                            saveUser(userBean);

                            ACache mACache = ACache.get(getApplicationContext());
                            // A checked box caches the encrypted password; otherwise the entry is
                            // blanked, so the next visit starts with no restored password.
                            if (cbAgreement.isChecked()) {
                                mACache.put("acache_pass_word", SecretUtils.encrypt(pass));
                            } else {
                                mACache.put("acache_pass_word", "");
                            }


                            // Normal login goes straight to loginSuccess. Connect mode first links
                            // the Facebook account, and loginSuccess runs only if that link
                            // succeeds.
                            if (loginType.equals(LOGIN_TYPE_NORMAL)) {
                                loginSuccess();
                            } else if (loginType.equals(LOGIN_TYPE_CONNECT_FACEBOOK)) {
                                connectFacebookWithUserId();
                            }
                            // A second, one-argument RestClient.login call carrying the LOGIN
                            // service type string, made after the user is saved.
                            RestClient.login(StartServiceType.TYPE.LOGIN.toString());
                            isLoginError = false;
                        }

                        // Every error shows the feedback button. Code 107 offers the restore
                        // dialog with the same credentials, 128 handles a changed username, 127
                        // shows only the message, and messages naming a network failure show the
                        // generic request failure. All other errors mark both fields as wrong.
                        @Override
                        public void onError(BaseBean errorBean) {
                            btnFeedback.setVisibility(View.VISIBLE);
                            if ("107".equals(errorBean.getErrcode())) {
                                showDialogRestoreAccount(account, pass);
                            } else if ("128".equals(errorBean.getErrcode())) {
                                // The new name is the trimmed text after the last colon. For
                                // example, "renamed: anna2" gives "anna2"; with no colon,
                                // lastIndexOf returns -1 and the whole message is used.
                                String errMsg = errorBean.getErrmsg();
                                String newUserName = errMsg.substring(errMsg.lastIndexOf(":") + 1).trim();
                                showUsernameChangedDialog(newUserName);
                            } else if ("127".equals(errorBean.getErrcode())) {
                                showErrorPrompt(errorBean.getErrmsg());
                            } else if (errorBean.errmsg.contains("org.apache.http.NoHttpResponseException") || errorBean.getErrmsg().contains("server") || errorBean.getErrmsg().contains("java.net.UnknownHostException")) {
                                // Network-type failures do not set isLoginError, so the fields
                                // keep their current styling.
                                showErrorPrompt(R.string.request_failed);
                            } else {
//                        если логин не удался
                                isLoginError = true;
                                // Applies the error hint, background and label color to both
                                // fields, which isLoginError keeps in place through later edits
                                // until a login succeeds.
                                tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
                                tilPassword.setBackgroundResource(R.drawable.shape_user_center_edit_error);

                                tilAccount.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
                                tilAccount.setBackgroundResource(R.drawable.shape_user_center_edit_error);
                                Utils.changeTextInputLayoutLabelColor(tilPassword, ViewUtils.getColor(R.color.color_prompt));
                                Utils.changeTextInputLayoutLabelColor(tilAccount, ViewUtils.getColor(R.color.color_prompt));

                                // This sequence of focus and layout requests leaves focus on the
                                // account field.
                                tilPassword.requestLayout();
                                tilPassword.requestFocus();
                                tilPassword.clearFocus();
                                tilAccount.requestFocus();
                                tilAccount.requestLayout();

                                // Matches the account touch handler: password clear icon hidden,
                                // account clear icon shown only if there is text.
                                ivClearPassword.setVisibility(View.GONE);
                                ivClearAccount.setVisibility(TextUtils.isEmpty(etAccount.getText().toString()) ? View.GONE : View.VISIBLE);

                                showErrorPrompt(errorBean.getErrmsg());
                            }
                        }

                        // Closes the loading dialog that httpLogin opened before the location
                        // lookup.
                        @Override
                        public void onFinish(Call<UserBean> call) {
                            super.onFinish(call);
                            loadingDialog.cancel();
                        }

                        // Transport failures show the generic request failure after the base
                        // handling.
                        @Override
                        public void onFailure(Call<UserBean> call, Throwable t) {
                            super.onFailure(call, t);
                            showErrorPrompt(R.string.request_failed);
                        }
                    });
                }
            });
        }
    }

    /**
     * Hides the keyboard and restarts payment setup if the payment service reports an unhandled
     * payment. If the years page is enabled and the user is not golden, it opens ShowYear;
     * otherwise it opens the main page with the pattern-lock flag. Then it finishes this screen.
     */
    private void loginSuccess() {
        ScreenUtils.hideSoftKeyboardIfShow(mActivity);
        PaymentService service = Utils.getPaymentService();
        if (null != service && service.isUnhandPayment())
            service.startSetup();
        if (ViewUtils.getBoolean(R.bool.app_show_years_page)) {
            if (getCurrentUser().isGolden()) {// 已经是金牌会员
                boolean isAppSupportPatternLock = ViewUtils.getBoolean(R.bool.app_support_pattern_lock);
                ActivityUtils.getInstance().openPageMain(this, true, isAppSupportPatternLock);
            } else {
                openPage("ShowYear");
            }
        } else {
            boolean isAppSupportPatternLock = ViewUtils.getBoolean(R.bool.app_support_pattern_lock);
            ActivityUtils.getInstance().openPageMain(this, true, isAppSupportPatternLock);
        }
        finish();
    }

    /**
     * Posts the Facebook id and token held in the FacebookBean singleton. The account and password
     * are read again from the fields so that code 107 can offer the restore dialog.
     */
    private void connectFacebookWithUserId() {
        final String account = etAccount.getText().toString().trim();
        final String pass = etPassword.getText().toString().trim();

        String id = FacebookBean.getInstance().getFacebook_id();
        String token = FacebookBean.getInstance().getFacebook_token();

        facebookConnectCall = HttpApiClient.facebookConnect(id, token);
        facebookConnectCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                loginSuccess();
            }

            @Override
            public void onError(BaseBean errorBean) {
                if ("107".equals(errorBean.getErrcode())) {
                    showDialogRestoreAccount(account, pass);
                } else {
                    // Network-type failures show the generic tip; any other message is shown as
                    // the server sent it.
                    if (errorBean.errmsg.contains("org.apache.http.NoHttpResponseException") || errorBean.getErrmsg().contains("server") || errorBean.getErrmsg().contains("java.net.UnknownHostException")) {
                        showErrorPrompt(R.string.http_tips_request_failed);
                    } else {
                        showErrorPrompt(errorBean.errmsg);
                    }
                }

            }
        });
    }

    /**
     * Shows a plain dialog built from the dialog_account_restore layout and keeps it in
     * mRestoreAccountDialog. Only the Facebook login error path uses it.
     */
    private void showDialogRestoreAccount() {
        mRestoreAccountDialog = new Dialog(mContext, R.style.Transparent);
        mRestoreAccountDialog.setContentView(R.layout.dialog_account_restore);
        mRestoreAccountDialog.show();
    }

    /**
     * Shows the title and message through the base class helper. On confirm, the new name is
     * written into the account field and the login runs again.
     */
    private void showUsernameChangedDialog(final String newUserName) {
        String title = getString(R.string.change_username_title_when_not_logged);
        String msg = getString(R.string.tips_change_username_successful, newUserName);
        showUsernameChangedDialog(title, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the account text can empty the password through the account watcher when
                // hasOldPassword is set. The password is read first and written back, then the
                // login button is clicked programmatically.
                String pw = etPassword.getText().toString();
                etAccount.setText(newUserName);
                etPassword.setText(pw);
                btnLogin.performClick();
            }
        });
    }

    /**
     * The positive button re-enables the account with the given credentials. On success it caches
     * the name and the encrypted password regardless of the checkbox, saves the user and runs
     * loginSuccess. The negative button's handler is empty.
     */
    private void showDialogRestoreAccount(final String account, final String pass) {
        new CustomAlertDialog(this).builder()
                .setMsg(R.string.reactive_dialog_tips_account)
                .setTitle(R.string.reactive_dialog_title)
                .setPositiveButton(R.string.label_restore_reactive, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the shared loading dialog, which onFinish cancels. Its cancel
                        // listener below also cancels this request.
                        loadingDialog.show();
                        final Call call = RestClient.enableAccount(account, pass);
                        call.enqueue(new CustomCallBack<UserBean>() {
                            @Override
                            public void onSuccess(Call<UserBean> call, UserBean userBean) {
                                ACache mACache = ACache.get(getApplicationContext());
                                mACache.put("acache_user_name", account);
                                mACache.put("acache_pass_word", SecretUtils.encrypt(pass));

                                userBean.setPassword(pass);
                                saveUser(userBean);
                                loginSuccess();
                            }

                            @Override
                            public void onFailure(Call<UserBean> call, Throwable t) {
                                super.onFailure(call, t);
                                showErrorPrompt(R.string.http_tips_request_failed);
                            }

                            @Override
                            public void onFinish(Call<UserBean> call) {
                                super.onFinish(call);
                                loadingDialog.cancel();
                            }

                            @Override
                            public void onError(BaseBean errorBean) {
                                showErrorPrompt(R.string.http_tips_request_failed);
                            }
                        });
                        // Cancelling the loading dialog cancels the enable request.
                        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                call.cancel();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .show();
    }

    /**
     * Resolves the string resource and passes the text to the String overload.
     */
    private void showErrorPrompt(int content) {
        showErrorPrompt(mResources.getString(content));
    }

    /**
     * Hides the Facebook tips text and shows the message in a popup anchored to the toolbar.
     * Because the cached user name is blanked here, every error shown through this method leaves
     * the account field empty on the next visit.
     */
    private void showErrorPrompt(String content) {
        tvLoginWithFacebookTips.setVisibility(View.GONE);
        SnackTopPopup popup = new SnackTopPopup(this, content);
        popup.showAsDropDown(mToolbar);
        // 清除缓存的用户名
        ACache.get(getApplicationContext()).put("acache_user_name", "");
    }

    /**
     * NEXT moves focus to the password field and GO starts httpLogin. Other actions return false
     * so the default editor handling applies.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isHandled;
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                tilPassword.requestFocus();
                isHandled = true;
                break;
            case EditorInfo.IME_ACTION_GO:
                httpLogin();
                isHandled = true;
                break;
            default:
                isHandled = false;
                break;
        }
        return isHandled;
    }

    /**
     * Sends the back key through back(), so the openFrom page is reopened and super is not called.
     */
    @Override
    public void onBackPressed() {
        back();
    }


    /**
     * Handles only request code 100 from loginWithFacebook. RESULT_OK relabels the button and
     * starts FBLogin; RESULT_CANCELED shows an alert about a Facebook network error. Other result
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    btnLoginWithFacebook.setText(R.string.sign_with_facebook);
                    FBLogin();
                } else if (resultCode == RESULT_CANCELED) {
                    new CustomAlertDialog(this).builder().setTitle(R.string.mason_app_name).setMsg(R.string.tips_network_error_with_facebook)
                            .setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The pending Graph "me" request built in FBLogin.
     */
    private GraphRequest request;

    /**
     * Uses the current Facebook access token for a Graph "me" request whose fields are set below.
     * The callback stores the profile, waits for a location update, then posts a Facebook login
     * with the token and coordinates.
     */
    private void FBLogin() {
        final AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        //使用me请求，获取用户姓名、邮箱等信息
        request = GraphRequest.newMeRequest(mAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // Ignores the response if the activity is gone or finishing, or if no profile
                // object came back.
                if ((null == mActivity) || mActivity.isFinishing() || null == object) {
                    return;
                }
                // Replaces the shared dialog field with a new one, which the later login callbacks
                // close.
                loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
                loadingDialog.show();

                facebookId = object.optString("id");
                // First and last names are joined without a separator, so "Ann" and "Lee" become
                // "AnnLee".
                name = object.optString("first_name") + object.optString("last_name");
                email = object.optString("email");
                birthday = object.optString("birthday");
                gender = object.optString("gender");
                // If the picture path is missing, the exception is caught and avator keeps its
                // earlier value.
                try {
                    avator = object.getJSONObject("picture").getJSONObject("data").optString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final FacebookBean fb = FacebookBean.getInstance();
                fb.setFacebook_id(facebookId);
                fb.setName(name);
                fb.setEmail(email);
                fb.setBirthday(birthday);
                fb.setGender(gender);
                fb.setAvator(avator);
                // The token is stored in the bean, and the login call below reads it back from
                // there.
                fb.setFacebook_token(mAccessToken.getToken());

                LocationCustomManager.getInstance().updateJustLocation(new LocationCustomManager.onLocationCustomManagerInterface() {
                    @Override
                    public void onLocationCustomManagerCallBack(int status, LocationBean data) {
                        // Empty latitude or longitude values from the location data are sent as
                        // empty strings.
                        String gps_lat = "";
                        String gps_lon = "";
                        if (null != data) {
                            if (!TextUtils.isEmpty(data.getGps_latitude()))
                                gps_lat = data.getGps_latitude();
                            if (!TextUtils.isEmpty(data.getGps_longitude()))
                                gps_lon = data.getGps_longitude();
                        }

                        facebookLoginCall = HttpApiClient.loginFB(facebookId, fb.getFacebook_token(),
                                gps_lat, gps_lon);
                        facebookLoginCall.enqueue(new CustomCallBack<UserBean>() {
                            // Stores the token on the returned user, saves it and makes the LOGIN
                            // service call. It then starts fetching the profile picture for
                            // upload, opens Main and finishes without waiting for the picture.
                            @Override
                            public void onSuccess(Call<UserBean> call, UserBean userBean) {
                                userBean.setFacebookToken(fb.getFacebook_token());
                                saveUser(userBean);
                                RestClient.login(StartServiceType.TYPE.LOGIN.toString());
                                // The Facebook picture is added to the account once it is signed in.
                                getFacebookUserPictureAsync(facebookId, true);
                                openPage("Main", null);
                                finish();
                            }

                            // Transport failures show a Facebook login failure toast after the
                            // base handling.
                            @Override
                            public void onFailure(Call<UserBean> call, Throwable t) {
                                super.onFailure(call, t);
                                ToastUtils.textToast(mContext, R.string.tips_facebook_login_failed);
                            }

                            // Closes the dialog created at the start of the Graph callback.
                            @Override
                            public void onFinish(Call<UserBean> call) {
                                super.onFinish(call);
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onError(BaseBean errorBean) {
                                // Code 109 opens Register and finishes. Code 107 shows the plain
                                // restore dialog and logs out of Facebook, and any other code
                                // shows the server message and logs out.
                                if (errorBean.getErrcode().equals("109")) { //需注册
                                    openPage("Register");
                                    finish();
                                } else if ("107".equals(errorBean.getErrcode())) {
                                    showDialogRestoreAccount();
                                    LoginManager.getInstance().logOut();
                                } else {
                                    ToastUtils.textToast(mContext, errorBean.getErrmsg());
                                    LoginManager.getInstance().logOut();
                                }
                                loadingDialog.dismiss();
                            }
                        });
                    }
                });
            }
        });

        // Requests exactly the fields read in the callback, including the picture object.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,email,birthday,gender,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Uses its own local progress dialog, which hides the field of the same name, so the shared
     * loading dialog is not touched.
     */
    private void uploadPublicPhotos(final String urlStr) {
        final CustomProgressDialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        loadingDialog.show();
        // Asks the server to add a photo taken from the given URL.
        Call<NewAllPhotosBean> uploadCall = RestClient.uploadPhotoFromUrl(urlStr);
        uploadCall.enqueue(new CustomCallBack<NewAllPhotosBean>() {
            @Override
            public void onSuccess(Call<NewAllPhotosBean> call, NewAllPhotosBean response) {
                loadingDialog.dismiss();
                App.getInstance();
                // Appends the returned pictures to the current user's list and saves the user.
                // AvatarUpdatedEvent is posted only when the list then holds at least one picture.
                App.getCurrentUser().getComplete_profile_info().getPictures().addAll(response.getPicture());
                App.saveUser();
                if (App.getCurrentUser().getComplete_profile_info().getPictures() != null && App.getCurrentUser().getComplete_profile_info().getPictures().size() >= 1) {
                    EventUtils.post(new AvatarUpdatedEvent(true));
                }
            }

            // On failure or error, closes the dialog only while the activity is still alive;
            // nothing else is done.
            @Override
            public void onFailure(Call<NewAllPhotosBean> call, Throwable t) {
                if (null == mActivity || mActivity.isFinishing())
                    return;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (null == mActivity || mActivity.isFinishing())
                    return;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 通过facebook uid拿到fb的头像并且上传
     */
    private void getFacebookUserPictureAsync(String facebookUserId, final Boolean isLogin) {
        // A null or empty id returns without making a request.
        if (facebookUserId == null || facebookUserId.length() == 0) {
            return;
        }
        Bundle parameters = new Bundle();
        // With redirect set to false, the Graph picture endpoint returns JSON with data.url and
        // data.is_silhouette instead of the image. Width and height ask for 720 by 720.
        parameters.putBoolean("redirect", false);
        parameters.putString("height", "720");
        parameters.putString("type", "normal");
        parameters.putString("width", "720");

        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/" + facebookUserId + "/picture",
                parameters,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // A null response or one carrying an error is ignored, and the stored avatar is
                // left unchanged.
                if (response == null || response.getError() != null) {

                } else {
                    JSONObject responseJsonObject = response.getJSONObject();
                    if (responseJsonObject != null) {
                        String avatarUrl;
                        Boolean isSilhouette;
                        try {
                            JSONObject dataJsonObject = responseJsonObject.getJSONObject("data");
                            isSilhouette = dataJsonObject.getBoolean("is_silhouette");
                            avatarUrl = dataJsonObject.getString("url");

                            // For a real photo, login mode uploads it and other modes store the
                            // URL in FacebookBean. A silhouette clears the stored avatar to an
                            // empty string.
                            if (!isSilhouette) {
                                if (isLogin) {
                                    uploadPublicPhotos(avatarUrl);
                                } else {
                                    FacebookBean.getInstance().setAvator(avatarUrl);
                                }
                            } else {
                                FacebookBean.getInstance().setAvator("");
                            }

                        } catch (Exception e) {
                            // Parse failures are only logged.
                            Log.i("FaceBook", "get user facebook photos error 4" + e.getStackTrace().toString());
                        }
                    }
                }
            }
        });
        graphRequest.executeAsync();
    }


}
