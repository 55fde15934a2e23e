/*
 * Robolectric tests cover the username and password login screen against API and XMPP servers that
 * are started fresh for each test and stopped afterwards. The signIn helper fills the two fields,
 * submits through the password field's Go action and flushes pending work, and the tests await
 * replies with waitFor(). They check the local validation tips, the server's errors, the dialog
 * flows for deactivated and renamed accounts, what is remembered in ACache and the "user" shared
 * preferences, and which screen is started when the activity finishes.
 */
package com.norrovel.dating.basic.sign;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.snackText;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.R;
import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.basic.settings.activity.SettingAboutContentActivity;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.server.XmppServer;
import com.norrovel.dating.support.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ApiServer api;
    private XmppServer xmpp;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        api.addUser("alice123", "secret1", "alice@example.com");
        // The chat server is started with the API server, so every successful sign-in can also
        // complete the chat login.
        xmpp = TestSupport.startXmpp(api);
    }

    @After
    public void tearDown() throws Exception {
        // The chat connection is closed before the servers stop.
        if (IMManager.getXMPPTCPConnection() != null) {
            IMManager.getXMPPTCPConnection().disconnect();
        }
        xmpp.stop();
        api.stop();
    }

    private static LoginActivity open(Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static LoginActivity open() {
        return open(new Intent(App.getInstance(), LoginActivity.class));
    }

    private static EditText field(LoginActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static void signIn(LoginActivity activity, String account, String password) {
        field(activity, R.id.etAccount).setText(account);
        field(activity, R.id.etPassword).setText(password);
        // Submitting through onEditorAction follows the same path as the keyboard's Go key, and
        // idle() makes local validation snackbars readable at once, while server replies still
        // need waitFor().
        activity.onEditorAction(field(activity, R.id.etPassword), EditorInfo.IME_ACTION_GO, null);
        idle();
    }

    /** The message of the latest alert shown, or null. */
    private static Dialog latestAlert() {
        // The dialogs are scanned newest first, and the method returns the newest one that has a
        // tvAlertMsg view, skipping dialogs without one, or null if none has it.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).findViewById(R.id.tvAlertMsg) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static String startedScreen(LoginActivity activity) {
        // Each call removes one started intent, so a second call returns the next start or null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void signInWithUsernameAndPassword() {
        LoginActivity activity = open();
        // The login button starts disabled and is enabled after the agreement box is checked and
        // both fields are filled.
        assertFalse(activity.findViewById(R.id.btnLogin).isEnabled());
        ((CheckBox) activity.findViewById(R.id.cbAgreement)).setChecked(true);
        signIn(activity, "alice123", "secret1");
        assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), startedScreen(activity));
        // The local user takes its usr_id from the server's record.
        assertEquals(api.user("alice123").getString("usr_id"), App.getCurrentUser().getUsr_id());
        assertEquals("secret1", App.getCurrentUser().getPassword());
        // the password is kept encrypted, in the cache and with the signed-in user
        assertFalse(ACache.get(activity).getAsString("acache_pass_word").contains("secret1"));
        assertFalse(activity.getSharedPreferences("user", 0).getString("user", "").contains("secret1"));
        // The chat login completes after the screen has finished, so its state is awaited
        // separately.
        waitFor(() -> IMType.IMLOGINTYPE.SUCCESS.toString().equals(CacheUtils.getInstance().isIMLoginState()));

        // the next start fills in the saved name and password
        LoginActivity next = open();
        assertEquals("alice123", field(next, R.id.etAccount).getText().toString());
        assertEquals("secret1", field(next, R.id.etPassword).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.cbAgreement)).isChecked());
        // clearing the remembered password forgets it
        field(next, R.id.etPassword).setText("");
        // Emptying the field clears the remembered value at once, storing "" rather than removing
        // the key.
        assertEquals("", ACache.get(next).getAsString("acache_pass_word"));
    }

    @Test
    public void withoutRememberThePasswordIsForgotten() {
        // A password remembered earlier is seeded so the test can show that it gets cleared.
        ACache.get(App.getInstance()).put("acache_pass_word", "old123");
        LoginActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.cbAgreement)).setChecked(false);
        signIn(activity, "alice123", "secret1");
        waitFor(activity::isFinishing);
        // An unchecked box overwrites the remembered password with "" when the sign-in succeeds.
        assertEquals("", ACache.get(activity).getAsString("acache_pass_word"));
    }

    @Test
    public void theFormsRulesShowTheirTips() {
        LoginActivity activity = open();
        // Each call breaks a single rule: an empty name, an empty password, a five-character
        // password, and a 31-character one that is too long.
        signIn(activity, "", "secret1");
        assertEquals(activity.getString(R.string.tips_username_request), snackText());
        signIn(activity, "alice123", "");
        assertEquals(activity.getString(R.string.tips_password_request), snackText());
        signIn(activity, "alice123", "abc12");
        assertEquals(activity.getString(R.string.tips_password_less), snackText());
        signIn(activity, "alice123", "a234567890123456789012345678901");
        assertEquals(activity.getString(R.string.tips_password_too_long), snackText());
        // None of these attempts sign anyone in.
        assertNull(App.getCurrentUser());
    }

    @Test
    public void aWrongPasswordMarksTheFieldsAndOffersFeedbackAndNoNetworkFails() {
        LoginActivity activity = open();
        signIn(activity, "alice123", "wrong12");
        // The server's wrong-password message appears as a snackbar, and the feedback button
        // becomes visible.
        waitFor(() -> "The username or password is incorrect.".equals(snackText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnFeedback).getVisibility());
        assertFalse(activity.isFinishing());
        assertNull(App.getCurrentUser());

        // With the server stopped, the request fails and the request_failed snackbar is shown.
        api.stop();
        signIn(activity, "alice123", "secret1");
        waitFor(() -> activity.getString(R.string.request_failed).equals(snackText()));
    }

    @Test
    public void aDeactivatedAccountIsRestoredAndSignedIn() {
        api.user("alice123").put("deactivated", true);
        LoginActivity activity = open();
        signIn(activity, "alice123", "secret1");
        // A deactivated account gets an alert first, and confirming it restores the account on the
        // server and then signs in.
        waitFor(() -> latestAlert() != null);
        assertEquals(activity.getString(R.string.reactive_dialog_tips_account), ((TextView) latestAlert().findViewById(R.id.tvAlertMsg)).getText().toString());
        latestAlert().findViewById(R.id.btnAlertPositive).performClick();
        waitFor(activity::isFinishing);
        assertFalse(api.user("alice123").getBooleanValue("deactivated"));
        assertEquals("alice123", App.getCurrentUser().getUsername());
    }

    @Test
    public void aRenamedAccountFillsInTheNewNameAndSignsInAgain() {
        // Signing in with a former username brings an alert that names the new username.
        api.user("alice123").put("former_username", "alice_old");
        LoginActivity activity = open();
        signIn(activity, "alice_old", "secret1");
        waitFor(() -> latestAlert() != null);
        assertEquals(activity.getString(R.string.tips_change_username_successful, "alice123"), ((TextView) latestAlert().findViewById(R.id.tvAlertMsg)).getText().toString());
        latestAlert().findViewById(R.id.btnAlertPositive).performClick();
        // Confirming the alert puts the new name into the account field and signs in again.
        assertEquals("alice123", field(activity, R.id.etAccount).getText().toString());
        waitFor(activity::isFinishing);
        assertEquals("alice123", App.getCurrentUser().getUsername());
    }

    @Test
    public void passwordEyeClearButtonsRememberToggleAndBack() {
        // Opening from "SettingAboutContent" makes Back start SettingAboutContentActivity.
        LoginActivity activity = open(new Intent(App.getInstance(), LoginActivity.class).putExtra("extra_open_from", "SettingAboutContent"));
        field(activity, R.id.etAccount).setText("alice123");
        field(activity, R.id.etPassword).setText("secret1");
        // The eye button switches the password field to HideReturnsTransformationMethod, so the
        // text shows in plain form.
        activity.findViewById(R.id.ivSeeLoginPd).performClick();
        assertTrue(field(activity, R.id.etPassword).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.findViewById(R.id.ivClearPassword).performClick();
        assertEquals("", field(activity, R.id.etPassword).getText().toString());
        activity.findViewById(R.id.ivClearAccount).performClick();
        assertEquals("", field(activity, R.id.etAccount).getText().toString());
        boolean checked = ((CheckBox) activity.findViewById(R.id.cbAgreement)).isChecked();
        // Tapping the agreement label flips the checkbox, whatever its starting state.
        activity.findViewById(R.id.tvAgreement).performClick();
        assertEquals(!checked, ((CheckBox) activity.findViewById(R.id.cbAgreement)).isChecked());

        activity.onBackPressed();
        assertEquals(SettingAboutContentActivity.class.getName(), startedScreen(activity));
        assertTrue(activity.isFinishing());
    }
}
