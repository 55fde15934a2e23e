/*
 * Runs an Instagram sign-in inside a WebView and turns the signed-in user's photos into an import
 * list. initUI builds the authorize URL with response_type=token and loads it. The WebViewClient
 * watches each navigation for "#access_token", takes the token from that URL and passes it to
 * requestImage. requestImage fetches the photos with OkHttp and flattens single images and
 * carousel children into ImportPhotoBean URLs. That JSON list goes into the launching intent's
 * extras and opens ImportPhotoSelectActivity. loadingDialog is shared by the page load and the
 * network call, and both the back button and back key post FbAndInsCloseActivityEvent(0) and
 * finish.
 */
package com.norrovel.dating.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.ImportPhotoBean;
import com.norrovel.dating.lib.bean.intstagram.InsDataBean;
import com.norrovel.dating.lib.bean.intstagram.InsMediaBean;
import com.norrovel.dating.lib.bean.intstagram.InsPhotoBean;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.FbAndInsCloseActivityEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

@BindLayoutById(layoutId = "activity_instagram_oauth")
public class InstagramWebOauth extends ToolbarActivity {

    @BindViewById(id = "instag_web_oauth")
    WebView instag_web_oauth;
    /**
     * Stays empty until a redirect URL containing "#access_token" is seen, then holds the text cut
     * from it.
     */
    private String accessToken = "";
    /**
     * Shown when the page starts loading, dismissed on each page finish, and shown again while the
     * photo request runs.
     */
    CustomProgressDialog loadingDialog = null;
    /**
     * Holds the extras of the launching intent, and is reused as the extras for the photo
     * selection screen.
     */
    private Bundle bundle = null;

