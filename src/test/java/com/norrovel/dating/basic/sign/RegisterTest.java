/*
 * Exercises the registration screen under Robolectric against a local API server started for each
 * test and seeded with one user whose username and email are already taken. Each test fills the
 * email, username, password and phone fields, presses continue, then drives the phone-verification
 * dialog (found by its "phone_verify" fragment tag) with a code read back from the server. Results
 * are checked through the snackbar text, the users stored on the server, the signed-in user in App
 * and the next started activity. setUp clears the static Facebook and registration singletons so
 * one test's state does not carry into the next, and tearDown unregisters the event recorder
 * before stopping the server.
 */
package com.norrovel.dating.basic.sign;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.snackText;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.norrovel.dating.R;
import com.norrovel.dating.basic.main.activity.InitUserProfileActivity;
import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.settings.activity.SettingAboutContentActivity;
import com.norrovel.dating.basic.sign.activity.RegisterActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.support.EventRecorder;
import com.norrovel.dating.support.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The phone field only ever gets the national part "7700900123", yet codes are read from the
     * server under this full number, so every test relies on the screen joining its default
     * dialling code to what fill typed.
     */
    private static final String PHONE = "+17700900123";
    private ApiServer api;
    private final EventRecorder events = new EventRecorder();

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        // This username and email are what theServersFieldErrorsMarkTheirField expects the server
        // to reject, one round each.
        api.addUser("taken123", "secret1", "taken@example.com");
        // Both singletons are static and outlive a test: the Facebook test sets an email and
        // avatar here, and registerAfterVerifyingThePhone asserts the register data ends up
        // cleared.
        FacebookBean.clear();
        RegisterBean.setRegisterBean(null);
        // Registered before any activity is built so events posted while a screen starts up are
        // also captured.
        events.register();
    }

    @After
    public void tearDown() {
        events.unregister();
        api.stop();
    }

    /**
     * setup() runs the activity through create, start and resume; idle() then drains queued
     * main-looper work so views are settled before the test touches them.
     */
    private static RegisterActivity open() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Overwrites all four fields on every call, so one activity can be reused across several
     * validation cases without earlier values leaking into later ones.
     */
    private static void fill(RegisterActivity activity, String email, String username, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etPhone)).setText("7700900123");
    }

    /**
     * Returns whatever snackbar text is showing right after the looper drains, which suits checks
     * that fail synchronously; server-side outcomes arrive later and are waited for instead.
     */
    private static String submit(RegisterActivity activity) {
        activity.findViewById(R.id.btnContinue).performClick();
        idle();
        return snackText();
    }

    /**
     * Yields null until the screen has added the verification dialog, which is why callers wait on
     * it before using it.
     */
    private static DialogFragment codeDialog(RegisterActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("phone_verify");
    }

    /**
     * Types the code and presses verify; the outcome is asynchronous, so callers follow this with
     * a waitFor on a tip, snackbar or started activity.
     */
    private static void enterCode(RegisterActivity activity, String code) {
        ((EditText) codeDialog(activity).getDialog().findViewById(R.id.etVerifyCode)).setText(code);
        codeDialog(activity).getDialog().findViewById(R.id.btnVerifyCode).performClick();
    }

    @Test
    public void eachRuleOfTheFormShowsItsTip() {
        // Each round breaks one rule and expects that rule's tip: email missing, bad email format,
        // a five-character username, password missing, a five-character password, a 31-character
        // password, a password with a space, and finally an empty phone.
        RegisterActivity activity = open();
        fill(activity, "", "newuser1", "secret1");
        assertEquals(activity.getString(R.string.tips_item_is_requested, activity.getString(R.string.label_email_address)), submit(activity));
        fill(activity, "not-an-email", "newuser1", "secret1");
        assertEquals(activity.getString(R.string.tips_email_format_invalid), submit(activity));
        fill(activity, "new@example.com", "short", "secret1");
        assertEquals(activity.getString(R.string.tips_username_Less), submit(activity));
        fill(activity, "new@example.com", "newuser1", "");
        assertEquals(activity.getString(R.string.tips_item_is_requested, activity.getString(R.string.Password)), submit(activity));
        fill(activity, "new@example.com", "newuser1", "abc12");
        assertEquals(activity.getString(R.string.tips_password_less), submit(activity));
        fill(activity, "new@example.com", "newuser1", "a234567890123456789012345678901");
        assertEquals(activity.getString(R.string.tips_password_too_long), submit(activity));
        fill(activity, "new@example.com", "newuser1", "sec ret1");
        assertEquals(activity.getString(R.string.tips_password_blank), submit(activity));
        fill(activity, "new@example.com", "newuser1", "secret1");
        ((EditText) activity.findViewById(R.id.etPhone)).setText("");
        // The phone is cleared after fill, because fill always sets it, so that only the phone
        // rule fails.
        assertEquals(activity.getString(R.string.input_phone_first), submit(activity));
        // and nothing is left loading
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // None of the failed rounds got far enough to open the verification step.
        assertNull(codeDialog(activity));

        // the agreement is asked for once the phone is verified
        fill(activity, "new@example.com", "newuser1", "secret1");
        // The agreement is not ticked, and the expected tip about it comes only after the code is
        // verified, not at submit time.
        submit(activity);
        waitFor(() -> codeDialog(activity) != null);
        enterCode(activity, api.phoneCode(PHONE));
        waitFor(() -> activity.getString(R.string.tips_agreement_is_requested).equals(snackText()));

        // and no registration goes through a VPN
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric shadows make the active network report a VPN transport, the one condition
        // left to fail once the agreement is ticked.
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), vpn);
        // Ticking the agreement here leaves the VPN as the only reason for refusal in this round.
        activity.findViewById(R.id.tvAgreement).performClick();
        submit(activity);
        // codeDialog is already non-null from the previous round, so the wait also requires the
        // dialog to be showing again before a code is entered.
        waitFor(() -> codeDialog(activity) != null && codeDialog(activity).getDialog().isShowing());
        enterCode(activity, api.phoneCode(PHONE));
        waitFor(() -> activity.getString(R.string.tips_vpn_register).equals(snackText()));
        // The refused registration left no user behind on the server.
        assertNull(api.user("newuser1"));
    }

    @Test
    public void registerAfterVerifyingThePhone() {
        RegisterActivity activity = open();
        fill(activity, "new@example.com", "newuser1", "secret1");
        activity.findViewById(R.id.tvAgreement).performClick();
        submit(activity);
        waitFor(() -> codeDialog(activity) != null);
        // Submitting only sends a code; the user is created only after verification.
        assertNull(api.user("newuser1"));

        // The first code is kept so it can be sent after a resend has made it stale.
        String first = api.phoneCode(PHONE);
        codeDialog(activity).getDialog().findViewById(R.id.tvGetCodeAgain).performClick();
        // Waits until the server holds a different code for PHONE, proving the resend reached it.
        waitFor(() -> !first.equals(api.phoneCode(PHONE)));
        enterCode(activity, first);
        // The stale code is refused with a tip inside the dialog rather than a snackbar.
        waitFor(() -> activity.getString(R.string.input_phone_verify_error_tip).equals(
                ((TextView) codeDialog(activity).getDialog().findViewById(R.id.tvVerifyTip)).getText().toString()));
        // the field takes the new code once tapped
        EditText code = (EditText) codeDialog(activity).getDialog().findViewById(R.id.etVerifyCode);
        // After the error, tapping the field must give it focus so the new code can be typed.
        code.performClick();
        assertTrue(code.isFocusable() && code.isFocused());

        enterCode(activity, api.phoneCode(PHONE));
        // Sign-in and starting the next screen both happen asynchronously, so the wait covers both
        // before anything is asserted.
        waitFor(() -> App.getCurrentUser() != null && shadowOf(activity).peekNextStartedActivity() != null);
        // The server stores the full international number, not the national part typed into the
        // field.
        assertEquals(PHONE, api.user("newuser1").getString("phone_number"));
        assertEquals("newuser1", App.getCurrentUser().getUsername());
        assertEquals(1, App.getCurrentUser().getIsGuest());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitUserProfileActivity.class.getName(), next.getComponent().getClassName());
        // the welcome leads on to Main and closes the registration
        InitUserProfileActivity welcome = Robolectric.buildActivity(InitUserProfileActivity.class, next).setup().get();
        welcome.findViewById(R.id.btnContinue).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Continuing from the welcome screen is expected to have cleared the registration data.
        assertNull(RegisterBean.getInstance().getUsername());
        // The latest analytics event recorded by AppsFlyerLib must be a login event.
        assertTrue(AppsFlyerLib.getInstance().getEvents().get(AppsFlyerLib.getInstance().getEvents().size() - 1).startsWith("af_login"));
    }

    @Test
    public void aCodeThatCantBeSentAgainSaysSo() {
        RegisterActivity activity = open();
        fill(activity, "new@example.com", "newuser1", "secret1");
        submit(activity);
        waitFor(() -> codeDialog(activity) != null);
        // Stopping the server after the dialog is open makes only the resend fail, which should
        // show the network-unreachable tip.
        api.stop();
        codeDialog(activity).getDialog().findViewById(R.id.tvGetCodeAgain).performClick();
        waitFor(() -> activity.getString(R.string.tips_network_unreachable).equals(snackText()));
    }

    @Test
    public void theServersFieldErrorsMarkTheirField() {
        RegisterActivity activity = open();
        fill(activity, "other@example.com", "taken123", "secret1");
        activity.findViewById(R.id.tvAgreement).performClick();
        submit(activity);
        waitFor(() -> codeDialog(activity) != null);
        enterCode(activity, api.phoneCode(PHONE));
        // The server's own message is shown as is, and focus moves to the field it concerns.
        waitFor(() -> "The username is already taken.".equals(snackText()));
        assertTrue(activity.findViewById(R.id.etUsername).isFocused());

        // The second round swaps in a free username and the taken email so the other field error
        // is produced.
        fill(activity, "taken@example.com", "newuser1", "secret1");
        submit(activity);
        // As in the VPN round, the dialog from the first round still exists, so the wait also
        // needs it showing again.
        waitFor(() -> codeDialog(activity) != null && codeDialog(activity).getDialog().isShowing());
        enterCode(activity, api.phoneCode(PHONE));
        waitFor(() -> "The email is already registered.".equals(snackText()));
        assertTrue(activity.findViewById(R.id.etEmail).isFocused());
    }

    @Test
    public void theCountryPickerSetsTheDiallingCode() {
        RegisterActivity activity = open();
        activity.findViewById(R.id.tvCountryCode).performClick();
        idle();
        // The picker is a dialog fragment added under the "country" tag, with a ListView as its
        // root view.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("country");
        ListView list = (ListView) picker.getView();
        // Clicks each entry whose text starts with "United Kingdom"; entries are matched by label,
        // not by position.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith("United Kingdom")) {
                list.performItemClick(list, i, i);
            }
        }
        idle();
        // The picked country's dialling code replaces the one shown next to the phone field.
        assertEquals("+44", ((TextView) activity.findViewById(R.id.tvCountryCode)).getText().toString());
    }

    @Test
    public void theAgreementLinksOpenTheirPagesAndFacebookFillsInTheEmailAndPicture() {
        // Set before the screen opens so it can pre-fill the email and take the picture from
        // FacebookBean when created.
        FacebookBean.getInstance().setEmail("alice@facebook.example");
        FacebookBean.getInstance().setAvator(api.addPicture("alice_fb"));
        RegisterActivity activity = open();
        assertEquals("alice@facebook.example", ((EditText) activity.findViewById(R.id.etEmail)).getText().toString());
        TextView agreement = (TextView) activity.findViewById(R.id.tvAgreement);
        // The agreement text holds clickable spans; the first and second are expected to open the
        // about-content screen with target page values 272 and 273 respectively.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        links[0].onClick(agreement);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingAboutContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(272, page.getIntExtra("extra_target_page", 0));
        links[1].onClick(agreement);
        assertEquals(273, shadowOf(activity).getNextStartedActivity().getIntExtra("extra_target_page", 0));

        fill(activity, "alice@facebook.example", "alice_fb1", "secret1");
        activity.findViewById(R.id.tvAgreement).performClick();
        submit(activity);
        waitFor(() -> codeDialog(activity) != null);
        enterCode(activity, api.phoneCode(PHONE));
        // The avatar event is what signals that the Facebook picture was applied after
        // registration.
        waitFor(() -> events.last(AvatarUpdatedEvent.class) != null);
        // Compares against addPicture called again with the same name, expecting it to yield the
        // URL that was set on FacebookBean.
        assertEquals(api.addPicture("alice_fb"), App.getCurrentUser().getComplete_profile_info().getPictures().get(0).getPicture());
        assertNotEquals(null, api.user("alicefb1"));
    }
}
