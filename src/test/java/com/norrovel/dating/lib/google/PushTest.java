/*
 * Drives push delivery end to end against a local API server. Intents go through the broadcast
 * receiver, which must start GCMIntentService, and the service is then run in place. Its effects
 * show up as server-side user fields, posted events, or notifications held by the shadow
 * NotificationManager. setUp signs a user in and starts recording bus events, and tearDown
 * unregisters the recorder and stops the server. The tests cover device registration, background
 * notifications, a type that restarts the IM login, silence while the app is in front, and a bound
 * client asking for notifications.
 */
package com.norrovel.dating.lib.google;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrovel.dating.IAppSyncAidlInterface;
import com.norrovel.dating.R;
import com.norrovel.dating.basic.main.activity.InitUserProfileActivity;
import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.event.NotificationServiceEvent;
import com.norrovel.dating.lib.google.gcm.GCMBroadcastReceiver;
import com.norrovel.dating.lib.google.gcm.GCMIntentService;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.support.EventRecorder;
import com.norrovel.dating.support.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private ApiServer api;
    /**
     * Collects posted bus events so a test can wait for, or inspect, the last one of a given
     * class.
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

    /** Delivers the intent as the device does: to the receiver, which starts the service with it. */
    private static void deliver(Intent intent) {
        new GCMBroadcastReceiver().onReceive(App.getInstance(), intent);
        // The receiver does not handle the push itself. The assertion fails if it started anything
        // other than GCMIntentService.
        Intent started = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run an intent service on its own. So the service is built with the
        // receiver's intent, handleIntent is called directly, and the main looper is then idled so
        // work posted to it runs.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        idle();
    }

    private static Intent push(String type, String sender) {
        // Builds a RECEIVE intent with a fixed message, body and match id; tests vary only the
        // type and the sender.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type).putExtra("sender", sender)
                .putExtra("message", "You have news").putExtra("body", "Bob").putExtra("match_id", "m7");
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification, int id) {
        // The notification uses custom RemoteViews, so its text is read by inflating contentView
        // into a throwaway parent and looking up the view by id.
        View view = notification.contentView.apply(App.getInstance(), new FrameLayout(App.getInstance()));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void registerAndUnregisterTheDevice() {
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        // Registration reaches the server asynchronously, so the test polls until the user's
        // record holds the id. An unregistration must then remove the field altogether, not blank
        // it.
        waitFor(() -> "reg-1".equals(api.user("alice123").getString("gcm_registration_id")));
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "reg-1"));
        waitFor(() -> !api.user("alice123").containsKey("gcm_registration_id"));
    }

    @Test
    public void inTheBackgroundAPushShowsANotificationThatOpensMain() throws Exception {
        deliver(push("3", "bob12345"));
        // the device may sleep again once the push is handled
        Field wakeLock = GCMIntentService.class.getDeclaredField("sWakeLock");
        wakeLock.setAccessible(true);
        assertFalse(((PowerManager.WakeLock) wakeLock.get(null)).isHeld());
        Notification notification = notifications().get(0);
        // For type 3 the message view shows the interested_in_you string formatted with the
        // sender, not the push's own message text.
        assertEquals(App.getInstance().getString(R.string.interested_in_you, "bob12345"), text(notification, R.id.message));
        // The content intent opens MainActivity with the push's extras packed into a bundle_extra
        // bundle. The type arrives as an int (3), not as the string "3" it was sent as.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Bundle extra = open.getBundleExtra("bundle_extra");
        assertEquals("bob12345", extra.getString("sender"));
        assertEquals(3, extra.getInt("type"));
        assertEquals("m7", extra.getString("match_id"));

        // with an icon, the notification waits for its picture
        deliver(push("14", "bob12345").putExtra("icon", api.addPicture("bob_icon")));
        // With an icon the notification is posted only after the picture arrives, so the test
        // waits for a second one. Its message is the push body, and the server sees exactly one
        // picture request.
        waitFor(() -> notifications().size() == 2);
        // Notification order is not fixed, so either entry may be the new one.
        assertTrue("Bob".equals(text(notifications().get(0), R.id.message)) || "Bob".equals(text(notifications().get(1), R.id.message)));
        assertEquals(1, api.pictureRequests.size());
    }

    @Test
    public void anotherTypeRestartsTheIMLoginAndShowsNothing() {
        deliver(push("2", "bob12345"));
        // Type 2 leads to an IM login state event instead of a notification.
        waitFor(() -> events.last(IMLoginStateEvent.class) != null);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void nothingShowsInFrontOrOverTheFirstProfileScreen() {
        // With MainActivity resumed the app is in front, so a push posts nothing.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        deliver(push("3", "bob12345"));
        assertTrue(notifications().isEmpty());
        main.pause().stop();

        ActivityController<InitUserProfileActivity> init = Robolectric.buildActivity(InitUserProfileActivity.class).setup();
        init.pause().stop();
        // Once the first-profile screen has been shown and stopped, the app is flagged as in the
        // background. Even so, a type 5 push still posts nothing.
        assertTrue(App.isApplicationToBackground);
        deliver(push("5", "bob12345"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aBoundClientAsksForTheNotifications() throws Exception {
        // No intent is delivered here. The service is only created and bound, and the AIDL stub
        // from onBind is used as a client would use it, with the answer arriving as a
        // NotificationServiceEvent.
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class).create().get();
        IAppSyncAidlInterface client = IAppSyncAidlInterface.Stub.asInterface(service.onBind(new Intent()));
        client.getNotifications();
        waitFor(() -> events.last(NotificationServiceEvent.class) != null);
    }
}
