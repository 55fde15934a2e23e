/*
 * Runs Google Play subscription billing for gold membership through the bound In-app Billing
 * service. startSetup binds the service, or reuses a bound one. Once connected, queryInventory
 * runs on a single worker thread, sorts the store's subscriptions by the username in their
 * payload, confirms the user's unconfirmed ones and publishes the SKU details as an Inventory. A
 * purchase started by launchPSPurchaseFlow comes back through handleActivityResult to
 * onPurchaseFinished, which passes it to confirmFromMasonServer. That method posts the purchase to
 * the app's server and records its token in the settings. Every answer goes through answer, and
 * the confirming set and the unhandledPurchases list each have their own lock.
 */
package com.norrovel.dating.payment.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.android.vending.billing.IInAppBillingService;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.payment.PaymentServiceListener;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.google.Inventory;
import com.norrovel.dating.payment.google.OnPurchaseFinishedListener;
import com.norrovel.dating.payment.google.Purchase;
import com.norrovel.dating.payment.google.SkuDetails;
import com.norrovel.dating.payment.model.IABExtraData;
import com.norrovel.dating.payment.model.PaymentInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * Gold membership through Google Play's billing service (version 3), bound from the Play Store
 * app. Setup reads the app's subscriptions (R.array.google_play_skus) and the user's purchases;
 * a bought subscription is confirmed with the app's server before it counts. Every answer reaches
 * the listener as a PaymentInfo on the main thread.
 */
public class GooglePlayServiceImpl implements PaymentService, OnPurchaseFinishedListener {

    /**
     * Values of PaymentInfo.resultStatus. STATUS_USER_CANCELLED and STATUS_FAILED are also passed
     * to purchase listeners as their response code.
     */
    public static final int STATUS_INVENTORY = 11005;
    public static final int STATUS_CONFIRMING = 10000;
    public static final int STATUS_ITEM_CONFIRMED = 10006;
    public static final int STATUS_SUBS_CONFIRMED = 11007;
    public static final int STATUS_USER_CANCELLED = -1005;
    public static final int STATUS_FAILED = 6;
    /**
     * API_VERSION is sent with every store call. The two RESPONSE_ constants are the store's own
     * response codes.
     */
    private static final int API_VERSION = 3;
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    /**
     * Matches digits, optional comma groups of exactly three digits, and an optional decimal part.
     * In "US$ 9.99" it finds "9.99".
     */
    private static final Pattern PRICE = Pattern.compile("\\d+(,\\d{3})*(\\.\\d+)?");

    /** The settings' set of the tokens of the purchases the app's server has confirmed. */
    private static final String CONFIRMED_PURCHASES = "confirmed_purchases";
    /**
     * Replaced whenever a different application context is passed in.
     */
    private static GooglePlayServiceImpl instance;

