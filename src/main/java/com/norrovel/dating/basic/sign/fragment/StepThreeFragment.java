/*
 * Runs the third registration step: it collects email, username, password and, when a boolean
 * resource enables it, a phone number, checks each field locally and then sends the registration
 * request. Per-field watchers and touch listeners keep the validity flags and the clear-button
 * visibility in step with the text, and the error helpers flip those flags back and mark the field
 * red. The continue button or the keyboard's done action runs onContinueClick, which checks the
 * fields in order and either calls doRegister directly or, with the phone row shown, chains the
 * check, send and verify requests and calls doRegister only after a successful verify. doRegister
 * copies this step's input into the shared RegisterBean singleton; on success the returned
 * UserBean is filled from it, an avatar URL from FacebookBean may be uploaded, and registerDone
 * saves the user, opens InitUserProfileActivity and clears RegisterBean.
 */
package com.norrovel.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.am.utility.utils.NetworkUtil;
import com.appsflyer.AppsFlyerLib;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.activity.InitUserProfileActivity;
import com.norrovel.dating.basic.main.cache.RetentionCache;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.ErrorBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.bean.usercenter.CheckPhoneEnableRegisterBean;
import com.norrovel.dating.lib.config.ACacheKeyConfig;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.countrycode.Country;
import com.norrovel.dating.lib.countrycode.CountryPicker;
import com.norrovel.dating.lib.countrycode.OnPick;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.psinput.PhoneVerifyCodeInputDialogFragment;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.HttpUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * 注册第三步填写资料页面
 */
