/*
 * Keeps one process-wide XMPP connection for the signed-in user and the IM task thread beside it.
 * Loading the class registers the message extension and history parsers with Smack's global
 * ProviderManager, before any connection exists. getInstance builds the single instance, which
 * starts the task thread and joins the event bus. login() runs on a one-thread executor: it
 * replaces the connection, attaches the chat and connection listeners, then connects and signs in,
 * reporting each step through postState. getXMPPTCPConnection returns null until getInstance has
 * been called at least once.
 */
package com.norrovel.dating.message.im;

import android.util.Log;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.event.RequestMyProfileEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.event.UserSuspendedEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.message.im.Task.IMCommonTaskThread;
import com.norrovel.dating.message.im.extension.DelayTimestampExtension;
import com.norrovel.dating.message.im.extension.ExtendInfoExtension;
import com.norrovel.dating.message.im.extension.MessageIDExtension;
import com.norrovel.dating.message.im.extension.ReceiverIDExtension;
import com.norrovel.dating.message.im.extension.ReceiverQualityExtension;
import com.norrovel.dating.message.im.extension.RetractExtension;
import com.norrovel.dating.message.im.extension.SendImageExtension;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.im.extension.TextExtension;
import com.norrovel.dating.message.im.extension.AttributeExtension;
import com.norrovel.dating.message.im.extension.TimestampExtension;
import com.norrovel.dating.message.im.iq.HistorySendIQ;
import com.norrovel.dating.message.im.provider.MsgHistoryProvider;

import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

/**
 * The XMPP connection of the signed-in user, to the host and port of the settings "xmpp_host" and
 * "xmpp_port" (by default the string resources). It reads the app's message extensions and IQs,
 * hands every chat's messages to MyMessageListener, and posts each state of the sign-in as an
 * IMLoginStateEvent, kept in CacheUtils too. A message that changes my membership has my user read
 * again.
 */
public class IMManager {

    /** What follows the user name in a JID's local part. */
    public static String JID = "";

    /**
     * Made lazily by the synchronized getInstance; getXMPPTCPConnection reads it without locking
     * and gives null while it is unset.
     */
    private static IMManager instance;

    /**
     * One thread, so login requests queue and run in turn; each run sees the connection the
     * previous run left, and two connections are never built at once.
     */
    private final ExecutorService loginThread = Executors.newSingleThreadExecutor();
    /**
     * Started once in the constructor; tasks reach it through getCommonThread.
     */
    private final IMCommonTaskThread commonThread = new IMCommonTaskThread();
    /**
     * One listener instance is shared by every chat on every connection that login() builds.
     */
    private final MyMessageListener messageListener = new MyMessageListener();
    /**
     * Volatile because login writes it on the executor thread while other threads read it through
     * the getters; it is set before connect(), so readers may get a connection that is not yet
     * connected or signed in.
     */
    private volatile XMPPTCPConnection connection;

    static {
        // The registrations are global and run once when the class loads, so every connection
        // parses these elements into these classes; the text providers read the element's text,
        // the attribute providers read its attributes.
        ProviderManager.addExtensionProvider(MessageIDExtension.ElementName, MessageIDExtension.NameSpace, TextExtension.provider(MessageIDExtension::new));
        ProviderManager.addExtensionProvider(TimestampExtension.ElementName, TimestampExtension.NameSpace, TextExtension.provider(TimestampExtension::new));
        ProviderManager.addExtensionProvider(DelayTimestampExtension.ElementName, DelayTimestampExtension.NameSpace, TextExtension.provider(DelayTimestampExtension::new));
        ProviderManager.addExtensionProvider(SenderIDExtension.ElementName, SenderIDExtension.NameSpace, TextExtension.provider(SenderIDExtension::new));
        ProviderManager.addExtensionProvider(ReceiverIDExtension.ElementName, ReceiverIDExtension.NameSpace, TextExtension.provider(ReceiverIDExtension::new));
        ProviderManager.addExtensionProvider(RetractExtension.ElementName, RetractExtension.NameSpace, AttributeExtension.provider(RetractExtension::new));
        ProviderManager.addExtensionProvider(ReceiverQualityExtension.ElementName, ReceiverQualityExtension.NameSpace, AttributeExtension.provider(ReceiverQualityExtension::new));
        ProviderManager.addExtensionProvider(SendImageExtension.ElementName, SendImageExtension.NameSpace, AttributeExtension.provider(SendImageExtension::new));
        // This provider keeps the whole element as raw XML rather than splitting it into fields.
        ProviderManager.addExtensionProvider(ExtendInfoExtension.ElementName, ExtendInfoExtension.NameSpace, ExtendInfoExtension.PROVIDER);
        // Answers in HistorySendIQ's element and namespace are parsed by MsgHistoryProvider into a
        // MsgListResultIQ.
        ProviderManager.addIQProvider(HistorySendIQ.ElementName, HistorySendIQ.NameSpace, new MsgHistoryProvider());
    }

    /**
     * Private, so only getInstance can build it; the task thread starts here, and registering with
     * the bus is what lets onRequestMyProfile receive events.
     */
    private IMManager() {
        commonThread.start();
        EventUtils.registerEventBus(this);
    }

