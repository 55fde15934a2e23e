/*
 * Keeps one eagerly built instance with a fixed map from page name to Activity class. The map is
 * filled once in the constructor and then only read. Every openPage and openPageForResult call
 * funnels into start. That method looks the name up, builds an Intent with the optional flags and
 * bundle, then launches it in one of two ways: for a result from an Activity context, or as a new
 * task from any other context.
 */
package com.norrovel.dating.lib.corepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.basic.profile.activity.ProfileCommentsActivity;
import com.norrovel.dating.basic.profile.activity.UserProfileActivity;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
import com.norrovel.dating.basic.settings.activity.SettingAboutContentActivity;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.basic.sign.activity.RegisterActivity;
import com.norrovel.dating.lib.activity.ReportActivity;
import com.norrovel.dating.payment.activity.PaymentActivity;
import com.norrovel.dating.payment.activity.PaymentActivityCancer;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps page names (the values of ActivityIntentConfig) to the screens this project holds and
 * opens them. A name with no screen here is logged and opens nothing.
 */
public class CorePageManager {

    private static final String TAG = "CorePageManager";
    private static final CorePageManager instance = new CorePageManager();

    /**
     * Several names may share one screen: "UserProfile" and "MyProfileActivity" both open
     * UserProfileActivity.
     */
    private final Map<String, Class<? extends Activity>> pages = new HashMap<>();

    private CorePageManager() {
        pages.put("SettingAboutContent", SettingAboutContentActivity.class);
        pages.put("Main", MainActivity.class);
        pages.put("Login", LoginActivity.class);
        pages.put("Register", RegisterActivity.class);
        pages.put("Settings", SettingsActivity.class);
        pages.put("ActivityCommentList", ProfileCommentsActivity.class);
        pages.put("UserProfile", UserProfileActivity.class);
        pages.put("Chat", ChatActivity.class);
        pages.put("MyProfileActivity", UserProfileActivity.class);
        pages.put("ActivityReport", ReportActivity.class);
        pages.put("Upgrade", PaymentActivity.class);
        pages.put("Purchase", PaymentActivityCancer.class);
    }

    public static CorePageManager getInstance() {
        return instance;
    }

    public Class<?> getPageByName(String pageName) {
        return pages.get(pageName);
    }

    public boolean openPage(Context context, String pageName, Bundle bundle) {
        // Passes request code -1, so the launch asks for no result. Android returns a result only
        // for codes of 0 or more.
        return openPageForResult(context, pageName, bundle, -1);
    }

    public boolean openPage(Context context, String pageName, Bundle bundle, int flags) {
        // This overload adds the given Intent flags and also uses request code -1, so it never
        // asks for a result.
        return start(context, pageName, bundle, -1, flags);
    }

    /**
     * Starts the page with the bundle as extras; a request code of 0 or more asks the calling
     * Activity for a result. Returns false when the name has no screen.
     */
    public boolean openPageForResult(Context context, String pageName, Bundle bundle, int requestCode) {
        // Flags of 0 make addFlags add nothing, so only the request code differs from openPage.
        return start(context, pageName, bundle, requestCode, 0);
    }

    private boolean start(Context context, String pageName, Bundle bundle, int requestCode, int flags) {
        Class<?> page = getPageByName(pageName);
        // An unknown name, or null, finds no entry in the map and returns false without launching
        // anything.
        if (page == null) {
            Log.w(TAG, "no page named " + pageName);
            return false;
        }
        Intent intent = new Intent(context, page).addFlags(flags);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // From an Activity, the launch goes through startActivityForResult in every case, and a
        // request code of -1 behaves like a plain start.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Android refuses to start an Activity from a non-Activity context without
            // FLAG_ACTIVITY_NEW_TASK. On this path the request code is dropped, so no result comes
            // back.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }
}
