package com.norrovel.dating.lib.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.norrovel.dating.lib.bean.profile.UserBean;

/**
 * The application: one instance, reachable from anywhere as a Context. It keeps the signed-in
 * user across starts and the settings (server addresses) in SharedPreferences.
 */
public class App extends Application {

    private static App instance;
    private static UserBean user;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        user = null;
        initFresco();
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

    public static SharedPreferences getSettings() {
        return instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static SharedPreferences userStore() {
        return instance.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static UserBean getUser_2() {
        if (user == null) {
            String json = userStore().getString("user", null);
            if (json != null) {
                user = JSON.parseObject(json, UserBean.class);
            }
        }
        return user;
    }

    public static void saveUser() {
        saveUser(user);
    }

    public static void saveUser(UserBean bean) {
        user = bean;
        userStore().edit().putString("user", JSON.toJSONString(bean)).commit();
    }

    public static void clearUser() {
        user = null;
        userStore().edit().remove("user").commit();
    }
}
