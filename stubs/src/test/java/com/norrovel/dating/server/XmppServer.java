/*
 * Runs a small XMPP server on the loopback address, with an acceptor thread that starts one
 * Session thread per socket. Each Session parses stanzas with a pull parser and hands them to
 * answer, route or deliverOffline, which share the synchronized message list, session list and
 * offline queue. Signing in takes two streams: SASL PLAIN on the first, then bind and session
 * after the client restarts the stream.
 */
package com.norrovel.dating.server;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.message.im.extension.ExtendInfoExtension;
import com.norrovel.dating.message.im.extension.MessageIDExtension;
import com.norrovel.dating.message.im.extension.ReceiverIDExtension;
import com.norrovel.dating.message.im.extension.RetractExtension;
import com.norrovel.dating.message.im.extension.SendImageExtension;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.im.extension.TimestampExtension;
import com.norrovel.dating.message.im.iq.ContactSendIQ;
import com.norrovel.dating.message.im.iq.DeleteMsgSendIQ;
import com.norrovel.dating.message.im.iq.HistorySendIQ;
import com.norrovel.dating.message.im.iq.ReadSendIQ;
import com.norrovel.dating.message.util.DateFormatUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's XMPP server (not the real service): a small XMPP server on this machine
 * for the accounts of an ApiServer. It speaks what Smack 4.1 needs to sign in (SASL PLAIN without
 * TLS, bind, session), routes chat messages between users, stamping each stored message with the
 * server's id, time and the users' ids (an image also with its type, as the app reads it), and
 * answers the app's own IQs: history, delete conversation and read receipt. A presence to a room
 * joins it. A message for a user who is offline is kept and handed to him at his first presence,
 * as an XMPP server keeps offline messages.
 *
 * Apache Vysper 0.7 was tried first: it relays messages through its own fixed handler and relay,
 * with no hook to store a routed message under a server id and stamp it, which the app's history
 * and retract need.
 */
public class XmppServer {

    /** A chat message as the server keeps it. */
    public static class Stored {
        public long id;
        public String senderId;
        public String receiverId;
        public String type = "chat";
        public String body;
        public Date time;
        public String appMessageId;
        public String emailId;
        public String link;
        public String width;
        public String height;
        public boolean read;
    }

    /** An XML element of a stanza. */
    static class El {
        final String name;
        final String ns;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<El> children = new ArrayList<>();
        String text = "";

        El(String name, String ns) {
            this.name = name;
            this.ns = ns;
        }

        El child(String name) {
            for (El child : children) {
                if (child.name.equals(name)) {
                    return child;
                }
            }
            return null;
        }

        El childNs(String ns) {
            for (El child : children) {
                if (child.ns.equals(ns)) {
                    return child;
                }
            }
            return null;
        }

        El add(El child) {
            children.add(child);
            return this;
        }

        El attr(String name, Object value) {
            if (value != null) {
                attrs.put(name, String.valueOf(value));
            }
            return this;
        }

        El text(String text) {
            this.text = text;
            return this;
        }

