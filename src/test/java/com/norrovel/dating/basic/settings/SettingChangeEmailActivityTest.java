/*
 * Robolectric tests for the change-email screen against a local test API server: the current email
 * display, when save is enabled, a successful change, and the refusals. setUp starts the server,
 * adds and signs in a user and registers an EventRecorder so tests can count ResetEmailEvent
 * posts; tearDown unregisters it before stopping the server. fill sets all three fields and idles
 * so the screen's text listeners have updated the save button. saveButton digs the clickable view
 * out of the toolbar menu item's action view.
 */
package com.norrovel.dating.basic.settings;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.snackText;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.R;
import com.norrovel.dating.basic.settings.activity.SettingChangeEmailActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.ResetEmailEvent;
import com.norrovel.dating.lib.utils.SecretUtils;
import com.norrovel.dating.lib.widget.BeautyEditText;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.support.EventRecorder;
import com.norrovel.dating.support.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SettingChangeEmailActivityTest {

    private ApiServer api;
    /**
     * Counts events posted while a test runs, used here for ResetEmailEvent.
     */
    private final EventRecorder events = new EventRecorder();

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        api.addUser("alice123", "secret1", "alice@example.com");
        TestSupport.signIn(api, "alice123");
        events.register();
    }

    @After
    public void tearDown() {
        events.unregister();
        api.stop();
    }

    private SettingChangeEmailActivity open() {
        SettingChangeEmailActivity activity = Robolectric.buildActivity(SettingChangeEmailActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Sets new email, confirmation and password, then idles so the save button's enabled state
     * reflects them.
     */
    private static void fill(SettingChangeEmailActivity activity, String email, String confirm, String password) {
        ((BeautyEditText) activity.findViewById(R.id.betNewEmail)).setText(email);
        ((BeautyEditText) activity.findViewById(R.id.betConfirmEmail)).setText(confirm);
        ((BeautyEditText) activity.findViewById(R.id.betPassword)).setText(password);
        idle();
    }

    private static View saveButton(SettingChangeEmailActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The menu item's action view wraps the button; its first child is the view that takes
        // clicks.
        return ((ViewGroup) toolbar.getMenu().findItem(R.id.action_setting_ok).getActionView()).getChildAt(0);
    }

    private static void click(View view) {
        // Goes through TestSupport.tap rather than performClick; the show-password test relies on
        // the difference between them.
        TestSupport.tap(view);
    }

    @Test
    public void showsTheCurrentEmailOrTheTipWhenThereIsNone() {
        SettingChangeEmailActivity activity = open();
        assertEquals("alice@example.com", ((TextView) activity.findViewById(R.id.tvCurrentEmail)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCurrentEmail).getVisibility());

        // With an empty email the screen shows the wrong-email tip and hides the current email
        // line.
        App.getCurrentUser().setEmail("");
        activity = open();
        assertEquals(activity.getString(R.string.tips_current_email_wrong), ((TextView) activity.findViewById(R.id.tvPrompt)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tvCurrentEmail).getVisibility());
    }

    @Test
    public void saveIsEnabledOnlyWhenAllThreeFieldsAreFilled() {
        SettingChangeEmailActivity activity = open();
        // Save is off at first, stays off with no password, and turns off again when any field is
        // cleared.
        assertFalse(saveButton(activity).isEnabled());
        fill(activity, "new@example.com", "new@example.com", "");
        assertFalse(saveButton(activity).isEnabled());
        fill(activity, "new@example.com", "new@example.com", "secret1");
        assertTrue(saveButton(activity).isEnabled());
        fill(activity, "", "new@example.com", "secret1");
        assertFalse(saveButton(activity).isEnabled());
    }

    @Test
    public void changeEmail() {
        SettingChangeEmailActivity activity = open();
        // The typed email contains a space; the saved value at 430 has it removed.
        fill(activity, "new @example.com", "new@example.com", "secret1");
        click(saveButton(activity));
        waitFor(activity::isFinishing);

        assertEquals("new@example.com", api.user("alice123").getString("email"));
        assertEquals("new@example.com", App.getCurrentUser().getEmail());
        // A new email is marked unverified on the signed-in user.
        assertEquals(0, App.getCurrentUser().getComplete_profile_info().getVerified_email());
        // kept for the next start too
        assertTrue(SecretUtils.decrypt(App.getInstance().getSharedPreferences("user", 0).getString("user", "")).contains("new@example.com"));
        assertEquals(activity.getString(R.string.tips_update_successful), ShadowToast.getTextOfLatestToast());
        // Exactly one ResetEmailEvent is posted on success.
        assertEquals(1, events.count(ResetEmailEvent.class));
    }

    @Test
    public void changeEmailRefusals() {
        SettingChangeEmailActivity activity = open();
        // Mismatched emails are refused by the screen itself, so the snackbar is set at once
        // without waiting.
        fill(activity, "new@example.com", "other@example.com", "secret1");
        click(saveButton(activity));
        assertEquals(activity.getString(R.string.tips_confirm_email_not_same), snackText());

        // A five-character password is refused as too short, also before any request.
        fill(activity, "new@example.com", "new@example.com", "abc12");
        click(saveButton(activity));
        assertEquals(activity.getString(R.string.tips_password_less), snackText());

        // A wrong password reaches the server and its refusal shows in the snackbar.
        fill(activity, "new@example.com", "new@example.com", "wrong12");
        click(saveButton(activity));
        waitFor(() -> "The password is wrong.".equals(snackText()));

        // With the server stopped the screen shows the offline message, stays open, keeps the old
        // email and posts no event.
        api.stop();
        click(saveButton(activity));
        waitFor(() -> activity.getString(R.string.network_offline).equals(snackText()));
        assertFalse(activity.isFinishing());
        assertEquals("alice@example.com", App.getCurrentUser().getEmail());
        assertEquals(0, events.count(ResetEmailEvent.class));
    }

    @Test
    public void showHideAndClearThePasswordAndForgotPasswordOpensNothing() {
        SettingChangeEmailActivity activity = open();
        BeautyEditText password = (BeautyEditText) activity.findViewById(R.id.betPassword);
        View see = activity.findViewById(R.id.ivSeeLoginPd);
        // Any text in the password field shows the clear button.
        fill(activity, "", "", "secret1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivClearPassword).getVisibility());

        // Showing the password selects the eye and switches the field to a visible transformation;
        // a second counted tap hides it again.
        click(see);
        assertTrue(see.isSelected());
        assertTrue(password.getEditText().getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // a second tap right after the first is taken as the same tap
        see.performClick();
        assertTrue(see.isSelected());
        click(see);
        assertFalse(see.isSelected());
        assertTrue(password.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);

        // Clearing empties the field and hides the clear button as INVISIBLE, not GONE.
        click(activity.findViewById(R.id.ivClearPassword));
        assertEquals("", password.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivClearPassword).getVisibility());

        click(activity.findViewById(R.id.btnForgotPassword));
        // Forgot password starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
