/*
 * onCreate stores the instance, resets the static state, sets up Fresco and the Facebook SDK, and
 * registers lifecycle callbacks that count started screens and remember the last resumed one. The
 * static helpers for settings and the user store go through that instance, so they only work after
 * onCreate. The signed-in user is cached in a static field and read from the encrypted "user"
 * entry on first use.
 */
package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.norrovel.dating.lib.bean.NoticeBean;
import com.norrovel.dating.lib.bean.message.MyNotification;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.utils.SecretUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: one instance, reachable from anywhere as a Context. It keeps the signed-in
 * user across starts and the settings (server addresses) in SharedPreferences, and follows
 * whether a screen of the app is in front.
 */
public class App extends Application {

    private static App instance;
    /**
     * Cache of the stored user, filled lazily by getCurrentUser and kept in step by saveUser and
     * clearUser.
     */
    private static UserBean user;

    /** True while no screen of the app is started. */
    public static boolean isApplicationToBackground = true;
    /**
     * A copy-on-write list, so one thread can iterate it while another adds to it without a
     * ConcurrentModificationException.
     */
    public static List<MyNotification> myNoticationList = new CopyOnWriteArrayList<>();
    public NoticeBean cache_noticeBean = new NoticeBean();
    private boolean needShowMessageNotification = true;
    private int startedActivities;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since getSettings and userStore read it.
        instance = this;
        user = null;
        isApplicationToBackground = true;
        myNoticationList.clear();
        initFresco();
        FacebookSdk.sdkInitialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A count rather than a flag keeps the app in front while moving between its own
                // screens. The next screen starts before the last one stops, so the count goes 1,
                // 2, 1 and never reaches 0.
                startedActivities++;
                isApplicationToBackground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A weak reference, so a finished screen can still be collected.
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                isApplicationToBackground = startedActivities == 0;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean isApplicationBroughtToBackground() {
        return isApplicationToBackground;
    }

    /** The screen last in front, or null. */
    public Activity currentActivity() {
        return currentActivity.get();
    }

    public boolean isNeedShowMessageNotification() {
        return needShowMessageNotification;
    }

    public void setNeedShowMessageNotification(boolean needShowMessageNotification) {
        this.needShowMessageNotification = needShowMessageNotification;
    }

    /**
     * Fresco on its Java paths only: heap memory chunks, the Java transcoder, no native code.
     */
    private void initFresco() {
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, config.build());
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** A handler on the main thread. */
    public static Handler getHandler() {
        return handler;
    }

    public static SharedPreferences getSettings() {
        // Holds the server addresses; the web pages, for one, read their base address here under
        // "website_home".
        return instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static SharedPreferences userStore() {
        return instance.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static UserBean getCurrentUser() {
        if (user == null) {
            // When decrypting yields null, the cached user stays null and the next call reads the
            // store again.
            String json = SecretUtils.decrypt(userStore().getString("user", null));
            if (json != null) {
                user = JSON.parseObject(json, UserBean.class);
            }
        }
        return user;
    }

    public static void saveUser() {
        // Re-saves the cached user, e.g. after one of its fields was changed in place.
        saveUser(user);
    }

    public static void saveUser(UserBean bean) {
        user = bean;
        // commit writes to disk before returning, so the saved user is there even if the process
        // dies next.
        userStore().edit().putString("user", SecretUtils.encrypt(JSON.toJSONString(bean))).commit();
    }

    public static void clearUser() {
        user = null;
        userStore().edit().remove("user").commit();
    }
}
