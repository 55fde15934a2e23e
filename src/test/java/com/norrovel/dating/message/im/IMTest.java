/*
 * Runs the IM layer against a local API server and a local XMPP server. The app user signs in
 * through RestClient, and a second account on its own Smack connection sends stanzas. The app must
 * store them in its Realm-backed MessageDao, count them, mark them read, retract them or turn them
 * into notifications. Tests wait on posted events, stored rows and server state, since each step
 * crosses threads. setUp clears stored messages before starting the servers, and tearDown closes
 * both connections, resets the open-chat id and stops the servers.
 */
package com.norrovel.dating.message.im;

import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.R;
import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.event.IMChatUIEvent;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.event.IMRetractLoadMessagesEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.event.UserSuspendedEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.extension.ExtendInfoExtension;
import com.norrovel.dating.message.im.extension.RetractExtension;
import com.norrovel.dating.message.im.extension.SendImageExtension;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.server.XmppServer;
import com.norrovel.dating.support.EventRecorder;
import com.norrovel.dating.support.TestSupport;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.packet.GroupChatInvitation;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;



import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMTest {

    private ApiServer api;
    private XmppServer xmpp;
    private XMPPTCPConnection bob;
    /**
     * Key of the conversation in the local store: the signed-in user's id with the other user's id
     * appended.
     */
    private String conversation;
    private final EventRecorder events = new EventRecorder();

    @Before
    public void setUp() throws Exception {
        TestSupport.clearMessages();
        api = TestSupport.startApi();
        JSONObject alice = api.addUser("alice123", "secret1", "alice@example.com");
        JSONObject bobUser = api.addUser("bob12345", "secret2", "bob@example.com");
        conversation = alice.getString("usr_id") + bobUser.getString("usr_id");
        xmpp = TestSupport.startXmpp(api);
        TestSupport.signIn(api, "alice123");
        events.register();
    }

    @After
    public void tearDown() throws Exception {
        events.unregister();
        if (bob != null) {
            bob.disconnect();
        }
        if (IMManager.getXMPPTCPConnection() != null) {
            IMManager.getXMPPTCPConnection().disconnect();
        }
        // mIMUserID marks which chat counts as open. Left set, the next test would see incoming
        // messages handled as read.
        IMManager.getInstance().getCommonThread().mIMUserID = null;
        xmpp.stop();
        api.stop();
    }

    private void signInApp() {
        // Clears recorded events so the wait sees only this sign-in. It then polls until the login
        // state has moved past LOADING and CONNECTION to a final value.
        events.received.clear();
        RestClient.login("RESTART");
        waitFor(() -> events.last(IMLoginStateEvent.class) != null && !IMType.IMLOGINTYPE.LOADING.toString().equals(events.last(IMLoginStateEvent.class).isState)
                && !IMType.IMLOGINTYPE.CONNECTION.toString().equals(events.last(IMLoginStateEvent.class).isState));
    }

    private void send(Message message) throws Exception {
        // The sender's connection is opened on the first send and reused after that; tearDown
        // disconnects it.
        if (bob == null) {
            bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("dating.local")
                    .setHost("127.0.0.1").setPort(xmpp.port()).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setUsernameAndPassword("bob12345", "secret2").setResource("test").build());
            bob.connect().login();
        }
        // Every stanza goes to the signed-in user's JID as a chat message, whatever the caller
        // set.
        message.setTo(IMManager.getJIDName("alice123"));
        message.setType(Message.Type.chat);
        bob.sendStanza(message);
    }

    private static Message text(String body) {
        Message message = new Message();
        message.setBody(body);
        return message;
    }

    private static Msg stored(String body) {
        // Scans every stored Msg for an exact body match and returns the first, or null while none
        // is stored, so wait conditions can poll it.
        MessageDao dao = new MessageDao();
        for (Msg msg : dao.mRealm.where(Msg.class).findAll()) {
            if (body.equals(msg.getBody())) {
                return msg;
            }
        }
        return null;
    }

    @Test
    public void imLoginSucceedsAndAWrongPasswordFails() {
        signInApp();
        assertEquals(IMType.IMLOGINTYPE.SUCCESS.toString(), events.last(IMLoginStateEvent.class).isState);
        assertTrue(IMManager.getXMPPTCPConnection().isAuthenticated());

        // Changing the stored password makes the next XMPP login fail, so the state ends at FAIL.
        App.getCurrentUser().setPassword("wrong1");
        signInApp();
        assertEquals(IMType.IMLOGINTYPE.FAIL.toString(), events.last(IMLoginStateEvent.class).isState);
    }

    @Test
    public void receivedMessagesAreStoredAndCountedUnlessTheirChatIsOpen() throws Exception {
        signInApp();
        send(text("Hello Alice"));
        // The stored row and the chat UI event are produced separately, so both are awaited.
        waitFor(() -> stored("Hello Alice") != null && events.last(IMChatUIEvent.class) != null);
        Msg msg = stored("Hello Alice");
        assertEquals(MsgType.TYPE.CHAT.toString(), msg.getType());
        // The received message is stored with fromMe 0. The conversation row takes the sender's
        // name, the latest body and an unread count of 1, which the notice event and cached notice
        // bean repeat.
        assertEquals(0, msg.getFromMe());
        IMUser imUser = new MessageDao().getIMUser(conversation);
        assertEquals("bob12345", imUser.getUsername());
        assertEquals("Hello Alice", imUser.getBody());
        assertEquals(1, imUser.getNewMsgCount());
        assertEquals(1, events.last(NoticeEvent.class).messagePoint);
        assertEquals(1, App.getInstance().cache_noticeBean.message_count);
        assertEquals(imUser.getUserid(), events.last(IMChatUIEvent.class).chatUserID);

        send(text("See http://s.photohost.example/p1.jpg"));
        waitFor(() -> stored("See http://s.photohost.example/p1.jpg") != null);
        // A plain text body holding a picture link is stored as an IMAGE message.
        assertEquals(MsgType.TYPE.IMAGE.toString(), stored("See http://s.photohost.example/p1.jpg").getType());

        Message wink = text("[wink] from Bob");
        // An extend payload of type wink replaces the body with the wink_message string, so the
        // row is found by that string. After three received messages the unread count is 3.
        wink.addExtension(new ExtendInfoExtension("<x xmlns='chat:xmpp:extend'><ext-info><type>wink</type></ext-info></x>"));
        send(wink);
        waitFor(() -> stored(App.getInstance().getString(R.string.wink_message)) != null);
        assertEquals(MsgType.TYPE.WINK.toString(), stored(App.getInstance().getString(R.string.wink_message)).getType());
        assertEquals(3, new MessageDao().getIMUser(conversation).getNewMsgCount());


        // with the chat open, the message is read: no count, and the server is told
        IMManager.getInstance().getCommonThread().mIMUserID = conversation;
        send(text("Are you there?"));
        waitFor(() -> stored("Are you there?") != null);
        // The count stays at 3 because this chat is marked open. The server marks this fourth
        // message read while the first stays unread.
        assertEquals(3, new MessageDao().getIMUser(conversation).getNewMsgCount());
        // xmpp.messages holds the server's copies in arrival order, so index 3 is this message and
        // index 0 the first.
        waitFor(() -> xmpp.messages.get(3).read);
        assertFalse(xmpp.messages.get(0).read);

        // an image sent as the app sends one is an image at once
        Message image = text("http://s.photohost.example/p2.jpg");
        // The extension carries an app message id, the link and a 40 by 30 size alongside the
        // body.
        image.addExtension(new SendImageExtension("app-9", "http://s.photohost.example/p2.jpg", 40, 30, null));
        send(image);
        waitFor(() -> stored("http://s.photohost.example/p2.jpg") != null);
        assertEquals(MsgType.TYPE.IMAGE.toString(), stored("http://s.photohost.example/p2.jpg").getType());
    }

    @Test
    public void aRetractMarksTheStoredMessageRetracted() throws Exception {
        signInApp();
        send(text("Oops"));
        send(text("Later"));
        waitFor(() -> stored("Oops") != null && stored("Later") != null);
        Message retract = new Message();
        // The retract carries the message id of the stored row it targets.
        retract.addExtension(new RetractExtension(stored("Oops").getMessageid()));
        send(retract);
        waitFor(() -> MsgType.TYPE.RETRACTED.toString().equals(stored("Oops").getType()));
        // the preview stays on the later message until that one is retracted
        assertEquals(MsgType.TYPE.CHAT.toString(), new MessageDao().getIMUser(conversation).getMessage_type());
        Message retractLast = new Message();
        // Retracting the latest message also turns the conversation's preview type to RETRACTED.
        retractLast.addExtension(new RetractExtension(stored("Later").getMessageid()));
        send(retractLast);
        waitFor(() -> MsgType.TYPE.RETRACTED.toString().equals(new MessageDao().getIMUser(conversation).getMessage_type()));
    }

    @Test
    public void aPendingMessageOfMineLeavesTheConversationOnTheServersLastMessage() throws Exception {
        signInApp();
        send(text("First"));
        waitFor(() -> stored("First") != null);
        // a message of mine that the server has not numbered yet, stamped later than Bob's next one
        MessageDao dao = new MessageDao();
        Msg pending = new Msg();
        pending.setMyID("app-pending");
        pending.setAppmessageid("app-pending");
        pending.setBody("Sent offline");
        pending.setFromMe(1);
        // Stamped an hour ahead, so by time it stays the newest message even after the next one
        // arrives.
        pending.setTime(new java.util.Date(System.currentTimeMillis() + 3600000));
        // copyFromRealm gives an unmanaged copy of the conversation to attach to the new Msg
        // before saveOrUpdate; the DAO's Realm is closed afterwards.
        pending.setImUser(dao.mRealm.copyFromRealm(dao.getIMUser(conversation)));
        dao.saveOrUpdate(pending);
        dao.closeRealm();
        send(text("Second"));
        // The wait passes once the conversation's server message id equals the numeric id of the
        // later received message, even though the pending message is newer by time.
        waitFor(() -> stored("Second") != null
                && Long.parseLong(stored("Second").getMessageid()) == new MessageDao().getIMUser(conversation).getSeverMessageId());
    }

    @Test
    public void aRequestForAPrivateAlbumReachesTheOwnerAsAMessage() throws Exception {
        // This test skips signInApp. The first send only serves to open the second account's
        // connection so a listener can be attached.
        send(text("Hi"));
        List<Message> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Smack calls the listener on its own thread, hence the copy-on-write list.
        bob.addAsyncStanzaListener(stanza -> received.add((Message) stanza), stanza -> stanza instanceof Message);
        // The REST call runs synchronously. The owner should then get a message whose extend
        // extension mentions album_request.
        RestClient.requestPrivateAlbum(api.user("bob12345").getString("usr_id")).execute();
        waitFor(() -> !received.isEmpty());
        assertTrue(received.get(0).getExtension("chat:xmpp:extend").toXML().toString().contains("album_request"));
    }

    @Test
    public void aFreeMembershipMessageHasMyUserReadAgain() throws Exception {
        signInApp();
        // The server record changes before the message arrives, so re-reading the user picks up
        // guest status 0 and suspension 1.
        api.user("alice123").put("isGuest", 0);
        api.user("alice123").put("user_suspended", 1);
        Message granted = text("You have been given a free membership.");
        granted.addExtension(new ExtendInfoExtension("<x xmlns='chat:xmpp:extend'><ext-info><type>add_free_membership</type></ext-info></x>"));
        send(granted);
        // Both events must arrive, one for the gold state and one for suspension.
        waitFor(() -> events.last(UserGoldServiceEvent.class) != null && events.last(UserSuspendedEvent.class) != null);
        assertTrue(events.last(UserGoldServiceEvent.class).isGold);
        assertTrue(App.getCurrentUser().isGolden());
        assertEquals(1, App.getCurrentUser().getUser_suspended());
        // The password survives the re-read and still matches the one used to sign in.
        assertEquals("secret1", App.getCurrentUser().getPassword());
    }

    @Test
    public void aGroupInvitationIsSavedAndTheRoomJoined() throws Exception {
        signInApp();
        // The MUC user extension's invite reason becomes the group's natural name, and the group
        // chat invitation names the room.
        Message invitation = new Message();
        MUCUser mucUser = new MUCUser();
        MUCUser.Invite invite = new MUCUser.Invite();
        invite.setReason("Weekend hikers");
        mucUser.setInvite(invite);
        invitation.addExtension(mucUser);
        invitation.addExtension(new GroupChatInvitation("hikers@conference.dating.local"));
        send(invitation);
        // The join is seen server-side as the room JID with the signed-in username as nickname.
        waitFor(() -> xmpp.joinedRooms.contains("hikers@conference.dating.local/alice123"));
        GroupChatBean group = new MessageDao().getGroupChatByName("hikers@conference.dating.local");
        assertNotNull(group);
        assertEquals("Weekend hikers", group.getGroupChatNaturalName());
    }

    @Test
    public void historySyncStoresTheServersMessagesAndTellsTheChat() throws Exception {
        // Bob writes while Alice is away; the server keeps the messages
        for (int i = 1; i <= 3; i++) {
            send(text("Offline " + i));
            // A copy of i is needed because the lambda can capture only effectively final
            // variables.
            int sent = i;
            waitFor(() -> xmpp.messages.size() == sent);
            // The 2 ms pause gives each message its own millisecond, so their order by time is
            // strict.
            Thread.sleep(2);
        }
        waitFor(() -> xmpp.messages.size() == 3);
        signInApp();
        // they arrive at sign-in, in their order to the millisecond
        waitFor(() -> stored("Offline 1") != null && stored("Offline 2") != null && stored("Offline 3") != null
                && events.count(IMChatUIEvent.class) == 3);
        // findMsgByTime lists the newest first, so the third message heads it.
        assertEquals("Offline 3", new MessageDao().findMsgByTime(conversation).get(0).getBody());
        events.received.clear();
        IMUser chatUser = new IMUser(App.getCurrentUser().getUsr_id(), Integer.valueOf(api.user("bob12345").getString("usr_id")));
        chatUser.setUsername("bob12345");
        // A sync from 0 with page size 16 posts a UI event with showSize 16 and the oldest server
        // message's time, compared at second precision. It must not add copies of the three rows
        // already stored.
        new IMMessageHistorySyncTask(chatUser, null, 0, 16).enqueue();
        waitFor(() -> events.last(IMChatUIEvent.class) != null);
        IMChatUIEvent event = events.last(IMChatUIEvent.class);
        assertEquals(16, event.showSize);
        assertEquals(xmpp.messages.get(0).time.getTime() / 1000, event.minDate.getTime() / 1000);
        assertEquals(3, new MessageDao().findMsgByTime(conversation).size());
        assertEquals("Offline 3", new MessageDao().findMsgByTime(conversation).get(0).getBody());

        // The overload taking true and an app message id answers with a retract-load event naming
        // that id, again adding no rows.
        new IMMessageHistorySyncTask(chatUser, true, "app-1", 16).enqueue();
        waitFor(() -> events.last(IMRetractLoadMessagesEvent.class) != null);
        assertEquals("app-1", events.last(IMRetractLoadMessagesEvent.class).appMessageID);
        assertEquals(3, new MessageDao().findMsgByTime(conversation).size());
    }

    @Test
    public void inTheBackgroundAMessageShowsANotificationWithTheSenderAndAvatar() throws Exception {
        JSONObject picture = new JSONObject();
        picture.put("icon", api.addPicture("bob"));
        // Giving the sender a profile picture lets the notification fetch an avatar, seen as
        // exactly one picture request.
        api.user("bob12345").getJSONObject("complete_profile_info").put("pictures", java.util.List.of(picture));
        signInApp();
        send(text("Hi from Bob"));
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        View content = notification.contentView.apply(App.getInstance(), new FrameLayout(App.getInstance()));
        assertEquals("bob12345 sent you a message.", ((TextView) content.findViewById(R.id.message)).getText().toString());
        assertTrue(api.pictureRequests.size() == 1);

        // Carol writes too: her notification comes beside Bob's, and his still opens his chat
        api.addUser("carol123", "secret3", "carol@example.com");
        XMPPTCPConnection carol = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("dating.local")
                .setHost("127.0.0.1").setPort(xmpp.port()).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("carol123", "secret3").setResource("test").build());
        carol.connect().login();
        Message fromCarol = text("Hi from Carol");
        fromCarol.setTo(IMManager.getJIDName("alice123"));
        fromCarol.setType(Message.Type.chat);
        carol.sendStanza(fromCarol);
        // A second sender yields a second notification rather than replacing the first.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);
        carol.disconnect();

        // a tap on Bob's opens Main, which opens the chat with bob
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        // MainActivity, started with the saved content intent, forwards to ChatActivity with the
        // sender's numeric user id.
        Intent chat = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(api.user("bob12345").getIntValue("usr_id"), chat.getIntExtra("messageUserID", 0));
        main.pause().stop().destroy();
    }
}