        String xml(String parentNs) {
            StringBuilder xml = new StringBuilder("<").append(name);
            if (!ns.equals(parentNs)) {
                xml.append(" xmlns='").append(escape(ns)).append("'");
            }
            for (Map.Entry<String, String> attr : attrs.entrySet()) {
                xml.append(' ').append(attr.getKey()).append("='").append(escape(attr.getValue())).append("'");
            }
            if (children.isEmpty() && text.isEmpty()) {
                return xml.append("/>").toString();
            }
            xml.append('>').append(escape(text));
            for (El child : children) {
                xml.append(child.xml(ns));
            }
            return xml.append("</").append(name).append('>').toString();
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    private final ApiServer api;
    private final String domain;
    private ServerSocket serverSocket;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Messages for users who were offline: the bare JID and the stanza. */
    private final List<Object[]> offline = new CopyOnWriteArrayList<>();
    public final List<Stored> messages = new CopyOnWriteArrayList<>();
    /** The rooms joined, as room@service/nick. */
    public final List<String> joinedRooms = new CopyOnWriteArrayList<>();
    private long nextId = 100;

    public XmppServer(ApiServer api, String domain) {
        this.api = api;
        this.domain = domain;
        api.xmpp = this;
    }

    /**
     * Sends a message of the app's own type (its ext-info type) from the sender to the receiver,
     * stored and stamped as a routed message is.
     */
    public synchronized void send(String senderId, String receiverId, String type, String body) {
        Stored stored = store(senderId, receiverId, body, new Date());
        stored.type = type;
        El message = new El("message", "jabber:client").attr("type", "chat")
                .attr("from", usernameOf(senderId) + "@" + domain + "/server").attr("to", usernameOf(receiverId) + "@" + domain)
                .add(new El("body", "jabber:client").text(body))
                .add(new El(ExtendInfoExtension.ElementName, ExtendInfoExtension.NameSpace)
                        .add(new El("ext-info", ExtendInfoExtension.NameSpace).add(new El("type", ExtendInfoExtension.NameSpace).text(type))));
        stamp(message, stored);
        deliver(usernameOf(receiverId) + "@" + domain, message);
    }

    private static void stamp(El message, Stored stored) {
        message.add(new El(MessageIDExtension.ElementName, MessageIDExtension.NameSpace).text(String.valueOf(stored.id)));
        message.add(new El(TimestampExtension.ElementName, TimestampExtension.NameSpace).text(DateFormatUtils.dateToServerString(stored.time)));
        message.add(new El(SenderIDExtension.ElementName, SenderIDExtension.NameSpace).text(stored.senderId));
        message.add(new El(ReceiverIDExtension.ElementName, ReceiverIDExtension.NameSpace).text(stored.receiverId));
    }

    public XmppServer start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Session session = new Session(serverSocket.accept());
                    sessions.add(session);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "xmpp-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Session session : sessions) {
            session.close();
        }
    }

    /** Keeps a chat message from the sender to the receiver, as sent at the time, under a new id. */
    public synchronized Stored store(String senderId, String receiverId, String body, Date time) {
        Stored stored = new Stored();
        stored.id = nextId++;
        stored.senderId = senderId;
        stored.receiverId = receiverId;
        stored.body = body;
        stored.time = time;
        messages.add(stored);
        return stored;
    }

    /** The messages stored between two users, newest first. */
    public synchronized List<Stored> between(String userId, String otherId) {
        List<Stored> found = new ArrayList<>();
        for (Stored stored : messages) {
            if (userId.equals(stored.senderId) && otherId.equals(stored.receiverId)
                    || otherId.equals(stored.senderId) && userId.equals(stored.receiverId)) {
                found.add(0, stored);
            }
        }
        return found;
    }

    /** A page of the user's conversations, the latest first: each with its last message and unread count. */
    private El contacts(String myId, int page, int size) {
        Map<String, Stored> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (Stored stored : messages) {
            String other = myId.equals(stored.senderId) ? stored.receiverId : myId.equals(stored.receiverId) ? stored.senderId : null;
            if (other != null) {
                last.remove(other);
                last.put(other, stored);
                unread.merge(other, myId.equals(stored.receiverId) && !stored.read ? 1 : 0, Integer::sum);
            }
        }
        List<String> others = new ArrayList<>(last.keySet());
        java.util.Collections.reverse(others);
        El list = new El(ContactSendIQ.ElementName, ContactSendIQ.NameSpace);
        for (String other : others.subList(Math.min((page - 1) * size, others.size()), Math.min(page * size, others.size()))) {
            Stored stored = last.get(other);
            JSONObject user = api.userById(other);
            JSONObject picture = ApiServer.firstPicture(user);
            list.add(new El("contact", ContactSendIQ.NameSpace).attr("userid", other).attr("username", user.getString("username"))
                    .attr("gender", user.getString("gender")).attr("body", stored.body)
                    .attr("picture", picture == null ? null : picture.getString("icon")).attr("type", stored.type)
                    .attr("messageid", stored.id).attr("time", DateFormatUtils.dateToServerString(stored.time))
                    .attr("unread", unread.get(other)));
        }
        return list;
    }

    private String userId(String username) {
        JSONObject user = api.user(username);
        return user == null ? null : user.getString("usr_id");
    }

    private String usernameOf(String userId) {
        JSONObject user = api.userById(userId);
        return user == null ? null : user.getString("username").toLowerCase();
    }

