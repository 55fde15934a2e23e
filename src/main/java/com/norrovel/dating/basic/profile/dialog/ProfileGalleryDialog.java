/*
 * Shows a user's pictures as a full-screen swipeable pager inside a DialogFragment, starting at
 * the index passed to newInstance. onCreateView loads the combined picture list, counts public and
 * private photos and reads the approval flag. It then builds the adapter with two prebuilt pages:
 * a private-album request page and an upgrade page. Every page change goes through showTopAndDes,
 * which keeps the counter, report icon and description in step. Access requests pass through
 * requestAccess, which checks block and visibility settings before calling the server. It switches
 * the button to its sent state at once and reverts it on error.
 */
package com.norrovel.dating.basic.profile.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.adapter.LargeAlbumWithPrivateViewPagerAdapter;
import com.norrovel.dating.basic.profile.album.UserAlbumManager;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.ProfileRequestPrivateAlbumEvent;
import com.norrovel.dating.lib.event.RequestPrivatePhotoEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.report.ReportUtil;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.MultipleTouchViewPager;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.blur.BitmapBlurHelper;
import com.facebook.fresco.helper.listener.IResult;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;

public class ProfileGalleryDialog extends DialogFragment {
    public static final String TAG = "GalleryDialogFragment";

    /**
     * Stores the start index and the profile in the arguments bundle under "index" and
     * "userProfileBean", the same keys onAttach reads back. Because they travel in the arguments,
     * the values survive fragment recreation.
     */
    public static ProfileGalleryDialog newInstance(int index,
                                            UserProfileBean userProfileBean) {
        ProfileGalleryDialog fragment = new ProfileGalleryDialog();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putSerializable("userProfileBean", userProfileBean);
        fragment.setArguments(args);
        return fragment;
    }

    @BindViewById
    private FrameLayout flContentView;

    @BindViewById
    private TextView tvDescription;

    @BindViewById
    private TextView tvIndicator;

    @BindViewById
    private View ivReport;

    @BindViewById
    private MultipleTouchViewPager mViewPager;
    /**
     * Receives the request-private and upgrade views built in onCreateView, so both must exist
     * before the adapter is created.
     */
    private LargeAlbumWithPrivateViewPagerAdapter largeAlbumWithPrivateViewPagerAdapter;

    /**
     * These five views are found in addRequestPrivateView and later changed by requestAccess and
     * the network callbacks, so they point into the request page the adapter holds.
     */
    private TextView requestPrivateIndicator;
    private Button btnRequestAccess;
    private TextView textViewRequestPrivateMessage;
    private ImageView mBlurImage;
    private View mBlurLayout;

    private UserProfileBean userProfileBean;
    private List<PictureBean> pictureBeans;

    /**
     * Starts at the clamped start index, then follows the pager in onPageSelected.
     */
    private int currentPos;
    /**
     * Set in onCreateView before addRequestPrivateView and showTopAndDes read them; both use them
     * for counter arithmetic.
     */
    private int publicPhotoNum = 0;
    private int privatePhotoNum = 0;

    /**
     * True only when the profile status flag for an approved private-album request equals "1";
     * this decides whether private pages show the counter and report icon.
     */
    protected boolean isApproved = false;

    private String userId;

    private int index;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme with no title bar, so the pager fills the screen rather than a
        // floating dialog window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // userId is only set when the profile is present; onCreateView dereferences both without
        // checks, so the profile argument must be non-null.
        userProfileBean = (UserProfileBean) getArguments().getSerializable("userProfileBean");
        index = getArguments().getInt("index", 0);

        if (null != userProfileBean) {
            userId = userProfileBean.getAccount().getUsr_id();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_gallery, container, false);
        MasonViewUtils.getInstance(getContext()).inject(this, contentView);

        // One flat list from UserAlbumManager backs the report and description lookups by pager
        // position.
        pictureBeans = UserAlbumManager.getInstance().getUserAllPictureList(userProfileBean);
        publicPhotoNum = userProfileBean.getPictures().size();
        privatePhotoNum = userProfileBean.getPrivate_pictures().size();
        // publicPhotoNum = 0, means that index should set with index -1
        if (publicPhotoNum == 0) {
            // With no public photos the incoming index is one too high for this list, so it is
            // shifted down. For example, index 2 becomes 1.
            index--;
        }
        // after clear the public album, then index will out range
        if (index >= pictureBeans.size() - 1) {
            index = pictureBeans.size() - 1;
        }
        currentPos = index;
        isApproved = userProfileBean.getStatus().getRequested_private_album_approved().equals("1");
        tvDescription.setVisibility(View.GONE);
        // The report icon is hidden on the user's own profile. Otherwise it is hidden only for a
        // private picture before approval.
        if (currentPos >= pictureBeans.size() || userId.equals(App.getCurrentUser().getUsr_id())) {
            ivReport.setVisibility(View.GONE);
        } else {
            if (isApproved) {
                ivReport.setVisibility(View.VISIBLE);
            } else {
                // not approved
                if (pictureBeans.get(currentPos).isPrivate()) {
                    // private album
                    ivReport.setVisibility(View.GONE);
                } else {
                    // public album
                    ivReport.setVisibility(View.VISIBLE);
                }
            }
        }

