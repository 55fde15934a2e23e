package com.norrovel.dating.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.vending.billing.PlayStoreStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's REST back end (not the real service): a JDK HTTP server on this machine,
 * in memory. It holds the accounts and answers each endpoint the app calls from what it holds,
 * with the back end's answer form: errcode "0" for success, else an error code and message.
 * The app sends the signed-in user as the header "usr_id".
 */
public class ApiServer {

    /** A request: its form and query parameters, its files and the signed-in user it came from. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final List<byte[]> files = new ArrayList<>();
        public JSONObject user;

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public interface Endpoint {
        JSONObject answer(Request request);
    }

    /** The privacy settings by the name the app sends, each with its field in the answer. */
    private static final Map<String, String> PRIVACY_FIELDS = new LinkedHashMap<>();
    /** The settings of which only one may be on. */
    private static final List<String> EXCLUSIVE = Arrays.asList("HideFromAll", "OnlyFavoriteCanSee", "OnlySameCountryCanSee", "RecommendOnly", "HideFromMyCity");
    /** The settings that only a gold member may turn on. */
    private static final List<String> GOLD_ONLY = Arrays.asList("OnlyFavoriteCanSee", "OnlySameCountryCanSee", "RecommendOnly", "HideFromMyCity", "HideOnline", "BlockWinkMessage");

    static {
        PRIVACY_FIELDS.put("HideFromAll", "hidden_from_all");
        PRIVACY_FIELDS.put("OnlyFavoriteCanSee", "only_favorite_cansee");
        PRIVACY_FIELDS.put("OnlySameCountryCanSee", "only_same_country_can_see");
        PRIVACY_FIELDS.put("RecommendOnly", "hidden_account_from_guest");
        PRIVACY_FIELDS.put("HideFromMyCity", "hide_from_same_city");
        PRIVACY_FIELDS.put("HideOnline", "hidden_online");
        PRIVACY_FIELDS.put("LivingWith", "is_hide_living_with");
        PRIVACY_FIELDS.put("BlockWinkMessage", "not_accepting_flirting");
    }

    /** Accounts by usr_id. */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Endpoints answered without a signed-in user. */
    private final Set<String> open = new HashSet<>();
    private final Set<String> pictures = new HashSet<>();
    /** The comments on each profile, by its owner's usr_id, newest first. */
    private final Map<String, List<JSONObject>> comments = new HashMap<>();
    private int nextCommentId = 500;

    /** A comment the poster writes on the owner's profile; it comes first. */
    public synchronized JSONObject addComment(String ownerUsername, String posterUsername, String text) {
        JSONObject poster = user(posterUsername);
        JSONObject item = new JSONObject();
        item.put("usr_id", poster.getString("usr_id"));
        item.put("username", poster.getString("username"));
        item.put("gender", poster.getString("gender"));
        item.put("picture", firstPicture(poster));
        JSONObject comment = new JSONObject();
        comment.put("comment_id", String.valueOf(nextCommentId++));
        comment.put("active", "1");
        comment.put("text", text);
        comment.put("poster_id", poster.getString("usr_id"));
        comment.put("user_item", item);
        comments.computeIfAbsent(user(ownerUsername).getString("usr_id"), k -> new ArrayList<>()).add(0, comment);
        return comment;
    }

    public synchronized List<JSONObject> comments(String ownerUsername) {
        return comments.getOrDefault(user(ownerUsername).getString("usr_id"), new ArrayList<>());
    }