    /**
     * A message told that my membership changed: the signed-in user is read from the server again
     * and saved, and the screens are told what changed (gold, suspension).
     */
    @Subscribe
    public void onRequestMyProfile(RequestMyProfileEvent event) {
        // The request is asynchronous; the saved user changes only in the callback, after the
        // server answers.
        RestClient.getMyUser().enqueue(new CustomCallBack<UserBean>() {
            @Override
            public void onSuccess(Call<UserBean> call, UserBean fresh) {
                // If no user is saved any more, the fresh copy is dropped and no event is posted.
                UserBean old = App.getCurrentUser();
                if (old == null) {
                    return;
                }
                // The credentials that login() reads are carried over from the saved user onto the
                // server's copy before it replaces the saved one.
                fresh.setPassword(old.getPassword());
                fresh.setFacebookToken(old.getFacebookToken());
                App.saveUser(fresh);
                // Events go out only on a change; for example, old gold false and fresh gold true
                // posts one event with isGold true.
                if (fresh.isGolden() != old.isGolden()) {
                    UserGoldServiceEvent gold = new UserGoldServiceEvent();
                    gold.isGold = fresh.isGolden();
                    EventUtils.post(gold);
                }
                if (fresh.getUser_suspended() != old.getUser_suspended()) {
                    EventUtils.post(new UserSuspendedEvent(fresh.getUser_suspended()));
                }
            }

            // A failed request leaves the saved user untouched and posts nothing.
            @Override
            public void onError(BaseBean errorBean) {
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls build a single instance, starting one task
     * thread and making one bus registration.
     */
    public static synchronized IMManager getInstance() {
        if (instance == null) {
            instance = new IMManager();
        }
        return instance;
    }

    /**
     * Static access for callers that hold no instance; it returns null both before getInstance and
     * before the first login.
     */
    public static XMPPTCPConnection getXMPPTCPConnection() {
        return instance == null ? null : instance.connection;
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }

    public IMCommonTaskThread getCommonThread() {
        return commonThread;
    }

    /**
     * A saved "xmpp_domain" setting overrides the string resource.
     */
    public static String getDomain() {
        return App.getSettings().getString("xmpp_domain", App.getInstance().getString(R.string.xmpp_domain));
    }

    public static String getJIDName(String username) {
        return username.toLowerCase() + JID + "@" + getDomain();
    }

    /**
     * Signs the user in on the XMPP server, on a thread of its own. LOGIN keeps a connection that
     * is signed in already; RESTART always connects anew. A user signed in with Facebook signs in
     * with the Facebook token the app saved. A connection lost later tells FAIL.
     */
    public void login(final String type) {
        loginThread.execute(new Runnable() {
            @Override
            public void run() {
                XMPPTCPConnection current = connection;
                // Only the LOGIN type with a signed-in connection skips the reconnect and just
                // reports SUCCESS again; every other type, and any connection that is absent or
                // not signed in, falls through to a new connection.
                if (StartServiceType.TYPE.LOGIN.toString().equals(type) && current != null && current.isAuthenticated()) {
                    postState(IMType.IMLOGINTYPE.SUCCESS);
                    return;
                }
                // The old connection is closed before the user check, so a missing user leaves a
                // disconnected connection in the field.
                if (current != null) {
                    current.disconnect();
                }
                UserBean user = App.getCurrentUser();
                // With no saved user there is nothing to sign in with, so FAIL is posted and
                // nothing connects.
                if (user == null) {
                    postState(IMType.IMLOGINTYPE.FAIL);
                    return;
                }
                // States go out in the order LOADING, CONNECTION after connect(), SUCCESS after
                // login(), or FAIL at the first exception.
                postState(IMType.IMLOGINTYPE.LOADING);
                try {
                    // A port setting that is not a number makes parseInt throw, which is caught
                    // below as FAIL; the password falls back to the saved Facebook token only when
                    // the password is null.
                    XMPPTCPConnection newConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                            .setServiceName(getDomain())
                            .setHost(App.getSettings().getString("xmpp_host", App.getInstance().getString(R.string.xmpp_host)))
                            .setPort(Integer.parseInt(App.getSettings().getString("xmpp_port", App.getInstance().getString(R.string.xmpp_port))))
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                            .setUsernameAndPassword(user.getUsername().toLowerCase() + JID, user.getPassword() != null ? user.getPassword() : user.getFacebookToken())
                            .setResource("android")
                            .build());
                    // Added before connect(), so a chat created by the first incoming message
                    // already gets the shared listener.
                    ChatManager.getInstanceFor(newConnection).addChatListener(new ChatManagerListener() {
                        @Override
                        public void chatCreated(Chat chat, boolean createdLocally) {
                            chat.addMessageListener(messageListener);
                        }
                    });
                    // Only an unexpected close reports FAIL; a failure during connect or login is
                    // reported by the catch block below instead.
                    newConnection.addConnectionListener(new AbstractConnectionListener() {
                        @Override
                        public void connectionClosedOnError(Exception e) {
                            postState(IMType.IMLOGINTYPE.FAIL);
                        }
                    });
                    // Published before connect(), so on failure the field keeps the connection
                    // that failed, and the next LOGIN sees it is not signed in and rebuilds.
                    connection = newConnection;
                    newConnection.connect();
                    postState(IMType.IMLOGINTYPE.CONNECTION);
                    newConnection.login();
                    postState(IMType.IMLOGINTYPE.SUCCESS);
                } catch (Exception e) {
                    Log.w("IMManager", "IM sign-in failed", e);
                    postState(IMType.IMLOGINTYPE.FAIL);
                }
            }
        });
    }

    /**
     * The state is cached before the event is posted, so a subscriber that reads CacheUtils while
     * handling the event sees the new state; it is called both from the login thread and from
     * Smack's connection listener.
     */
    private static void postState(IMType.IMLOGINTYPE state) {
        CacheUtils.getInstance().setIMLoginState(state.toString());
        EventUtils.post(new IMLoginStateEvent(state.toString()));
    }
}
