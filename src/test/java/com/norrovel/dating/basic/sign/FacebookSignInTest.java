/*
 * Robolectric tests cover Facebook sign-in on the login screen against a test API server, starting
 * an XMPP server only where the chat login is checked. setUp gives the server a Facebook profile
 * for the token "fb-token", clears FacebookBean and the current access token, and registers an
 * event recorder; tearDown unregisters the recorder, disconnects any chat connection and stops
 * whichever servers are running. signInWithFacebook performs the round trip: it clicks the button,
 * builds the FbOauthActivity that was started for a result, and hands that activity's result back
 * to the login screen. The tests then check the current user, FacebookBean, the server's record,
 * recorded events, dialogs and toasts.
 */
package com.norrovel.dating.basic.sign;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.norrovel.dating.R;
import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.lib.activity.FbOauthActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.server.XmppServer;
import com.norrovel.dating.support.EventRecorder;
import com.norrovel.dating.support.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    private ApiServer api;
    /**
     * This field is set only by tests that need chat and stays null otherwise, which is why
     * tearDown checks it.
     */
    private XmppServer xmpp;
    /**
     * The recorder collects posted events between register and unregister; last(Class) returns the
     * most recent one of a type, or null if there is none.
     */
    private final EventRecorder events = new EventRecorder();

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        api.addUser("alice123", "secret1", "alice@example.com");
        api.addFacebookProfile("fb-token", "fb100", "Alice", "alice@facebook.example", "alice_fb");
        // Clearing the Facebook state stops an earlier test's profile or token from leaking into
        // this one.
        FacebookBean.clear();
        AccessToken.setCurrentAccessToken(null);
        events.register();
    }

    @After
    public void tearDown() throws Exception {
        events.unregister();
        // A chat connection exists only after a chat login, so it is disconnected only when
        // present.
        if (IMManager.getXMPPTCPConnection() != null) {
            IMManager.getXMPPTCPConnection().disconnect();
        }
        if (xmpp != null) {
            xmpp.stop();
        }
        api.stop();
    }

    private static LoginActivity open(Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the Facebook button and runs Facebook's login screen, which answers the sign-in screen. */
    private static void signInWithFacebook(LoginActivity activity) {
        activity.findViewById(R.id.btnLoginWithFacebook).performClick();
        // The screen is started for a result, and checking its class ensures the flow reached the
        // Facebook screen.
        Intent oauth = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FbOauthActivity.class.getName(), oauth.getComponent().getClassName());
        // The Facebook screen is built from the same intent so that it sees the extras the login
        // screen set.
        FbOauthActivity facebook = Robolectric.buildActivity(FbOauthActivity.class, oauth).setup().get();
        idle();
        // After setup, the Facebook screen is expected to have finished by itself with a result.
        assertTrue(facebook.isFinishing());
        // The result code and intent are passed back as if returning from the Facebook screen, and
        // idle() lets the login screen process them.
        shadowOf(activity).receiveResult(oauth, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        idle();
    }

    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each step is null-checked, so the method returns null when there is no dialog or the
        // dialog has no alert message view.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvAlertMsg);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void aLinkedFacebookAccountSignsInAndBringsItsPicture() throws Exception {
        // Storing fb100 on alice123 makes the Facebook login find a linked account.
        api.user("alice123").put("facebook_id", "fb100");
        // The chat server is started only here, because a linked sign-in also logs into chat with
        // the Facebook token.
        xmpp = TestSupport.startXmpp(api);
        // The approval covers the next login only; the third sign-in in the deactivated test has
        // none and ends in the error alert.
        LoginManager.getInstance().approveNextLogin(new AccessToken("fb-token", "fb100"));
        LoginActivity activity = open(new Intent(App.getInstance(), LoginActivity.class));
        signInWithFacebook(activity);
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the chat signs in with the Facebook token
        waitFor(() -> IMType.IMLOGINTYPE.SUCCESS.toString().equals(CacheUtils.getInstance().isIMLoginState()));
        assertEquals("alice123", App.getCurrentUser().getUsername());
        assertEquals("fb-token", App.getCurrentUser().getFacebookToken());
        assertEquals("alice@facebook.example", FacebookBean.getInstance().getEmail());
        // The picture addPicture returns for alice_fb is the one expected as the Facebook avatar.
        assertEquals(api.addPicture("alice_fb"), FacebookBean.getInstance().getAvator());

        // The picture upload finishes after sign-in, so the test waits for AvatarUpdatedEvent
        // before reading the profile.
        waitFor(() -> events.last(AvatarUpdatedEvent.class) != null);
        assertEquals(api.addPicture("alice_fb"), App.getCurrentUser().getComplete_profile_info().getPictures().get(0).getPicture());
        // The server is expected to store exactly one picture, the one taken from Facebook.
        assertEquals(1, api.user("alice123").getJSONObject("complete_profile_info").getJSONArray("pictures").size());
    }

    @Test
    public void withoutALinkedAccountTheProfileIsKeptForRegistration() throws Exception {
        // The profile is registered again without its last value, and no user holds fb100, so the
        // server finds no account to sign in.
        api.addFacebookProfile("fb-token", "fb100", "Alice", "alice@facebook.example", null);
        LoginManager.getInstance().approveNextLogin(new AccessToken("fb-token", "fb100"));
        LoginActivity activity = open(new Intent(App.getInstance(), LoginActivity.class));
        signInWithFacebook(activity);
        waitFor(activity::isFinishing);
        // No user is signed in, but FacebookBean keeps the id and email for a later registration.
        assertNull(App.getCurrentUser());
        assertEquals("fb100", FacebookBean.getInstance().getFacebook_id());
        assertEquals("alice@facebook.example", FacebookBean.getInstance().getEmail());
        // the picture Graph names for a profile without one is served, for the new account
        assertEquals(200, ((HttpURLConnection) new URL(FacebookBean.getInstance().getAvator()).openConnection()).getResponseCode());
    }

    @Test
    public void aDeactivatedOrRefusedAccountLogsOutOfFacebookAndACancelledLoginSaysSo() {
        // This account is both linked and deactivated.
        api.user("alice123").put("facebook_id", "fb100");
        api.user("alice123").put("deactivated", true);
        LoginManager.getInstance().approveNextLogin(new AccessToken("fb-token", "fb100"));
        LoginActivity activity = open(new Intent(App.getInstance(), LoginActivity.class));
        signInWithFacebook(activity);
        // Clearing the Facebook token signals that the flow logged out of Facebook.
        waitFor(() -> AccessToken.getCurrentAccessToken() == null);
        // The alert that follows contains the tvAccountRestore view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvAccountRestore));

        api.user("alice123").remove("deactivated");
        // A login_message from the server is shown as a toast, and the Facebook token is cleared
        // again.
        api.user("alice123").put("login_message", "This account is under review.");
        LoginManager.getInstance().approveNextLogin(new AccessToken("fb-token", "fb100"));
        signInWithFacebook(activity);
        waitFor(() -> "This account is under review.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AccessToken.getCurrentAccessToken());

        // Without an approval, the Facebook login does not succeed, and the screen shows
        // tips_network_error_with_facebook with nobody signed in.
        signInWithFacebook(activity);
        assertEquals(activity.getString(R.string.tips_network_error_with_facebook), alertMessage());
        assertNull(App.getCurrentUser());
    }

    @Test
    public void aPasswordSignInLinksTheFacebookAccount() {
        // A Facebook id and token are placed in FacebookBean first, as the connect login type
        // expects.
        FacebookBean.getInstance().setFacebook_id("fb100");
        FacebookBean.getInstance().setFacebook_token("fb-token");
        LoginActivity activity = open(new Intent(App.getInstance(), LoginActivity.class)
                .putExtra("login_type", LoginActivity.LOGIN_TYPE_CONNECT_FACEBOOK));
        // LOGIN_TYPE_CONNECT_FACEBOOK shows the Facebook tip and relabels the login button with
        // label_connect_login.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvLoginWithFacebookTips).getVisibility());
        assertEquals(activity.getString(R.string.label_connect_login), ((Button) activity.findViewById(R.id.btnLogin)).getText().toString());
        ((EditText) activity.findViewById(R.id.etAccount)).setText("alice123");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("secret1");
        // IME_ACTION_GO on the password field submits the form just as the keyboard's Go key
        // would.
        activity.onEditorAction((EditText) activity.findViewById(R.id.etPassword), EditorInfo.IME_ACTION_GO, null);
        waitFor(activity::isFinishing);
        // After a password sign-in in this mode, the server records fb100 on the account.
        assertEquals("fb100", api.user("alice123").getString("facebook_id"));
        assertEquals("alice123", App.getCurrentUser().getUsername());
    }
}
