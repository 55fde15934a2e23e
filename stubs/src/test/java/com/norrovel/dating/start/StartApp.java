package com.norrovel.dating.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.server.XmppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host, Robolectric (not a test): it starts the stand-in servers with the
 * sample account demo / demo123 (linked with a sample Facebook user whose login is approved), installs the stand-in Play Store, lets Robolectric create App,
 * launches the manifest's launcher screen, prints the texts on it and writes a screenshot to
 * target/start-screenshot.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer api = new ApiServer().start();
        api.addUser("demo", "demo123", "demo@example.com").put("facebook_id", "fb-demo");
        api.addFacebookProfile("demo-facebook-token", "fb-demo", "Demo", "demo@example.com", "demo_facebook");
        LoginManager.getInstance().approveNextLogin(new AccessToken("demo-facebook-token", "fb-demo"));
        XmppServer xmpp = new XmppServer(api, "dating.local").start();
        App app = App.getInstance();
        app.getSharedPreferences("settings", 0).edit().putString("api_base_url", api.baseUrl())
                .putString("facebook_graph_url", api.baseUrl() + "graph").putString("website_home", api.baseUrl())
                .putString("instagram_oauth", api.baseUrl() + "instagram/oauth/authorize/")
                .putString("instagram_api_url", api.baseUrl() + "instagram/v1/")
                .putString("xmpp_host", "127.0.0.1").putString("xmpp_port", String.valueOf(xmpp.port())).commit();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreStandIn.BIND_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), api.store = new PlayStoreStandIn());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        xmpp.stop();
        api.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
