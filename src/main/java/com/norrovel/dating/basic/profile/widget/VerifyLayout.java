/*
 * Shows the verification rows of a dating profile (gold, photo, income and email), sets each row's
 * icon and text to verified, pending or not-verified, and starts the matching verification screen
 * when the user taps a row. The constructor inflates the layout, binds the views and registers on
 * the event bus, so the @Subscribe handlers can update rows later. A caller must then call
 * showVerify, which sets verifyType and, for the user's own profile, fills every row from the
 * server status and the per-user cache. The pending and verified flags set while rows are drawn
 * decide which taps do anything. Upload-success events that carry this class's request codes pick
 * the photo or income flow back up after a missing picture has been uploaded.
 */
package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.activity.VerifyActivity;
import com.norrovel.dating.basic.profile.activity.VerifyEmailActivity;
import com.norrovel.dating.basic.profile.activity.VerifyIDActivity;
import com.norrovel.dating.basic.profile.activity.VerifyPhotoActivity;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.VerifyStatus;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.dialog.ActionSheetDialog;
import com.norrovel.dating.lib.event.PhotoUpdateEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.ResetEmailEvent;
import com.norrovel.dating.lib.event.VerifyEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.Subscribe;

public class VerifyLayout extends LinearLayout {
    public static final int REQUEST_AVATAR_VERIFY_PHOTO = 2001;
    /**
     * Evaluates to 2002, one above the photo code, so onPhotoUploadSuccess can tell which
     * verification flow asked for the upload.
     */
    public static final int REQUEST_AVATAR_VERIFY_INCOME = REQUEST_AVATAR_VERIFY_PHOTO + 1;

    /**
     * Bit-flag values 1 and 2, matching the flag-style IntDef below; showVerify and onClick
     * compare with ==, so a combined value such as 3 fills no rows and disables every tap.
     */
    public static final int VERIFY_MY_PROFILE = 1;
    public static final int VERIFY_USER_PROFILE = 1 << 1;

    /**
     * Stays 0 until showVerify runs, so until then onClick returns at once for every row.
     */
    private int verifyType = 0;
    /**
     * Source retention means the annotation only guides lint checks on showVerify's argument and
     * is gone at runtime.
     */
    @IntDef(flag = true,
            value = {
                    VERIFY_MY_PROFILE,
                    VERIFY_USER_PROFILE
            }
    )

    @Retention(RetentionPolicy.SOURCE)
    public @interface VerifyOptions {}

    private Context mContext;

    @BindViewById
    private ImageView ivVerifyGold;
    @BindViewById
    private ImageView ivVerifyPhoto;
    @BindViewById
    private ImageView ivVerifyIncome;
    @BindViewById
    private ImageView ivVerifyEmail;

    @BindViewById
    private TextView tvVerifyGold, tvUpgrade;
    @BindViewById
    private TextView tvVerifyPhoto, tvVerifyPhotoState;
    @BindViewById
    private TextView tvVerifyIncome, tvVerifyMark, tvVerifyIncomeState;
    @BindViewById
    private TextView tvVerifyEmail, tvVerifyEmailState;
    @BindViewById
    private LinearLayout lnlVerifyEmail;
    @BindViewById
    private LinearLayout lnlVerifyIncome;
    @BindViewById
    private View vDivider;

    /**
     * Set to true only by showPendingPhoto and showPendingMoney; while true, tapping the matching
     * row does nothing.
     */
    private boolean isPhotoPending = false;
    private boolean isIncomePending = false;

    /**
     * Set to true from the server status in showMyVerify; isPhotoVerified is also sent to
     * VerifyActivity as the "is_verify_photo" extra.
     */
    private boolean isPhotoVerified;
    private boolean isIncomeVerified;
    private boolean isEmailVerified;

    public VerifyLayout(Context context) {
        this(context, null, 0);
    }