    @Override
    protected void initUI() {
        loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        loadingDialog.show();
        WebSettings webSettings = instag_web_oauth.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);//不显示缩放控件
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even if expired, and
        // goes to the network only otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // The endpoint and the redirect home are read from App settings under these keys, falling
        // back to the string resources when the settings hold no value.
        String requestStr = App.getSettings().getString("instagram_oauth", mContext.getString(R.string.instagram_oauth));
        String clientIdStr = mContext.getString(R.string.instagram_client_id);
        String websiteHome = App.getSettings().getString("website_home", mContext.getString(R.string.website_home));
        // For endpoint E, client id C and home H the result is
        // E?client_id=C&redirect_uri=H&response_type=token. The token response type makes the
        // server return the token in the redirect URL's fragment, which shouldOverrideUrlLoading
        // looks for.
        requestStr = requestStr + "?client_id=" + clientIdStr +
                "&redirect_uri=" + websiteHome +
                "&response_type=token";
        instag_web_oauth.loadUrl(requestStr);  //打开链接
        instag_web_oauth.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isSuccess = false;
                if (url.contains("#access_token")) {
                    accessToken = url.split("=")[1];      //access_token 在字符串有=号，通过分割获取access_token
                    loadingDialog.dismiss();
                    requestImage(accessToken);
                    isSuccess = true;
                }
                return isSuccess;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page. Dismissing an already dismissed dialog is
                // harmless, so repeated calls are fine.
                loadingDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError
                    error) {
                // Any failed resource load shows the offline popup below the toolbar. The page is
                // not reloaded and the activity stays open.
                SnackTopPopup popup = new SnackTopPopup(InstagramWebOauth.this, getString(R.string
                        .network_offline));
                popup.showAsDropDown(mToolbar);
            }

        });

    }

    /**
     * Loads the photos asynchronously. Both callbacks run on an OkHttp worker thread, which is why
     * the failure path hops to the UI thread before finishing.
     */
    private void requestImage(String access_token) {
        loadingDialog.show();
        okhttp3.Call call = RestClient.getInsPhotos(access_token);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                loadingDialog.dismiss();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.textToast(mContext, R.string.user_center_tips_instagream_login_failed);
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // string() reads and consumes the whole body, so it can be read only once here.
                String bodystr = body.string().toString();
                try {
                    InsPhotoBean mInsPhotoBean = JSON.parseObject(bodystr, InsPhotoBean.class);
                    String code = mInsPhotoBean.getMeta().getCode();
                    // The meta code is compared as the string "200". Any other value shows the
                    // login-failed toast and ends at the finish below.
                    if ("200".equals(code)) {
                        List<InsDataBean> mInsDataBean = mInsPhotoBean.getData();
                        List<ImportPhotoBean> mPhotoBeans = new ArrayList<>();
                        // Flattens the feed. An "image" item adds its standard_resolution URL. A
                        // "carousel" adds one URL per child of type "image", and other types are
                        // skipped. For example, [image, carousel(image, video, image), video]
                        // yields three URLs.
                        for (int i = 0; i < mInsDataBean.size(); i++) {
                            //照片
                            if ("image".equals(mInsDataBean.get(i).getType())) {
                                ImportPhotoBean mPhotoBean = new ImportPhotoBean();
                                mPhotoBean.setUrl(mInsDataBean.get(i).getImages().getStandard_resolution().getUrl());
                                mPhotoBeans.add(mPhotoBean);
                                //组照片
                            } else if ("carousel".equals(mInsDataBean.get(i).getType())) {
                                List<InsMediaBean> mInsMediaBeans = mInsDataBean.get(i).getCarousel_media();
                                for (int j = 0; j < mInsMediaBeans.size(); j++) {
                                    InsMediaBean mInsMediaBean = mInsMediaBeans.get(j);
                                    if ("image".equals(mInsMediaBean.getType())) {
                                        ImportPhotoBean mPhotoBean = new ImportPhotoBean();
                                        mPhotoBean.setUrl(mInsMediaBean.getImages().getStandard_resolution().getUrl());
                                        mPhotoBeans.add(mPhotoBean);
                                    }
                                }
                            }
                        }
                        // The list travels as a JSON string, next to a flag that marks the import
                        // as coming from Instagram.
                        bundle.putString("EXTRA_IMPORT_PHOTO_ALBUMS", JSON.toJSONString(mPhotoBeans));
                        bundle.putBoolean("EXTRA_IMPORT_PHOTO_INSTAGRAM", true);
                        Intent intent = new Intent(mContext, ImportPhotoSelectActivity.class);
                        intent.putExtras(bundle);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The selection screen opens only when at least one image was found.
                        // Otherwise it posts FbAndInsCloseActivityEvent(4040) and returns
                        // RESULT_CANCELED.
                        if (mActivity != null && mPhotoBeans != null && mPhotoBeans.size() > 0) {
                            mActivity.startActivity(intent);
                        } else {
                            EventBus.getDefault().post(new FbAndInsCloseActivityEvent(4040));
                            Intent intent_null = new Intent();
                            InstagramWebOauth.this.setResult(RESULT_CANCELED, intent_null);
                            InstagramWebOauth.this.finish();
                        }
                    } else {
                        ToastUtils.textToast(mContext, R.string.user_center_tips_instagream_login_failed);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    // Reached on both the success and the non-200 paths, so this activity always
                    // closes after the response is handled.
                    InstagramWebOauth.this.finish();
                } catch (Exception e) {
                    ToastUtils.textToast(mContext, R.string.user_center_tips_instagream_login_failed);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    InstagramWebOauth.this.finish();
                }
            }
        });
    }


    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Tints the toolbar's first child view on touch, using the disabled color on press and the
        // theme color on release. Returning false lets the touch still reach the navigation click
        // listener.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat
                                            .getColor(mContext, R.color.text_theme_disable),
                                    android.graphics.PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat
                                            .getColor(mContext,R.color.text_theme),
                                    android.graphics.PorterDuff.Mode.SRC_IN);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        setCenterTitle(R.string.import_photo_instagram);
    }

    @Override
    protected void getExtraData() {
        bundle = getIntent().getExtras();
    }

    @Override
    public void onBackPressed() {
        finish();
        EventBus.getDefault().post(new FbAndInsCloseActivityEvent(0));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                EventBus.getDefault().post(new FbAndInsCloseActivityEvent(0));
                finish();
                break;
        }
        return false;
    }
}
