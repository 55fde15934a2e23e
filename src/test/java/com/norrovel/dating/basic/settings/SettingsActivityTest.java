/*
 * Robolectric tests drive the settings screen against a test API server that setUp starts with one
 * signed-in user, "alice123", and that tearDown stops. The static helpers build the activity from
 * an intent that may carry an "extra_target_page" value, tap views, and read back several things:
 * the centre title, the next started activity, toolbar action buttons and row switches. Each test
 * acts through these helpers and then checks titles, visibility, started intents, toasts,
 * snackbars and the user record the server stores. Synchronous work is flushed with idle(), while
 * server round trips are awaited with waitFor().
 */
package com.norrovel.dating.basic.settings;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.snackText;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.facebook.AccessToken;
import com.norrovel.dating.R;
import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.event.UserSuspendedEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.widget.BeautyEditText;
import com.norrovel.dating.payment.activity.PaymentActivity;
import com.norrovel.dating.payment.activity.PaymentActivityCancer;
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
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * A new server is created for each test, so every test begins with only the user that setUp
     * adds.
     */
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        // The user is added before signing in, so the sign-in names an account the server already
        // holds and App.getCurrentUser() is set for every test.
        api.addUser("alice123", "secret1", "alice@example.com");
        TestSupport.signIn(api, "alice123");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * A null page leaves the extra off, and the first test shows that the screen then opens on the
     * options list titled setting_title.
     */
    static SettingsActivity open(Integer page) {
        Intent intent = new Intent(App.getInstance(), SettingsActivity.class);
        if (page != null) {
            intent.putExtra("extra_target_page", page);
        }
        // Robolectric's setup() takes the activity through create, start and resume, and idle()
        // then flushes posted work so the views are settled before the caller reads them.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void tap(SettingsActivity activity, int id) {
        // The view is looked up by id on each call, so a tap always reaches the page that is
        // showing now.
        TestSupport.tap(activity.findViewById(id));
    }

    static String title(SettingsActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvCenterTitle)).getText().toString();
    }

    static String started(SettingsActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call uses up one start,
        // and the method returns null once none are left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static View menuButton(SettingsActivity activity, int item) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // A menu item's action view is a ViewGroup whose first child is the clickable button; one
        // test reads that child's tag as the unread badge.
        return ((ViewGroup) toolbar.getMenu().findItem(item).getActionView()).getChildAt(0);
    }

    static boolean switchOn(SettingsActivity activity, int id) {
        // sbSwitch is searched for inside the row with the given id, so each row's switch is
        // reached through that row's own id.
        return ((CompoundButton) activity.findViewById(id).findViewById(R.id.sbSwitch)).isChecked();
    }

    @Test
    public void eachOptionOpensItsPageAndBackWalksThePageStack() {
        // With no page named, the options list opens first.
        SettingsActivity activity = open(null);
        assertEquals(activity.getString(R.string.setting_title), title(activity));
        // a result that comes before the connections page was opened is let go
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW), 2);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Each pair holds a clickable row and the title string that its page shows.
        int[][] rows = {{R.id.btvNotification, R.string.label_notification}, {R.id.btvPrivacy, R.string.label_privacy},
                {R.id.btvEmailChange, R.string.label_email_reset}, {R.id.btvPasswordChange, R.string.label_password_reset},
                {R.id.btvConnections, R.string.setting_connection}, {R.id.btvBlockList, R.string.label_blocked_members},
                {R.id.btvAccountChange, R.string.label_change_account}, {R.id.btvFAQ, R.string.label_settings_faq},
                {R.id.btvAbout, R.string.label_about}};
        // For each row, Back must bring back the options title rather than finish the activity,
        // which shows that each page sits on its own stack above the list.
        for (int[] row : rows) {
            tap(activity, row[0]);
            assertEquals(activity.getString(row[1]), title(activity));
            activity.onBackPressed();
            idle();
            assertEquals(activity.getString(R.string.setting_title), title(activity));
        }
        // On the options list itself, Back has no page left to pop, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The test asserts that opening with the page value 531 finishes the activity at once.
        assertTrue(open(531).isFinishing());

        // the running screen shows the page that a new intent names
        ActivityController<SettingsActivity> running = Robolectric.buildActivity(SettingsActivity.class).setup();
        // newIntent hands the extra to an activity that is already resumed, and the value 261 is
        // expected to switch it to the About page.
        running.newIntent(new Intent(App.getInstance(), SettingsActivity.class).putExtra("extra_target_page", 261));
        idle();
        // The string comes from the first activity, which is fine because both activities share
        // the same app resources.
        assertEquals(activity.getString(R.string.label_about), title(running.get()));
    }

    @Test
    public void upgradeDatingAdviceAndPurchasesFollowGoldMembership() {
        // For the user as setUp leaves it, the upgrade row is shown.
        SettingsActivity activity = open(257);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btvUpgrade).getVisibility());
        tap(activity, R.id.btvUpgrade);
        // The intent is read directly here so that its "masonPayItFrom" extra can be checked as
        // well as its target.
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("EVENT_UPGRADE_SETTING_UPGRADE", upgrade.getStringExtra("masonPayItFrom"));
        // While the user has no gold membership, both the tips row and the purchases row open
        // payment screens.
        tap(activity, R.id.btvDST);
        assertEquals(PaymentActivity.class.getName(), started(activity));
        tap(activity, R.id.btvPurchases);
        assertEquals(PaymentActivityCancer.class.getName(), started(activity));

        UserGoldServiceEvent gold = new UserGoldServiceEvent();
        gold.isGold = true;
        // Posting the gold event hides the upgrade row on the live screen without reopening it.
        EventUtils.post(gold);
        assertEquals(View.GONE, activity.findViewById(R.id.btvUpgrade).getVisibility());

        // Once setIsGuest(0) is applied and the screen is reopened, the upgrade row is gone and
        // the tips row opens an in-app web page served from the API server's base URL instead of a
        // payment screen.
        App.getCurrentUser().setIsGuest(0);
        activity = open(257);
        assertEquals(View.GONE, activity.findViewById(R.id.btvUpgrade).getVisibility());
        tap(activity, R.id.btvDST);
        assertEquals(activity.getString(R.string.label_dating_safety_tips), title(activity));
        assertEquals(api.baseUrl() + "dating_safety_tips.html", shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void signOutClearsTheUserUnlessAPaymentIsPending() {
        // A Facebook token is set first so the test can show that signing out clears it.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "fb1"));
        SettingsActivity activity = open(257);
        // The sign-out row shows the current username in its content text.
        assertEquals("alice123", ((TextView) activity.findViewById(R.id.btvSignOut).findViewById(R.id.tvRowContent)).getText().toString());
        tap(activity, R.id.btvSignOut);
        // Sign-out waits for this confirmation; only the positive button starts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertPositive).performClick();
        idle();
        assertNull(App.getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must carry FLAG_ACTIVITY_CLEAR_TASK, which this checks by masking the
        // flags.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // a paid purchase the server has not confirmed yet keeps the user signed in
        TestSupport.signIn(api, "alice123");
        // The store object holds one owned purchase for this app's package, and its payload names
        // alice123.
        PlayStoreStandIn store = new PlayStoreStandIn();
        store.ownPurchase(App.getInstance().getPackageName(), "gold_1_month", "{\"username\":\"alice123\",\"index\":0}");
        // Robolectric routes a bind intent with this action and package to the store object, so
        // the payment service connects to it.
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreStandIn.BIND_ACTION).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), store);
        // Setup runs asynchronously, so the test waits until the service reports isUnhandPayment
        // before it tries to sign out.
        Utils.getPaymentService().startSetup();
        waitFor(() -> Utils.getPaymentService().isUnhandPayment());
        activity = open(257);
        tap(activity, R.id.btvSignOut);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertPositive).performClick();
        idle();
        // Instead of signing out, the screen shows the tips_paying alert and the current user is
        // kept.
        assertEquals(activity.getString(R.string.tips_paying), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertMsg)).getText().toString());
        assertNotNull(App.getCurrentUser());
    }

    @Test
    public void aSuspendedUserSeesOnlySignOut() {
        // The suspended flag is set before opening so that the screen builds its suspended layout
        // from the start.
        App.getCurrentUser().setUser_suspended(1);
        SettingsActivity activity = open(257);
        assertEquals(View.GONE, activity.findViewById(R.id.lnlNormalSettings).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btvAccountChange).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btvSignOut).getVisibility());

        // The screen is opened unsuspended, and then both the flag and the event change, which
        // shows that the live screen reacts to UserSuspendedEvent.
        App.getCurrentUser().setUser_suspended(0);
        activity = open(257);
        App.getCurrentUser().setUser_suspended(1);
        EventUtils.post(new UserSuspendedEvent(1));
        assertEquals(View.GONE, activity.findViewById(R.id.lnlNormalSettings).getVisibility());
    }

    @Test
    public void theMessageButtonShowsTheUnreadCountAndOpensMessages() {
        // The count is placed in the cache before opening, because the badge reads it when the
        // menu is built.
        App.getInstance().cache_noticeBean.message_count = 3;
        SettingsActivity activity = open(257);
        View button = menuButton(activity, R.id.action_message);
        TextView badge = (TextView) button.getTag();
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        button.performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The key string has to match exactly what the activity writes.
        assertEquals(MainMenuItemEnum.MESSAGE, main.getSerializableExtra("extra_taeget_menu_item"));
        // After starting the main screen on its message item, the settings screen finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationSwitchesLoadAndSaveAndRevertOnFailure() {
        // Only the connection notice is stored as "0" on the server, so after loading it is the
        // only switch expected to be off.
        api.user("alice123").put("connection_notice_on", "0");
        SettingsActivity activity = open(258);
        // The switches load from the server asynchronously, so the message switch turning on marks
        // the moment loading is done.
        waitFor(() -> switchOn(activity, R.id.bsbMessage));
        assertFalse(switchOn(activity, R.id.bsbConnection));
        assertTrue(switchOn(activity, R.id.bsbRequests));

        tap(activity, R.id.bsbConnection);
        // A tap saves to the server and then updates the local user, so the test waits for both
        // values to become "1".
        waitFor(() -> "1".equals(api.user("alice123").getString("connection_notice_on")));
        waitFor(() -> "1".equals(App.getCurrentUser().getConnection_notice_on()));

        // the server refuses: the switch goes back, with its message
        App.getCurrentUser().setUsr_id("9999");
        tap(activity, R.id.bsbMessage);
        waitFor(() -> "Please sign in.".equals(ShadowToast.getTextOfLatestToast()));
        // The message switch was on before the tap, so still being on shows that it was put back.
        assertTrue(switchOn(activity, R.id.bsbMessage));

        // With the server stopped, the save fails with the network_offline snackbar and the
        // requests switch is put back.
        api.stop();
        tap(activity, R.id.bsbRequests);
        waitFor(() -> activity.getString(R.string.network_offline).equals(snackText()));
        assertTrue(switchOn(activity, R.id.bsbRequests));

        // Opening the notification page while offline makes the load fail and shows
        // tvNetworkError.
        SettingsActivity offline = open(258);
        waitFor(() -> offline.findViewById(R.id.tvNetworkError).getVisibility() == View.VISIBLE);
    }

    @Test
    public void changePassword() {
        SettingsActivity activity = open(257);
        tap(activity, R.id.btvPasswordChange);
        BeautyEditText original = (BeautyEditText) activity.findViewById(R.id.betOriginalPassword);
        BeautyEditText changed = (BeautyEditText) activity.findViewById(R.id.betNewPassword);
        BeautyEditText confirm = (BeautyEditText) activity.findViewById(R.id.betConfirmPassword);
        original.setText("secret1");
        // "abc12" has five characters and is rejected with tips_password_less before any request
        // is sent; idle() lets the text watchers run first.
        changed.setText("abc12");
        idle();
        menuButton(activity, R.id.action_setting_ok).performClick();
        assertEquals(activity.getString(R.string.tips_password_less), ShadowToast.getTextOfLatestToast());
        changed.setText("newpass1");
        // A confirmation that differs from the new password is also rejected locally.
        confirm.setText("newpass2");
        menuButton(activity, R.id.action_setting_ok).performClick();
        assertEquals(activity.getString(R.string.tips_password_not_match), ShadowToast.getTextOfLatestToast());
        // With both new fields matching, the wrong original password reaches the server, whose
        // message is shown as a toast.
        original.setText("wrong12");
        confirm.setText("newpass1");
        menuButton(activity, R.id.action_setting_ok).performClick();
        waitFor(() -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()));

        original.setText("secret1");
        // Tapping the eye icon toggles its selected state, which marks the original password as
        // visible.
        tap(activity, R.id.ivSeeOriginalPd);
        assertTrue(activity.findViewById(R.id.ivSeeOriginalPd).isSelected());
        menuButton(activity, R.id.action_setting_ok).performClick();
        // A successful change returns to the options list, so the test waits for its title before
        // checking the toast.
        waitFor(() -> activity.getString(R.string.setting_title).equals(title(activity)));
        assertEquals(activity.getString(R.string.tips_update_successful), ShadowToast.getTextOfLatestToast());
        // The new password is written both on the server and on the local user.
        assertEquals("newpass1", api.user("alice123").getString("password"));
        assertEquals("newpass1", App.getCurrentUser().getPassword());
        // the password page is not left under the options
        activity.onBackPressed();
        // Because the password page was popped on success, Back on the list finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
