/*
 * Collects a report about a user, a moment or a message photo, and sends it or hands it off.
 * getExtraData reads the reason list, the target ids and the report type from the intent. initView
 * wires the reason list, the screenshot grid and the image picker. When an image is picked,
 * onActivityResult compresses it and appends the bitmap and file to lists shared with the grid
 * adapter. On submit, a "messagePhoto" report is posted as a ReportSuccessEvent carrying the
 * reason, text and files. Any other report goes through sendReport, which maps the chosen label to
 * a numeric category for Utils, and onReportListener closes the screen once that succeeds.
 */
package com.norrovel.dating.lib.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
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
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.ReportSuccessEvent;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.LubanUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.RecyclerViewDivider;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ObservableScrollView;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@BindLayoutById(layoutId = "activity_report")
public class ReportActivity extends ToolbarActivity implements IntentExtraDataKeyConfig {
    @BindViewById(id = "flToolbar")
    private FrameLayout flToolbar;
    @BindViewById(id = "btnTopSendReport")
    private TextView btnTopSendReport;
    @BindViewById(id = "layoutReportRoot")
    private LinearLayout layoutReportRoot;
    @BindViewById(id = "rvReportList")
    private RecyclerView rvReportList;
    @BindViewById
    private GridView gvScreenshot;   //截屏
    @BindViewById(id = "etReportReason")
    private EditText etReportReason;
    @BindViewById(id = "btnSendReport")
    private Button btnSendReport;
    @BindViewById(id = "scrollViewReport")
    private ObservableScrollView scrollViewReport;
    /**
     * The reasons shown in the list. This stays null when the "reportList" extra is missing or
     * empty, and the adapter gets whatever value it has when initView runs.
     */
    List<String> reportTypeList;
    private String userID;
    /**
     * A non-empty value sends the report through the moment endpoint instead of the user endpoint.
     */
    private String momentId;
    /**
     * The value "messagePhoto" skips sendReport entirely. The value is also passed on in the
     * success event and to reportConcern.
     */
    private String mReportType=null;
    /**
     * A parallel list to files: entry i is the bitmap decoded from file i. Both list objects are
     * shared with ScreenshotAdapter.
     */
    private ArrayList<Bitmap> pictures;
    private ArrayList<File> files;

    private ScreenshotAdapter mFeedbackPhotoAdapter; //截屏适配器
    private ReportAdapter reportAdapter;
    @Override
    protected void initUI() {
        initView();
    }