    private static String local(String jid) {
        return jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid;
    }

    private static String bare(String jid) {
        return jid.contains("/") ? jid.substring(0, jid.indexOf('/')) : jid;
    }

    /** Sends the stanza to the user's sessions; with none, keeps it until the user is online. */
    private synchronized void deliver(String toBare, El stanza) {
        boolean delivered = false;
        for (Session session : sessions) {
            if (session.jid != null && bare(session.jid).equalsIgnoreCase(toBare)) {
                session.send(stanza.xml("jabber:client"));
                delivered = true;
            }
        }
        if (!delivered) {
            offline.add(new Object[] {toBare, stanza});
        }
    }

    /** Hands the user what came while he was offline, at his first presence. */
    private synchronized void deliverOffline(Session session) {
        for (Object[] kept : offline) {
            if (bare(session.jid).equalsIgnoreCase((String) kept[0])) {
                offline.remove(kept);
                session.send(((El) kept[1]).xml("jabber:client"));
            }
        }
    }

    private synchronized void route(Session from, El message) {
        String to = bare(message.attrs.getOrDefault("to", ""));
        message.attrs.put("from", from.jid);
        String senderId = userId(from.username);
        String receiverId = userId(local(to));
        El retract = message.childNs(RetractExtension.NameSpace);
        if (retract != null) {
            for (Stored stored : messages) {
                if (String.valueOf(stored.id).equals(retract.attrs.get("id"))) {
                    stored.type = "retracted";
                }
            }
        } else if (message.child("body") != null && receiverId != null) {
            Stored stored = store(senderId, receiverId, message.child("body").text, new Date());
            El sendImage = message.childNs(SendImageExtension.NameSpace);
            if (sendImage != null) {
                stored.appMessageId = sendImage.attrs.get("appmessageid");
                if (sendImage.attrs.get("link") != null) {
                    stored.type = "image";
                    stored.link = sendImage.attrs.get("link");
                    stored.width = sendImage.attrs.get("width");
                    stored.height = sendImage.attrs.get("high");
                    message.add(new El(ExtendInfoExtension.ElementName, ExtendInfoExtension.NameSpace)
                            .add(new El("ext-info", ExtendInfoExtension.NameSpace).add(new El("type", ExtendInfoExtension.NameSpace).text("image"))));
                }
            }
            stamp(message, stored);
        }
        deliver(to, message);
    }

    /**
     * Answers an IQ: the app's own ones and bind; any other get with its own (empty) query, any
     * other set with an empty result.
     */
    private synchronized El answer(Session session, El iq) {
        El result = new El("iq", "jabber:client").attr("type", "result").attr("id", iq.attrs.get("id"));
        El query = iq.children.isEmpty() ? null : iq.children.get(0);
        if (query == null) {
            return result;
        }
        if (query.name.equals("bind")) {
            El resource = query.child("resource");
            // When the client sends no resource, the stub uses the fixed resource "res" rather
            // than generating a unique one. It also never refuses a resource already bound, so two
            // sessions of one user both match the bare JID in deliver and both get every stanza.
            session.jid = session.username + "@" + domain + "/" + (resource == null ? "res" : resource.text);
            return result.add(new El("bind", query.ns).add(new El("jid", query.ns).text(session.jid)));
        }
        String myId = userId(session.username);
        if (query.ns.equals(HistorySendIQ.NameSpace)) {
            El list = new El(HistorySendIQ.ElementName, HistorySendIQ.NameSpace);
            String min = query.attrs.get("mindate");
            int size = Integer.parseInt(query.attrs.get("size"));
            for (Stored stored : between(myId, query.attrs.get("userid"))) {
                if (list.children.size() < size && (min == null || stored.time.getTime() < Long.parseLong(min))) {
                    list.add(new El("msg", HistorySendIQ.NameSpace).attr("id", stored.id).attr("type", stored.type)
                            .attr("senderid", stored.senderId).attr("receiverid", stored.receiverId)
                            .attr("time", DateFormatUtils.dateToServerString(stored.time))
                            .attr("appmessageid", stored.appMessageId).attr("emailid", stored.emailId).attr("link", stored.link)
                            .attr("width", stored.width).attr("height", stored.height).text(stored.body));
                }
            }
            return result.add(list);
        } else if (query.ns.equals(ContactSendIQ.NameSpace)) {
            return result.add(contacts(myId, Integer.parseInt(query.attrs.get("page")), Integer.parseInt(query.attrs.get("size"))));
        } else if (query.ns.equals(DeleteMsgSendIQ.NameSpace)) {
            messages.removeAll(between(myId, query.attrs.get("userid")));
        } else if ("get".equals(iq.attrs.get("type"))) {
            // An unknown get is answered by echoing its own query back in a result, and an unknown
            // set falls through to an empty result. RFC 6120 instead has an entity return an IQ
            // error with service-unavailable for a get or set whose child namespace it does not
            // understand.
            return result.add(query);
        } else if (query.ns.equals(ReadSendIQ.NameSpace)) {
            for (Stored stored : messages) {
                if (String.valueOf(stored.id).equals(query.attrs.get("msgid")) && myId.equals(stored.receiverId)) {
                    stored.read = true;
                }
            }
        }
        return result;
    }

