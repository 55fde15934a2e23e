package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.os.Bundle;

import com.norrovel.dating.lib.corepage.CorePageManager;

/**
 * Opens screens for callers that are not themselves a BaseActivity or BaseFragment.
 */
public class ActivityUtils {

    private static final ActivityUtils instance = new ActivityUtils();

    public static ActivityUtils getInstance() {
        return instance;
    }

    public void openPage(Context context, String pageName, Bundle bundle) {
        CorePageManager.getInstance().openPage(context, pageName, bundle);
    }
}