        // The arguments are built left to right, so addRequestPrivateView runs before
        // getUpgradeView. Both run after the photo counts above are set, because
        // addRequestPrivateView uses them for its counter. The Runnable lets the adapter close the
        // dialog.
        largeAlbumWithPrivateViewPagerAdapter = new LargeAlbumWithPrivateViewPagerAdapter(getActivity(), userProfileBean, isApproved, addRequestPrivateView(), getUpgradeView(), new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        mViewPager.setAdapter(largeAlbumWithPrivateViewPagerAdapter);
        mViewPager.setPageMargin(0);
        mViewPager.setCurrentItem(index);
        // Keeps up to three pages on each side alive, so the shared request page is not recreated
        // while swiping nearby.
        mViewPager.setOffscreenPageLimit(3);

        // Called once by hand because onPageSelected does not fire for the item chosen by
        // setCurrentItem.
        showTopAndDes(currentPos);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The listener is told the new position on every page change, not only when the
                // dialog closes, so callers can track the last viewed picture.
                currentPos = position;
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(currentPos);
                }
                showTopAndDes(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Opens the report flow with type "profile" for the shown user. On success it shows a
        // confirmation whose OK button does nothing beyond closing it.
        ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] reportArray = getResources().getStringArray(R.array.reportOption);
                String reportType = "profile";
                ReportUtil.openReport(reportType, getActivity(), reportArray, userId, null, new OnReportListener() {
                    @Override
                    public void onReportSuccess() {
                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity())
                                .builder()
                                .setTitle(ViewUtils.getString(com.norrovel.dating.lib.R.string.Reported_common_words))
                                .setNegativeButton(com.norrovel.dating.lib.R.string.label_ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                        customAlertDialog.show();
                    }
                });
            }
        });

        // a tap without horizontal movement closes the gallery
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // lastX is stored on ACTION_DOWN and compared on ACTION_UP. For example, down at
                // x=100 and up at x=105 is a tap and dismisses, while up at x=160 is a swipe.
                // Returning false lets the pager still handle the swipe itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(lastX - event.getX()) < 10) {
                            dismiss();
                        }
                        break;
                }
                return false;
            }
        });

        return contentView;
    }

    /**
     * Holds the x of the last ACTION_DOWN for the tap test in the touch listener.
     */
    private float lastX = 0;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unregistering from the event bus is wrapped so that any exception is printed and
        // dismissal still completes.
        super.onDismiss(dialog);
        try {
            EventUtils.unregisterEventBus(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a fresh tree on each call with no parent. The request page and the upgrade page
     * therefore never share views, and their layout params keep the layout's declared type.
     */
    private View getRequestPrivateView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_private_photo_request, null);
    }


    /**
     * Builds the page shown in place of private pictures. The photo counts must already be set.
     */
    private View addRequestPrivateView() {
        View view = getRequestPrivateView();
        btnRequestAccess = view.findViewById(R.id.btnRequestAccess);
        textViewRequestPrivateMessage = view.findViewById(R.id.tvError);
        requestPrivateIndicator = view.findViewById(R.id.tv_indicator);

        requestPrivateIndicator.setVisibility(View.VISIBLE);
        mBlurImage = view.findViewById(R.id.user_profile_blur_image);
        mBlurLayout = ViewUtils.findViewById(view, R.id.blur_layout);
        // Total equals public plus private plus the extra list's size, the same sum showTopAndDes
        // uses. The counter marks the first private page: with 3 public, 2 extra and 4 private it
        // reads "6/9".
        int allNum = publicPhotoNum;
        if (privatePhotoNum > 0) {
            allNum += privatePhotoNum;
        }
        int luxuryShowNum = 0;
        if (ViewUtils.getBoolean(R.bool.app_support_luxury_show)) {
            // Counts the list stored under key "9" in the extra pictures map, and only when the
            // app resource flag is on. The map entry must be a LinkedList for this cast.
            luxuryShowNum = ((LinkedList) userProfileBean.getExtra_pictures().get("9")).size();
        }
        allNum += luxuryShowNum;
        requestPrivateIndicator.setText((publicPhotoNum + luxuryShowNum + 1) + "/" + allNum);


        ImageView imageViewPrivate = view.findViewById(R.id.user_profile_default_avatar);
        imageViewPrivate.setTag(true);

        String requestedPrivate = userProfileBean.getStatus().getRequsted_private_album();
        // Only the exact value "0" wires the button to requestAccess. Any other value, including
        // an empty one, falls to the disabled "request sent" state.
        if (!TextUtils.isEmpty(requestedPrivate) && "0".equals(requestedPrivate)) {
            // allow access button
            btnRequestAccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestAccess();
                }
            });
            // check private photo count
            if (privatePhotoNum > 0) {
                String privatePhotoCount;
                String privatePhotoShow;
                // More than one private photo picks the plural strings; exactly one picks the
                // singular ones. Zero never reaches here.
                if (privatePhotoNum > 1) {
                    privatePhotoCount = ViewUtils.getString(R.string.tips_private_count, privatePhotoNum);
                    privatePhotoShow = privatePhotoCount + ViewUtils.getString(R.string.tips_no_access);
                } else {
                    privatePhotoCount = ViewUtils.getString(R.string.tips_single_private_count, privatePhotoNum);
                    privatePhotoShow = privatePhotoCount + ViewUtils.getString(R.string.tips_no_access_single);
                }

                // The bold and size spans cover only the count prefix. If privatePhotoCount has 10
                // characters, they span 0 to 10 and the appended no-access text stays plain.
                int boldEnd = privatePhotoCount.length();

                SpannableString spannableInfo = new SpannableString(privatePhotoShow);
                // The medium sans-serif family is requested only from Lollipop on; older versions
                // get plain sans-serif.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    spannableInfo.setSpan(new TypefaceSpan("sans-serif-medium"), 0, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableInfo.setSpan(new TypefaceSpan("sans-serif"), 0, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The true flag makes 22 a dip size, so the count scales with screen density.
                spannableInfo.setSpan(new AbsoluteSizeSpan(22, true), 0, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableInfo.setSpan(
                        new ForegroundColorSpan(ViewUtils.getColor(R.color.white)), 0, privatePhotoShow.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                textViewRequestPrivateMessage.setLineSpacing(0, 1.5f);
                textViewRequestPrivateMessage.setText(spannableInfo);
                // get blur image
                showBlurImage();
            } else {
                // Without private photos the message is cleared, but the button is still shown
                // below.
                textViewRequestPrivateMessage.setText("");
            }
            btnRequestAccess.setVisibility(View.VISIBLE);
        } else {
            // request sent button
            btnRequestAccess.setEnabled(false);

            String requestSentSrc = ViewUtils.getString(R.string.You_will_be_notified);

            SpannableString spannableInfo = new SpannableString(requestSentSrc);
            spannableInfo.setSpan(
                    new ForegroundColorSpan(ViewUtils.getColor(R.color.white)), 0, requestSentSrc.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            textViewRequestPrivateMessage.setText(spannableInfo);
            textViewRequestPrivateMessage.setVisibility(View.VISIBLE);
            btnRequestAccess.setText(R.string.Request_sent);
            btnRequestAccess.setVisibility(View.VISIBLE);
            btnRequestAccess.setTextColor(ContextCompat.getColor(getContext(), R.color.request_access_unable));
            showBlurImage();
        }
        return view;
    }

    /**
     * Loads only the first private picture, blurs it and reveals the blur layout. An empty or null
     * list does nothing. A failure while blurring is printed and leaves the blur layout's
     * visibility unchanged.
     */
    private void showBlurImage() {
        List<PictureBean> list = userProfileBean.getPrivate_pictures();
        if (null != list && list.size() > 0) {
            PictureBean pictureBean = list.get(0);
            Phoenix.with(getContext()).setUrl(pictureBean.getPicture()).setResult(new IResult<Bitmap>() {
                @Override
                public void onResult(Bitmap result) {
                    if (null != result) {
                        try {
                            Bitmap blurBitmap = BitmapBlurHelper.blur(getContext(), result);
                            mBlurImage.setImageBitmap(blurBitmap);
                            mBlurLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).load();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Both fields hold the latest enqueued Retrofit call; a new request replaces the earlier
     * reference.
     */
    private Call callBlock;
    private Call callRequestAccess;

    /**
     * Checks run in order: a blocked user gets an unblock dialog. Next, hide-to-all, or
     * favorites-only for a non-favourite, shows the open-profile dialog, whose runnable calls
     * requestAccess again. Only when no check stops it does the request go out. The button then
     * switches to its sent state at once, before the server answers. requestPrivateAlbumAccess's
     * onError restores it.
     */
    private void requestAccess() {
        if (this.isBlocked()) {
            CustomAlertDialogUtil.getUnblockedDialog(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unBlock(userProfileBean.getAccount().getUsr_id());
                }
            }).show();
        } else if (LockSharedpreferences.getHideToAll(getActivity())) {
            showOpenProfile(getString(R.string.unhidden_profile_use_feature), new Runnable() {
                @Override
                public void run() {
                    requestAccess();
                }
            });
        } else if (LockSharedpreferences.getShowtofavoriteonly(getActivity())
                && !userProfileBean.getStatus().getIsFavorite().equals("1")) {
            showOpenProfile(getString(R.string.unhidden_profile_use_feature), new Runnable() {
                @Override
                public void run() {
                    requestAccess();
                }
            });
        } else {
            this.requestPrivateAlbumAccess(userId);

            btnRequestAccess.setEnabled(false);
            textViewRequestPrivateMessage.setVisibility(View.VISIBLE);
            String requestSentSrc = ViewUtils.getString(R.string.You_will_be_notified);

            SpannableString spannableInfo = new SpannableString(requestSentSrc);
            spannableInfo.setSpan(
                    new ForegroundColorSpan(ViewUtils.getColor(R.color.white)), 0, requestSentSrc.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            btnRequestAccess.setText(R.string.Request_sent);
            btnRequestAccess.setTextColor(ContextCompat.getColor(getContext(), R.color.request_access_unable));
            textViewRequestPrivateMessage.setText(spannableInfo);
        }
    }

    private boolean isBlocked() {
        // A missing profile counts as blocked, so requestAccess never sends a request without one.
        return userProfileBean != null ? userProfileBean.getStatus().getIsBlocked().equals("1") : true;
    }

    /**
     * Sends an unblock only when the local flag is "1". On success, which is skipped once the
     * fragment is detached, it clears the flag and posts an event. The request itself is not
     * resent, so the user taps again. The id must be numeric for Integer.parseInt.
     */
    private void unBlock(final String __userID) {
        if (userProfileBean.getStatus().getIsBlocked().equals("1")) {
            callBlock = RestClient.block("un_block", __userID);
            callBlock.enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onFinish(Call<BaseBean> call) {
                    super.onFinish(call);
                }

                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    if (null != getActivity()) {
                        ToastUtils.textToast(getActivity(), ViewUtils.getString(R.string.unblock_success), ToastUtils.TOAST_LEVEL_SUCCESS);
                        userProfileBean.getStatus().setIsBlocked("0");
                        EventUtils.post(new ProfileRequestPrivateAlbumEvent(__userID, true));
                        Utils.upBlockStatus(Integer.parseInt(__userID), 0);
                    }

                }

                @Override
                public void onFailure(Call<BaseBean> call, Throwable t) {
                    super.onFailure(call, t);
                }

                @Override
                public void onError(BaseBean errorBean) {

                }
            });
        }

    }

    /**
     * On success the local status is set to "1", so a rebuilt request page shows the sent state.
     */
    private void requestPrivateAlbumAccess(String userId) {
        callRequestAccess = RestClient.requestPrivateAlbum(userId);

        callRequestAccess.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                userProfileBean.getStatus().setRequsted_private_album("1");
                //通知相册界面进行更新
                EventUtils.post(new RequestPrivatePhotoEvent());
            }

            @Override
            public void onError(BaseBean errorBean) {
                // Skipped once detached. Error code "200" offers the open-profile dialog with a
                // retry; any other code shows a failure toast.
                if (getContext() != null) {
                    if ("200".equals(errorBean.getErrcode())) {
                        CustomAlertDialogUtil.getOpenProfileDialog(
                                getActivity(), new Runnable() {

                                    @Override
                                    public void run() {
                                        requestAccess();
                                    }
                                })
                                .show();
                    } else {
                        ToastUtils.textToast(R.string.user_profile_fail_request);
                    }

                    // Undoes the sent state set in requestAccess, so the user can try again.
                    btnRequestAccess.setText(R.string.Request_Access);
                    btnRequestAccess.setEnabled(true);

                    btnRequestAccess.setTextColor(ViewUtils.getColor(R.color.white));


                    textViewRequestPrivateMessage.setVisibility(View.VISIBLE);
                    textViewRequestPrivateMessage.setText(getResources().getString(R.string.tips_no_access));
                }
            }
        });
    }

    /**
     * Shared by both visibility checks in requestAccess; the runnable is handed to the dialog,
     * which requestAccess uses to retry.
     */
    private void showOpenProfile(String content, @Nullable Runnable runnable) {
        CustomAlertDialogUtil.getOpenProfileDialog(
                getActivity(),
                runnable)
                .setMsg(content)
                .show();
    }

    /**
     * Reuses the request layout as an upgrade prompt. It shows the title and the upgrade message
     * and hides the lock icon. The button's 20dp and the message's 10dp top margins assume
     * RelativeLayout parents for those casts. The button logs an analytics event and opens the
     * "Upgrade" page, tagging the source in the bundle.
     */
    private View getUpgradeView() {
        View view = getRequestPrivateView();
        View title = view.findViewById(R.id.__tvTitle);
        title.setVisibility(View.VISIBLE);
        TextView tvError = view.findViewById(R.id.tvError);
        tvError.setText(R.string.upgrade_msg);
        view.findViewById(R.id.imageViewAlbumLockIcon).setVisibility(View.GONE);

        Button btnUpgrade = view.findViewById(R.id.btnRequestAccess);
        RelativeLayout.LayoutParams lpBtn = (RelativeLayout.LayoutParams) btnUpgrade.getLayoutParams();
        lpBtn.topMargin = ScreenUtils.dip2px(getActivity(), 20);
        RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams) tvError.getLayoutParams();
        lpTitle.topMargin = ScreenUtils.dip2px(getActivity(), 10);
        btnUpgrade.setVisibility(View.VISIBLE);
        btnUpgrade.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        btnUpgrade.setBackground(ViewUtils.getDrawable(R.drawable.theme_button_bg));
        btnUpgrade.setText(R.string.upgrade_now);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent("EVENT_UPGRADE_PROFILEGALLERY_DIALOG");
                Bundle bundle = new Bundle();
                bundle.putString("masonPayItFrom", "EVENT_UPGRADE_PROFILEGALLERY_DIALOG");
                ActivityUtils.getInstance().openPage(getActivity(), "Upgrade", bundle);
            }
        });
        return view;
    }

    /**
     * The condition reduces to: position is before the private pages, or access is approved. For
     * example, with 3 public, 2 extra and 4 private pictures, position 5 shows "6/9" when
     * approved. Unapproved, it hides the counter, the report icon and the description.
     */
    private void showTopAndDes(int position) {
        int allNum = publicPhotoNum;
        if (privatePhotoNum > 0) {
            allNum += privatePhotoNum;
        }

        int luxuryShowNum = 0;
        if (ViewUtils.getBoolean(R.bool.app_support_luxury_show)) {
            luxuryShowNum = ((LinkedList) userProfileBean.getExtra_pictures().get("9")).size();
        }
        allNum += luxuryShowNum;

        if (position < publicPhotoNum + luxuryShowNum || (position >= publicPhotoNum + luxuryShowNum && isApproved)) {
            // A single picture needs no counter, so the counter is hidden when the total is one or
            // less.
            if (allNum > 1) {
                tvIndicator.setVisibility(View.VISIBLE);
                tvIndicator.setText((position + 1) + "/" + allNum);//集数的显示
            } else {
                tvIndicator.setVisibility(View.GONE);
            }
            if (userId.equals(App.getCurrentUser().getUsr_id()) || position > pictureBeans.size()) {
                ivReport.setVisibility(View.GONE);
            } else {
                if (isApproved) {
                    ivReport.setVisibility(View.VISIBLE);
                } else {
                    // not approved
                    if (pictureBeans.get(position).isPrivate()) {
                        // private album
                        ivReport.setVisibility(View.GONE);
                    } else {
                        // public album
                        ivReport.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The bounds check keeps pager positions beyond pictureBeans from reading a
            // description.
            if (position < pictureBeans.size() && !TextUtils.isEmpty(pictureBeans.get(position).getDesc())) {
                tvDescription.setText(pictureBeans.get(position).getDesc());
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }
        } else {
            tvIndicator.setVisibility(View.GONE);
            ivReport.setVisibility(View.GONE);
            tvDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Despite its name, this is called from onPageSelected with each newly shown position.
     */
    public interface OnDismissListener {
        void onDismiss(int index);
    }

    /**
     * Set by the caller after newInstance; left null, page changes are simply not reported.
     */
    public OnDismissListener mOnDismissListener;
}