    /** One client's stream. */
    private class Session extends Thread {
        final Socket socket;
        Writer writer;
        String username;
        volatile String jid;

        Session(Socket socket) {
            super("xmpp-session");
            setDaemon(true);
            this.socket = socket;
        }

        synchronized void send(String xml) {
            try {
                writer.write(xml);
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                Reader reader = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                boolean restart = true;
                while (restart) {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser parser = factory.newPullParser();
                    parser.setInput(reader);
                    restart = stream(parser);
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                close();
            }
        }

        /** Serves one stream; true when the client is to open a new one (after signing in). */
        private boolean stream(XmlPullParser parser) throws Exception {
            while (parser.next() != XmlPullParser.START_TAG) {
                // up to <stream:stream>
            }
            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                    + System.nanoTime() + "' from='" + domain + "' version='1.0'>");
            if (username == null) {
                send("<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms></stream:features>");
            } else {
                send("<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>");
            }
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT || event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
                    return false;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                El stanza = read(parser);
                if (stanza.name.equals("auth")) {
                    // The first field of PLAIN, the authorization identity of RFC 4616, is ignored
                    // here. A payload with fewer than three fields throws, and the catch in run
                    // then closes the session instead of sending a SASL failure.
                    String[] plain = new String(Base64.getDecoder().decode(stanza.text.trim()), StandardCharsets.UTF_8).split("\0");
                    JSONObject user = api.user(plain[1]);
                    if (user != null && (user.getString("password").equals(plain[2]) || api.isLinkedFacebookToken(user, plain[2]))) {
                        username = plain[1].toLowerCase();
                        send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                        return true;
                    }
                    send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                } else if (stanza.name.equals("iq") && ("get".equals(stanza.attrs.get("type")) || "set".equals(stanza.attrs.get("type")))) {
                    send(answer(this, stanza).attr("to", jid).xml("jabber:client"));
                } else if (stanza.name.equals("message") && !"error".equals(stanza.attrs.get("type"))) {
                    route(this, stanza);
                } else if (stanza.name.equals("presence") && !stanza.attrs.containsKey("to")) {
                    deliverOffline(this);
                } else if (stanza.name.equals("presence")) {
                    String room = stanza.attrs.get("to");
                    // The stub joins any room without checking that it exists or that the nick is
                    // free. XEP-0045 has the room send the joiner every occupant's presence before
                    // the self-presence with status 110. Here only that self-presence comes back,
                    // and the join is not relayed to anyone else.
                    joinedRooms.add(room);
                    send(new El("presence", "jabber:client").attr("from", room).attr("to", jid)
                            .add(new El("x", "http://jabber.org/protocol/muc#user")
                                    .add(new El("item", "http://jabber.org/protocol/muc#user").attr("affiliation", "member").attr("role", "participant"))
                                    .add(new El("status", "http://jabber.org/protocol/muc#user").attr("code", "110")))
                            .xml("jabber:client"));
                }
            }
        }

        private El read(XmlPullParser parser) throws Exception {
            El el = new El(parser.getName(), parser.getNamespace());
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                el.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    el.children.add(read(parser));
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    return el.text(el.children.isEmpty() ? text.toString() : "");
                }
            }
        }
    }
}