public class StepThreeFragment extends BaseFragment implements
        ActivityIntentConfig, IntentExtraDataKeyConfig, PageConfig, ACacheKeyConfig,
        TextView.OnEditorActionListener {

    /**
     * Field kinds passed to CustomTextWatcher; its onTextChanged branches on them to pick which
     * flags, styles and clear button to update.
     */
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_USER_NAME = 1;
    public static final int TYPE_PASSWORD = 2;
    public static final int TYPE_PHONE_NUMBER = 3;
    /**
     * viewCreated and initUI use these views without null checks, so they rely on the BindViewById
     * injection having assigned them first.
     */
    @BindViewById
    private EditText etUsername;
    @BindViewById
    private EditText etPassword;
    @BindViewById
    private Button btnContinue;
    /**
     * The TextInputLayouts are the main handle on each field: most reads and writes go through
     * getEditText() on them rather than through the separately bound EditTexts.
     */
    @BindViewById
    private TextInputLayout tilUserName, tilPassword, tilEmail,tilPhone;
    @BindViewById
    private EditText etPhone;
    @BindViewById
    private TextView tvCountryCode;
    @BindViewById
    private ImageView ivClearAccount;
    @BindViewById
    private ImageView ivClearPassword;
    @BindViewById
    private ImageView ivClearEmail;
    @BindViewById
    private ImageView ivClearPhone;
    @BindViewById
    private ThemeImageView ivSeeLoginPd;
    /**
     * isEmailRight and isUserNameRight become true when their field is non-empty (watcher) or
     * passes its format check, and false on an error; onContinueClick reads them right after
     * running the checks.
     */
    private boolean isEmailRight = false;
    private boolean isUserNameRight = false;
    /**
     * Inverted sense: true means the password is empty or failed checkPassword, and registration
     * stops while it is true. It starts true because the field starts empty.
     */
    private boolean isPasswordNone = true;
    /**
     * Whether ivSeeLoginPd currently shows the password as plain text; onClick flips it together
     * with the transformation method, starting from the masked state set in viewCreated.
     */
    private boolean isShowPassword;
    @BindViewById
    private EditText etEmail;
    @BindViewById
    private CheckBox cbAgreement;
    @BindViewById
    private TextView tvAgreement;
    /**
     * Shown before the register request and the phone check request, and cancelled from their
     * onFinish callbacks.
     */
    private CustomProgressDialog loadingDialog;
    /**
     * Mirrors cbAgreement through its change listener; doRegister refuses to go on while it is
     * false.
     */
    private boolean isAgreedAgreement = false;

    @BindViewById
    private RelativeLayout fragmentWarn;
    /**
     * Kept so onDetach can cancel a registration request that is still pending.
     */
    private Call registerCall;
    /**
     * Read from a boolean resource in initUI; when true the phone row is visible and
     * onContinueClick routes through checkPhoneNumber instead of registering directly.
     */
    private boolean hasPhoneNumberInput;
    /**
     * True while the phone field is empty, as set by its watcher; onContinueClick forces it to
     * false when the phone row is hidden.
     */
    private boolean isEmptyPhoneNumber;
    /**
     * Holds the avatar upload request started after a successful registration.
     */
    private Call uploadPhotoCall;

    /**
     * Once verified, phone_number holds the trimmed country-code text followed directly by the
     * trimmed digits, with no separator between them.
     */
    private String phone_number;
    private String phoneVerifyId;
    private String verify_code;
    /**
     * Becomes true only through a server error naming both email and username; after that each
     * edit of either field reruns checkEmailAndNameIsSame, which can clear it again.
     */
    private boolean isEmailAndNameSame = false;
    /**
     * The dialog from the latest successful send; the verify callbacks dismiss and restyle it
     * through this field rather than a local, so a later dialog replaces the reference they use.
     */
    private PhoneVerifyCodeInputDialogFragment verifyCodeInputDialogFragment;
    /**
     * Starts true; any rejected or failed check request or onPhoneError sets it false. The check
     * request's onFinish closes the loading dialog only when it is false, so on the success path
     * the dialog stays up until the send request finishes.
     */
    private boolean isPhoneNumberEnableRegister=true;
    @BindViewById
    private LinearLayout llPhoneNumberInput;
    private String cachePhone;

    /**
     * 当用户昵称和邮箱的@前部分相同时，需要实时监听该情况
     * @param email 邮箱
     * @param userName 昵称
     */
    private void checkEmailAndNameIsSame(String email, String userName) {
        if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(userName)){
            String[] split = email.split("@");
            // The length guard covers input such as "@", which split turns into an empty array; an
            // empty first part, as in "@x", leaves the flag at its previous value.
            if(split.length>0 && !TextUtils.isEmpty(split[0])){
                if(userName.equals(split[0])){
                    isEmailAndNameSame = true;
                }else {
                    isEmailAndNameSame = false;
                }
            }
        }else {
            isEmailAndNameSame = false;
        }
    }

    @Override
    public void onDetach() {
        // Event-bus unregistering and cancelling the pending registration happen before the
        // fragment loses its activity.
        EventUtils.unregisterEventBus(this);
        if (registerCall != null) {
            registerCall.cancel();
        }
        super.onDetach();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_step_three, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Created before initUI attaches any listener, so no path into doRegister or
        // checkPhoneNumber can reach a null dialog.
        loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        // Starts the password masked, which matches the initial false of isShowPassword.
        tilPassword.getEditText().setTransformationMethod(new PasswordTransformationMethod());
        initUI();
        initAgreement();
        // This listener is the only writer of isAgreedAgreement; tvAgreement and fragmentWarn
        // clicks change the checkbox, so they reach it too.
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsHelper.logEvent("CheckBox_Agreement_RS3");
                isAgreedAgreement = isChecked;
                changeDoneButtonStatus();
            }
        });
    }

    /**
     * 协议初始化和内容点击响应事件
     */
    private void initAgreement() {
        String str = tvAgreement.getText().toString();
        SpannableString SpannableInfo = new SpannableString(str);
        String serviceAgreement = mContext.getResources().getString(R.string.label_service_agreement);
        String privacyPolicy = mContext.getResources().getString(R.string.label_privacy_policy);
        // Only the first occurrence of each label becomes clickable.
        SpannableInfo.setSpan(new Clickable(onServiceAgreementClick), str.indexOf(serviceAgreement), str.indexOf(serviceAgreement) + serviceAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableInfo.setSpan(new Clickable(onPrivacyPolicyClick), str.indexOf(privacyPolicy), str.indexOf(privacyPolicy) + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(SpannableInfo);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
        // highlight hides the selection color a tapped span would otherwise show.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(ViewUtils.getColor(R.color.transparent));
    }

    /**
     * 缓存当前输入的邮箱和昵称
     */
    private String cachedEmail = "";
    private String cachedName = "";

    @Override
    public void onResume() {
        super.onResume();
        // Email priority: a non-empty FacebookBean email wins, then the one stored in
        // RegisterBean, then the text cached in onPause, else empty. The chosen value replaces the
        // field's text on each resume.
        String email = "";
        String emailFromFB = FacebookBean.getInstance().getEmail();
        String emailFromCache = RegisterBean.getInstance().getEmail();
        EditText emailEditText = tilEmail.getEditText();
        if(TextUtils.isEmpty(emailFromFB)){
            if(!TextUtils.isEmpty(emailFromCache)){
                email = emailFromCache;
            }else {
                email = TextUtils.isEmpty(cachedEmail) ? "" : cachedEmail;
            }
        }else {
            email = emailFromFB;
        }
        emailEditText.setText(email);
        String name = FacebookBean.getInstance().getName();
        String userName = RegisterBean.getInstance().getUsername();
        // Hides the clear buttons of the fields that lack focus and moves the cursor to the end of
        // the focused text; the password branch leaves its cursor where it was.
        if(null != getActivity().getCurrentFocus()){
            int id = getActivity().getCurrentFocus().getId();
            if(id == R.id.etEmail){
                ivClearAccount.setVisibility(View.GONE);
                ivClearPassword.setVisibility(View.GONE);
                ivClearPhone.setVisibility(View.GONE);
                etEmail.setSelection(etEmail.getText().length());
            }else if(id == R.id.etUsername){
                ivClearPassword.setVisibility(View.GONE);
                ivClearEmail.setVisibility(View.GONE);
                ivClearPhone.setVisibility(View.GONE);
                etUsername.setSelection(etUsername.getText().length());
            }else if(id == R.id.etPassword){
                ivClearAccount.setVisibility(View.GONE);
                ivClearEmail.setVisibility(View.GONE);
                ivClearPhone.setVisibility(View.GONE);
            }else if(id ==R.id.etPhone){
                ivClearPassword.setVisibility(View.GONE);
                ivClearEmail.setVisibility(View.GONE);
                ivClearAccount.setVisibility(View.GONE);
                etPhone.setSelection(etPhone.getText().length());
            }
        }
        tilEmail.clearFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the field text so that onResume can restore the email when neither FacebookBean
        // nor RegisterBean supplies one.
        EditText emailEditText = tilEmail.getEditText();
        if(null != emailEditText){
            cachedEmail = emailEditText.getText().toString();
        }
        EditText usernameEdittext = tilUserName.getEditText();
        if(null != usernameEdittext){
            cachedName = tilUserName.getEditText().getText().toString();
        }
        EditText phoneEdittext = tilPhone.getEditText();
        if(null != phoneEdittext){
            cachePhone = tilPhone.getEditText().getText().toString();
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    /**
     * 初始化页面控件
     */
    private void initUI() {
        // The phone row's presence is a per-build resource; GONE removes it from layout as well as
        // from view.
        hasPhoneNumberInput = ViewUtils.getBoolean(R.bool.register_has_phone_number_input);
        llPhoneNumberInput.setVisibility(hasPhoneNumberInput?View.VISIBLE:View.GONE);

        tilEmail.setErrorEnabled(false);
        // The watcher registers itself on the edit text in its constructor, so the object does not
        // need to be kept.
        new CustomTextWatcher(tilEmail.getEditText(), TYPE_EMAIL);
        // Each field's touch listener shows its own clear button only if the field holds text and
        // hides the others; returning false lets the edit text still handle the touch and take
        // focus.
        tilEmail.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivClearAccount.setVisibility(View.GONE);
                    ivClearPassword.setVisibility(View.GONE);
                    ivClearPhone.setVisibility(View.GONE);
                    ivClearEmail.setVisibility(TextUtils.isEmpty(tilEmail.getEditText().getText().toString()) ? View.GONE : View.VISIBLE);
                }
                return false;
            }
        });

        tilUserName.setErrorEnabled(false);
        new CustomTextWatcher(tilUserName.getEditText(), TYPE_USER_NAME);
        tilUserName.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivClearEmail.setVisibility(View.GONE);
                    ivClearPassword.setVisibility(View.GONE);
                    ivClearPhone.setVisibility(View.GONE);
                    ivClearAccount.setVisibility(TextUtils.isEmpty(tilUserName.getEditText().getText().toString()) ? View.GONE : View.VISIBLE);
                }
                return false;
            }
        });

        tilPassword.setErrorEnabled(false);
        new CustomTextWatcher(tilPassword.getEditText(), TYPE_PASSWORD);
        tilPassword.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivClearEmail.setVisibility(View.GONE);
                    ivClearAccount.setVisibility(View.GONE);
                    ivClearPhone.setVisibility(View.GONE);
                    ivClearPassword.setVisibility(TextUtils.isEmpty(tilPassword.getEditText().getText().toString()) ? View.GONE : View.VISIBLE);
                }
                return false;
            }
        });
        // Only the password field routes keyboard actions to onEditorAction, so its done key
        // submits the form.
        tilPassword.getEditText().setOnEditorActionListener(this);

        //添加用户昵称过滤，限制长度，并且用户昵称中不能出现特殊符号和空格
        int maxLen = ViewUtils.getInteger(R.integer.register_user_name_limit);
        // Android calls filter for each edit with the new text in source and the replaced range
        // dstart..dend of dest; returning null keeps source unchanged and returning "" drops it.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String specialChars;
                String str;
                if (TextUtils.isEmpty(source)) {
                    str = "";
                } else {
                    specialChars = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！" +
                            "@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                    Pattern pattern = Pattern.compile(specialChars);
                    Matcher matcher = pattern.matcher(source.toString());
                    // When the edit ends at or past maxLen the text is truncated to maxLen
                    // characters and not checked for symbols; below that, any character from the
                    // punctuation class (ASCII and full-width) rejects the whole inserted text.
                    // Example: pasting "ab#" in the middle of a 4-character name returns "", so
                    // nothing is added.
                    if (dend >= maxLen) {
                        if (source.length() >= maxLen) {
                            str = source.toString().substring(0, maxLen);
                        } else {
                            str = source.toString().substring(0, source.length());
                        }
                    } else if (matcher.find() || source.equals(" ") || source.equals("　")) {
                        str = "";
                    } else {
                        str = null;
                    }
                }
                return str;
            }
        };
        // This filter runs first and LengthFilter second, so LengthFilter still caps the final
        // length after the truncation branch above.
        tilUserName.getEditText().setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(maxLen)});

        tilPhone.setErrorEnabled(false);

        new CustomTextWatcher(tilPhone.getEditText(), TYPE_PHONE_NUMBER);
        // Unlike the other three touch listeners, this one leaves ivClearPassword as it is.
        tilPhone.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivClearEmail.setVisibility(View.GONE);
                    ivClearAccount.setVisibility(View.GONE);
                    ivClearPhone.setVisibility(TextUtils.isEmpty(tilPhone.getEditText().getText().toString()) ? View.GONE : View.VISIBLE);
                }
                return false;
            }
        });
        // Waits for the first layout so etEmail has a measured height, then gives each clear icon
        // and the show-password icon that height; the listener removes itself so it runs once.
        ViewTreeObserver vto = etEmail.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                etEmail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivClearEmail.getLayoutParams().height = etEmail.getHeight();
                ivClearPassword.getLayoutParams().height = etEmail.getHeight();
                ivClearAccount.getLayoutParams().height = etEmail.getHeight();
                ivClearPhone.getLayoutParams().height = etEmail.getHeight();
                ivSeeLoginPd.getLayoutParams().height = etEmail.getHeight();
            }
        });

        // tvCountryCode also appears in the OnClickEvent ids; this listener sends its taps to the
        // same onClick.
        tvCountryCode.setOnClickListener(this);
    }

    private void changeDoneButtonStatus() {
    }


    /**
     * 服务条例的的响应事件
     */
    private View.OnClickListener onServiceAgreementClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both links open the same SettingAboutContent page and differ only in the
            // extra_target_page value put in the bundle.
            Bundle bundle = new Bundle();
            bundle.putInt("extra_target_page", EXTRA_SETTINGS_SERVICE_AGREEMENT);
            openPage("SettingAboutContent", bundle);
        }
    };
    /**
     * 隐私策略的响应事件
     */
    private View.OnClickListener onPrivacyPolicyClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_target_page", EXTRA_SETTINGS_PRIVACY_POLICY);
            openPage("SettingAboutContent", bundle);
        }
    };
    /**
     * 文字重写，用来处理服务协议和隐私协议的点击事件
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drops the default link underline and uses the theme text color for both agreement
            // labels.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(ViewUtils.getColor(R.color.text_theme));
        }

    }

    /**
     * 当填写所有资料，并确认注册时
     */
    private void doRegister() {
        // Checks run in order: the agreement, then a VPN rule (an active VPN blocks registration
        // unless app_support_vpn_register allows it), then the password length; only after all
        // three does a request start.
        if (!isAgreedAgreement) {
            showErrorPrompt(ViewUtils.getString(R.string.tips_agreement_is_requested));
        } else if (!HttpUtils.isVpnConnected() || ViewUtils.getBoolean(R.bool.app_support_vpn_register)) {
            // RegisterBean carries values set elsewhere (age, location, gender and match settings
            // are read back in onSuccess but not set here); this step adds only its own fields.
            RegisterBean.getInstance().setEmail(tilEmail.getEditText().getText().toString());
            RegisterBean.getInstance().setUsername(tilUserName.getEditText().getText().toString());
            String countryCode = tvCountryCode.getText().toString();
            RegisterBean.getInstance().setCountry_code(countryCode);
            RegisterBean.getInstance().setP_id(phoneVerifyId);
            RegisterBean.getInstance().setVerify_code(verify_code);
            RegisterBean.getInstance().setPhone_number(phone_number);
            String pass = tilPassword.getEditText().getText().toString();
            RegisterBean.getInstance().setPassword(pass);

            //针对密码过长进行错误提示
            if(pass.length() > 30){
                showErrorPrompt(getResources().getString(R.string.tips_password_too_long));
                onPasswordError();
            }else {
                loadingDialog.show();
                registerCall = HttpApiClient.register();
                registerCall.enqueue(new CustomCallBack<UserBean>() {
                    @Override
                    public void onSuccess(Call<UserBean> call, UserBean userBean) {
                        // A successful response means the server accepted email, username and
                        // password, so the flags are set to match.
                        isPasswordNone = false;
                        isEmailRight = true;
                        isUserNameRight = true;

                        // The returned UserBean is completed locally from RegisterBean and
                        // FacebookBean before saving, so the stored user holds these values
                        // whether or not the response carried them.
                        userBean.setPhone_number(RegisterBean.getInstance().getPhone_number());
                        userBean.setCountry_code(RegisterBean.getInstance().getCountry_code());
                        userBean.setP_id(RegisterBean.getInstance().getP_id());
                        userBean.setVerify_code(RegisterBean.getInstance().getVerify_code());
                        userBean.setUsername(RegisterBean.getInstance().getUsername());
                        userBean.setPassword(RegisterBean.getInstance().getPassword());
                        userBean.setAge_day(RegisterBean.getInstance().getAge_day());
                        userBean.setAge_month(RegisterBean.getInstance().getAge_month());
                        userBean.setAge_year(RegisterBean.getInstance().getAge_year());
                        userBean.setCity(RegisterBean.getInstance().getCity());
                        userBean.setCity_name(RegisterBean.getInstance().getCityName());
                        userBean.setState(RegisterBean.getInstance().getState());
                        userBean.setState_name(RegisterBean.getInstance().getStateName());
                        userBean.setState_short_name(RegisterBean.getInstance().getStateShortName());
                        userBean.setCountry(RegisterBean.getInstance().getCountry());
                        userBean.setCountry_name(RegisterBean.getInstance().getCountryName());
                        userBean.setGender(String.valueOf(RegisterBean.getInstance().getGender()));
                        userBean.setAge(String.valueOf(RegisterBean.getInstance().getAge()));
                        if (getResources().getBoolean(R.bool.app_has_gold)) {
                            userBean.setIsGuest(1);
                        } else {
                            userBean.setIsGuest(0);
                        }
                        userBean.setFacebookId(FacebookBean.getInstance().getFacebook_id());
                        userBean.setMatch_age_max(StringUtils.toInt(RegisterBean.getInstance().getMaxage()));
                        userBean.setMatch_age_min(StringUtils.toInt(RegisterBean.getInstance().getMinage()));
                        userBean.setMatch_gender(String.valueOf(RegisterBean.getInstance().getLookingfor()));
                        userBean.setState(RegisterBean.getInstance().getState());
                        userBean.setEmail(RegisterBean.getInstance().getEmail());
                        userBean.setMessage_notice_on("1");
                        // Zip is copied only when a GPS zip was stored, so an empty value does not
                        // overwrite what the response carried.
                        if(!TextUtils.isEmpty(RegisterBean.getInstance().getGps_zip())) {
                            userBean.setZip(RegisterBean.getInstance().getGps_zip());
                        }
                        // The user is saved before the optional upload and saved again in
                        // registerDone, so a stored user exists while the upload runs.
                        saveUser(userBean);
                        // With a FacebookBean avatar URL the photo is uploaded first and
                        // registerDone runs from the upload's callbacks; otherwise registerDone
                        // runs at once.
                        if (FacebookBean.getInstance()!=null&&!TextUtils.isEmpty(FacebookBean.getInstance().getAvator())) {
                            uploadPublicPhotos(FacebookBean.getInstance().getAvator(), userBean);
                        }else {
                            registerDone(userBean);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBean> call, Throwable t) {
                        super.onFailure(call, t);
                        showErrorPrompt(getString(R.string.tips_network_unreachable));
                    }

                    @Override
                    public void onFinish(Call<UserBean> call) {
                        super.onFinish(call);
                        // Closes the loading dialog opened before the request, after the outcome
                        // callback has run.
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        // Only the first errs entry is examined, matched case-insensitively: a
                        // message naming both email and username marks both fields, otherwise the
                        // first of email, username or password found picks the field. Example:
                        // "Email already exists" lowers to text containing "email", so only the
                        // email field is marked.
                        if (errorBean.getErrs() != null && !TextUtils.isEmpty(errorBean.getErrs().get(0).getErrmsg())) {
                            String error = errorBean.getErrs().get(0).getErrmsg();
                            showErrorPrompt(error);
                            if (error.toLowerCase().contains("email") && error.toLowerCase().contains("username")) {
                                isEmailAndNameSame = true;
                                onUserNameAndEmailError();
                            } else if (error.toLowerCase().contains("email")) {
                                isEmailRight = false;
                                onEmailError();
                            } else if (error.toLowerCase().contains("username")) {
                                isUserNameRight = false;
                                onUserNameError();
                            } else if (error.toLowerCase().contains("password")) {
                                isPasswordNone = true;
                                onPasswordError();
                            }
                        } else if (!TextUtils.isEmpty(errorBean.getErrmsg())) {
                            showErrorPrompt(errorBean.getErrmsg());
                            onEmailError();
                        }
                        changeDoneButtonStatus();
                    }
                });
            }

        } else {
            showErrorPrompt(ViewUtils.getString(R.string.tips_vpn_register));
        }
    }
    /**
     *  当用户昵称和邮箱相似时的处理
     */
    private void onUserNameAndEmailError() {
        // Marks both email and username red and focuses email; unlike the single-field helpers it
        // leaves isEmailRight and isUserNameRight unchanged.
        changeDoneButtonStatus();
        tilEmail.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
        tilEmail.setBackgroundResource(R.drawable.shape_user_center_edit_error);
        tilUserName.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
        tilUserName.setBackgroundResource(R.drawable.shape_user_center_edit_error);
        // Also recolors the floating labels, which the single-field helpers leave alone; the
        // watchers restore the normal label color once their field is non-empty again.
        Utils.changeTextInputLayoutLabelColor(tilUserName, ViewUtils.getColor(R.color.color_prompt));
        Utils.changeTextInputLayoutLabelColor(tilEmail, ViewUtils.getColor(R.color.color_prompt));
        tilEmail.requestLayout();
        tilEmail.requestFocus();
    }

    private void uploadPublicPhotos(String urlStr, final UserBean userBean) {

        // Has the server fetch the photo from the URL; success, failure and error each end in
        // registerDone, so a failed upload does not stop the flow.
        uploadPhotoCall = RestClient.uploadPhotoFromUrl(urlStr);
        uploadPhotoCall.enqueue(new CustomCallBack<NewAllPhotosBean>() {
            @Override
            public void onSuccess(Call<NewAllPhotosBean> call, NewAllPhotosBean response) {

                // New pictures are appended to the user's list before it is saved again;
                // getComplete_profile_info and getPictures must both return non-null here.
                userBean.getComplete_profile_info().getPictures().addAll(response.getPicture());
                saveUser(userBean);
                registerDone(userBean);
                // The avatar event is posted only when the current user as read from App has at
                // least one picture.
                if (App.getCurrentUser().getComplete_profile_info().getPictures() != null && App.getCurrentUser().getComplete_profile_info().getPictures().size() >= 1 ) {
                    EventUtils.post(new AvatarUpdatedEvent(false));
                }
            }

            @Override
            public void onFailure(Call<NewAllPhotosBean> call, Throwable t) {
                registerDone(userBean);
            }

            @Override
            public void onError(BaseBean errorBean) {
                registerDone(userBean);
            }
        });
    }

    private void registerDone(UserBean userBean) {
        //登陆保存数据
        saveUser(userBean);

        UserProfileAboutBean bean=new UserProfileAboutBean();
        Bundle bundle=new Bundle();
        bundle.putSerializable("arg_user_profile_about_bean",bean);

        // The next screen receives an empty UserProfileAboutBean. RegisterBean is cleared and its
        // singleton set to null right after the switch is requested, so nothing below reads
        // registration data from it; the analytics values come from userBean instead.
        ActivityUtils.getInstance().switchActivity(mContext, InitUserProfileActivity.class,bundle);
        RegisterBean.getInstance().clear();
        RegisterBean.setRegisterBean(null);
        RestClient.login(StartServiceType.TYPE.LOGIN.toString());

        // The af_login event reports the new user's usr_id as af_param_1 along with a success
        // flag.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_success", "Yes");
        eventValue.put("af_param_1", userBean.getUsr_id());
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", eventValue);
        AnalyticsHelper.logEvent("register_successful");
        // The retention first-in time is recorded only in builds whose
        // app_need_save_data_after_reg flag is true.
        if (mContext.getResources().getBoolean(R.bool.app_need_save_data_after_reg)) {
            RetentionCache.setFirstInTime(mContext);
        }
    }
    /**
     * 页面的包括完成按钮和服务协议的所有点击事件
     *
     * @param v
     */
    @Override
    @OnClickEvent(ids = {"ivClearEmail", "ivClearAccount", "ivClearPassword", "ivClearPhone","btnContinue", "fragmentWarn", "etEmail", "etUsername", "etPassword",
            "ivSeeLoginPd","tvAgreement","tvCountryCode"})
    public void onClick(View v) {
        // The OnClickEvent ids bind these views to this method; clicks are ignored while mActivity
        // is null.
        int id = v.getId();
        if (mActivity != null) {
            if (id == R.id.ivClearEmail) {
                tilEmail.getEditText().setText("");
            } else if (id == R.id.ivClearAccount) {
                tilUserName.getEditText().setText("");
            } else if (id == R.id.ivClearPassword) {
                tilPassword.getEditText().setText("");
            } else if (id == R.id.ivClearPhone) {
                tilPhone.getEditText().setText("");
            }else if(id == R.id.tvCountryCode){
                choiceCountryCode();
            }
            else if (id == R.id.btnContinue ) {
                onContinueClick();
            } else if (id == R.id.fragmentWarn ) {
                // The warning row forwards taps to the checkbox, so its change listener updates
                // isAgreedAgreement.
                cbAgreement.performClick();
            } else if (id == R.id.etEmail) {
                // Taps on the input fields only log analytics; the touch listeners handle the
                // clear buttons.
                AnalyticsHelper.logEvent("Input_Email_RS3");
            } else if (id == R.id.etUsername) {
                AnalyticsHelper.logEvent("Input_UserName_RS3");
            } else if (id == R.id.etPassword) {
                AnalyticsHelper.logEvent("Input_Password_RS3");
            } else if (id == R.id.ivSeeLoginPd) {
                // Switches between masked and plain text; the selection is set to the end after
                // each switch so the cursor stays after the last character.
                if (isShowPassword) {
                    ivSeeLoginPd.setSelected(false);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShowPassword = false;
                } else {
                    ivSeeLoginPd.setSelected(true);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShowPassword = true;
                }
                etPassword.setSelection(etPassword.getText().length());
            }else if (id == R.id.tvAgreement) {
                // Toggles the checkbox so its change listener keeps isAgreedAgreement in sync.
                if (cbAgreement.isChecked()) {
                    cbAgreement.setChecked(false);
                } else {
                    cbAgreement.setChecked(true);
                }
            }
        }
    }

    /**
     * 整个界面的done按钮，若各项输入都已经满足则进行下一步
     */
    private void onContinueClick() {
        // Each check stops the chain on its first failure, so one error prompt shows and focus
        // lands on the first bad field in the order email, username, password.
        checkEmail();
        if (isEmailRight) {
            checkUserName();
        } else {
            return;
        }
        if (isUserNameRight) {
            checkPassword();
        }else {
            return;
        }
        // True both for an empty password and for one that failed checkPassword.
        if (isPasswordNone) {
            return;
        }

        if(hasPhoneNumberInput){
            // Registration follows the phone's verification, which answers later.
            checkPhoneNumber();
            return;
        }else {
            // With no phone row the phone flag is forced false, so the guards below cannot block
            // on a field the user cannot see.
            isEmptyPhoneNumber = false;
        }

        if (isEmptyPhoneNumber) {
            return;
        }
        // The done event is logged only after all local checks pass, just before doRegister.
        AnalyticsHelper.logEvent("Button_Done_RS3");
        if (isEmailRight && isUserNameRight && !isPasswordNone && !isEmptyPhoneNumber) {
            doRegister();
        }
    }
    /**
     * 选择国家区号
     */
    private void choiceCountryCode() {
        //显示国家code选择Dialog
        final CountryPicker picker = CountryPicker.newInstance(null, new OnPick() {
            @Override
            public void onPick(Country country) {
                //选择国家后设置国家区号
                String countryCode = String.format(Locale.US, ViewUtils.getString(R.string.label_country_code), country.code);
                tvCountryCode.setText(countryCode);
            }
        });
        // Needs a non-null activity; the picker is shown under the tag "country".
        picker.show(getActivity().getSupportFragmentManager(), "country");
    }
    /**
     * 检查手机号码是否可注册，并发送和校验验证码
     */

    private void checkPhoneNumber() {
        // Local checks come first: a non-empty trimmed number, network availability (skipped when
        // there is no context) and a non-blank country code; each failure shows a prompt and
        // returns before any request starts.
        String phoneNumber = "";
        EditText phoneEt = tilPhone.getEditText();
        if(null != phoneEt){
            phoneNumber = tilPhone.getEditText().getText().toString().trim();
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            showErrorPrompt(ViewUtils.getString(R.string.input_phone_first));
            return;
        }

        Context context = getContext();
        if (null != context) {
            boolean networkAvaliable = NetworkUtil.isNetworkAvaliable(getContext());
            if(!networkAvaliable){
                showErrorPrompt(ViewUtils.getString(R.string.network_disconnected));
                return;
            }
        }

        String code = tvCountryCode.getText().toString();
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(code.trim())) {
            showErrorPrompt(ViewUtils.getString(R.string.tips_country_code_requested));
            return;
        }
        code = code.trim();
        final String countryCode = code;
        final String finalPhoneNumber = phoneNumber;
        // The loading dialog opens once the input is checked and stays up across the check and
        // send requests.
        loadingDialog.show();
        // Three requests share one endpoint, told apart by the first argument ("check", "send",
        // "verify"), and are nested so each starts only after the previous one returned results 1.
        // The full number is the country-code text followed directly by the digits.
        Call<CheckPhoneEnableRegisterBean> phoneCall = HttpApiClient.checkPhoneNumberEnableRegister("check", countryCode + phoneNumber, null, null);
        phoneCall.enqueue(new CustomCallBack<CheckPhoneEnableRegisterBean>() {
            @Override
            public void onSuccess(Call<CheckPhoneEnableRegisterBean> call, CheckPhoneEnableRegisterBean response) {
                int result = response.getResults();
                // Any results value other than 1 counts as a rejected number: the phone field is
                // marked and the server message shown.
                if (result == 1) {
                    // Setting the flag true here makes the outer onFinish leave the loading dialog
                    // open for the send request, whose own onFinish closes it.
                    isPhoneNumberEnableRegister = true;
                    //手机号码可用，准备发送验证码
                    Call<CheckPhoneEnableRegisterBean> send = HttpApiClient.checkPhoneNumberEnableRegister("send", countryCode + finalPhoneNumber, countryCode, null);
                    send.enqueue(new CustomCallBack<CheckPhoneEnableRegisterBean>() {
                        @Override
                        public void onSuccess(Call<CheckPhoneEnableRegisterBean> call, CheckPhoneEnableRegisterBean response) {
                            int result = response.getResults();
                            if (result == 1) {
                                /*若返回成功则弹出dialog*/
                                FragmentActivity activity = getActivity();
                                // The activity can be gone by the time the send request answers;
                                // then no dialog is created or shown.
                                if (activity != null) {
                                    // The dialog gets two callbacks: one verifies a typed code,
                                    // the other asks for a new code by reusing the original send
                                    // request.
                                    verifyCodeInputDialogFragment = PhoneVerifyCodeInputDialogFragment.newInstance(null, finalPhoneNumber, new PhoneVerifyCodeInputDialogFragment.VerifyPhoneNumber() {

                                        @Override
                                        public void verifyPhoneNumber(final String verifyCode) {
                                            Call<CheckPhoneEnableRegisterBean> verifyCall = HttpApiClient.checkPhoneNumberEnableRegister("verify", countryCode + finalPhoneNumber, countryCode, verifyCode);
                                            verifyCall.enqueue(new CustomCallBack<CheckPhoneEnableRegisterBean>() {
                                                @Override
                                                public void onSuccess(Call<CheckPhoneEnableRegisterBean> call, CheckPhoneEnableRegisterBean response) {
                                                    int result = response.getResults();
                                                    // Only results 1 counts as verified; results 0 keeps
                                                    // the dialog open and resets its input for a retry,
                                                    // and any other value changes nothing.
                                                    if (result == 1) {
                                                        // Only a successful verify fills phoneVerifyId, phone_number
                                                        // and verify_code. Until then doRegister stores
                                                        // nulls for them.
                                                        phoneVerifyId = response.getId();
                                                        phone_number = countryCode + finalPhoneNumber;
                                                        verify_code = verifyCode;
                                                        if(verifyCodeInputDialogFragment != null){
                                                            verifyCodeInputDialogFragment.dismiss();
                                                        }
                                                        // doRegister still applies its agreement, VPN and
                                                        // password-length checks, so a verified phone can
                                                        // still stop there with a prompt.
                                                        doRegister();
                                                    } else if (result == 0) {
                                                        // On a wrong code the dialog stays open, its input
                                                        // is emptied and its borders turn red to prompt
                                                        // another try.
                                                        verifyCodeInputDialogFragment.setVerifyTipText(ViewUtils.getString(R.string.input_phone_verify_error_tip),R.color.red);
                                                        verifyCodeInputDialogFragment.setPsInputEmpty();
                                                        verifyCodeInputDialogFragment.setFocusColorChangeEnable(true);
                                                        verifyCodeInputDialogFragment.setFocusable(false);
                                                        verifyCodeInputDialogFragment.setBorderNotFocusedColor(R.color.red);
                                                        verifyCodeInputDialogFragment.setBorderFocusedColor(R.color.colorPrimary);
                                                    }
                                                }

                                                @Override
                                                public void onError(BaseBean errorBean) {
                                                    // Errors and network failures close the dialog, so
                                                    // the user must press continue again, which restarts
                                                    // from the check request.
                                                    if(verifyCodeInputDialogFragment != null){
                                                        verifyCodeInputDialogFragment.dismiss();
                                                    }
                                                    showErrorPrompt(errorBean.getErrmsg());
                                                }

                                                @Override
                                                public void onFailure(Call<CheckPhoneEnableRegisterBean> call, Throwable t) {
                                                    super.onFailure(call, t);
                                                    if(verifyCodeInputDialogFragment != null){
                                                        verifyCodeInputDialogFragment.dismiss();
                                                    }
                                                    showErrorPrompt(getString(R.string.tips_network_unreachable));
                                                }
                                            });
                                        }
                                    }, new PhoneVerifyCodeInputDialogFragment.GetVerifyCodeAgain() {
                                        @Override
                                        public void getVerifyCodeAgain() {
                                            // A Retrofit Call can run only once, so the resend
                                            // enqueues a clone of the finished send request; its
                                            // success callback does nothing, leaving the open
                                            // dialog as it is.
                                            send.clone().enqueue(new CustomCallBack<CheckPhoneEnableRegisterBean>() {
                                                @Override
                                                public void onSuccess(Call<CheckPhoneEnableRegisterBean> call, CheckPhoneEnableRegisterBean response) {

                                                }

                                                @Override
                                                public void onError(BaseBean errorBean) {
                                                    showErrorPrompt(errorBean.getErrmsg());
                                                }

                                                @Override
                                                public void onFailure(Call<CheckPhoneEnableRegisterBean> call, Throwable t) {
                                                    super.onFailure(call, t);
                                                    showErrorPrompt(getString(R.string.tips_network_unreachable));
                                                }

                                                @Override
                                                public void onFinish(Call<CheckPhoneEnableRegisterBean> call) {
                                                    super.onFinish(call);
                                                }
                                            });
                                        }
                                    });
                                    if(verifyCodeInputDialogFragment != null){
                                        verifyCodeInputDialogFragment.show(activity.getSupportFragmentManager(), "phone_verify");
                                    }
                                }
                            } else {
                                // A send with any results value other than 1 shows the server
                                // message and no dialog.
                                showErrorPrompt(response.getErrmsg());
                            }
                        }

                        @Override
                        public void onError(BaseBean errorBean) {
                            showErrorPrompt(errorBean.getErrmsg());
                        }

                        @Override
                        public void onFailure(Call<CheckPhoneEnableRegisterBean> call, Throwable t) {
                            super.onFailure(call, t);
                            showErrorPrompt(getString(R.string.tips_network_unreachable));
                        }

                        @Override
                        public void onFinish(Call<CheckPhoneEnableRegisterBean> call) {
                            super.onFinish(call);
                            // Closes the loading dialog opened before the check request, ending
                            // the span that the outer onFinish left open on success.
                            loadingDialog.cancel();
                        }
                    });
                } else {
                    onPhoneError();
                    showErrorPrompt(response.getErrmsg());
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                // An error response blocks the number and lets the outer onFinish close the
                // dialog; only the first errs entry is read, and the field is marked only if its
                // text contains "Mobile" or "mobile".
                isPhoneNumberEnableRegister=false;
                if (errorBean.getErrs() != null && !TextUtils.isEmpty(errorBean.getErrs().get(0).getErrmsg())) {
                    String error = errorBean.getErrs().get(0).getErrmsg();
                    showErrorPrompt(error);
                    if(error.contains("Mobile") || error.contains("mobile")){
                        onPhoneError();
                    }
                }else if(!TextUtils.isEmpty(errorBean.getErrmsg())){
                    showErrorPrompt(errorBean.getErrmsg());
                    onPhoneError();
                }
            }

            @Override
            public void onFailure(Call<CheckPhoneEnableRegisterBean> call, Throwable t) {
                super.onFailure(call, t);
                isPhoneNumberEnableRegister = false;
                showErrorPrompt(getString(R.string.tips_network_unreachable));
            }

            @Override
            public void onFinish(Call<CheckPhoneEnableRegisterBean> call) {
                super.onFinish(call);
                if(!isPhoneNumberEnableRegister){
                    loadingDialog.cancel();
                }
            }
        });
    }





    /**
     * 检查输入的电子邮件是否正确
     */
    private void checkEmail() {
        // An empty field and a badly formatted one get different prompts but the same onEmailError
        // marking.
        String email = tilEmail.getEditText().getText().toString();
        if (TextUtils.isEmpty(email) || !StringUtils.emailFormat(email)) {
            if (TextUtils.isEmpty(email)) {
                showErrorPrompt(ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_email_address)));
            } else {
                showErrorPrompt(getResources().getString(R.string.tips_email_format_invalid));
            }
            onEmailError();
        } else {
            isEmailRight = true;
            changeDoneButtonStatus();
        }
    }
    /**
     * 当邮箱错误时
     */
    private void onEmailError() {
        // Clears the email flag, marks the field red and moves focus to it; the email watcher
        // undoes the red style as soon as the field is non-empty again.
        isEmailRight = false;
        changeDoneButtonStatus();
        tilEmail.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
        tilEmail.setBackgroundResource(R.drawable.shape_user_center_edit_error);
        tilEmail.requestFocus();
    }
    /**
     * 当手机号码错误时
     */
    private void onPhoneError() {
        // Phone errors clear isPhoneNumberEnableRegister rather than isEmptyPhoneNumber, which
        // only the watcher and onContinueClick set.
        isPhoneNumberEnableRegister= false;
        changeDoneButtonStatus();
        tilPhone.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
        tilPhone.setBackgroundResource(R.drawable.shape_user_center_edit_error);
        tilPhone.requestFocus();
    }
    /**
     * 检查输入的用户名是否正确
     */
    private void checkUserName() {
        String userName = tilUserName.getEditText().getText().toString();
        // A username needs at least 6 characters, letters, digits and underscores only; shorter
        // non-empty input gets the too-short prompt, other input the format prompt.
        if (TextUtils.isEmpty(userName) || !StringUtils.usernameFormat(userName) || userName.length() < 6) {
            if (TextUtils.isEmpty(userName)) {
                showErrorPrompt(ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_username)));
                onUserNameError();
            } else if(userName.length() >= 6){
                showErrorPrompt(getResources().getString(R.string.tips_username_format));
                onUserNameError();
            }else {
                showErrorPrompt(getResources().getString(R.string.tips_username_Less));
                onUserNameError();
            }
        } else {
            isUserNameRight = true;
            changeDoneButtonStatus();
        }
    }
    /**
     * 当用户昵称输入存在问题时
     */
    private void onUserNameError() {
        // Clears the username flag, marks the field red and focuses it; the username watcher
        // restores the normal style once the field has text.
        isUserNameRight = false;
        changeDoneButtonStatus();
        tilUserName.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
        tilUserName.setBackgroundResource(R.drawable.shape_user_center_edit_error);
        tilUserName.requestFocus();
    }
    private void checkPassword(){
        String pass = tilPassword.getEditText().getText().toString();
        // passwordFormat alone decides validity; when it fails, the length picks the prompt: empty
        // asks for the field, under 6 is too short, over 30 too long, and 6 to 30 characters gets
        // the blank prompt. Example: a 12-character password that passwordFormat rejects gets the
        // blank prompt.
        if (StringUtils.passwordFormat(pass)) {
            isPasswordNone = false;
            changeDoneButtonStatus();
        } else if(pass.length() == 0) {
            showErrorPrompt(ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.Password)));
            onPasswordError();
        }else {
            //针对密码过长的错误提示
            if (pass.length() < 6) {
                showErrorPrompt(getResources().getString(R.string.tips_password_less));
            } else if (pass.length() > 30) {
                showErrorPrompt(getResources().getString(R.string.tips_password_too_long));
            } else {
                showErrorPrompt(getResources().getString(R.string.tips_password_blank));
            }
            onPasswordError();
        }
    }

    /**
     * 当密码存在错误时
     */
    private void onPasswordError() {
        // Sets isPasswordNone, which onContinueClick reads to stop before registering, and marks
        // and focuses the password field.
        isPasswordNone = true;
        changeDoneButtonStatus();
        tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
        tilPassword.setBackgroundResource(R.drawable.shape_user_center_edit_error);
        tilPassword.requestFocus();
    }

    /**
     * Texview 的输入监听，主要是密码中的点击完成按键的监听
     * @param v
     * @param actionId
     * @param event
     * @return
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only for the two actions handled, so other actions keep the editor's
        // default behavior.
        boolean handle = false;
        EditText tv;
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                // The view's tag must hold the EditText to move to and that field's parent must be
                // a TextInputLayout, or the casts fail; focus is then requested on the parent
                // after the cursor is moved to the end.
                tv = (EditText) v.getTag();
                //设置输入光标自动移到尾部
                Editable text = tv.getText();
                if(!TextUtils.isEmpty(text)){
                    tv.setSelection(text.length());
                }
                TextInputLayout parent = (TextInputLayout) tv.getParent();
                parent.requestFocus();
                handle = true;
                break;
            case EditorInfo.IME_ACTION_DONE:
                // Hides the keyboard first, then runs the same checks as the continue button.
                ScreenUtils.closeInputMethod(mActivity);
                onContinueClick();
                handle = true;
                break;
            default:
                break;
        }
        return handle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Country.destroy();
    }

    /**
     * Not a TextWatcher itself: the constructor attaches an anonymous watcher to the given field,
     * and type picks which branch of onTextChanged runs.
     */
    private class CustomTextWatcher {

        public CustomTextWatcher(EditText mEditText,final int type ) {
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String input = s.toString();
                    if (TYPE_EMAIL == type) {
                        // Calling setText with the filtered text triggers this callback again for
                        // the new text before the outer call goes on.
                        String temp = StringUtils.StringFilterNameSpace(input);
                        if (!input.equals(temp)) {
                            tilEmail.getEditText().setText(temp);
                        }
                        // Non-empty is enough for the flag while typing; the format check runs
                        // only in checkEmail on continue.
                        isEmailRight = !TextUtils.isEmpty(s.toString());
                        if(isEmailRight){
                            tilEmail.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint);
                            tilEmail.setBackgroundResource(R.drawable.shape_user_center_edit_normal);
                            Utils.changeTextInputLayoutLabelColor(tilEmail,ViewUtils.getColor(R.color.theme_secondary_text_color));
                            // Once the email-and-name clash has been flagged, each edit rechecks
                            // it so the flag clears when the two parts differ.
                            if(isEmailAndNameSame){
                                checkEmailAndNameIsSame(temp,tilUserName.getEditText().getText().toString());
                            }
                        }
                        // Editing the email also sets the username flag whenever the username has
                        // text, undoing an earlier username error flag.
                        if(!TextUtils.isEmpty(tilUserName.getEditText().getText().toString())){
                            isUserNameRight=true;
                        }
                        changeDoneButtonStatus();
                        ivClearEmail.setVisibility((!isEmailRight)? View.GONE : View.VISIBLE);
                    } else if (TYPE_USER_NAME == type) {
                        String temp = StringUtils.StringFilterNumAndChar(input);
                        if (!input.equals(temp)) {
                            tilUserName.getEditText().setText(temp);
                            // Unlike the email branch, the cursor is moved to the end after
                            // filtering.
                            tilUserName.getEditText().setSelection(temp.length());
                        }
                        isUserNameRight = (TextUtils.isEmpty(s.toString())) ? false : true;
                        if (isUserNameRight) {
                            tilUserName.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint);
                            tilUserName.setBackgroundResource(R.drawable.shape_user_center_edit_normal);
                            Utils.changeTextInputLayoutLabelColor(tilUserName,ViewUtils.getColor(R.color.theme_secondary_text_color));
                            if(isEmailAndNameSame){
                                checkEmailAndNameIsSame(tilEmail.getEditText().getText().toString(),temp);
                            }
                        }
                        changeDoneButtonStatus();
                        ivClearAccount.setVisibility(!isUserNameRight ? View.GONE : View.VISIBLE);
                    } else if (TYPE_PASSWORD == type) {
                        // The password watcher only tracks emptiness; length and format are
                        // checked in checkPassword on continue.
                        isPasswordNone = TextUtils.isEmpty(input);
                        if(!isPasswordNone){
                            tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint);
                            tilPassword.setBackgroundResource(R.drawable.shape_user_center_edit_normal);
                        }
                        changeDoneButtonStatus();
                        ivClearPassword.setVisibility((isPasswordNone)? View.GONE : View.VISIBLE);
                    } else if (TYPE_PHONE_NUMBER == type) {
                        // The phone watcher likewise only tracks emptiness, the normal style and
                        // the clear button; the number itself is checked by the server in
                        // checkPhoneNumber.
                        isEmptyPhoneNumber = TextUtils.isEmpty(input);
                        if(!isEmptyPhoneNumber){
                            tilPhone.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint);
                            tilPhone.setBackgroundResource(R.drawable.shape_user_center_edit_normal);
                        }
                        changeDoneButtonStatus();
                        ivClearPhone.setVisibility(!isEmptyPhoneNumber ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }


}
