/*
 * onCreate fills the context fields for subclasses, so they are set only from then on. Page
 * opening goes to CorePageManager, user storage goes to App, and runtime permissions go to a
 * PermissionRequester that receives the system's answer through onRequestPermissionsResult.
 */
package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.corepage.CorePageManager;

/**
 * Base of every screen: the context fields the screens use and opening pages by name.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context mContext;
    protected Activity mActivity;
    protected Resources mResources;
    protected ViewGroup mContentView;
    /**
     * Holds the listener between the request and the system's answer; there is one per screen.
     */
    private final PermissionRequester permissionRequester = new PermissionRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        mResources = getResources();
    }

    public void openPage(String pageName) {
        openPage(pageName, null);
    }

    public void openPage(String pageName, Bundle bundle) {
        // A null bundle opens the page without arguments.
        CorePageManager.getInstance().openPage(this, pageName, bundle);
    }

    public void openPageForResult(String pageName, int requestCode) {
        CorePageManager.getInstance().openPageForResult(this, pageName, null, requestCode);
    }

    public UserBean getCurrentUser() {
        return App.getCurrentUser();
    }

    public void saveUser() {
        App.saveUser();
    }

    /** Keeps the user, and its name for the sign-in screen's next start. */
    public void saveUser(UserBean userBean) {
        App.saveUser(userBean);
        ACache.get(this).put("acache_user_name", userBean.getUsername());
    }

    public void requestRunTimePermission(String[] permissions, BasePermissionListener listener) {
        String[] missing = permissionRequester.request(permissions, listener);
        // The system dialog is shown only when the requester reports permissions not yet granted;
        // with none missing, no request is made here.
        if (missing.length > 0) {
            ActivityCompat.requestPermissions(this, missing, PermissionRequester.REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands every answer to the requester along with its request code.
        permissionRequester.onResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
    }
}
