package com.norrovel.dating.message.singlechat;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.tap;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private ApiServer api;
    private XmppServer xmpp;
    private XMPPTCPConnection bob;
    private JSONObject alice;
    private String bobId;
    private final List<String> bobReceived = new CopyOnWriteArrayList<>();
    private final EventRecorder events = new EventRecorder();

    @Before
    public void setUp() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Msg.class);
        realm.delete(IMUser.class);
        realm.delete(GroupChatBean.class);
        realm.commitTransaction();
        api = TestSupport.startApi();
        alice = api.addUser("alice123", "secret1", "alice@example.com");
        bobId = api.addUser("bob12345", "secret2", "bob@example.com").getString("usr_id");
        xmpp = TestSupport.startXmpp(api);
        TestSupport.signIn(api, "alice123");
        events.register();
        RestClient.login("RESTART");
        waitFor(() -> events.last(IMLoginStateEvent.class) != null
                && IMType.IMLOGINTYPE.SUCCESS.toString().equals(events.last(IMLoginStateEvent.class).isState));
        bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("dating.local")
                .setHost("127.0.0.1").setPort(xmpp.port()).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("bob12345", "secret2").setResource("test").build());
        bob.connect().login();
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

    /** Bob writes first, so the conversation is stored, then the chat with him opens. */
    private ChatActivity openChat() throws Exception {
        bobSays("Hello Alice");
        waitFor(() -> new MessageDao().getIMUser(alice.getString("usr_id") + bobId) != null);
        Intent intent = new Intent(App.getInstance(), ChatActivity.class).putExtra("messageUserID", Integer.parseInt(bobId));
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static List<String> rows(ChatActivity activity) {
        ListView list = activity.findViewById(R.id.mChatListView);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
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
        ScreenUtils.MessageDraftUtils.store(App.getInstance(), bobId, "Half written");
        ChatActivity activity = openChat();
        assertEquals("bob12345", ((TextView) activity.findViewById(com.norrovel.dating.lib.R.id.tvCenterTitle)).getText().toString());
        assertEquals(List.of("Hello Alice"), rows(activity));
        assertEquals("Half written", input(activity).getText().toString());
    }

    @Test
    public void sendingTextReachesTheOtherUserAndClearsTheDraft() throws Exception {
        alice.put("isGuest", 0);
        TestSupport.signIn(api, "alice123");
        ChatActivity activity = openChat();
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
        assertEquals("", ScreenUtils.MessageDraftUtils.fetch(App.getInstance(), bobId));
    }

    @Test
    public void aMessageReceivedWhileOpenIsShownAndRead() throws Exception {
        ChatActivity activity = openChat();
        bobSays("Are you there?");
        waitFor(() -> rows(activity).contains("Are you there?"));
        waitFor(() -> xmpp.messages.get(1).read);
    }

    @Test
    public void aStandardMemberWhoMayNotReplyIsOfferedTheUpgrade() throws Exception {
        ChatActivity activity = openChat();
        TextView upgrade = activity.findViewById(R.id.tvUpgrade);
        waitFor(() -> activity.getString(R.string.tips_chat_upgrade).equals(upgrade.getText().toString()));
        assertFalse(input(activity).isEnabled());
        tap(upgrade);
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("EVENT_UPGRADE_MESSAGE_SEND", started.getStringExtra("masonPayItFrom"));
    }

    @Test
    public void backKeepsTheDraft() throws Exception {
        ChatActivity activity = openChat();
        input(activity).setText("Later");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("Later", ScreenUtils.MessageDraftUtils.fetch(App.getInstance(), bobId));
    }
}