    /**
     * The application context, so the singleton holds no activity.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so inventory queries run one at a time and in order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private PaymentServiceListener listener;
    private String upgradeSource;
    /**
     * Null before the first connection and after a disconnect.
     */
    private IInAppBillingService service;
    /**
     * Set only after a successful query. The confirmation uses it to look up the price.
     */
    private Inventory inventory;
    /** A subscription the store holds that its payload names for another account. */
    public Purchase mOtherSubPurchase;
    /** The tokens of the purchases whose confirmation is under way. */
    private final Set<String> confirming = new HashSet<>();
    /**
     * Set inside the unhandledPurchases lock to the last subscription in the store's list whose
     * payload names the current user.
     */
    private Purchase subPurchase;
    /**
     * The user's purchases whose tokens aren't yet recorded as confirmed. Its lock also guards the
     * reset of subPurchase and mOtherSubPurchase.
     */
    private final List<Purchase> unhandledPurchases = new ArrayList<>();
    /**
     * -1 when no purchase is under way. handleActivityResult compares the result's request code
     * with it.
     */
    private int purchaseRequestCode = -1;
    private String purchaseType;
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * A null binder fails setup; a binder that is there starts the inventory query.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            if (service == null) {
                fail(context.getString(R.string.payment_store_unavailable));
            } else {
                queryInventory();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the service makes the next startSetup bind again.
            service = null;
        }
    };

    private GooglePlayServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The one service of the application. */
    public static synchronized GooglePlayServiceImpl getInstance(Context context) {
        // Compares the application contexts by identity.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GooglePlayServiceImpl(context);
        }
        return instance;
    }

    /** The amount of a price such as "$1,234.56" as a number: "1234.56". */
    public static String findPrice(String price) {
        // Commas in a PRICE match are only thousands separators, so removing them leaves a plain
        // decimal number.
        return findRawPrice(price).replace(",", "");
    }

    /** The amount of a price as it is written: "1,234.56". */
    public static String findRawPrice(String price) {
        Matcher matcher = PRICE.matcher(price);
        // Returns "0" when there are no digits, for example for "Free".
        return matcher.find() ? matcher.group() : "0";
    }

    public ArrayList<String> getSkus() {
        // A new list on each call, in the order of the resource array, which is how
        // launchPSPurchaseFlow's index is read.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.google_play_skus)));
    }

    @Override
    public void setServiceListener(PaymentServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUpgradeSource(String upgradeSource) {
        this.upgradeSource = upgradeSource;
    }

    @Override
    public void startSetup() {
        // Already bound: the inventory is just queried again.
        if (service != null) {
            queryInventory();
            return;
        }
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When bindService returns false the failure is reported at once. Otherwise the result
        // arrives through connection.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            fail(context.getString(R.string.payment_store_unavailable));
        }
    }

    /**
     * play true goes to onPlayFinished for purchase outcomes, false to onObtainInfoFinished for
     * setup. The listener is read when the post runs, so a null listener drops the answer.
     */
    private void answer(final PaymentInfo info, final boolean play) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (play) {
                        listener.onPlayFinished(info);
                    } else {
                        listener.onObtainInfoFinished(info);
                    }
                }
            }
        });
    }

    private void fail(String msg) {
        PaymentInfo info = new PaymentInfo(STATUS_FAILED);
        info.msg = msg;
        answer(info, false);
    }

    /** Reads the items and the user's purchases, off the main thread as the store's calls block. */
    private void queryInventory() {
        // The binder is captured when the task is scheduled, so the worker never reads the field
        // that a disconnect clears.
        final IInAppBillingService store = service;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String packageName = context.getPackageName();
                    // When the store doesn't support subscriptions, setup fails and no inventory
                    // is sent.
                    if (store.isBillingSupported(API_VERSION, packageName, "subs") != RESPONSE_OK) {
                        fail(context.getString(R.string.payment_store_unavailable));
                        return;
                    }
                    // A null continuation token makes the store list purchases from the start.
                    Bundle owned = store.getPurchases(API_VERSION, packageName, "subs", null);
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    List<Purchase> unconfirmed;
                    synchronized (unhandledPurchases) {
                        unhandledPurchases.clear();
                        subPurchase = null;
                        mOtherSubPurchase = null;
                        // data and signatures are parallel lists, so index i in one belongs to
                        // index i in the other.
                        for (int i = 0; i < data.size(); i++) {
                            Purchase purchase = new Purchase("subs", data.get(i), signatures.get(i));
                            IABExtraData payload = JSON.parseObject(JSON.parseObject(data.get(i)).getString("developerPayload"), IABExtraData.class);
                            // No payload, no logged-in user, or a different username: the purchase
                            // is recorded as another account's. For example, payload user "b"
                            // while "a" is logged in.
                            if (payload == null || App.getCurrentUser() == null || !App.getCurrentUser().getUsername().equals(payload.username)) {
                                mOtherSubPurchase = purchase;
                            } else {
                                subPurchase = purchase;
                                // Only the user's own purchases that aren't yet confirmed are
                                // queued.
                                if (!isConfirmed(purchase)) {
                                    unhandledPurchases.add(purchase);
                                }
                            }
                        }
                        // Copied so that confirmation, which takes the confirming lock and goes to
                        // the network, runs outside this lock.
                        unconfirmed = new ArrayList<>(unhandledPurchases);
                    }
                    // what is paid and not confirmed yet is settled now
                    for (Purchase purchase : unconfirmed) {
                        // confirmFromMasonServer skips tokens that are already confirmed or still
                        // in flight, so repeated setups don't send a purchase twice.
                        confirmFromMasonServer(purchase);
                    }
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", getSkus());
                    Bundle details = store.getSkuDetails(API_VERSION, packageName, "subs", query);
                    Inventory found = new Inventory();
                    for (String json : details.getStringArrayList("DETAILS_LIST")) {
                        found.addSkuDetails(new SkuDetails(json));
                    }
                    // Stored before the answer is posted, so confirmations started later can read
                    // prices from it.
                    inventory = found;
                    PaymentInfo info = new PaymentInfo(STATUS_INVENTORY);
                    info.obj = found;
                    answer(info, false);
                } catch (RemoteException e) {
                    // Only a RemoteException is turned into a failure, carrying its message.
                    fail(e.getMessage());
                }
            }
        });
    }

    public boolean isUnhandPurchases() {
        synchronized (unhandledPurchases) {
            return !unhandledPurchases.isEmpty();
        }
    }

    @Override
    public boolean isUnhandPayment() {
        return isUnhandPurchases();
    }

    /**
     * Returns a copy, so callers can iterate it without the lock.
     */
    public List<Purchase> getUnhandlePurchases() {
        synchronized (unhandledPurchases) {
            return new ArrayList<>(unhandledPurchases);
        }
    }

    public boolean isOwnSubPurchase() {
        return subPurchase != null;
    }

    public Purchase getSubPurchase() {
        return subPurchase;
    }

    /** Buys the subscription at index of getSkus(); type 2 a subscription, 1 an item. */
    public void launchPSPurchaseFlow(Activity activity, int index, int type, int requestCode, String payload) {
        // Type 2 buys a subscription and any other value an item. Passing this as the listener
        // sends a successful purchase on to confirmation. For example, index 0 buys the first SKU
        // of the array.
        purchase(activity, getSkus().get(index), type == 2 ? "subs" : "inapp", requestCode, this, payload);
    }

    /**
     * Always a subscription. The result goes to the given listener, and nothing here confirms it.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener, String payload) {
        purchase(activity, sku, "subs", requestCode, listener, payload);
    }

    private void purchase(Activity activity, String sku, String type, int requestCode, OnPurchaseFinishedListener listener, String payload) {
        try {
            // service must be connected first. If it isn't, the NullPointerException falls into
            // the RuntimeException catch and the listener gets STATUS_FAILED.
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, type, payload);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != RESPONSE_OK) {
                // A store response of 1 becomes -1005. Any other code, such as 7, is passed on
                // unchanged.
                listener.onPurchaseFinished(response == RESPONSE_USER_CANCELED ? STATUS_USER_CANCELLED : response, null);
                return;
            }
            // Stored only once a buy intent exists, so a purchase that fails to start leaves the
            // earlier state as it was.
            purchaseRequestCode = requestCode;
            purchaseType = type;
            purchaseListener = listener;
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // The purchase finishes only when the activity's result is passed to
            // handleActivityResult.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException | RuntimeException e) {
            listener.onPurchaseFinished(STATUS_FAILED, null);
        }
    }

    /** The end of the store's purchase screen. */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes return false, so the caller can handle them itself.
        if (requestCode != purchaseRequestCode) {
            return false;
        }
        // Reset so that a repeated result with the same code is ignored.
        purchaseRequestCode = -1;
        // Success needs RESULT_OK, an intent and a RESPONSE_CODE of 0. A missing code counts as 0.
        if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == RESPONSE_OK) {
            purchaseListener.onPurchaseFinished(RESPONSE_OK, new Purchase(purchaseType,
                    data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")));
        } else {
            // A cancelled screen gives STATUS_USER_CANCELLED; any other failed result gives
            // STATUS_FAILED.
            purchaseListener.onPurchaseFinished(resultCode == Activity.RESULT_CANCELED ? STATUS_USER_CANCELLED : STATUS_FAILED, null);
        }
        return true;
    }

    @Override
    public void onPurchaseFinished(int response, Purchase purchase) {
        // A purchase goes on to confirmation. Without one, the code is reported as a purchase
        // outcome.
        if (purchase != null) {
            confirmFromMasonServer(purchase);
        } else {
            answer(new PaymentInfo(response), true);
        }
    }

    private static boolean isConfirmed(Purchase purchase) {
        // Tokens are kept as a settings string set, and a missing set counts as empty.
        return App.getSettings().getStringSet(CONFIRMED_PURCHASES, new HashSet<String>()).contains(purchase.getToken());
    }

    /**
     * Has the app's server check the purchase and grant gold; then it counts as handled, and it is
     * confirmed once: a purchase confirmed, or being confirmed, is not sent again.
     */
    public void confirmFromMasonServer(final Purchase purchase) {
        // Checking and adding the token under one lock stops two callers from both sending the
        // same purchase.
        synchronized (confirming) {
            if (isConfirmed(purchase) || !confirming.add(purchase.getToken())) {
                return;
            }
        }
        // The listener hears STATUS_CONFIRMING before the request is sent.
        answer(new PaymentInfo(STATUS_CONFIRMING), true);
        RestClient.confirmPurchase(purchase.getOriginalJson(), purchase.getSignature(), purchase.getItemType(), upgradeSource)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        synchronized (unhandledPurchases) {
                            unhandledPurchases.remove(purchase);
                        }
                        // Copied before adding, because the set SharedPreferences returns must not
                        // be modified.
                        Set<String> confirmed = new HashSet<>(App.getSettings().getStringSet(CONFIRMED_PURCHASES, new HashSet<String>()));
                        confirmed.add(purchase.getToken());
                        App.getSettings().edit().putStringSet(CONFIRMED_PURCHASES, confirmed).apply();
                        // A subscription gives 11007; any other type gives 10006.
                        PaymentInfo info = new PaymentInfo("subs".equals(purchase.getItemType()) ? STATUS_SUBS_CONFIRMED : STATUS_ITEM_CONFIRMED);
                        info.sku = purchase.getSku();
                        info.itemType = purchase.getItemType();
                        SkuDetails details = inventory == null ? null : inventory.getSkuDetails(purchase.getSku());
                        // The price is null when no inventory is loaded or the SKU isn't in it.
                        // Otherwise "$4.99" becomes "4.99".
                        info.price = details == null ? null : findPrice(details.getPrice());
                        answer(info, true);
                    }

                    @Override
                    public void onFinish(Call<BaseBean> call) {
                        synchronized (confirming) {
                            // Freeing the token lets a later call try again when the confirmation
                            // wasn't recorded.
                            confirming.remove(purchase.getToken());
                        }
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        PaymentInfo info = new PaymentInfo(STATUS_FAILED);
                        // Carries the server's error message.
                        info.msg = errorBean.getErrmsg();
                        answer(info, true);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        // Reported without a message, after the base class's own handling.
                        answer(new PaymentInfo(STATUS_FAILED), true);
                    }
                });
    }
}
