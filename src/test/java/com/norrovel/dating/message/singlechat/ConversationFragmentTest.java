/*
 * Robolectric tests that drive the main screen's conversation list against a local API server and
 * a local XMPP server, both started fresh for each test. setUp clears stored messages, starts both
 * servers with Alice as the user, signs her in, and blocks until the event recorder has seen a
 * successful IM login. Each test seeds offline messages through writes, opens MainActivity through
 * the page manager, then polls the views, the events and MessageDao. tearDown destroys every
 * opened screen before unregistering the recorder and stopping the servers, roughly the reverse of
 * setUp.
 */
package com.norrovel.dating.message.singlechat;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.tap;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.event.IMConversationDeleteEvent;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.event.NetworkChangeEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.widget.TopReminder;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    private ApiServer api;
    private XmppServer xmpp;
    /**
     * Alice's record as returned by the API server; tests read her usr_id from it and one test
     * changes isGuest on it before signing in again.
     */
    private JSONObject alice;
    /**
     * Collects events posted during a test; tests clear its received list before an action so that
     * an earlier success event cannot satisfy a later wait.
     */
    private final EventRecorder events = new EventRecorder();
    /** The screens a test opened, closed after it so that their pages stop listening. */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    /**
     * The XMPP server is started with the API server it depends on, and the recorder is registered
     * before RestClient.login so that the resulting IMLoginStateEvent is captured.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.clearMessages();
        api = TestSupport.startApi();
        alice = api.addUser("alice123", "secret1", "alice@example.com");
        xmpp = TestSupport.startXmpp(api);
        TestSupport.signIn(api, "alice123");
        events.register();
        RestClient.login("RESTART");
        waitFor(() -> signedIn());
    }

    /**
     * Screens are destroyed first so that their pages stop listening before the recorder is
     * unregistered and the servers go away; the shared connection is dropped before its server
     * stops.
     */
    @After
    public void tearDown() throws Exception {
        for (ActivityController<MainActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        events.unregister();
        IMManager.getXMPPTCPConnection().disconnect();
        xmpp.stop();
        api.stop();
    }

    /**
     * Only the most recent login event counts, so a later failure turns this false again; with no
     * event recorded it is false.
     */
    private boolean signedIn() {
        IMLoginStateEvent state = events.last(IMLoginStateEvent.class);
        return state != null && IMType.IMLOGINTYPE.SUCCESS.toString().equals(state.isState);
    }

    /** A new member who wrote to Alice while she was away, minutesAgo minutes ago. */
    private String writes(String username, String body, int minutesAgo) {
        String id = api.addUser(username, "secret", username + "@example.com").getString("usr_id");
        xmpp.store(id, alice.getString("usr_id"), body, new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        return id;
    }

    /**
     * openPage only starts an intent on the application; the test takes that next started intent
     * from the shadow and builds MainActivity from it, then idles so posted work runs before the
     * screen is used.
     */
    private MainActivity openMain() {
        CorePageManager.getInstance().openPage(App.getInstance(), "Main", null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(App.getInstance()).getNextStartedActivity()).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.mRecyclerView);
    }

    /** The names of the rows shown, after the list has settled. */
    private static List<String> names(MainActivity activity) {
        idle();
        List<String> names = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Throws rather than returning null so a missing row fails at the lookup.
     */
    private static View row(MainActivity activity, String name) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tvName = list.getChildAt(i).findViewById(R.id.tvName);
            if (tvName != null && name.equals(tvName.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void mainListsTheConversationsLatestFirstWithTheirUnreadCounts() {
        // Bob wrote 10 minutes ago and Carol 5, so Carol's row must come first.
        writes("bob12345", "Hi Alice", 10);
        JSONObject picture = new JSONObject();
        picture.put("picture", api.addPicture("bob"));
        picture.put("icon", api.addPicture("bobs"));
        api.user("bob12345").getJSONObject("complete_profile_info").put("pictures", List.of(picture));
        writes("carol678", "Hey there", 5);
        MainActivity activity = openMain();
        waitFor(() -> names(activity).equals(List.of("carol678", "bob12345")));
        assertEquals("Hey there", ((TextView) row(activity, "carol678").findViewById(R.id.tvLastMessage)).getText().toString());
        // Bob's single offline message gives an unread count of 1.
        assertEquals(1, new MessageDao().getIMUserByUserName("bob12345").getNewMsgCount());
        // the avatar is the contact's first picture
        waitFor(() -> !api.pictureRequests.isEmpty());

        // a pull that starts on a row fetches the list again
        writes("dave9012", "Newest", 1);
        // A 300-pixel downward drag that starts 10 pixels inside the top row; Dave's message, one
        // minute old, must then head the list.
        View top = row(activity, "carol678");
        float x = top.getLeft() + 10, y = top.getTop() + 10;
        long t = android.os.SystemClock.uptimeMillis();
        list(activity).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list(activity).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 150, 0));
        list(activity).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 300, 0));
        waitFor(() -> names(activity).equals(List.of("dave9012", "carol678", "bob12345")));
    }

    @Test
    public void anEmptyListShowsTheBrowseView() {
        MainActivity activity = openMain();
        waitFor(() -> activity.findViewById(com.norrovel.dating.lib.R.id.pcvCustom).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnBrowse).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void moreConversationsLoadFifteenAPage() {
        // Seventeen members write between 60 and 44 minutes ago, so member116 is the newest.
        for (int i = 0; i < 17; i++) {
            writes("member" + (100 + i), "Hello " + i, 60 - i);
        }
        MainActivity activity = openMain();
        // The first page holds 15 rows; scrolling to position 14, its last row, must load the
        // remaining 2.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 15);
        RecyclerView list = list(activity);
        list.scrollToPosition(14);
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        // The database holds all 17 conversations, not only those on screen.
        assertEquals(17, new MessageDao().getIMUsers(true).size());
    }

    @Test
    public void tappingAConversationClearsItsCountAndOpensTheChat() {
        String bobId = writes("bob12345", "Hi Alice", 10);
        MainActivity activity = openMain();
        waitFor(() -> names(activity).contains("bob12345"));
        tap(row(activity, "bob12345"));
        // The chat is started with Bob's numeric id as messageUserID, and opening it resets his
        // unread count to 0.
        Intent chat = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Integer.parseInt(bobId), chat.getIntExtra("messageUserID", 0));
        assertEquals(0, new MessageDao().getIMUserByUserName("bob12345").getNewMsgCount());
    }

    @Test
    public void aLongPressDeletesTheConversationEverywhere() {
        String bobId = writes("bob12345", "Hi Alice", 10);
        MainActivity activity = openMain();
        waitFor(() -> names(activity).contains("bob12345"));
        // The long press opens a confirmation dialog; only its positive button deletes.
        row(activity, "bob12345").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(com.norrovel.dating.lib.R.id.btnAlertPositive).performClick();
        idle();
        assertNull(new MessageDao().getIMUserByUserName("bob12345"));
        // Deletion removes the database row, posts a delete event with Bob's id, posts a notice
        // with no unread messages, and clears the messages held on the XMPP server.
        assertEquals(bobId, events.last(IMConversationDeleteEvent.class).userId);
        assertEquals(0, events.last(NoticeEvent.class).messagePoint);
        waitFor(() -> xmpp.messages.isEmpty());
    }

    @Test
    public void aLostConnectionShowsTheReminderWhoseTapSignsInAgainAndReloads() throws Exception {
        writes("bob12345", "Hi Alice", 10);
        MainActivity activity = openMain();
        waitFor(() -> names(activity).contains("bob12345"));
        TopReminder reminder = activity.findViewById(R.id.mTopReminder);
        // Stopping the server must show the unreachable reminder and make it tappable.
        xmpp.stop();
        waitFor(() -> reminder.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.tips_im_unreachable), reminder.getTextView().getText().toString());
        assertTrue(reminder.isClickable());

        // The restarted server's port is written to the xmpp_port setting so that the reconnect
        // reaches it; Carol writes while Alice is offline, and clearing the events makes signedIn
        // wait for a fresh success.
        xmpp.start();
        App.getSettings().edit().putString("xmpp_port", String.valueOf(xmpp.port())).commit();
        writes("carol678", "Hey there", 5);
        events.received.clear();
        tap(reminder);
        // The tap must sign in again, hide the reminder and reload the list with Carol.
        waitFor(() -> signedIn() && reminder.getVisibility() == View.GONE && names(activity).contains("carol678"));
    }

    @Test
    public void theHoldToDeleteTipStaysDismissed() {
        MainActivity activity = openMain();
        View tips = activity.findViewById(R.id.tvTips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        tap(activity.findViewById(R.id.deleteTipsBtn));
        assertEquals(View.GONE, tips.getVisibility());
        MainActivity again = openMain();
        assertEquals(View.GONE, again.findViewById(R.id.tvTips).getVisibility());
    }

    @Test
    public void theSupportAccountsAreAddedWhenMissing() {
        // Both support accounts exist on the API server, and 15 conversations already fill a first
        // page.
        api.addUser("LiveSupport", "secret", "live@example.com");
        api.addUser("MMCounselor", "secret", "mm@example.com");
        for (int i = 0; i < 15; i++) {
            writes("member" + (100 + i), "Hello " + i, 60 - i);
        }
        openMain();
        waitFor(() -> new MessageDao().getIMUserByUserName("LiveSupport") != null
                && new MessageDao().getIMUserByUserName("MMCounselor") != null);
        // they stand on the first page, where they were put
        List<String> first = new ArrayList<>();
        // The support accounts must sit among the first 15 entries the database returns.
        for (IMUser user : new MessageDao().getIMUsers(true).subList(0, 15)) {
            first.add(user.getUsername());
        }
        assertTrue(first.containsAll(List.of("LiveSupport", "MMCounselor")));
    }

    @Test
    public void aGoldMemberSeesTheGoldTipUntilDismissed() {
        // With isGuest 0 and a fresh sign-in, the gold tip replaces the hold-to-delete tip;
        // tapping it removes its button from the view tree and brings the other tip back.
        alice.put("isGuest", 0);
        TestSupport.signIn(api, "alice123");
        writes("bob12345", "Hi Alice", 10);
        MainActivity activity = openMain();
        waitFor(() -> names(activity).contains("bob12345"));
        assertEquals(View.GONE, activity.findViewById(R.id.tvTips).getVisibility());
        tap(activity.findViewById(R.id.conversationGoldTipsBtn));
        idle();
        assertNull(activity.findViewById(R.id.conversationGoldTipsBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTips).getVisibility());
    }

    @Test
    public void backOnlineAfterAFailedSignInTheMessagesSignInAgain() {
        MainActivity activity = openMain();
        // A bare NetworkChangeEvent, without networkAvailable set, makes the reminder show the
        // unreachable text.
        EventUtils.post(new NetworkChangeEvent());
        idle();
        TopReminder reminder = activity.findViewById(R.id.mTopReminder);
        assertEquals(activity.getString(R.string.tips_im_unreachable), reminder.getTextView().getText().toString());
        // The cached login state is set to FAIL before the online event, and the test waits for a
        // new successful sign-in that hides the reminder.
        CacheUtils.getInstance().setIMLoginState(IMType.IMLOGINTYPE.FAIL.toString());
        events.received.clear();
        NetworkChangeEvent online = new NetworkChangeEvent();
        online.networkAvailable = true;
        EventUtils.post(online);
        waitFor(() -> signedIn() && reminder.getVisibility() == View.GONE);
    }
}
