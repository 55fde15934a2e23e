package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.content.Intent;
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

    /**
     * Opens the page Main, above the screens before it when clearTop; with the app's pattern lock
     * and a pattern saved, the lock's check comes over it.
     */
    public void openPageMain(Context context, boolean clearTop, boolean isAppSupportPatternLock) {
        Intent intent = new Intent(context, CorePageManager.getInstance().getPageByName("Main"));
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
        if (isAppSupportPatternLock && new LockPatternUtils(context).savedPatternExists()) {
            openPage(context, "ValidateLockPattern", null);
        }
    }

    public void switchActivity(Context context, Class<?> activity, Bundle bundle) {
        switchActivity(context, activity, bundle, 0);
    }

    public void switchActivity(Context context, Class<?> activity, int flags) {
        switchActivity(context, activity, null, flags);
    }

    public void switchActivity(Context context, Class<?> activity, Bundle bundle, int flags) {
        Intent intent = new Intent(context, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