    @Override
    protected void initTopBar() {
        // The shared toolbar is hidden. flToolbar from this layout serves as the anchor for popups
        // instead.
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent != null) {
            String[] arrays = intent.getStringArrayExtra("reportList");
            if (arrays != null && arrays.length > 0){
                reportTypeList  = Arrays.asList(arrays);
            }
            // Each field is set only when its extra is present, so a missing extra leaves the
            // field null.
            if( intent.getStringExtra(
                    "user_profile_id") != null) {
                userID = intent.getStringExtra(
                        "user_profile_id");
            }
            if(intent.getStringExtra(
                    "momentId") != null) {
                momentId = intent.getStringExtra(
                        "momentId");
            }
            if(intent.getStringExtra(
                    "reportType") != null) {
                mReportType = intent.getStringExtra(
                        "reportType");
            }
        }
    }

    @OnClickEvent(ids = {"btnSendReport","tvCancel","btnTopSendReport"})
    public void onButtonClick(View v) {
        // Taps that come too quickly after the last one are dropped, so a report is not submitted
        // twice.
        if(ViewUtils.isFastClick()){
            return;
        }
        int id = v.getId();
        if (id == R.id.btnSendReport || id == R.id.btnTopSendReport) {
            // With no reason selected, nothing is sent and a hint popup appears below flToolbar.
            if(reportAdapter.getSelectItem() == null || TextUtils.isEmpty(reportAdapter.getSelectItem())){
                SnackTopPopup snackTopPopup = new SnackTopPopup((BaseActivity) mContext,  ViewUtils.getString(R.string.select_report_type));
                snackTopPopup.showAsDropDown(flToolbar);
            }else{
                // For message photos, this screen sends nothing itself. It posts the reason, the
                // typed text and the picked files for a subscriber, then closes.
                if(!TextUtils.isEmpty(mReportType)&& mReportType.equals("messagePhoto")){
                    EventUtils.post(new ReportSuccessEvent("messagePhoto",reportAdapter.getSelectItem(),etReportReason.getText().toString(),files));
                    finish();
                }else{
                    sendReport();
                }
            }
        } else if (id == R.id.tvCancel) {
            finish();
        }
    }

    /**
     * Passed to every Utils report call below. It runs only when a report succeeds, posting the
     * event with mReportType and closing the screen.
     */
    private OnReportListener onReportListener = new OnReportListener() {
        @Override
        public void onReportSuccess() {
            EventUtils.post(new ReportSuccessEvent(mReportType));
            finish();
        }
    };


    protected void onDestroy() {
        super.onDestroy();
        ScreenUtils.closeInputMethod(this);
    }

    private void initView(){
        scrollViewReport.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                // A decreasing y means scrolling back toward the top. That hides the keyboard and
                // clears the text field's focus.
                if (y < oldY) {
                    ScreenUtils.closeInputMethod(ReportActivity.this);
                    etReportReason.clearFocus();
                }
            }
        });
        pictures = new ArrayList<>();
        files = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvReportList.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL, R.color.list_divider_default_color));

        // Choosing any reason enables both send buttons and recolors the top one.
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
            // The adapter holds the same pictures and files lists that onActivityResult appends
            // to. New images show once notifyDataSetChanged is called.
            mFeedbackPhotoAdapter = new ScreenshotAdapter(mContext, pictures,files, 4, new ScreenshotAdapter.onClickItemListener() {
                @Override
                public void onClickExtend() {
                    if(ViewUtils.isFastClick()){
                        return;
                    }
                    // Both storage permissions are requested. The picker opens from the
                    // no-argument onGranted and from onLessTarget, while the list overload of
                    // onGranted does nothing.
                    requestRunTimePermission(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, new BasePermissionListener(mContext) {
                        @Override
                        public void onGranted(List<String> grantedPermission) {
                        }
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            // Cleared before leaving for the picker and set back to true 350 ms
                            // after a result returns.
                            LifeCycleHander.allowShowLockPage =false;
                            startActivityForResult(intent, 9011);
                        }

                        @Override
                        public void onLessTarget() {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            LifeCycleHander.allowShowLockPage =false;
                            startActivityForResult(intent, 9011);
                        }
                    });

                }
            });
            gvScreenshot.setAdapter(mFeedbackPhotoAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LifeCycleHander.allowShowLockPage =true;
            }
        }, 350);
        // Only an OK result is processed. The returned content URI is compressed first, and the
        // rest runs in the Luban callback.
        if (resultCode == Activity.RESULT_OK) {
            LubanUtils.compress(data.getData(), mContext, new LubanUtils.LubanInter() {
                @Override
                public void getlubanFile(File compressedFile) {
                    // A null compressed file is ignored. Otherwise the bitmap and the file are
                    // appended in the same order, which keeps the two lists index-aligned.
                    if(compressedFile!=null) {
                        try {
                            FileInputStream fis = new FileInputStream(compressedFile);
                            Bitmap bitmap = BitmapFactory.decodeStream(fis);
                            pictures.add(bitmap);
                            files.add(compressedFile);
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

    private void sendReport(){
        // The selected label is matched against localized strings to pick a category number. For
        // example, the underage label gives 8 and "other" gives 9, while both
        // fakeooffensive_content and fake_content give 4. A label that matches nothing sends no
        // request, and the screen stays open.
        String sortType = reportAdapter.getSelectItem();
        String message = etReportReason.getText().toString();

        // A moment report passes momentId, userID, the category and the files to
        // reportConcernOnMoments.
        if (!TextUtils.isEmpty(momentId)) {
            if (sortType.equals(ViewUtils.getString(R.string.profile_menu_scammer))) {
                Utils.reportConcernOnMoments(userID,1, message,mContext, false, momentId, flToolbar,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fakeooffensive_content))) {
                Utils.reportConcernOnMoments(userID,4,message, mContext, false, momentId,flToolbar,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_inappropriate_content))) {
                Utils.reportConcernOnMoments(userID,2,message, mContext, false, momentId,flToolbar,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_user_complaint))) {
                Utils.reportConcernOnMoments(userID,3,message, mContext, false, momentId,flToolbar,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fake_content))) {
                Utils.reportConcernOnMoments(userID,4,message, mContext, false, momentId,flToolbar,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_copyrighted_problem))) {
                Utils.reportConcernOnMoments(userID,5,message, mContext, false, momentId,flToolbar,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_dangerour_content))) {
                Utils.reportConcernOnMoments(userID,6,message, mContext, false, momentId,flToolbar,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_offensive_content))) {
                Utils.reportConcernOnMoments(userID,7,message, mContext, false, momentId,flToolbar,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_other))) {
                Utils.reportConcernOnMoments(userID,9,message, mContext, false, momentId,flToolbar,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_bad_photo))) {
                Utils.reportConcernOnMoments(userID,10,message, mContext, false, momentId,flToolbar,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_underage))) {
                Utils.reportConcernOnMoments(userID,8,message, mContext, false, momentId,flToolbar,onReportListener,files);
            }
        } else {
            // Without a momentId the report targets the user, and mReportType is passed along as
            // well.
            if (sortType.equals(ViewUtils.getString(R.string.profile_menu_scammer))) {
                Utils.reportConcern(userID, 1, message, mContext,flToolbar,mReportType,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fakeooffensive_content))) {
                Utils.reportConcern(userID, 4,message, mContext,flToolbar,mReportType,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_inappropriate_content))) {
                Utils.reportConcern(userID, 2,message, mContext,flToolbar,mReportType,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_user_complaint))) {
                Utils.reportConcern(userID, 3,message, mContext,flToolbar,mReportType,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fake_content))) {
                Utils.reportConcern(userID, 4,message, mContext,flToolbar,mReportType,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_copyrighted_problem))) {
                Utils.reportConcern(userID, 5,message, mContext,flToolbar,mReportType,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_dangerour_content))) {
                Utils.reportConcern(userID, 6,message, mContext,flToolbar,mReportType,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_offensive_content))) {
                Utils.reportConcern(userID, 7,message, mContext,flToolbar,mReportType,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_other))) {
                Utils.reportConcern(userID, 9,message, mContext,flToolbar,mReportType,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_bad_photo))) {
                Utils.reportConcern(userID, 10, message,mContext,flToolbar,mReportType,onReportListener,files);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_underage))) {
                Utils.reportConcern(userID, 8, message, mContext,flToolbar,mReportType,onReportListener,files);
            }
        }
    }
}
