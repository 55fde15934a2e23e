/*
 * Exercises ChatActivity end to end against a local API server and XMPP server. setUp signs the
 * app user in, waits for a successful IM login, and connects a second account whose received
 * bodies are collected. Tests open the chat through openChat, which first has the other account
 * write so a conversation row exists. They then tap views, read rows back through the list
 * adapter, and wait on server records, stored Msg rows or events. sheet drives the toolbar's
 * action sheet, pickAndSend walks the gallery and preview activities, and tearDown disconnects
 * both sides and resets the open-chat id.
 */
package com.norrovel.dating.message.singlechat;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.tap;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.lib.activity.ReportActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.event.ReportSuccessEvent;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.widget.TopReminder;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
import com.norrovel.dating.message.singlechat.activity.EmailActivity;
import com.norrovel.dating.message.singlechat.activity.ImagePreviewActivity;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.payment.activity.PaymentActivity;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.server.XmppServer;
import com.norrovel.dating.support.EventRecorder;
import com.norrovel.dating.support.TestSupport;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private ApiServer api;
    private XmppServer xmpp;
    private XMPPTCPConnection bob;
    private JSONObject alice;
    private String bobId;
    /**
     * Filled from Smack's listener thread, hence the copy-on-write list.
     */
    private final List<String> bobReceived = new CopyOnWriteArrayList<>();
    private final EventRecorder events = new EventRecorder();

    @Before
    public void setUp() throws Exception {
        TestSupport.clearMessages();
        api = TestSupport.startApi();
        alice = api.addUser("alice123", "secret1", "alice@example.com");
        bobId = api.addUser("bob12345", "secret2", "bob@example.com").getString("usr_id");
        xmpp = TestSupport.startXmpp(api);
        TestSupport.signIn(api, "alice123");
        events.register();
        RestClient.login("RESTART");
        // The tests need a live IM session, so setUp waits for SUCCESS rather than just any final
        // state.
        waitFor(() -> events.last(IMLoginStateEvent.class) != null
                && IMType.IMLOGINTYPE.SUCCESS.toString().equals(events.last(IMLoginStateEvent.class).isState));
        bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("dating.local")
                .setHost("127.0.0.1").setPort(xmpp.port()).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("bob12345", "secret2").setResource("test").build());
        bob.connect().login();
        // Only message stanzas with a body are recorded, so stanzas carrying only extensions do
        // not count as received text.
        bob.addAsyncStanzaListener(stanza -> bobReceived.add(((Message) stanza).getBody()),
                stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
    }

    @After
    public void tearDown() throws Exception {
        events.unregister();
        bob.disconnect();
        IMManager.getXMPPTCPConnection().disconnect();
        IMManager.getInstance().getCommonThread().mIMUserID = null;
        xmpp.stop();
        api.stop();
    }

    private void bobSays(String body) throws Exception {
        Message message = new Message(IMManager.getJIDName("alice123"), Message.Type.chat);
        message.setBody(body);
        bob.sendStanza(message);
    }

    /**
     * Kept so a test can drive the opened chat's lifecycle, such as pausing and stopping it.
     */
    private ActivityController<ChatActivity> chat;

    /** Bob writes first, so the conversation is stored, then the chat with him opens. */
    private ChatActivity openChat() throws Exception {
        bobSays("Hello Alice");
        // The conversation key is the signed-in id followed by the other id. The activity is built
        // only once that row exists.
        waitFor(() -> new MessageDao().getIMUser(alice.getString("usr_id") + bobId) != null);
        Intent intent = new Intent(App.getInstance(), ChatActivity.class).putExtra("messageUserID", Integer.parseInt(bobId));
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        return chat.get();
    }

    private static List<String> rows(ChatActivity activity) {
        ListView list = activity.findViewById(R.id.mChatListView);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built by the adapter with no recycled view. Rows without a tvContent
            // view add null, so indexes still match adapter positions.
            View row = list.getAdapter().getView(i, null, list);
            TextView content = row.findViewById(R.id.tvContent);
            texts.add(content == null ? null : content.getText().toString());
        }
        return texts;
    }

    private static EditText input(ChatActivity activity) {
        return activity.findViewById(R.id.etChatInput);
    }

    @Test
    public void openingAChatShowsItsUserMessagesAndDraft() throws Exception {
        // The draft is stored under the other user's id before the chat opens, so the input starts
        // with it.
        ScreenUtils.MessageDraftUtils.store(App.getInstance(), bobId, "Half written");
        ChatActivity activity = openChat();
        assertEquals("bob12345", ((TextView) activity.findViewById(com.norrovel.dating.lib.R.id.tvCenterTitle)).getText().toString());
        assertEquals(List.of("Hello Alice"), rows(activity));
        assertEquals("Half written", input(activity).getText().toString());
    }

    @Test
    public void sendingTextReachesTheOtherUserAndClearsTheDraft() throws Exception {
        // isGuest 0 plus a fresh sign-in lets this user send; tests without it get the upgrade
        // prompt instead.
        alice.put("isGuest", 0);
        TestSupport.signIn(api, "alice123");
        ChatActivity activity = openChat();
        // Input of only newlines or only spaces sends nothing, which the exact equality on
        // bobReceived confirms.
        input(activity).setText("\n\n");
        tap(activity.findViewById(R.id.btnChatSend));
        input(activity).setText("   ");
        tap(activity.findViewById(R.id.btnChatSend));
        input(activity).setText("Hi Bob");
        tap(activity.findViewById(R.id.btnChatSend));
        waitFor(() -> bobReceived.contains("Hi Bob"));
        assertEquals(List.of("Hi Bob"), bobReceived);
        waitFor(() -> rows(activity).contains("Hi Bob"));
        assertEquals("", input(activity).getText().toString());
        // Sending clears the stored draft as well as the field.
        assertEquals("", ScreenUtils.MessageDraftUtils.fetch(App.getInstance(), bobId));
    }

    @Test
    public void aMessageReceivedWhileOpenIsShownAndReadAndOnceLeftNotified() throws Exception {
        ChatActivity activity = openChat();
        bobSays("Are you there?");
        waitFor(() -> rows(activity).contains("Are you there?"));
        // Index 1 of the server's messages is this second one, and with the chat open it gets
        // marked read.
        waitFor(() -> xmpp.messages.get(1).read);
        // only character entities are decoded
        bobSays("Tickets: 2 x 14 EUR & snacks <3 &amp; more");
        // &amp; becomes & while the lone & and <3 stay as written.
        waitFor(() -> rows(activity).contains("Tickets: 2 x 14 EUR & snacks <3 & more"));

        // the chat is left and the app goes to the background: a message gives a notification
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chat.pause().stop();
        bobSays("Still there?");
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aStandardMemberWhoMayNotReplyIsOfferedTheUpgrade() throws Exception {
        ChatActivity activity = openChat();
        TextView upgrade = activity.findViewById(R.id.tvUpgrade);
        // The upgrade label appears only after the user's state loads, so it is polled; while it
        // shows, the input is disabled.
        waitFor(() -> activity.getString(R.string.tips_chat_upgrade).equals(upgrade.getText().toString()));
        assertFalse(input(activity).isEnabled());
        tap(upgrade);
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        // The masonPayItFrom extra tells the payment screen where the upgrade began.
        assertEquals("EVENT_UPGRADE_MESSAGE_SEND", started.getStringExtra("masonPayItFrom"));
    }

    @Test
    public void backKeepsTheDraft() throws Exception {
        ChatActivity activity = openChat();
        input(activity).setText("Later");
        // Back finishes the activity and stores the unsent text as this user's draft.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("Later", ScreenUtils.MessageDraftUtils.fetch(App.getInstance(), bobId));
    }

    /**
     * Opens the action sheet from the toolbar and taps its entry with the label, once the chat
     * user's state has come and put it there.
     */
    private static void sheet(ChatActivity activity, String label) {
        Toolbar toolbar = activity.findViewById(com.norrovel.dating.lib.R.id.toolbar);
        // The more button sits inside the menu item's action view, so its first child takes the
        // tap.
        View more = ((ViewGroup) toolbar.getMenu().findItem(R.id.action_message_profile).getActionView()).getChildAt(0);
        View[] entry = new View[1];
        // Each try opens the sheet and looks for the label. If the label is missing, the dialog is
        // dismissed so the next try opens a fresh one built from whatever state has arrived since.
        waitFor(() -> {
            tap(more);
            LinearLayout items = ShadowDialog.getLatestDialog().findViewById(com.norrovel.dating.lib.R.id.lnlActionSheetItems);
            for (int i = 0; i < items.getChildCount(); i++) {
                if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                    entry[0] = items.getChildAt(i);
                    return true;
                }
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        tap(entry[0]);
    }

    @Test
    public void blockingHidesTheInputUntilUnblocked() throws Exception {
        ChatActivity activity = openChat();
        sheet(activity, activity.getString(R.string.label_block));
        // Blocking adds the other id to the server's blocked list and hides the input. The
        // reminder names the blocked member, and the stored conversation records block_by_me as
        // "1".
        waitFor(() -> ApiServer.list(alice, "blocked").contains(bobId));
        waitFor(() -> activity.findViewById(R.id.mChatInput).getVisibility() == View.GONE);
        TopReminder reminder = activity.findViewById(R.id.mTopReminder);
        assertEquals(activity.getString(R.string.message_blocked_member, "bob12345"), reminder.getTextView().getText().toString());
        assertEquals("1", new MessageDao().getIMUser(alice.getString("usr_id") + bobId).getBlock_by_me());

        // The same sheet now offers unblock, which shows the input again and removes the server
        // entry.
        sheet(activity, activity.getString(R.string.label_unblock));
        waitFor(() -> activity.findViewById(R.id.mChatInput).getVisibility() == View.VISIBLE);
        assertFalse(ApiServer.list(alice, "blocked").contains(bobId));
    }

    @Test
    public void theSheetOpensTheProfileAndTheReportAndDeletesTheChat() throws Exception {
        ChatActivity activity = openChat();
        idle();
        sheet(activity, "View profile");
        Intent profile = shadowOf(App.getInstance()).getNextStartedActivity();
        // The profile is started from the application context and carries the id as a string
        // extra.
        assertEquals(bobId, profile.getStringExtra("user_profile_id"));

        sheet(activity, "Report");
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("message", report.getStringExtra("reportType"));
        // Posting the success event, as the report screen would, makes the chat show the
        // Reported_common_words alert.
        EventUtils.post(new ReportSuccessEvent("message"));
        idle();
        assertEquals(App.getInstance().getString(com.norrovel.dating.lib.R.string.Reported_common_words),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.norrovel.dating.lib.R.id.tvAlertTitle)).getText().toString());

        sheet(activity, "Delete messages");
        // Confirming the delete finishes the chat, drops the local conversation and empties the
        // server's messages.
        ShadowDialog.getLatestDialog().findViewById(com.norrovel.dating.lib.R.id.btnAlertPositive).performClick();
        assertTrue(activity.isFinishing());
        assertNull(new MessageDao().getIMUser(alice.getString("usr_id") + bobId));
        waitFor(() -> xmpp.messages.isEmpty());
    }

    @Test
    public void sharingPrivatePhotosShowsAHiddenProfileFirst() throws Exception {
        JSONObject picture = new JSONObject();
        picture.put("picture", api.addPicture("p1"));
        alice.getJSONObject("complete_profile_info").put("private_pictures", List.of(picture));
        // The user is hidden from all both on the server and in the lock preferences, so sharing
        // first asks to make the profile visible.
        alice.getJSONObject("privacy").put("hidden_from_all", 1);
        TestSupport.signIn(api, "alice123");
        LockSharedpreferences.saveHideToAll(App.getInstance(), true);
        ChatActivity activity = openChat();
        idle();
        sheet(activity, activity.getString(R.string.share_private_photos));
        // Confirming the alert shares the photos and also sets hidden_from_all back to 0.
        ShadowDialog.getLatestDialog().findViewById(com.norrovel.dating.lib.R.id.btnAlertPositive).performClick();
        waitFor(() -> ApiServer.list(alice, "shared_private").contains(bobId));
        assertEquals(0, alice.getJSONObject("privacy").getIntValue("hidden_from_all"));

        sheet(activity, activity.getString(R.string.unshare_private_photos));
        waitFor(() -> ApiServer.list(alice, "shared_private").isEmpty());
    }

    @Test
    public void fromANotificationBackOpensTheMessages() throws Exception {
        bobSays("Hello Alice");
        waitFor(() -> new MessageDao().getIMUser(alice.getString("usr_id") + bobId) != null);
        Intent intent = new Intent(App.getInstance(), ChatActivity.class).putExtra("messageUserID", Integer.parseInt(bobId))
                .putExtra("openFrom", "notification");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        activity.onBackPressed();
        Intent main = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(MainMenuItemEnum.MESSAGE, main.getSerializableExtra("extra_taeget_menu_item"));
    }

    @Test
    public void whileDisconnectedSendingSignsInAgainFirst() throws Exception {
        ChatActivity activity = openChat();
        // With the connection cut, the first tap signs in again without sending, and the text
        // stays in the input. A second tap then sends it.
        IMManager.getXMPPTCPConnection().disconnect();
        events.received.clear();
        input(activity).setText("First try");
        tap(activity.findViewById(R.id.btnChatSend));
        waitFor(() -> events.last(IMLoginStateEvent.class) != null
                && IMType.IMLOGINTYPE.SUCCESS.toString().equals(events.last(IMLoginStateEvent.class).isState));
        assertTrue(bobReceived.isEmpty());
        assertEquals("First try", input(activity).getText().toString());
        tap(activity.findViewById(R.id.btnChatSend));
        waitFor(() -> bobReceived.contains("First try"));
    }

    /** Runs the main looper's due frames, so the list lays itself out and reports its scroll. */
    private static void frames() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Older rows that a pull-down at the top adds are counted on the badge; its tap goes to the bottom. */
    @Test
    public void olderMessagesComeFromTheHistoryAPageAtATime() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 20; i++) {
            // Old 1 to Old 20 are a minute apart, from 29 down to 10 minutes ago, so all sort
            // before the greeting sent when the chat opens.
            xmpp.store(bobId, alice.getString("usr_id"), "Old " + i, new java.util.Date(now - (30 - i) * 60000L));
        }
        ChatActivity activity = openChat();
        // The first page holds 16 rows: the 15 newest history messages, Old 6 through Old 20, then
        // the greeting.
        waitFor(() -> rows(activity).size() == 16);
        assertEquals("Hello Alice", rows(activity).get(15));
        assertEquals("Old 6", rows(activity).get(0));

        waitFor(() -> activity.isInitMessageHistory);
        ListView list = activity.findViewById(R.id.mChatListView);
        // Scrolling to the end and then to the top, running frames each time, leaves the list
        // where a pull-down starts.
        list.setSelection(list.getCount());
        frames();
        list.setSelection(0);
        frames();
        // onRefresh loads the next page, adding the five older messages Old 1 to Old 5, for 21
        // rows.
        activity.onRefresh();
        waitFor(() -> rows(activity).size() == 21);
        assertEquals("Old 1", rows(activity).get(0));
        frames();
        // After the insert the list sits at position 4, and the badge counts the 5 older rows that
        // were added.
        assertEquals(4, list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_message_rl).getVisibility());
        assertEquals("5", ((TextView) activity.findViewById(R.id.new_message_tv_num)).getText().toString());

        // Tapping the badge scrolls to the last row, index 20, and hides the badge.
        tap(activity.findViewById(R.id.new_message_tv_num));
        frames();
        assertEquals(20, list.getLastVisiblePosition());
        assertEquals(View.GONE, activity.findViewById(R.id.new_message_rl).getVisibility());
    }

    private File picture(int bytes) throws Exception {
        File file = File.createTempFile("pick", ".png", App.getInstance().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 30 by 20 PNG followed by the given number of zero bytes, so the file size can be
            // raised without changing the image.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Picks the file in the gallery and sends it from the preview. */
    private void pickAndSend(ChatActivity activity, File file) {
        tap(activity.findViewById(R.id.btnChatImage));
        // The image button starts a GET_CONTENT pick for a result. Returning the file makes the
        // chat start the preview for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImagePreviewActivity previewActivity = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        tap(previewActivity.findViewById(R.id.btnPreviewSend));
        // The preview's own result intent goes back to the chat, as the platform would deliver it
        // once the preview finishes.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, shadowOf(previewActivity).getResultIntent());
        idle();
    }

    @Test
    public void aPickedImageIsUploadedAndSentAsItsLink() throws Exception {
        alice.put("isGuest", 0);
        TestSupport.signIn(api, "alice123");
        ChatActivity activity = openChat();
        File file = picture(0);
        pickAndSend(activity, file);
        waitFor(() -> bobReceived.size() == 1);
        // The upload gets a chat-image link on the server, and that link is what the other side
        // receives. The uploaded byte count equals the file's length.
        assertTrue(bobReceived.get(0).startsWith(api.baseUrl() + "pictures/chat1"));
        assertEquals(file.length(), api.chatImages.get(0).length);
        Msg sent = new MessageDao().mRealm.where(Msg.class).equalTo("type", "image").findFirst();
        // The stored image row ends with sendState -1 and keeps the picked width of 30.
        assertEquals(-1, sent.getSendState());
        assertEquals(30, sent.getIx());

        ShadowToast.reset();
        // Padding of 10 * 1024 * 1024 = 10485760 bytes makes the file too large, so the chat shows
        // the too-large toast.
        pickAndSend(activity, picture(10 * 1024 * 1024));
        assertEquals(activity.getString(R.string.chat_file_too_large), ShadowToast.getTextOfLatestToast());
        File gone = picture(0);
        tap(activity.findViewById(R.id.btnChatImage));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The file is deleted between the pick and the preview's result, so the chat finds the
        // path gone and shows the not-exist toast. Only the first upload reached the server.
        gone.delete();
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("path", gone.getPath()));
        assertEquals(activity.getString(R.string.chat_file_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, api.chatImages.size());
    }

    @Test
    public void aFailedMessageIsSentAgainAndMyMessageRecalled() throws Exception {
        alice.put("isGuest", 0);
        TestSupport.signIn(api, "alice123");
        ChatActivity activity = openChat();
        MessageDao dao = new MessageDao();
        Msg failed = new Msg();
        failed.setMyID("app-failed");
        failed.setAppmessageid("app-failed");
        failed.setType("chat");
        failed.setBody("Did this go?");
        failed.setFromMe(1);
        // A row stored with sendState -2 shows a resend button; saving it is enough for the open
        // list to show it.
        failed.setSendState(-2);
        failed.setTime(new java.util.Date());
        failed.setImUser(dao.getIMUser(alice.getString("usr_id") + bobId));
        dao.saveOrUpdate(failed);
        waitFor(() -> rows(activity).contains("Did this go?"));
        ListView list = activity.findViewById(R.id.mChatListView);
        View row = list.getAdapter().getView(rows(activity).indexOf("Did this go?"), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnResend).getVisibility());
        tap(row.findViewById(R.id.btnResend));
        waitFor(() -> bobReceived.contains("Did this go?"));
        // After the resend, the same row, found by its app message id, holds sendState -1.
        assertEquals(-1, dao.getMsgByAppMessageIdOrMsgID("app-failed", null).getSendState());

        // recall it: the server's id is looked up, the retract sent, and both sides show it recalled
        waitFor(() -> xmpp.messages.size() == 2);
        View shown = null;
        // The list's on-screen children are searched rather than fresh adapter views, so the long
        // click reaches a view that is in the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tvContent);
            if (content != null && "Did this go?".equals(content.getText().toString())) {
                shown = content;
            }
        }
        shown.performLongClick();
        idle();
        // Tapping the popup's content recalls the message. The server marks its copy retracted,
        // and the local row turns RETRACTED.
        shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().performClick();
        waitFor(() -> "retracted".equals(xmpp.messages.get(1).type));
        waitFor(() -> MsgType.TYPE.RETRACTED.toString().equals(new MessageDao().getMsgByAppMessageIdOrMsgID("app-failed", null).getType()));
    }

    private static Msg image() {
        return new MessageDao().mRealm.where(Msg.class).equalTo("type", "image").findFirst();
    }

    @Test
    public void anImageUndeliveredWhileCutIsResentByItsLinkAndKeepsItsSize() throws Exception {
        alice.put("isGuest", 0);
        TestSupport.signIn(api, "alice123");
        ChatActivity activity = openChat();
        IMManager.getXMPPTCPConnection().disconnect();
        pickAndSend(activity, picture(0));
        // Sent while disconnected, the image row ends with sendState -2 but already holds its
        // uploaded link.
        waitFor(() -> image() != null && image().getSendState() == -2 && image().getLink() != null);
        ListView list = activity.findViewById(R.id.mChatListView);
        events.received.clear();
        // The first resend only signs in again, as with text. The second sends the stored link,
        // and no second upload happens.
        tap(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btnResend));
        waitFor(() -> events.last(IMLoginStateEvent.class) != null
                && IMType.IMLOGINTYPE.SUCCESS.toString().equals(events.last(IMLoginStateEvent.class).isState));
        assertTrue(bobReceived.isEmpty());
        tap(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btnResend));
        waitFor(() -> bobReceived.contains(image().getLink()));
        assertEquals(1, api.chatImages.size());
        sheet(activity, activity.getString(R.string.label_block));
        waitFor(() -> ApiServer.list(alice, "blocked").contains(bobId));

        // reopened, the chat's history keeps the image's link and size
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, activity.getIntent()).setup().get();
        waitFor(() -> again.isInitMessageHistory);
        assertEquals(30, image().getIx());
        assertTrue(image().getLink().startsWith(api.baseUrl() + "pictures/chat1"));
    }

    @Test
    public void anEmailRowOpensThatEmail() throws Exception {
        // A stored message of type email with an email id shows as a row. Tapping its content
        // opens EmailActivity, which loads the email from the server.
        XmppServer.Stored mail = xmpp.store(alice.getString("usr_id"), bobId, "Trip plans", new java.util.Date());
        mail.type = "email";
        mail.emailId = api.addEmail("Trip plans", "Train at 9, meet at the station.");
        ChatActivity activity = openChat();
        waitFor(() -> rows(activity).contains("Trip plans"));
        ListView list = activity.findViewById(R.id.mChatListView);
        tap(list.getAdapter().getView(rows(activity).indexOf("Trip plans"), null, list).findViewById(R.id.flContent));
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class, started).setup().get();
        waitFor(() -> "Train at 9, meet at the station.".equals(((TextView) email.findViewById(R.id.tvEmailContent)).getText().toString()));
        assertEquals("Trip plans", ((TextView) email.findViewById(R.id.tvEmailTitle)).getText().toString());
    }

    @Test
    public void aFeedbackRowToSupportOpensNoEmailOfTheRowBefore() throws Exception {
        String supportId = api.addUser("LiveSupport", "secret9", "support@example.com").getString("usr_id");
        IMUser support = new IMUser(alice.getString("usr_id"), Integer.valueOf(supportId));
        support.setUsername("LiveSupport");
        MessageDao dao = new MessageDao();
        // The support conversation is saved locally up front, since this test opens the chat
        // without a received message creating it.
        dao.saveOrUpdate(support);
        dao.closeRealm();
        XmppServer.Stored mail = xmpp.store(alice.getString("usr_id"), supportId, "Trip plans", new java.util.Date(System.currentTimeMillis() - 60000));
        mail.type = "email";
        mail.emailId = api.addEmail("Trip plans", "Train at 9, meet at the station.");
        // This second email row has no email id. Its trailing & is not shown, as the wait for the
        // text without it expects.
        xmpp.store(alice.getString("usr_id"), supportId, "The app stops at sign-in&", new java.util.Date()).type = "email";
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(App.getInstance(), ChatActivity.class)
                .putExtra("messageUserID", Integer.parseInt(supportId))).setup();
        ChatActivity activity = chat.get();
        waitFor(() -> rows(activity).contains("Trip plans") && rows(activity).contains("The app stops at sign-in"));
        ListView list = activity.findViewById(R.id.mChatListView);
        View emailRow = list.getAdapter().getView(rows(activity).indexOf("Trip plans"), null, list);
        // The feedback row's view is built by recycling the email row's view. Tapping it must
        // start nothing, so no email from the earlier row carries over.
        View feedbackRow = list.getAdapter().getView(rows(activity).indexOf("The app stops at sign-in"), emailRow, list);
        tap(feedbackRow.findViewById(R.id.flContent));
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
    }
}
