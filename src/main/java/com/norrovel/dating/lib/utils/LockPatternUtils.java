/*
 * Reads and clears the saved lock pattern in ACache under one fixed key.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.am.utility.cache.ACache;

/**
 * The app's lock pattern, kept on the device under "lock_pattern_password".
 */
public class LockPatternUtils {

    private static final String KEY = "lock_pattern_password";
    private final ACache cache;

    public LockPatternUtils(Context context) {
        cache = ACache.get(context);
    }

    public boolean savedPatternExists() {
        // An entry that is absent and an entry that is empty both count as no pattern, so
        // ActivityUtils.openPageMain then skips the lock check.
        return !TextUtils.isEmpty(cache.getAsString(KEY));
    }

    public void clearLock() {
        cache.remove(KEY);
    }
}
