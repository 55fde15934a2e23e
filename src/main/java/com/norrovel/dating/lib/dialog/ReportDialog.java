/*
 * A full-screen dialog fragment that lets the user pick a report reason from a list, type an
 * optional explanation and attach compressed screenshots chosen from storage, then either hands
 * these to the caller or sends the report itself. Builder creates the fragment, sets its style and
 * context, and fills both its fields and its arguments bundle, so onCreate can rebuild the fields
 * from those arguments when the system recreates it. onCreateView wires up the reason list, whose
 * selection enables the send buttons, and the screenshot grid, whose add tile leads through a
 * storage-permission request to the system picker and back through onActivityResult. A send click
 * goes to the caller's OnReportItemClickListener when one was given. Otherwise sendReport maps the
 * chosen label to a numeric reason code and calls Utils with a listener that, on success, notifies
 * the caller and closes the dialog.
 */
package com.norrovel.dating.lib.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.adapter.ReportAdapter;
import com.norrovel.dating.lib.adapter.ScreenshotAdapter;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.BasePermissionListener;
import com.norrovel.dating.lib.app.LifeCycleHander;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.utils.LubanUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.RecyclerViewDivider;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.ObservableScrollView;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportDialog extends BaseDailogFragment {

    /**
     * Report-type strings; mReportType, set through setReportType or the Builder, carries such a
     * value to Utils.reportConcern when no moment id is set.
     */
    public static final String REPORT_TYPE_PROFILE = "profile";//举报资料

    public static final String REPORT_TYPE_MOMENTS = "moments";//举报动态

    public static final String REPORT_TYPE_BLOG = "blog";//举报日志

    public static final String REPORT_TYPE_MESSAGE = "message";//举报消息

    /**
     * Set by Builder.create, so it is null only in a fragment the system recreated, which is how
     * onCreate tells the two cases apart. It serves as the context for the adapters, compression
     * and the top popup, which casts it to BaseActivity.
     */
    private Context mContext;

    private String userID;

    /**
     * When non-empty, sendReport reports a moment through Utils.reportConcernOnMoments; when null
     * or empty, it reports through Utils.reportConcern instead.
     */
    private String momentId;

    /**
     * Stays null unless setReportType or the Builder gives a non-empty value; initDialog never
     * overwrites it with an empty string.
     */
    private String mReportType = null;

    /**
     * Bound fields are filled by MasonViewUtils.inject in onCreateView from the view id in the
     * annotation, and are null before that.
     */
    @BindViewById(id = "rvReportList")
    private RecyclerView rvReportList;

    private ReportAdapter reportAdapter;

    @BindViewById(id = "btnTopSendReport")
    private TextView btnTopSendReport;

    @BindViewById(id = "btnSendReport")
    private Button btnSendReport;

    @BindViewById(id = "etReportReason")
    private EditText etReportReason;

    @BindViewById
    private GridView gvScreenshot;

    @BindViewById(id = "layoutReportRoot")
    private LinearLayout layoutReportRoot;

    @BindViewById(id = "flToolbar")
    private FrameLayout flToolbar;

    @BindViewById(id = "scrollViewReport")
    private ObservableScrollView scrollViewReport;

    /**
     * Receives the same two lists that onActivityResult appends to, so the grid and the files sent
     * with the report share one storage.
     */
    private ScreenshotAdapter mFeedbackPhotoAdapter;

    /**
     * Decoded bitmaps for the grid, kept index for index with files, which holds the compressed
     * files sent with the report; both lists are created fresh in onCreateView.
     */
    private ArrayList<Bitmap> pictures;

    private ArrayList<File> files;

    /**
     * Reason labels shown by ReportAdapter, left null when the Builder got a null or empty array.
     * sendReport matches the selected label against string resources, so only labels equal to
     * those resource texts lead to a send.
     */
    List<String> reportTypeList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brought back by the system (after a rotation or a restart), the dialog takes its user,
        // moment, types and report type from its arguments again, and its screen as its context.
        // The caller's listeners are not brought back.
        if (mContext == null) {
            mContext = getActivity();
            // Every Builder path sets a bundle before initDialog writes into it, so the arguments
            // read here hold the stored values.
            Bundle arguments = getArguments();
            new Builder().initDialog(this, arguments.getStringArray("report_list"), arguments.getString("user_id"),
                    arguments.getString("moment_id"), arguments.getString("report_type"));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes the keyboard on dismiss so it does not stay up over the screen beneath after the
        // reason field had focus.
        ScreenUtils.closeSoftKeyboard(this);
    }

    public void setReportType(String reportType) {
        mReportType = reportType;
    }

    /**
     * Handles the picker's return. The lock-page flag, cleared just before the picker opened, is
     * set back after 350 ms instead of at once, whatever the result code; only RESULT_OK goes on
     * to compression.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Handler mHandler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LifeCycleHander.allowShowLockPage = true;
            }
        };
        mHandler.postDelayed(r, 350);
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // LubanUtils hands back the compressed file in the callback, and a null file adds
            // nothing. The bitmap and the file are appended together, so index i names the same
            // picture in both lists, and then the grid is refreshed.
            LubanUtils.compress(uri, mContext, new LubanUtils.LubanInter() {
                @Override
                public void getlubanFile(File file) {
                    if (file != null) {
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            Bitmap originBitmap = BitmapFactory.decodeStream(fis);
                            pictures.add(originBitmap);
                            files.add(file);
                            fis.close();
                            mFeedbackPhotoAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * One handler for the three bound buttons; ViewUtils.isFastClick drops clicks it judges to
     * follow another too quickly.
     */
    @OnClickEvent(ids = {"btnSendReport", "tvCancel", "btnTopSendReport"})
    public void onButtonClick(View v) {
        if (!ViewUtils.isFastClick()) {
            int id = v.getId();
            if (id == R.id.tvCancel) {
                dismiss();
            } else if (id == R.id.btnSendReport || id == R.id.btnTopSendReport) {
                // A null or empty selection shows a popup under the toolbar asking for a type and
                // sends nothing. With a selection, a caller listener given to the Builder takes
                // the type, the reason text and the files in place of sendReport, and in that case
                // this dialog neither posts nor dismisses itself.
                if (reportAdapter.getSelectItem() == null || TextUtils.isEmpty(reportAdapter.getSelectItem())) {
                    SnackTopPopup popup = new SnackTopPopup((BaseActivity) mContext, ViewUtils.getString(R.string.select_report_type));
                    popup.showAsDropDown(flToolbar);
                } else {
                    if (onReportItemClickListener != null) {
                        onReportItemClickListener.onClick(reportAdapter.getSelectItem(), etReportReason.getText().toString(), files);
                    } else {
                        sendReport();
                    }
                }
            }
        }
    }

    /**
     * Passed to Utils as the success callback: it first tells the caller's listener, if any, and
     * then dismisses the dialog.
     */
    private OnReportListener onReportListener = new OnReportListener() {
        @Override
        public void onReportSuccess() {
            if (mOnReportListener != null) {
                mOnReportListener.onReportSuccess();
            }
            dismiss();
        }
    };

    private void sendReport() {
        String sortType = reportAdapter.getSelectItem();
        String reason = etReportReason.getText().toString();
        // A non-empty momentId sends through reportConcernOnMoments with false and the moment id;
        // otherwise reportConcern gets mReportType. Both calls get flToolbar, the success listener
        // and the picked files.
        if (!TextUtils.isEmpty(momentId)) {
            if (sortType.equals(ViewUtils.getString(R.string.profile_menu_scammer))) {
                Utils.reportConcernOnMoments(userID, 1, reason, mContext, false, momentId, flToolbar, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fakeooffensive_content))) {
                Utils.reportConcernOnMoments(userID, 4, reason, mContext, false, momentId, flToolbar, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_inappropriate_content))) {
                Utils.reportConcernOnMoments(userID, 2, reason, mContext, false, momentId, flToolbar, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_user_complaint))) {
                Utils.reportConcernOnMoments(userID, 3, reason, mContext, false, momentId, flToolbar, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fake_content))) {
                Utils.reportConcernOnMoments(userID, 4, reason, mContext, false, momentId, flToolbar, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_copyrighted_problem))) {
                Utils.reportConcernOnMoments(userID, 5, reason, mContext, false, momentId, flToolbar, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_dangerour_content))) {
                Utils.reportConcernOnMoments(userID, 6, reason, mContext, false, momentId, flToolbar, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_offensive_content))) {
                Utils.reportConcernOnMoments(userID, 7, reason, mContext, false, momentId, flToolbar, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_other))) {
                Utils.reportConcernOnMoments(userID, 9, reason, mContext, false, momentId, flToolbar, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_bad_photo))) {
                Utils.reportConcernOnMoments(userID, 10, reason, mContext, false, momentId, flToolbar, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_underage))) {
                Utils.reportConcernOnMoments(userID, 8, reason, mContext, false, momentId, flToolbar, onReportListener, files);
            }
        } else {
            if (sortType.equals(ViewUtils.getString(R.string.profile_menu_scammer))) {
                Utils.reportConcern(userID, 1, reason, mContext, flToolbar, mReportType, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fakeooffensive_content))) {
                Utils.reportConcern(userID, 4, reason, mContext, flToolbar, mReportType, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_inappropriate_content))) {
                Utils.reportConcern(userID, 2, reason, mContext, flToolbar, mReportType, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_user_complaint))) {
                Utils.reportConcern(userID, 3, reason, mContext, flToolbar, mReportType, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fake_content))) {
                Utils.reportConcern(userID, 4, reason, mContext, flToolbar, mReportType, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_copyrighted_problem))) {
                Utils.reportConcern(userID, 5, reason, mContext, flToolbar, mReportType, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_dangerour_content))) {
                Utils.reportConcern(userID, 6, reason, mContext, flToolbar, mReportType, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_offensive_content))) {
                Utils.reportConcern(userID, 7, reason, mContext, flToolbar, mReportType, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_other))) {
                Utils.reportConcern(userID, 9, reason, mContext, flToolbar, mReportType, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_bad_photo))) {
                Utils.reportConcern(userID, 10, reason, mContext, flToolbar, mReportType, onReportListener, files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_underage))) {
                Utils.reportConcern(userID, 8, reason, mContext, flToolbar, mReportType, onReportListener, files);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The true flag asks StatusBarCompat for dark status-bar icons, which Android supports
        // only from API 23; older versions get a black bar instead of the toolbar colour.
        if (Build.VERSION.SDK_INT >= 23) {
            int color = ViewUtils.getColor(R.color.theme_tool_bar_bg);
            StatusBarCompat.setStatusBarColor(getDialog().getWindow(), color, true);
        } else {
            int color = ViewUtils.getColor(R.color.black);
            StatusBarCompat.setStatusBarColor(getDialog().getWindow(), color, true);
        }
        View view = inflater.inflate(R.layout.dialog_report_view, container);
        // Injection has to run before any bound field is used below, because until then the list,
        // the buttons, the field and the grid are null.
        MasonViewUtils.getInstance(mContext).inject(this, view);
        // Scrolling upward (y below oldy) hides the keyboard and takes focus from the reason
        // field; scrolling down leaves both as they are.
        scrollViewReport.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                if(y < oldy)
                {
                    ScreenUtils.closeSoftKeyboard(ReportDialog.this);
                    etReportReason.clearFocus();
                }
            }
        });
        // New lists are made each time the view is built, so pictures picked before a view rebuild
        // are not kept.
        pictures = new ArrayList<>();
        files = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvReportList = view.findViewById(R.id.rvReportList);
        rvReportList.addItemDecoration(new RecyclerViewDivider(mContext, 0, R.color.list_divider_default_color));
        // Choosing any reason enables both send buttons and gives the top one the active toolbar
        // text colour; nothing in this dialog disables them again.
        reportAdapter = new ReportAdapter(mContext, reportTypeList, new ReportAdapter.ReportItemClickListener() {
            @Override
            public void onClick() {
                btnTopSendReport.setEnabled(true);
                btnTopSendReport.setTextColor(ViewUtils.getColor(R.color.tool_bar_btn_text_color));
                btnSendReport.setEnabled(true);
            }
        });
        rvReportList.setLayoutManager(linearLayoutManager);
        rvReportList.setAdapter(reportAdapter);
        try {
            // The grid adapter gets the shared lists, the number 4 and an add callback. Any
            // exception while building it is printed, and the grid is then left without an
            // adapter.
            mFeedbackPhotoAdapter = new ScreenshotAdapter(mContext, pictures, files, 4, new ScreenshotAdapter.onClickItemListener() {
                @Override
                public void onClickExtend() {
                    if (!ViewUtils.isFastClick()) {
                        // Storage read and write permissions are requested first, and the picker
                        // opens only from the callbacks below.
                        requestRunTimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new BasePermissionListener(mContext) {
                            @Override
                            public void onGranted() {
                                // Opens a chooser for any openable image.
                                // LifeCycleHander.allowShowLockPage is cleared before leaving for
                                // the picker, and onActivityResult sets it back after a delay.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                final int GET_PHOTO = 9011;
                                LifeCycleHander.allowShowLockPage = false;
                                startActivityForResult(intent, GET_PHOTO);
                            }

                            @Override
                            public void onGranted(List<String> grantedPermission) {

                            }

                            @Override
                            public void onLessTarget() {
                                // The same picker launch as onGranted, with the same request code
                                // and the same flag change.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                final int GET_PHOTO = 9011;
                                LifeCycleHander.allowShowLockPage = false;
                                startActivityForResult(intent, GET_PHOTO);
                            }
                        });
                    }
                }
            });
            gvScreenshot.setAdapter(mFeedbackPhotoAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Set only by the Builder overload that takes it; when present, onButtonClick hands the report
     * to it instead of sending.
     */
    private OnReportItemClickListener onReportItemClickListener;

    /**
     * The caller's success listener, set by the overload that takes OnReportListener;
     * onReportListener forwards to it before dismissing.
     */
    private OnReportListener mOnReportListener;

    /**
     * Receives the selected label, the reason text (possibly empty) and the dialog's own files
     * list, not a copy of it.
     */
    public interface OnReportItemClickListener {
        void onClick(String reportType, String reportReason, List<File> files);
    }

    /**
     * Tells whether a touch falls strictly inside the reason field, using the field's window
     * position and size. The event's x and y are compared with those window coordinates as they
     * are. For a field at (20, 300) sized 200 by 80, a touch at (100, 350) is inside, while one at
     * exactly x 20 is not.
     */
    private boolean isTouchPublishRegin(MotionEvent event) {
        int[] publishLayout = new int[]{0, 0};
        etReportReason.getLocationInWindow(publishLayout);
        int leftPublish = publishLayout[0];
        int topPublish = publishLayout[1];
        int bottomPblish = topPublish + etReportReason.getHeight();
        int rightPublish = leftPublish + etReportReason.getWidth();

        if (event.getX() > leftPublish && event.getX() < rightPublish
                && event.getY() > topPublish && event.getY() < bottomPblish) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every create overload goes through create(context, theme), which gives the fragment an empty
     * arguments bundle for initDialog to fill.
     */
    public static class Builder {

        /**
         * The listener is set before initDialog and is not stored in the arguments, so a recreated
         * dialog falls back to sendReport.
         */
        public ReportDialog create(Context context, String[] reportList, String userId, String momentId, OnReportItemClickListener reportItemClickListener) {
            ReportDialog dialog = create(context);
            dialog.onReportItemClickListener = reportItemClickListener;
            return initDialog(dialog, reportList, userId, momentId, "");
        }

        /**
         * A non-empty report type given here is kept in mReportType and so reaches
         * Utils.reportConcern.
         */
        public ReportDialog create(Context context, String[] reportList, String userId, String momentId, OnReportListener mOnReportListener, String reportType) {
            ReportDialog dialog = create(context);
            dialog = initDialog(dialog, reportList, userId, momentId, reportType);
            dialog.mOnReportListener = mOnReportListener;
            return dialog;
        }

        /**
         * With no listeners, a successful send only dismisses the dialog.
         */
        public ReportDialog create(Context context, String[] reportList, String userId, String momentId) {
            ReportDialog dialog = create(context);
            return initDialog(dialog, reportList, userId, momentId, "");
        }

        /**
         * Used alone, this overload leaves reportTypeList, userID and momentId null and the
         * arguments empty.
         */
        public ReportDialog create(Context context) {
            return create(context, R.style.fullscreen_dialog);
        }

        /**
         * Setting mContext here is what lets onCreate skip restoring from arguments for dialogs
         * built this way.
         */
        public ReportDialog create(Context context, int themeResId) {
            final Context contextThemeWrapper = context;
            // instantiate the dialog with the custom Theme
            final ReportDialog dialog = new ReportDialog();
            dialog.setStyle(STYLE_NO_TITLE, themeResId);
            dialog.mContext = contextThemeWrapper;
            dialog.setArguments(new Bundle());
            return dialog;
        }

        /**
         * A null or empty reportList leaves reportTypeList unset, and an empty reportType leaves
         * mReportType unchanged, yet all four values, empty ones included, are written to the
         * arguments. For example, create(ctx, list, "42", null) stores an empty report type and a
         * null moment id, so a recreated dialog again reports through reportConcern.
         */
        private ReportDialog initDialog(ReportDialog dialog, String[] reportList, String userId, String momentId, String reportType) {
            if (reportList != null && reportList.length > 0) {
                // Arrays.asList wraps the caller's array, so later changes to that array show up
                // in the list.
                dialog.reportTypeList = Arrays.asList(reportList);
            }
            dialog.userID = userId;
            dialog.momentId = momentId;
            if (!TextUtils.isEmpty(reportType)) {
                dialog.mReportType = reportType;
            }
            // kept for the dialog that the system brings back
            Bundle arguments = dialog.getArguments();
            arguments.putStringArray("report_list", reportList);
            arguments.putString("user_id", userId);
            arguments.putString("moment_id", momentId);
            arguments.putString("report_type", reportType);
            return dialog;
        }
    }
}
