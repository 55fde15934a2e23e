package com.norrovel.dating.support;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.server.XmppServer;

import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in servers for a test, points the app's settings at them and waits for
 * answers while the main looper runs.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static ApiServer startApi() throws Exception {
        ApiServer api = new ApiServer().start();
        App.getSettings().edit().putString("api_base_url", api.baseUrl()).putString("facebook_graph_url", api.baseUrl() + "graph")
                .putString("instagram_api_url", api.baseUrl() + "instagram/v1/").putString("instagram_oauth", api.baseUrl() + "instagram/oauth/authorize/")
                .putString("website_home", api.baseUrl()).commit();
        return api;
    }

    public static XmppServer startXmpp(ApiServer api) throws Exception {
        XmppServer xmpp = new XmppServer(api, "dating.local").start();
        App.getSettings().edit().putString("xmpp_host", "127.0.0.1").putString("xmpp_port", String.valueOf(xmpp.port())).commit();
        return xmpp;
    }

    /** Empties the device's message store. */
    public static void clearMessages() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Msg.class);
        realm.delete(IMUser.class);
        realm.delete(GroupChatBean.class);
        realm.commitTransaction();
    }

    /** Signs the account in on the device, as a completed sign-in leaves it. */
    public static UserBean signIn(ApiServer api, String username) {
        UserBean user = JSON.parseObject(api.user(username).toJSONString(), UserBean.class);
        App.saveUser(user);
        return user;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    private static long lastTap = -1000;

    /**
     * Taps the view as a person would: more than half a second after any tap before, in this test
     * or an earlier one (the app's double-tap guard outlives a test while the clock starts anew).
     */
    public static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, lastTap + 600 - now)));
        lastTap = android.os.SystemClock.uptimeMillis();
        view.performClick();
        idle();
    }

    /** The colour a view shows at a point, once any fade-in is over. */
    public static int pixel(View view, int x, int y) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** The text of the latest message dropped under the toolbar, or null. */
    public static String snackText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : ((TextView) popup.getContentView().findViewById(R.id.tvSnackContent)).getText().toString();
    }
}
