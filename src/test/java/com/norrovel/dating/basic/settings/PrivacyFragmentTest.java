/*
 * Robolectric tests that drive the privacy page of the settings screen against a local test API
 * server. They check that each switch shows and writes the user's privacy record, that the hiding
 * choices are confirmed and exclude one another, that guests are sent to the upgrade screen, and
 * that failed saves put the switch back. setUp starts the server, adds a non-guest user and signs
 * in, and keeps that user's privacy object. Tests seed that object before opening the page and
 * poll it afterwards to see what the app sent. Stopping the server partway through a test is how a
 * failed request is produced, and tearDown stops it after every test.
 */
package com.norrovel.dating.basic.settings;

import static com.norrovel.dating.basic.settings.SettingsActivityTest.open;
import static com.norrovel.dating.basic.settings.SettingsActivityTest.started;
import static com.norrovel.dating.basic.settings.SettingsActivityTest.switchOn;
import static com.norrovel.dating.basic.settings.SettingsActivityTest.tap;
import static com.norrovel.dating.basic.settings.SettingsActivityTest.title;
import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.snackText;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.am.utility.cache.ACache;
import com.norrovel.dating.R;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.LockPatternUtils;
import com.norrovel.dating.payment.activity.PaymentActivity;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.support.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyFragmentTest {

    private ApiServer api;
    /**
     * The user's privacy object from the test server: values put here before the page opens are
     * what the page loads, and waitFor polls it until a save arrives.
     */
    private JSONObject privacy;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        JSONObject alice = api.addUser("alice123", "secret1", "alice@example.com");
        // A non-guest account makes the privacy switches save directly; the guest test flips the
        // signed-in user to a guest instead.
        alice.put("isGuest", 0);
        privacy = alice.getJSONObject("privacy");
        TestSupport.signIn(api, "alice123");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Opens settings on page 260 and waits until the hide-from-all switch is shown, so callers
     * only see the page once the privacy settings have loaded.
     */
    private static SettingsActivity openPrivacy() {
        SettingsActivity activity = open(260);
        waitFor(() -> activity.findViewById(R.id.bsbHideFromAll).isShown());
        return activity;
    }

    /**
     * Needs a dialog to have been shown; it clicks that dialog's positive button and idles so the
     * save it starts has run before the next check.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertPositive).performClick();
        idle();
    }

    @Test
    public void theSwitchesShowTheServersStateAndALoadFailureOffersARetry() {
        privacy.put("hidden_online", 1);
        privacy.put("only_favorite_cansee", 1);
        SettingsActivity activity = openPrivacy();
        assertTrue(switchOn(activity, R.id.bsbHideToOnlineStatus));
        assertTrue(switchOn(activity, R.id.bsbShowToFavoriteOnly));
        assertFalse(switchOn(activity, R.id.bsbHideFromAll));
        // The favorite-only choice loaded from the server is also copied into the lock shared
        // preferences.
        assertTrue(LockSharedpreferences.getShowtofavoriteonly(activity));

        // With the server stopped, a freshly opened page cannot load and shows the network error
        // view.
        api.stop();
        SettingsActivity offline = open(260);
        waitFor(() -> offline.findViewById(R.id.tvNetworkError).isShown());
    }

    @Test
    public void theHidingChoicesAreExclusiveAndConfirmed() {
        SettingsActivity activity = openPrivacy();
        // Turning on favorite-only waits for a confirm dialog before anything is sent.
        tap(activity, R.id.bsbShowToFavoriteOnly);
        confirm();
        waitFor(() -> privacy.getIntValue("only_favorite_cansee") == 1);
        assertTrue(LockSharedpreferences.getShowtofavoriteonly(activity));

        // Confirming hide-from-all also clears favorite-only, both on the server and on its
        // switch.
        tap(activity, R.id.bsbHideFromAll);
        confirm();
        waitFor(() -> privacy.getIntValue("hidden_from_all") == 1);
        assertEquals(0, privacy.getIntValue("only_favorite_cansee"));
        assertFalse(switchOn(activity, R.id.bsbShowToFavoriteOnly));
        assertTrue(LockSharedpreferences.getHideToAll(activity));

        // Turning hide-from-all off needs no dialog; the tap alone sends the change.
        tap(activity, R.id.bsbHideFromAll);
        waitFor(() -> privacy.getIntValue("hidden_from_all") == 0);

        // after hiding from all was confirmed with no other choice on, an "off" is still sent
        tap(activity, R.id.bsbHideFromAll);
        confirm();
        waitFor(() -> privacy.getIntValue("hidden_from_all") == 1);
        tap(activity, R.id.bsbShowToFavoriteOnly);
        confirm();
        waitFor(() -> privacy.getIntValue("only_favorite_cansee") == 1);
        tap(activity, R.id.bsbShowToFavoriteOnly);
        waitFor(() -> privacy.getIntValue("only_favorite_cansee") == 0);

        // a refused change leaves the switch as it was
        api.stop();
        // The server is down, so the confirmed country-only change fails and the switch must end
        // up off again.
        tap(activity, R.id.bsbShowToCountryOnly);
        confirm();
        waitFor(() -> !switchOn(activity, R.id.bsbShowToCountryOnly));
    }

    @Test
    public void aGuestIsSentToUpgradeInsteadExceptForHidingFromAll() {
        // Marks the signed-in user a guest before the page opens, so the paid choices route to the
        // upgrade screen.
        App.getCurrentUser().setIsGuest(1);
        SettingsActivity activity = openPrivacy();
        tap(activity, R.id.bsbShowToFavoriteOnly);
        // The tap does not turn the switch on; instead PaymentActivity is started with
        // masonPayItFrom naming which setting asked for it.
        assertFalse(switchOn(activity, R.id.bsbShowToFavoriteOnly));
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("EVENT_UPGRADE_SETTING_PRIVACY_FAVORITES_ONLY", upgrade.getStringExtra("masonPayItFrom"));
        tap(activity, R.id.bsbHideToOnlineStatus);
        assertEquals("EVENT_UPGRADE_SETTING_PRIVACY_HIDE_ONLINE", shadowOf(activity).getNextStartedActivity().getStringExtra("masonPayItFrom"));
        tap(activity, R.id.bsbBrowsingAnonymously);
        assertEquals("EVENT_UPGRADE_SETTING_PRIVACY_BROWSE_ANONYMOUS", shadowOf(activity).getNextStartedActivity().getStringExtra("masonPayItFrom"));
        // The guest taps wrote nothing to the server.
        assertEquals(0, privacy.getIntValue("only_favorite_cansee"));
        assertEquals(0, privacy.getIntValue("hidden_online"));

        // Hide-from-all stays open to guests and still goes through the confirm dialog.
        tap(activity, R.id.bsbHideFromAll);
        confirm();
        waitFor(() -> privacy.getIntValue("hidden_from_all") == 1);
    }

    @Test
    public void livingWithOnlineStatusAnonymousBrowsingAndWinksAreSaved() {
        SettingsActivity activity = openPrivacy();
        // Hiding living-with is confirmed first, while turning it off at 152 sends straight away.
        tap(activity, R.id.bsbHideLivingWith);
        confirm();
        waitFor(() -> privacy.getIntValue("is_hide_living_with") == 1);
        tap(activity, R.id.bsbHideLivingWith);
        waitFor(() -> privacy.getIntValue("is_hide_living_with") == 0);
        // Online status, anonymous browsing and winks save without any dialog, so three taps in a
        // row are enough.
        tap(activity, R.id.bsbHideToOnlineStatus);
        tap(activity, R.id.bsbBrowsingAnonymously);
        tap(activity, R.id.bsbMessageWinks);
        waitFor(() -> privacy.getIntValue("hidden_online") == 1 && privacy.getIntValue("anonymous") == 1
                && privacy.getIntValue("not_accepting_flirting") == 1);

        // With the server stopped, switching anonymous browsing off fails and the switch turns
        // back on.
        api.stop();
        tap(activity, R.id.bsbBrowsingAnonymously);
        waitFor(() -> switchOn(activity, R.id.bsbBrowsingAnonymously));
        // hiding living-with that failed is asked for again at the next switch
        tap(activity, R.id.bsbHideLivingWith);
        confirm();
        waitFor(() -> !switchOn(activity, R.id.bsbHideLivingWith));
        // The dialog from the failed living-with attempt is kept so the next tap can be shown to
        // open a different, showing dialog.
        Dialog failed = ShadowDialog.getLatestDialog();
        tap(activity, R.id.bsbHideLivingWith);
        assertNotSame(failed, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedChangeBringsBackTheServersSettingsAndALateFailureIsDropped() throws Exception {
        // The server already holds hide-from-all, and the account is a guest there even though the
        // signed-in copy is not.
        privacy.put("hidden_from_all", 1);
        // the gold membership ran out on the server
        api.user("alice123").put("isGuest", 1);
        Intent intent = new Intent(App.getInstance(), SettingsActivity.class).putExtra("extra_target_page", 260);
        // Built through a controller rather than open() so the test can later pause, stop and
        // destroy this activity.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity activity = controller.get();
        waitFor(() -> switchOn(activity, R.id.bsbHideFromAll));
        tap(activity, R.id.bsbShowToFavoriteOnly);
        confirm();
        // The server refuses favorite-only for a guest and the snackbar shows its message.
        waitFor(() -> "This setting is for gold members.".equals(snackText()));
        // After the refusal the page reloads from the server: hide-from-all is on again,
        // favorite-only off, and the lock preferences match.
        waitFor(() -> activity.findViewById(R.id.bsbHideFromAll).isShown() && switchOn(activity, R.id.bsbHideFromAll));
        assertFalse(switchOn(activity, R.id.bsbShowToFavoriteOnly));
        assertTrue(LockSharedpreferences.getHideToAll(activity));
        assertFalse(LockSharedpreferences.getShowtofavoriteonly(activity));

        // a change that fails once the screen is gone is let go
        api.stop();
        tap(activity, R.id.bsbHideLivingWith);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertPositive).performClick();
        // The activity is destroyed while the living-with save is still failing; the sleep and
        // idle let that failure arrive, and the test passes as long as nothing throws.
        controller.pause().stop().destroy();
        Thread.sleep(500);
        idle();
    }

    @Test
    public void thePatternLockIsClearedOnlyWithTheAccountsPassword() {
        SettingsActivity activity = openPrivacy();
        tap(activity, R.id.bsbPatternLock);
        // With no saved pattern, tapping the lock switch starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A saved pattern in ACache under this key makes the next opened page show the lock as on.
        ACache.get(App.getInstance()).put("lock_pattern_password", "1-2-3-6");
        SettingsActivity locked = openPrivacy();
        assertTrue(switchOn(locked, R.id.bsbPatternLock));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.tvChangePattern).getVisibility());
        // Turning the lock off asks for the account password in a dialog rather than acting at
        // once.
        tap(locked, R.id.bsbPatternLock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.etPatternPassword);
        password.setText("wrong12");
        dialog.findViewById(R.id.btnPatternConfirm).performClick();
        // a wrong password is told as such, in the dialog
        waitFor(() -> "The password is wrong.".equals(String.valueOf(password.getError())));
        assertTrue(dialog.isShowing());
        // After a wrong password the pattern is still saved.
        assertTrue(new LockPatternUtils(App.getInstance()).savedPatternExists());

        Dialog again = dialog;
        ((EditText) again.findViewById(R.id.etPatternPassword)).setText("secret1");
        again.findViewById(R.id.btnPatternConfirm).performClick();
        waitFor(() -> !new LockPatternUtils(App.getInstance()).savedPatternExists());
        assertFalse(switchOn(locked, R.id.bsbPatternLock));
        assertEquals(View.GONE, locked.findViewById(R.id.tvChangePattern).getVisibility());
    }

    @Test
    public void blockListAndDisableAccountOpenTheirPages() {
        SettingsActivity activity = openPrivacy();
        // The block list opens inside the same activity, seen by the title changing; back returns
        // to the privacy page.
        tap(activity, R.id.btvBlockList);
        assertEquals(activity.getString(R.string.label_blocked_members), title(activity));
        activity.onBackPressed();
        idle();
        tap(activity, R.id.lnlDisableAccount);
        assertEquals(activity.getString(R.string.label_change_account), title(activity));
        // Disable account likewise changes the title in place and starts no new activity.
        assertNull(started(activity));
    }
}
