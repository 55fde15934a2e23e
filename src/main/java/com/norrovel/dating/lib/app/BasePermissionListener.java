package com.norrovel.dating.lib.app;

import android.content.Context;

import java.util.List;

/**
 * The answer to a request for run-time permissions: onGranted when all are granted, onGranted
 * with the list when only some are, onLessTarget on a system that grants them at install.
 */
public abstract class BasePermissionListener {

    protected final Context mContext;

    public BasePermissionListener(Context context) {
        mContext = context;
    }

    public abstract void onGranted();

    public abstract void onGranted(List<String> grantedPermission);

    public abstract void onLessTarget();
}
