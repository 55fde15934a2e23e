/*
 * Robolectric tests of the two payment screens against a local API server and an in-process
 * billing service. Each test starts the server and signs an account in, binds the billing service
 * when it needs it, opens a screen and polls the main looper until the screen reaches the state
 * under test. The billing object sells four subscriptions, answers every buy request as cancelled,
 * and owns only the purchases a test adds with ownPurchase. Setting api.store lets the server
 * check purchases against that store. Small helpers read the item rows, the visible payment
 * fragment and the latest alert text.
 */
package com.norrovel.dating.payment;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.snackText;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.appsflyer.AppsFlyerLib;
import com.norrovel.dating.R;
import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.utils.SecretUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.widget.NetworkRequestView;
import com.norrovel.dating.payment.activity.PaymentActivity;
import com.norrovel.dating.payment.activity.PaymentActivityCancer;
import com.norrovel.dating.payment.fragment.aries.PaymentFramementAries;
import com.norrovel.dating.payment.fragment.cancer.PaymentFramementCancer;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * A fresh server for each test, stopped in tearDown; the tests read its user records to see
     * whether an account became gold or stayed a guest.
     */
    private ApiServer api;
    /**
     * Created anew for each test, so purchases added by ownPurchase never carry into the next
     * test.
     */
    private PlayStoreStandIn store;
    private final EventRecorder events = new EventRecorder();

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        api.addUser("alice123", "secret1", "alice@example.com");
        // Leaves the account signed in on the device before any screen opens, so the payment flow
        // has a current user to check.
        TestSupport.signIn(api, "alice123");
        store = new PlayStoreStandIn();
        events.register();
    }

    @After
    public void tearDown() {
        events.unregister();
        api.stop();
    }

    /** The device's Play Store, as the payment service binds it. */
    private void installStore() {
        // Must run before the screen opens, because the binding is answered only for this intent.
        // Without it the service cannot reach the store, which the unreachable-store test relies
        // on.
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreStandIn.BIND_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    private <T extends FragmentActivity> T open(Class<T> screen) {
        // Every screen opened here gets the same masonPayItFrom extra. setup() takes the activity
        // through create, start and resume, and idle() then runs the work posted to the main
        // looper.
        T activity = Robolectric.buildActivity(screen, new Intent(App.getInstance(), screen).putExtra("masonPayItFrom", "EVENT_TEST")).setup().get();
        idle();
        return activity;
    }

    private static ViewGroup items(FragmentActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.llPaymentItems);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Fragment shown(FragmentActivity activity) {
        // Returns null while the container is empty or its fragment is hidden, so a waitFor on
        // this passes only once the item list is showing.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.payment_aries_container);
        return fragment != null && !fragment.isHidden() ? fragment : null;
    }

    /** The message of the latest alert shown, or null. */
    private static String dialogMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks back from the newest shown dialog and skips dialogs without the alert text view,
        // so an older alert is returned only when no newer dialog has one.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView message = (TextView) dialogs.get(i).findViewById(R.id.tvAlertMsg);
            if (message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void showsTheStoresItemsLongestFirstWithMonthlyPricesAndSavings() {
        installStore();
        PaymentActivity activity = open(PaymentActivity.class);
        // The rows appear only after the store answers, so the test polls for the fragment instead
        // of checking at once.
        waitFor(() -> shown(activity) != null);
        assertTrue(shown(activity) instanceof PaymentFramementAries);
        ViewGroup items = items(activity);
        // Rows run longest first: 12, 6, 3 and 1 months. Row 0 is $71.88 over 12 months, which is
        // 5.99 a month. Row 1 is $47.94 over 6 months, 7.99 a month, about 20% below the 1-month
        // $9.99. Row 3 saves nothing, so its save label is gone.
        assertEquals(4, items.getChildCount());
        assertEquals("12 months - $5.99/month", text(items.getChildAt(0), R.id.tvItemContent));
        assertEquals("Billed $47.94", text(items.getChildAt(1), R.id.tvItemDetail));
        assertEquals("Save 20%", text(items.getChildAt(1), R.id.tvItemSave));
        assertEquals("1 month - $9.99/month", text(items.getChildAt(3), R.id.tvItemContent));
        assertEquals(View.GONE, items.getChildAt(3).findViewById(R.id.tvItemSave).getVisibility());
        assertEquals(activity.getString(R.string.payment_title), ((TextView) activity.findViewById(R.id.tvCenterTitle)).getText().toString());
    }

    @Test
    public void thePurchasesScreenShowsItsItemsWithABackImage() {
        installStore();
        PaymentActivityCancer activity = open(PaymentActivityCancer.class);
        waitFor(() -> shown(activity) != null);
        assertTrue(shown(activity) instanceof PaymentFramementCancer);
        assertEquals(4, items(activity).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.left_image_container).getVisibility());
        // the back button stands above the first row
        int[] back = new int[2];
        int[] first = new int[2];
        // Uses window coordinates: the first row's top must be at or below the back container's
        // top plus its height, that is, its bottom edge.
        activity.findViewById(R.id.left_image_container).getLocationInWindow(back);
        items(activity).getChildAt(0).getLocationInWindow(first);
        assertTrue(first[1] >= back[1] + activity.findViewById(R.id.left_image_container).getHeight());
        activity.findViewById(R.id.left_image).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStoreThatCannotBeReachedShowsTheFailureAndReloadAsksAgain() {
        PaymentActivity activity = open(PaymentActivity.class);
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.payment_aries_container);
        // The failure view sits either first or second in the container, so the test takes
        // whichever of those two children is a NetworkRequestView.
        NetworkRequestView request = (NetworkRequestView) (container.getChildAt(0) instanceof NetworkRequestView ? container.getChildAt(0) : container.getChildAt(1));
        waitFor(() -> request.loadingFailedTextView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.payment_store_unavailable), request.loadingFailedTextView.getText().toString());

        // Binding the store only now shows that tapping the failure text asks the store again
        // rather than keeping the first failed answer.
        installStore();
        request.loadingFailedTextView.performClick();
        waitFor(() -> shown(activity) != null);
        assertEquals(4, items(activity).getChildCount());
    }

    @Test
    public void aPurchaseTheStoreLeavesUnpaidKeepsTheGuestAndAGoldAccountIsNotChargedAgain() {
        installStore();
        PaymentActivity activity = open(PaymentActivity.class);
        waitFor(() -> shown(activity) != null);
        // getBuyIntent always answers user-cancelled, so the purchase never completes. The test
        // expects the alert, with the account still a guest both on the device and on the server.
        items(activity).getChildAt(0).performClick();
        waitFor(() -> activity.getString(R.string.payment_alert_content).equals(dialogMessage()));
        assertEquals(1, App.getCurrentUser().getIsGuest());
        assertEquals(1, api.user("alice123").getIntValue("isGuest"));
        assertFalse(activity.isFinishing());

        // Once the server's record is gold, the test expects the next tap to close the screen with
        // the already-owned toast and to leave the device user gold.
        api.user("alice123").put("golden", true);
        items(activity).getChildAt(0).performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.payment_own_this_item), ShadowToast.getTextOfLatestToast());
        assertTrue(App.getCurrentUser().isGolden());
    }

    @Test
    public void aPaidPurchaseIsConfirmedByTheServerOnceAndMakesTheUserGold() {
        installStore();
        // With api.store set, the server checks purchase data against the store through holds, so
        // this purchase can be confirmed.
        api.store = store;
        // The payload names the signed-in account. The test expects the screen to find this owned
        // purchase on opening and to finish by itself.
        store.ownPurchase(App.getInstance().getPackageName(), "gold_6_months", "{\"username\":\"alice123\",\"index\":2}");
        PaymentActivity activity = open(PaymentActivity.class);
        waitFor(activity::isFinishing);
        assertTrue(api.user("alice123").getBooleanValue("golden"));
        assertTrue(App.getCurrentUser().isGolden());
        // Reads the saved user back through SecretUtils.decrypt; the saved record must now mark
        // the account as no longer a guest.
        assertTrue(SecretUtils.decrypt(App.getInstance().getSharedPreferences("user", 0).getString("user", "")).contains("\"isGuest\":0"));
        assertTrue(events.last(UserGoldServiceEvent.class).isGold);
        assertTrue(AppsFlyerLib.getInstance().getEvents().get(AppsFlyerLib.getInstance().getEvents().size() - 1).startsWith("af_purchase"));

        // a later item tap sends no second confirmation
        PaymentActivity again = open(PaymentActivity.class);
        waitFor(() -> shown(again) != null);
        items(again).getChildAt(1).performClick();
        waitFor(() -> again.getString(R.string.payment_has_charged_wait_all_ok).equals(dialogMessage()));
        idle();
        // A single confirmed purchase on the server shows the second screen did not confirm the
        // same purchase again. The final check shows no purchase is left pending.
        assertEquals(1, ApiServer.list(api.user("alice123"), "confirmed_purchases").size());
        assertFalse(Utils.getPaymentService().isUnhandPayment());
    }

    @Test
    public void aPurchasePendingAtSignInIsSettledAndOneTheStoreDoesNotHoldIsRefused() {
        installStore();
        store.ownPurchase(App.getInstance().getPackageName(), "gold_1_month", "{\"username\":\"alice123\",\"index\":0}");
        // the server cannot find it in the store: the user stays a guest and the purchase pending
        Utils.getPaymentService().startSetup();
        waitFor(() -> Utils.getPaymentService().isUnhandPayment());
        idle();
        assertEquals(1, api.user("alice123").getIntValue("isGuest"));

        // The server can see the store from here on. Clearing the device user and signing in
        // through the form's GO action is expected to settle the pending purchase and open the
        // main screen.
        api.store = store;
        App.clearUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText("alice123");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.onEditorAction((EditText) login.findViewById(R.id.etPassword), EditorInfo.IME_ACTION_GO, null);
        waitFor(() -> api.user("alice123").getBooleanValue("golden") && !Utils.getPaymentService().isUnhandPayment());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAccountsSubscriptionIsRefused() {
        installStore();
        api.store = store;
        // The payload names a different account, so the test expects the purchase to be refused
        // with the already-owned alert and this account not to become gold.
        store.ownPurchase(App.getInstance().getPackageName(), "gold_1_month", "{\"username\":\"bob45678\",\"index\":0}");
        PaymentActivity activity = open(PaymentActivity.class);
        waitFor(() -> shown(activity) != null);
        items(activity).getChildAt(0).performClick();
        waitFor(() -> activity.getString(R.string.payment_own_this_item).equals(dialogMessage()));
        assertFalse(api.user("alice123").getBooleanValue("golden"));
    }

    @Test
    public void noNetworkDuringTheProfileCheckShowsTheFailure() {
        installStore();
        PaymentActivity activity = open(PaymentActivity.class);
        waitFor(() -> shown(activity) != null);
        // Stopping the server after the list is shown makes the check on tap fail. The test
        // expects the offline snack text, with the user still a guest.
        api.stop();
        items(activity).getChildAt(0).performClick();
        waitFor(() -> activity.getString(R.string.network_offline).equals(snackText()));
        assertEquals(1, App.getCurrentUser().getIsGuest());
        assertNotNull(activity);
    }
}