    /** The reports received: their fields, and "files" the number of screenshots. */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());

    /** The codes sent to phones, by number, and the ids of the verified numbers. */
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<String, String> verifiedPhones = new HashMap<>();
    private final Random random = new Random();

    /** The code last sent to the phone number, as its owner would read it. */
    public synchronized String phoneCode(String phone) {
        return phoneCodes.get(phone);
    }

    /** Facebook's profiles by the token of their user (Graph's answer to /me). */
    private final Map<String, JSONObject> facebookProfiles = new HashMap<>();
    /** The site's pages (under the setting "website_home"), in their plainest form: path and title. */
    private static final Map<String, String> PAGES = Map.of("service_agreement.html", "Service agreement",
            "privacy_policy.html", "Privacy policy", "dating_safety_tips.html", "Dating safety tips");
    /** The Play Store whose purchases the payment confirmation asks about. */
    public PlayStoreStandIn store;
    /** The XMPP server that carries the messages this server sends, once one is started for it. */
    XmppServer xmpp;
    /** The chat's e-mails by their ids. */
    public final Map<String, JSONObject> emails = new HashMap<>();
    /** Instagram: the media of the account its sign-in page signs in, and the media by issued token. */
    private com.alibaba.fastjson.JSONArray instagramAccount = new com.alibaba.fastjson.JSONArray();
    private final Map<String, com.alibaba.fastjson.JSONArray> instagramMedia = new HashMap<>();
    /** The pictures uploaded to the users' pictures, in order. */
    public final List<byte[]> uploads = Collections.synchronizedList(new ArrayList<>());
    /** The chat images uploaded, in order. */
    public final List<byte[]> chatImages = Collections.synchronizedList(new ArrayList<>());
    /** The query of each picture request, in order. */
    public final List<String> pictureRequests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public ApiServer() {
        endpoints.put("user/reset_email", r -> {
            if (!r.user.getString("password").equals(r.param("password"))) {
                return error("105", "The password is wrong.");
            }
            r.user.put("email", r.param("email"));
            r.user.getJSONObject("complete_profile_info").put("verified_email", 0);
            return ok();
        });
        endpoints.put("im/user_info", this::imUserInfo);
        endpoints.put("profile/comments", r -> {
            String owner = r.param("userid").isEmpty() ? r.user.getString("usr_id") : r.param("userid");
            List<JSONObject> all = comments.getOrDefault(owner, new ArrayList<>());
            int start = Integer.parseInt(r.param("start"));
            JSONObject answer = ok();
            answer.put("res", all.subList(Math.min(start, all.size()), Math.min(start + Integer.parseInt(r.param("count")), all.size())));
            return answer;
        });
        endpoints.put("profile/comments/hide", r -> {
            for (JSONObject comment : comments.getOrDefault(r.user.getString("usr_id"), new ArrayList<>())) {
                if (comment.getString("comment_id").equals(r.param("comment_id"))) {
                    comment.put("active", "1".equals(r.param("is_hide")) ? "2" : "1");
                    return ok();
                }
            }
            return error("404", "No such comment on your profile.");
        });
        endpoints.put("profile/comments/reply", r -> {
            JSONObject to = users.get(r.param("to_user_id"));
            if (to == null || !r.user.getString("usr_id").equals(r.param("my_id"))) {
                return error("404", "No such user.");
            }
            JSONObject reply = addComment(r.user.getString("username"), r.user.getString("username"), r.param("text"));
            reply.put("reply_to", to.getString("username"));
            JSONObject answer = ok();
            answer.put("comment_id", reply.getString("comment_id"));
            return answer;
        });
        endpoints.put("report", r -> {
            JSONObject report = new JSONObject(new HashMap<>(r.params));
            report.put("reporter", r.user.getString("usr_id"));
            report.put("files", r.files.size());
            reports.add(report);
            return ok();
        });
        endpoints.put("device/register", r -> {
            if ("1".equals(r.param("register"))) {
                r.user.put("gcm_registration_id", r.param("registration_id"));
            } else if (r.param("registration_id").equals(r.user.getString("gcm_registration_id"))) {
                r.user.remove("gcm_registration_id");
            }
            return ok();
        });
        endpoints.put("user/notification", r -> {
            for (String key : new String[]{r.param("message_key"), r.param("connection_key"), r.param("request_key")}) {
                if (!key.isEmpty()) {
                    r.user.put(key, r.param("is_open"));
                }
            }
            JSONObject answer = ok();
            for (String key : new String[]{"message_notice_on", "connection_notice_on", "private_album_req_notice_on"}) {
                answer.put(key, r.user.getString(key));
            }
            return answer;
        });
        endpoints.put("user/reset_password", r -> {
            if (!r.user.getString("password").equals(r.param("password"))) {
                return error("105", "The password is wrong.");
            } else if (!r.param("new_password").equals(r.param("confirm_password")) || r.param("new_password").length() < 6) {
                return error("106", "The new password is not valid.");
            }
            r.user.put("password", r.param("new_password"));
            return ok();
        });
        endpoints.put("user/check_password", r -> r.user.getString("password").equals(r.param("password")) ? ok() : error("105", "The password is wrong."));
        endpoints.put("user/privacy", r -> {
            JSONObject answer = ok();
            answer.putAll(r.user.getJSONObject("privacy"));
            return answer;
        });
        endpoints.put("user/privacy/change", r -> {
            String field = PRIVACY_FIELDS.get(r.param("type"));
            if (field == null) {
                return error("400", "No such setting.");
            }
            if ("1".equals(r.param("status")) && GOLD_ONLY.contains(r.param("type")) && r.user.getIntValue("isGuest") == 1) {
                return error("107", "This setting is for gold members.");
            }
            JSONObject privacy = r.user.getJSONObject("privacy");
            if ("1".equals(r.param("status")) && EXCLUSIVE.contains(r.param("type"))) {
                for (String other : EXCLUSIVE) {
                    privacy.put(PRIVACY_FIELDS.get(other), 0);
                }
            }
            privacy.put(field, Integer.parseInt(r.param("status")));
            return ok();
        });
        endpoints.put("user/privacy/anonymous", r -> {
            r.user.getJSONObject("privacy").put("anonymous", Integer.parseInt(r.param("status")));
            return ok();
        });
        open.add("user/login");
        endpoints.put("user/me", r -> signedIn(r.user));
        endpoints.put("user/login", r -> {
            JSONObject user = account(r.param("account"));
            if (user == null || !user.getString("password").equals(r.param("password"))) {
                return error("103", "The username or password is incorrect.");
            } else if (user.getBooleanValue("deactivated")) {
                return error("107", "This account is deactivated.");
            } else if (!user.getString("username").equalsIgnoreCase(r.param("account")) && !user.getString("email").equalsIgnoreCase(r.param("account"))) {
                return error("128", "Your username has changed to: " + user.getString("username"));
            } else if (user.containsKey("login_message")) {
                return error("127", user.getString("login_message"));
            }
            return signedIn(user);
        });
        open.add("user/login_facebook");
        endpoints.put("user/login_facebook", r -> {
            JSONObject profile = facebookProfiles.get(r.param("facebook_token"));
            if (profile == null || !profile.getString("id").equals(r.param("facebook_id"))) {
                return error("108", "Facebook did not confirm this sign-in.");
            }
            JSONObject user = userByFacebookId(r.param("facebook_id"));
            if (user == null) {
                return error("109", "No account is linked with this Facebook account.");
            } else if (user.getBooleanValue("deactivated")) {
                return error("107", "This account is deactivated.");
            } else if (user.containsKey("login_message")) {
                return error("127", user.getString("login_message"));
            }
            return signedIn(user);
        });
        endpoints.put("user/facebook_connect", r -> {
            JSONObject profile = facebookProfiles.get(r.param("facebook_token"));
            if (profile == null || !profile.getString("id").equals(r.param("facebook_id"))) {
                return error("108", "Facebook did not confirm this account.");
            }
            r.user.put("facebook_id", r.param("facebook_id"));
            return ok();
        });
        endpoints.put("photo/upload_from_url", r -> addUserPicture(r.user, r.param("url")));
        endpoints.put("photo/upload", r -> {
            if (r.files.isEmpty()) {
                return error("400", "No image.");
            }
            uploads.add(r.files.get(0));
            return addUserPicture(r.user, addPicture("upload" + uploads.size()));
        });
        endpoints.put("verify/submit", r -> {
            if (r.files.isEmpty()) {
                return error("400", "No image.");
            }
            JSONObject status = r.user.getJSONObject("complete_profile_info").getJSONObject("verify_status");
            if (status == null) {
                status = new JSONObject();
                r.user.getJSONObject("complete_profile_info").put("verify_status", status);
            }
            status.put("income".equals(r.param("kind")) ? "income_verify" : "photo_verify", "pending");
            return ok();
        });
        endpoints.put("verify/email", r -> {
            r.user.put("verify_email_sent", r.user.getString("email"));
            JSONObject answer = ok();
            answer.put("email", r.user.getString("email"));
            return answer;
        });
        open.add("user/register");
        endpoints.put("user/register", r -> {
            boolean emailTaken = account(r.param("email")) != null;
            boolean nameTaken = account(r.param("username")) != null;
            String fieldError = emailTaken && nameTaken ? "The email and username are already taken."
                    : emailTaken ? "The email is already registered." : nameTaken ? "The username is already taken."
                    : r.param("password").length() < 6 ? "The password must have at least 6 characters."
                    : !r.param("phone_number").isEmpty() && !r.param("p_id").equals(verifiedPhones.get(r.param("phone_number"))) ? "The mobile number is not verified."
                    : null;
            if (fieldError != null) {
                JSONObject answer = error("102", "The form has errors.");
                JSONObject err = new JSONObject();
                err.put("errmsg", fieldError);
                answer.put("errs", Collections.singletonList(err));
                return answer;
            }
            JSONObject user = addUser(r.param("username"), r.param("password"), r.param("email"));
            user.put("phone_number", r.param("phone_number"));
            return signedIn(user);
        });
        open.add("user/phone");
        endpoints.put("user/phone", r -> {
            JSONObject answer = ok();
            String phone = r.param("phone");
            if (r.param("action").equals("check")) {
                boolean taken = users.values().stream().anyMatch(u -> phone.equals(u.getString("phone_number")));
                answer.put("results", taken ? 0 : 1);
                answer.put("errmsg", taken ? "This mobile number is already registered." : null);
            } else if (r.param("action").equals("send")) {
                String code;
                do {
                    code = String.valueOf(1000 + random.nextInt(9000));
                } while (code.equals(phoneCodes.get(phone)));
                phoneCodes.put(phone, code);
                answer.put("results", 1);
            } else if (r.param("code").equals(phoneCodes.get(phone))) {
                verifiedPhones.put(phone, "p" + phone.hashCode());
                answer.put("results", 1);
                answer.put("id", verifiedPhones.get(phone));
            } else {
                answer.put("results", 0);
            }
            return answer;
        });
        open.add("user/enable_account");
        endpoints.put("user/enable_account", r -> {
            JSONObject user = account(r.param("account"));
            if (user == null || !user.getString("password").equals(r.param("password"))) {
                return error("103", "The username or password is incorrect.");
            }
            user.remove("deactivated");
            return signedIn(user);
        });
        endpoints.put("user/profile", r -> {
            JSONObject user = users.get(r.param("usr_id"));
            if (user == null) {
                return error("404", "No such user.");
            }
            JSONObject answer = ok();
            answer.putAll(user.getJSONObject("complete_profile_info"));
            answer.put("account", accountOf(user));
            JSONObject status = new JSONObject();
            status.put("isGuest", user.getString("isGuest"));
            status.put("golden", user.getBooleanValue("golden"));
            status.put("isBlocked", flag(list(r.user, "blocked").contains(user.getString("usr_id"))));
            status.put("isFavorite", flag(list(r.user, "favorites").contains(user.getString("usr_id"))));
            status.put("requsted_private_album", flag(list(user, "private_album_requests").contains(r.user.getString("usr_id"))));
            status.put("requested_private_album_approved", flag(list(user, "shared_private").contains(r.user.getString("usr_id"))));
            answer.put("status", status);
            return answer;
        });
        endpoints.put("user/profile_by_name", r -> {
            JSONObject user = user(r.param("username"));
            if (user == null) {
                return error("404", "No such user.");
            }
            JSONObject answer = ok();
            answer.put("account", accountOf(user));
            return answer;
        });
        endpoints.put("wink/reminder_delete", r -> ok());
        endpoints.put("user/block", r -> {
            List<Object> blocked = list(r.user, "blocked");
            blocked.remove(r.param("usr_id"));
            if ("block".equals(r.param("action"))) {
                blocked.add(r.param("usr_id"));
            }
            return ok();
        });
        endpoints.put("album/private/request", r -> {
            JSONObject privacy = r.user.getJSONObject("privacy");
            if (privacy.getIntValue("hidden_from_all") == 1 || privacy.getIntValue("only_favorite_cansee") == 1) {
                return error("200", "Show your profile to use this feature.");
            } else if (list(r.user, "blocked").contains(r.param("usr_id")) || !users.containsKey(r.param("usr_id"))) {
                return error("404", "No such user.");
            }
            list(users.get(r.param("usr_id")), "private_album_requests").add(r.user.getString("usr_id"));
            if (xmpp != null) {
                xmpp.send(r.user.getString("usr_id"), r.param("usr_id"), "album_request",
                        r.user.getString("username") + " asks to see your private photos.");
            }
            return ok();
        });
        endpoints.put("album/private/share", r -> {
            List<Object> shared = list(r.user, "shared_private");
            shared.remove(r.param("usr_id"));
            if ("1".equals(r.param("share"))) {
                shared.add(r.param("usr_id"));
            }
            return ok();
        });
        endpoints.put("im/image", r -> {
            if (r.files.isEmpty()) {
                return error("400", "No image.");
            }
            chatImages.add(r.files.get(0));
            JSONObject answer = ok();
            answer.put("link", baseUrl() + "pictures/" + "chat" + chatImages.size() + ".png");
            pictures.add("chat" + chatImages.size());
            return answer;
        });
        endpoints.put("im/email", r -> {
            JSONObject email = emails.get(r.param("email_id"));
            if (email == null) {
                return error("404", "No such e-mail.");
            }
            if ("1".equals(r.param("is_receiver"))) {
                email.put("read", true);
            }
            JSONObject answer = ok();
            answer.putAll(email);
            return answer;
        });
        endpoints.put("im/error_infos", r -> {
            JSONObject answer = ok();
            answer.put("list", JSON.parseArray("[{\"code\":2006,\"desc\":\"This member only accepts messages from gold members.\"}]"));
            return answer;
        });
        endpoints.put("photo/request", r -> {
            list(users.get(r.param("usr_id")), "photo_requests").add(r.user.getString("usr_id"));
            return ok();
        });
        endpoints.put("payment/confirm", r -> {
            JSONObject purchase = JSON.parseObject(r.param("purchase_data"));
            JSONObject payload = JSON.parseObject(purchase.getString("developerPayload"));
            if (store == null || !store.holds(r.param("purchase_data")) || !purchase.getString("productId").startsWith("gold_")
                    || !r.user.getString("username").equals(payload.getString("username"))) {
                return error("301", "The purchase could not be confirmed.");
            }
            list(r.user, "confirmed_purchases").add(purchase.getString("purchaseToken"));
            r.user.put("isGuest", 0);
            r.user.put("golden", true);
            return ok();
        });
    }

    /** The user as a profile's "account" tells of them. */
    private static JSONObject accountOf(JSONObject user) {
        JSONObject account = new JSONObject();
        account.put("usr_id", user.getString("usr_id"));
        account.put("username", user.getString("username"));
        account.put("gender", user.getString("gender"));
        account.put("picture", firstPicture(user));
        com.alibaba.fastjson.JSONArray pictures = user.getJSONObject("complete_profile_info").getJSONArray("pictures");
        account.put("numberofpictures", String.valueOf(pictures == null ? 0 : pictures.size()));
        return account;
    }

    /** The user's list under the key, made empty when it has none. */
    public static com.alibaba.fastjson.JSONArray list(JSONObject user, String key) {
        if (!user.containsKey(key)) {
            user.put(key, new com.alibaba.fastjson.JSONArray());
        }
        return user.getJSONArray(key);
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    /** What the chat tells of a user. */
    private JSONObject imUserInfo(Request r) {
        JSONObject user = users.get(r.param("userid"));
        if (user == null) {
            return error("404", "No such user.");
        }
        JSONObject answer = ok();
        answer.put("username", user.getString("username"));
        answer.put("picture", firstPicture(user));
        answer.put("isGuest", user.getString("isGuest"));
        if (r.user != null) {
            String id = user.getString("usr_id");
            answer.put("block_by_me", flag(list(r.user, "blocked").contains(id)));
            answer.put("can_reply", list(r.user, "can_reply").contains(id) ? 1 : 0);
            answer.put("user_can_access_my_private_ablum", list(r.user, "shared_private").contains(id) ? 1 : 0);
            answer.put("isOpenProfile", flag(user.getJSONObject("privacy").getIntValue("hidden_from_all") == 0));
            answer.put("isWinked", "0");
        }
        return answer;
    }

    /** The account with this username, email or former username. */
    private JSONObject account(String name) {
        for (JSONObject user : users.values()) {
            if (name.equalsIgnoreCase(user.getString("username")) || name.equalsIgnoreCase(user.getString("email"))
                    || name.equalsIgnoreCase(user.getString("former_username"))) {
                return user;
            }
        }
        return null;
    }

    /** The account as a sign-in answers it: all but its password. */
    private static JSONObject signedIn(JSONObject user) {
        JSONObject answer = user.clone();
        answer.remove("password");
        answer.putAll(ok());
        return answer;
    }

    public static JSONObject ok() {
        JSONObject answer = new JSONObject();
        answer.put("errcode", "0");
        return answer;
    }

    public static JSONObject error(String code, String message) {
        JSONObject answer = new JSONObject();
        answer.put("errcode", code);
        answer.put("errmsg", message);
        return answer;
    }

    public synchronized JSONObject addUser(String username, String password, String email) {
        JSONObject user = new JSONObject(true);
        user.put("usr_id", String.valueOf(1000 + users.size()));
        user.put("username", username);
        user.put("password", password);
        user.put("email", email);
        user.put("isGuest", 1);
        user.put("message_notice_on", "1");
        user.put("connection_notice_on", "1");
        user.put("private_album_req_notice_on", "1");
        JSONObject privacy = new JSONObject();
        for (String field : PRIVACY_FIELDS.values()) {
            privacy.put(field, 0);
        }
        privacy.put("anonymous", 0);
        user.put("privacy", privacy);
        user.put("golden", false);
        JSONObject profile = new JSONObject();
        profile.put("verified_email", 1);
        profile.put("pictures", new com.alibaba.fastjson.JSONArray());
        user.put("complete_profile_info", profile);
        users.put(user.getString("usr_id"), user);
        return user;
    }

    public synchronized JSONObject user(String username) {
        for (JSONObject user : users.values()) {
            if (user.getString("username").equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    /** Adds the picture at the URL to the user's pictures; the answer names it. */
    private static JSONObject addUserPicture(JSONObject user, String url) {
        JSONObject picture = new JSONObject();
        picture.put("picture", url);
        picture.put("icon", url);
        user.getJSONObject("complete_profile_info").getJSONArray("pictures").add(picture);
        JSONObject answer = ok();
        answer.put("picture", Collections.singletonList(picture));
        return answer;
    }

    /** The user's first profile picture ("picture" and "icon"), or null. */
    public static JSONObject firstPicture(JSONObject user) {
        com.alibaba.fastjson.JSONArray pictures = user.getJSONObject("complete_profile_info").getJSONArray("pictures");
        return pictures == null || pictures.isEmpty() ? null : pictures.getJSONObject(0);
    }

    /** Holds an e-mail of the chat and returns its id. */
    public synchronized String addEmail(String title, String content) {
        JSONObject email = new JSONObject();
        email.put("title", title);
        email.put("content", content);
        emails.put(String.valueOf(emails.size() + 1), email);
        return String.valueOf(emails.size());
    }

    /** Holds a picture and returns its URL; it is served as a PNG as wide as the w parameter asks. */
    public synchronized String addPicture(String name) {
        pictures.add(name);
        return baseUrl() + "pictures/" + name + ".png";
    }

    /** The colour (ARGB, opaque) of a picture this server serves. */
    public static int colorOf(String name) {
        return new Color(Math.abs(name.hashCode()) % 0xFFFFFF).getRGB();
    }

    private byte[] picture(String name, Map<String, String> params) throws IOException {
        int width = params.containsKey("w") ? Math.max(1, Math.min(1000, Integer.parseInt(params.get("w")))) : 100;
        BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        int rgb = colorOf(name);
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public synchronized JSONObject userById(String usrId) {
        return users.get(usrId);
    }

    /**
     * Holds a Facebook user, known by its token; with a picture name Graph answers that picture,
     * else the silhouette.
     */
    public synchronized JSONObject addFacebookProfile(String token, String id, String firstName, String email, String pictureName) {
        JSONObject profile = new JSONObject(true);
        profile.put("id", id);
        profile.put("first_name", firstName);
        profile.put("last_name", "");
        profile.put("email", email);
        profile.put("birthday", "01/02/1990");
        profile.put("gender", "female");
        JSONObject data = new JSONObject();
        data.put("is_silhouette", pictureName == null);
        data.put("url", addPicture(pictureName == null ? "silhouette" : pictureName));
        JSONObject picture = new JSONObject();
        picture.put("data", data);
        profile.put("picture", picture);
        facebookProfiles.put(token, profile);
        return profile;
    }

    /** Whether the token is that of the Facebook profile linked to the user. */
    public synchronized boolean isLinkedFacebookToken(JSONObject user, String token) {
        JSONObject profile = facebookProfiles.get(token);
        return profile != null && profile.getString("id").equals(user.getString("facebook_id"));
    }

    /** Graph's answer for the token, or null for a token it does not know. */
    private synchronized JSONObject graph(String path, Map<String, String> params) {
        JSONObject profile = facebookProfiles.get(params.get("access_token"));
        if (profile == null) {
            return null;
        } else if (path.equals("me")) {
            JSONObject answer = new JSONObject(true);
            for (String field : params.getOrDefault("fields", "id").split(",")) {
                answer.put(field, profile.get(field));
            }
            return answer;
        } else if (path.equals(profile.getString("id") + "/picture")) {
            // This stub always answers the picture edge with its data JSON. Facebook's Graph API
            // answers that way only when redirect=false is asked, and otherwise redirects to the
            // image.
            return profile.getJSONObject("picture");
        }
        return null;
    }

    /** The media (Instagram's "data" items) of the account that Instagram's sign-in page signs in. */
    public synchronized void setInstagramMedia(com.alibaba.fastjson.JSONArray media) {
        instagramAccount = media;
    }

    /**
     * Instagram: the sign-in page (implicit grant) sends the browser to the redirect URI with a
     * token it issues for the account; the media call answers that token's media.
     */
    private synchronized void instagram(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject(true);
        JSONObject meta = new JSONObject();
        answer.put("meta", meta);
        if (path.equals("oauth/authorize/") && !params.getOrDefault("client_id", "").isEmpty()
                && "token".equals(params.get("response_type")) && params.containsKey("redirect_uri")) {
            String token = "ig" + random.nextInt(Integer.MAX_VALUE);
            instagramMedia.put(token, instagramAccount);
            exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "#access_token=" + token);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        } else if (path.equals("v1/users/self/media/recent/") && instagramMedia.containsKey(params.get("access_token"))) {
            meta.put("code", 200);
            answer.put("data", instagramMedia.get(params.get("access_token")));
        } else {
            meta.put("code", 400);
            meta.put("error_type", "OAuthException");
        }
        byte[] body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        send(exchange, meta.getIntValue("code"), "application/json; charset=utf-8", body);
    }

    private JSONObject userByFacebookId(String facebookId) {
        for (JSONObject user : users.values()) {
            if (facebookId.equals(user.getString("facebook_id"))) {
                return user;
            }
        }
        return null;
    }

    public ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            Request request = new Request();
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] raw = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9), request);
            } else {
                parse(new String(raw, StandardCharsets.UTF_8), request.params);
            }
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("pictures/")) {
                String name = path.substring("pictures/".length()).replace(".png", "");
                boolean held;
                synchronized (this) {
                    held = pictures.contains(name);
                }
                if (!held) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                pictureRequests.add(exchange.getRequestURI().getRawQuery());
                body = picture(name, request.params);
                send(exchange, 200, "image/png", body);
                return;
            }
            if (PAGES.containsKey(path)) {
                send(exchange, 200, "text/html; charset=utf-8",
                        ("<html><body><h1>" + PAGES.get(path) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("instagram/")) {
                instagram(path.substring("instagram/".length()), request.params, exchange);
                return;
            }
            if (path.startsWith("graph/")) {
                JSONObject answer = graph(path.substring("graph/".length()), request.params);
                if (answer == null) {
                    status = 400;
                    answer = new JSONObject();
                    // Here the error is a plain string. Graph's error is an object with message,
                    // type and code fields, which are OAuthException and 190 for a bad token.
                    answer.put("error", "Invalid OAuth access token.");
                }
                send(exchange, status, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer;
            synchronized (this) {
                request.user = users.get(exchange.getRequestHeaders().getFirst("usr_id"));
                Endpoint endpoint = endpoints.get(path);
                if (endpoint == null) {
                    status = 404;
                    answer = error("404", "no endpoint " + path);
                } else if (request.user == null && !open.contains(path)) {
                    answer = error("101", "Please sign in.");
                } else {
                    answer = endpoint.answer(request);
                }
            }
            body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = JSON.toJSONString(error("500", e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, status, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The fields of a multipart form into params, its files into files. */
    private static void parseMultipart(byte[] body, String boundary, Request into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                into.files.add(content);
            } else {
                into.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