    public VerifyLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        mContext = context;
        initView();
    }

    private void initView() {
        setLayoutParams(new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT , FrameLayout.LayoutParams.MATCH_PARENT ));
        // Inflated with a null root and then added to this LinearLayout.
        View view = LayoutInflater.from( getContext() ).inflate( R.layout.layout_profile_verify , null , false );
        // Binds the annotated fields and the @OnClickEvent handler to views found in the inflated
        // layout; every show* method depends on this having run first.
        MasonViewUtils.getInstance( getContext() ).inject( this , view );
        addView( view );
        // Registration lets the @Subscribe methods below receive upload, verification, photo
        // update and email reset events.
        EventUtils.registerEventBus( this );
    }

    @OnClickEvent(ids = {
            "lnlVerifyGold",
            "lnlVerifyPhoto",
            "lnlVerifyIncome",
            "lnlVerifyEmail"
    })
    private void onClick(View v) {
        // Taps count only when the layout shows the user's own profile.
        if (verifyType != VERIFY_MY_PROFILE)
            return;
        int id = v.getId();
        if (id == R.id.lnlVerifyGold) {
            // The upgrade page opens only for non-gold users, and only when the app has the gold
            // feature turned on.
            if (!App.getCurrentUser().isGolden() && ViewUtils.getBoolean(R.bool.app_has_gold)) {
                AnalyticsHelper.logEvent("EVENT_UPGRADE_MYPROFILE_VERIFY_INCOME" );
                Bundle bundle = new Bundle();
                bundle.putString("masonPayItFrom", "EVENT_UPGRADE_MYPROFILE_VERIFY_INCOME" );
                ActivityUtils.getInstance().openPage( mContext, "Upgrade", bundle );
            }
        } else if (id == R.id.lnlVerifyPhoto) {
            if (!isPhotoPending && !isPhotoVerified) {
                UserProfileBean userProfileBean = App.getInstance().getCurrentUser().getComplete_profile_info();
                // With no profile picture the user is first asked to upload one; the request code
                // comes back in a PhotoUploadSuccessEvent, which calls startPhotoVerification.
                if (userProfileBean.getPictures() == null || userProfileBean.getPictures().size() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ImageSelectorCallFrom", 2);
                    bundle.putLong("ImageSelectorRequestCode", REQUEST_AVATAR_VERIFY_PHOTO);
                    bundle.putBoolean("UploadPhotoWithoutDesc", true);
                    bundle.putBoolean("needshowcenter", true);
                    UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
                } else {
                    startPhotoVerification();
                }
            }
        } else if (id == R.id.lnlVerifyIncome) {
            if (!isIncomePending && !isIncomeVerified) {
                UserBean userBean = App.getCurrentUser();
                UserProfileBean userProfileBean = userBean.getComplete_profile_info();
                // Only gold users may verify income; everyone else gets the upgrade dialog and an
                // analytics event.
                if (userBean != null && userBean.isGolden()) {
                    if (userProfileBean.getPictures() == null || userProfileBean.getPictures().size() == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ImageSelectorCallFrom", 2);
                        // Same upload step as for the photo row, but this code makes
                        // onPhotoUploadSuccess go on to startIncomeVerify.
                        bundle.putLong("ImageSelectorRequestCode", REQUEST_AVATAR_VERIFY_INCOME);
                        bundle.putBoolean("UploadPhotoWithoutDesc", true);
                        bundle.putBoolean("needshowcenter", true);
                        UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
                    } else {
                        startIncomeVerify();

                    }
                } else {
                    AnalyticsHelper.logEvent("EVENT_UPGRADE_MYPROFILE_VERIFY_INCOME" );
                    CustomAlertDialogUtil.getGoldenUpgradeDialog( mContext , "" ,
                            ViewUtils.getString( R.string.tips_verify_income ) ).show();
                }
            }
        } else if (id == R.id.lnlVerifyEmail) {
            // The email row opens its screen only while the email is unverified; showVerifiedEmail
            // also turns the row's clickable state off.
            if (!isEmailVerified && mContext != null) {
                Intent intent = new Intent( mContext, VerifyEmailActivity.class );
                mContext.startActivity( intent );
            }
        }
    }

    /**
     * Opens VerifyActivity in income mode and passes whether the photo is already verified; the
     * result arrives later as a VerifyEvent handled in onVerifyEvent.
     */
    private void startIncomeVerify() {
        Intent intent = new Intent( mContext, VerifyActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );
        intent.putExtra("verify_type", IntentExtraDataKeyConfig.VERIFY_TYPE_INCOME);
        intent.putExtra("is_verify_photo" , isPhotoVerified);
        mContext.startActivity( intent );
    }

    /**
     * Records the category for onClick; only VERIFY_MY_PROFILE fills rows, while the other
     * category leaves the inflated layout as it is.
     */
    public void showVerify(@VerifyOptions int category, UserProfileBean userProfileBean) {
        verifyType = category;
        switch (category) {
            case VERIFY_MY_PROFILE:
                showMyVerify( userProfileBean );
                break;
            case VERIFY_USER_PROFILE:
                break;
            default:
                break;
        }
    }


    /**
     * GONE rather than INVISIBLE, so the hidden divider takes up no space.
     */
    public void showDivider(boolean isShow) {
        if (isShow) {
            vDivider.setVisibility( View.VISIBLE );
        } else {
            vDivider.setVisibility( View.GONE );
        }
    }

    /**
     * Switches the gold row to its active look when the user is gold or the app has no gold
     * feature; in any other case the row is left unchanged, with the upgrade prompt still visible.
     */
    public void showGoldState() {
        if (App.getCurrentUser().isGolden() || !ViewUtils.getBoolean( R.bool.app_has_gold )) {
            ivVerifyGold.setImageResource( R.drawable.ic_verify_gold_activity );
            // Reads app_is_premium through the application's resources to pick the label: premium
            // when the flag is true, recommended when it is false.
            if (App.getInstance().getResources().getBoolean( R.bool.app_is_premium )) {
                tvVerifyGold.setText( R.string.label_premium );
            } else {
                tvVerifyGold.setText( R.string.label_recommended );
            }
            tvVerifyGold.setTextColor( ViewUtils.getColor( R.color.theme_primary_text_color ) );
            tvUpgrade.setVisibility( GONE );
        }
    }

    @Subscribe
    public void onPhotoUploadSuccess(PhotoUploadSuccessEvent uploadSuccessEvent) {
        // Events with any other request code are ignored, so uploads started elsewhere do not open
        // a verification screen.
        if (uploadSuccessEvent != null) {
            if (uploadSuccessEvent.requestCode == REQUEST_AVATAR_VERIFY_PHOTO) {
                startPhotoVerification();
            } else if (uploadSuccessEvent.requestCode == REQUEST_AVATAR_VERIFY_INCOME) {
                startIncomeVerify();
            }
        }
    }

    @Subscribe
    public void onVerifyEvent(VerifyEvent verifyEvent) {
        // Stores the pending photo state under the current user's id, so a later showMyVerify
        // still shows it as pending.
        if (verifyEvent.type == IntentExtraDataKeyConfig.VERIFY_TYPE_PHOTO) {
            CacheUtils.getInstance().putIsVerifyPhoto( App.getCurrentUser().getUsr_id() );
            showPendingPhoto();
        } else if (verifyEvent.type == IntentExtraDataKeyConfig.VERIFY_TYPE_INCOME) {
            // An income request can also submit the photo; when the photo was not verified before
            // but was sent now, the photo row goes pending as well.
            if (!verifyEvent.isVerifyPhoto && verifyEvent.isAlsoVerifyPhoto) {
                CacheUtils.getInstance().putIsVerifyPhoto( App.getCurrentUser().getUsr_id() );
                showPendingPhoto();
            }
            // The income row goes pending only when the event reports the photo as verified.
            if (verifyEvent.isVerifyPhoto) {
                CacheUtils.getInstance().putIsVerifyIncome( App.getCurrentUser().getUsr_id() );
                showPendingMoney();
            }
        }
    }


    /**
     * Reacts to profile picture changes: a verified user who now has no pictures sees the photo
     * row drop back to pending, and that state is cached.
     */
    @Subscribe
    public void onPhotoUpdateEvent(PhotoUpdateEvent event) {
        if (isPhotoVerified) {
            try {
                if (App.getCurrentUser().getComplete_profile_info().getPictures() == null
                        || App.getCurrentUser().getComplete_profile_info().getPictures().size() == 0) {
                    CacheUtils.getInstance().putIsVerifyPhoto( App.getCurrentUser().getUsr_id() );
                    showPendingPhoto();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the email row back to its unverified look when a reset event arrives.
     */
    @Subscribe
    public void resetEmail(ResetEmailEvent resetEmailEvent) {
        if (resetEmailEvent != null) {
            showUnVerifiedEmail();
        }
    }

    /**
     * Applies rows in order: income, photo, gold, then email. A "1" from the server outranks a
     * cached pending flag; with no status and no cache entry, the row keeps its inflated look.
     */
    private void showMyVerify(UserProfileBean userProfileBean) {
        if (userProfileBean == null)
            return;
        VerifyStatus vs = userProfileBean.getVerify_status();
        // With the is_my_profile_verify_income setting off, the income row is hidden and its state
        // is not read at all.
        if (!ViewUtils.getBoolean(R.bool.is_my_profile_verify_income )) {
            HideCertified_Verify();

        } else {
            if (vs != null && "1".equals(vs.getIncome_verify())) {
                showVerifiedMoney();
                isIncomeVerified = true;
            } else {
                if (CacheUtils.getInstance().getIsVerifyIncome( App.getCurrentUser().getUsr_id() )) {
                    showPendingMoney();
                }
            }
        }

        if (vs != null && "1".equals(vs.getPhoto_verify())) {
            showVerifiedPhoto();
            isPhotoVerified = true;
        } else {
            if (CacheUtils.getInstance().getIsVerifyPhoto( App.getCurrentUser().getUsr_id() )) {
                showPendingPhoto();
            }
        }

        showGoldState();
        // The email flag is set in both branches, unlike the photo and income flags, which this
        // method only ever sets to true.
        if (userProfileBean.getVerified_email() == 1) {
            showVerifiedEmail();
            isEmailVerified = true;
        } else {
            showUnVerifiedEmail();
            isEmailVerified = false;
        }

    }


    /**
     * Shows an action sheet with two options, a verification photo or an ID document, and opens
     * the matching activity for the chosen one.
     */
    private void startPhotoVerification() {
        ActionSheetDialog actionSheet = new ActionSheetDialog( mContext );
        actionSheet.setShowTip( false );
        actionSheet.setCancelButtonTitle( ViewUtils.getString( R.string.label_cancel ) );
        final String uploadVerificationPhoto = ViewUtils.getString( R.string.upload_verification_photo );
        final String uploadVerificationID = ViewUtils.getString( R.string.upload_id );
        final String itemStrigns[] = {uploadVerificationPhoto,uploadVerificationID};
        actionSheet.addItems( itemStrigns );
        actionSheet.setCancelableOnTouchMenuOutside( true );
        actionSheet.setItemClickListener( new ActionSheetDialog.MenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The fast-click check drops repeated taps, so one choice does not open the
                // activity twice.
                if (!ViewUtils.isFastClick()) {
                    // The position indexes the same array that was given to addItems, so item text
                    // and position match.
                    String item_text = itemStrigns[position];
                    if (TextUtils.isEmpty( item_text ))
                        return;
                    // Matching on the item's text means that if both strings were the same, the
                    // photo option would always win.
                    if (item_text.equals( uploadVerificationPhoto )) {
                        ActivityUtils.getInstance().switchActivity( mContext, VerifyPhotoActivity.class, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );
                    } else if (item_text.equals( uploadVerificationID )) {
                        Bundle bundle = new Bundle();
                        // The ID screen is told it is running for photo verification, which is the
                        // type onVerifyEvent uses to mark the photo row pending.
                        bundle.putInt( "verify_type", IntentExtraDataKeyConfig.VERIFY_TYPE_PHOTO );
                        ActivityUtils.getInstance().switchActivity( mContext, VerifyIDActivity.class, bundle, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );
                    }
                }
            }
        } );
        actionSheet.showMenu();
    }

    /**
     * Verified look: active icon, primary-colour label and a "verified" state text.
     */
    private void showVerifiedPhoto() {
        //set photo icon
        ivVerifyPhoto.setImageResource( R.drawable.ic_verify_photo_activity );
        tvVerifyPhoto.setTextColor( ViewUtils.getColor( R.color.theme_primary_text_color ) );
        tvVerifyPhotoState.setText( R.string.label_verified );
        tvVerifyPhotoState.setTextColor( ViewUtils.getColor( R.color.theme_third_text_color ) );
    }

    private void showVerifiedMoney() {
        //set income icon
        ivVerifyIncome.setImageResource( R.drawable.verified_money );
        // Unlike the photo row, the income row also changes its main label to "certified" and
        // recolours the mark text.
        tvVerifyIncome.setText( R.string.label_certified );
        tvVerifyIncome.setTextColor( ViewUtils.getColor( R.color.theme_primary_text_color ) );
        tvVerifyMark.setTextColor( ViewUtils.getColor( R.color.text_tm ) );
        tvVerifyIncomeState.setText( R.string.label_verified );
        tvVerifyIncomeState.setTextColor( ViewUtils.getColor( R.color.theme_third_text_color ) );
    }

    /**
     * Sets the flag that blocks further income taps and changes only the state text; the icon and
     * label stay as they were.
     */
    private void showPendingMoney() {
        isIncomePending = true;
        tvVerifyIncomeState.setText( R.string.Pending );
        tvVerifyIncomeState.setTextColor( ViewUtils.getColor( R.color.theme_third_text_color ) );
    }


    /**
     * Sets the flag that blocks further photo taps and also switches to the inactive icon and
     * dimmed label, so a verified row shown earlier is visibly undone.
     */
    private void showPendingPhoto() {
        isPhotoPending = true;
        ivVerifyPhoto.setImageResource( R.drawable.ic_verify_photo_inactive );
        tvVerifyPhoto.setTextColor( ViewUtils.getColor( R.color.theme_third_text_color ) );
        tvVerifyPhotoState.setText( R.string.Pending );
        tvVerifyPhotoState.setTextColor( ViewUtils.getColor( R.color.theme_third_text_color ) );
    }

    private void showVerifiedEmail() {
        ivVerifyEmail.setImageResource( R.drawable.ic_verified_email );
        tvVerifyEmail.setTextColor( ViewUtils.getColor( R.color.theme_primary_text_color ) );
        tvVerifyEmailState.setText( R.string.label_verified );
        tvVerifyEmailState.setTextColor( ViewUtils.getColor( R.color.theme_third_text_color ) );
        // Turns the row's clickable state off once the email is verified; onClick checks
        // isEmailVerified as well.
        lnlVerifyEmail.setClickable( false );
    }

    private void showUnVerifiedEmail() {
        ivVerifyEmail.setImageResource( R.drawable.ic_verify_email_inactive );
        tvVerifyEmail.setTextColor( ViewUtils.getColor( R.color.theme_third_text_color ) );
        // Shows a "verify" prompt in the primary colour and keeps the row tappable, so the user
        // can open VerifyEmailActivity.
        tvVerifyEmailState.setText( R.string.label_verify );
        tvVerifyEmailState.setTextColor( ViewUtils.getColor( R.color.colorPrimary ) );
        lnlVerifyEmail.setClickable( true );
    }


    /**
     * Public, so callers can hide the income row directly; showMyVerify also calls it when income
     * verification is turned off in the settings.
     */
    public void HideCertified_Verify() {
        lnlVerifyIncome.setVisibility(View.GONE);
    }
}
