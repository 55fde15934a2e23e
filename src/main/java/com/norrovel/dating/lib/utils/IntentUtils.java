package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.os.Bundle;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.corepage.CorePageManager;

/**
 * Opens the screens that show a user.
 */
public class IntentUtils {

    public static void toUserProfile(Context context, UserProfileItemBean user) {
        toUserProfile(context, user, false, 0);
    }

    /** Opens the user's profile; isIgnoreProfileHidden shows it even when its owner hid it. */
    public static void toUserProfile(Context context, UserProfileItemBean user, boolean isIgnoreProfileHidden, int flags) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user_profile_item", user);
        bundle.putString("user_profile_id", user.getUsr_id());
        bundle.putBoolean("is_ignore_profile_hidden", isIgnoreProfileHidden);
        CorePageManager.getInstance().openPage(context, "UserProfile", bundle, flags);
    }
}
