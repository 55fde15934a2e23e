/*
 * Receives XMPP chat stanzas through Smack and sorts them into three kinds: group chat
 * invitations, message retractions and ordinary messages. Ordinary messages pass through
 * transformMessage and transformMessageExtension. These copy the body, ids, timestamps, image data
 * and the custom "chat:xmpp:extend" payload onto a Msg that carries an IMUser conversation entry.
 * The static processMessage(Msg) applies the user's notice settings, rewrites wink and image
 * bodies and queues an IMMessageListenerTask. When the app is in the background and the message is
 * not yet stored, requestUserInfo fetches the sender's profile and avatar, and
 * createNewMessageNotification then posts a system notification. On the normal path, each
 * MessageDao opened here is closed before its method returns.
 */
package com.norrovel.dating.message.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.message.MyNotification;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.constant.im.UserType;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.event.RequestMyProfileEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.FrescoBitmapCallback;
import com.norrovel.dating.lib.utils.FrescoLoadUtil;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.groupchat.GroupChatManager;
import com.norrovel.dating.message.im.extension.DelayTimestampExtension;
import com.norrovel.dating.message.im.extension.MessageIDExtension;
import com.norrovel.dating.message.im.extension.ReceiverIDExtension;
import com.norrovel.dating.message.im.extension.ReceiverQualityExtension;
import com.norrovel.dating.message.im.extension.RetractExtension;
import com.norrovel.dating.message.im.extension.SendImageExtension;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.im.extension.TimestampExtension;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.model.Picture;
import com.norrovel.dating.message.util.DateFormatUtils;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.bookmarks.BookmarkManager;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.muc.packet.GroupChatInvitation;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import retrofit2.Call;

public class MyMessageListener implements ChatMessageListener {
    
	private ConcurrentHashMap<Integer, Object> requestUserInfoHashMap = new ConcurrentHashMap<Integer, Object>();
	
    @Override
    public void processMessage(Chat chat, Message message) {
    	// Error stanzas are dropped here with no further handling.
    	if (message.getType() != Message.Type.error) {
			ExtensionElement extensionElement = message.getExtension("x",
					"http://jabber.org/protocol/muc#user");
			if (extensionElement != null
					&& extensionElement instanceof MUCUser) {
				MUCUser mucUser = (MUCUser) extensionElement;
				// Any stanza whose MUC user extension carries an invite stops at the return below,
				// whether or not it is recorded, so invitations never reach the chat pipeline.
				if (mucUser.getInvite() != null) {
					// Judge whether the group chat invitation is received
					ExtensionElement invitationElement = message.getExtension(
							"x", "jabber:x:conference");
					if (invitationElement != null
							&& invitationElement instanceof GroupChatInvitation) {
						GroupChatInvitation groupChatInvitation = (GroupChatInvitation) invitationElement;
						MessageDao messageDao = new MessageDao();
						// The room address is the lookup key, so an invitation to a room that is
						// already stored changes nothing.
						GroupChatBean groupChatBean = messageDao.getGroupChatByName(groupChatInvitation.getRoomAddress());
						if(groupChatBean == null){
							// An invite with an empty reason is not recorded at all; the reason
							// text becomes the room's display name.
							if(!TextUtils.isEmpty(mucUser.getInvite().getReason())){
								//Record the group chat invitation
								groupChatBean = new GroupChatBean();
								groupChatBean.setGroupChatName(groupChatInvitation.getRoomAddress());
								groupChatBean.setGroupChatNaturalName(mucUser.getInvite().getReason());
								// createDate stays null when there is no timestamp extension. The
								// room then gets the current time, but the tip message below
								// receives null.
								Date createDate = null;
								ExtensionElement timestamp = message
										.getExtension(TimestampExtension.NameSpace);
								if (timestamp != null) {
									createDate = DateFormatUtils
											.stringToDateLocal(((TimestampExtension) timestamp)
													.getValue());
									groupChatBean.setTime(createDate);
								} else{
									groupChatBean.setTime(new Date());
								}
								// The room row is written first; the invite tip is then stored
								// through the same DAO, and only after that is the asynchronous
								// join started.
								messageDao.saveOrUpdate(groupChatBean);
								//Create the invited group chat tip message
								GroupChatManager.getInstance().saveLocalCreateGroupChatTips(messageDao, groupChatBean.getGroupChatName(), null, null, createDate, true);

								GroupChatManager.getInstance().joinGroupChatAsync(groupChatBean.getGroupChatName());
								// The room is bookmarked on the server with auto-join set to true.
								// A failure here is only printed; the stored room and the pending
								// join are kept.
								try {
									BookmarkManager bookmarkManager = BookmarkManager.getBookmarkManager(IMManager.getInstance().getConnection());
									bookmarkManager.addBookmarkedConference(
											groupChatBean.getGroupChatNaturalName(),
											groupChatBean.getGroupChatName(), true, null,
											null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// This runs whether or not a room was recorded, so the DAO opened above is
						// always released on this path.
						messageDao.closeRealm();
					}
					return;
				}
			}
    		// A retraction carries the id of an earlier message. That id is matched against both
    		// the app message id and the server message id, since null is passed for the first
    		// lookup key.
    		ExtensionElement retractedElement = message.getExtension("retract", "urn:xmpp:message-retract:0");
    		if(retractedElement != null && retractedElement instanceof RetractExtension){
    			String id = ((RetractExtension) retractedElement).getId();
    			if(!TextUtils.isEmpty(id)){
    				MessageDao messageDao = new MessageDao();
    				Msg msg = messageDao.getMsgByAppMessageIdOrMsgID(null, id);
    				if(msg != null){
						// copyFromRealm gives a detached copy that can be changed freely;
						// saveOrUpdate then writes it back over the stored row.
						Msg retractMsg = messageDao.mRealm.copyFromRealm(msg);
						//Modify message type
						retractMsg.setType(MsgType.TYPE.RETRACTED.toString());
						messageDao.saveOrUpdate(retractMsg);
						IMUser imUser = msg.getImUser();
						//Modify item type
						if(imUser != null && id.equals(imUser.getMessageId())){
							IMUser tempIMUser = messageDao.mRealm.copyFromRealm(imUser);
							tempIMUser.setMessage_type(MsgType.TYPE.RETRACTED.toString());
							messageDao.saveOrUpdate(tempIMUser);
						}
    				}
    				messageDao.closeRealm();
    			}
    		}else if (message.getBody() != null && message.getBody() != null) {
				Msg msg = transformMessage(message);
				processMessage(msg);
			}
    	}
    }
    
    /**
     * Messages with a null or empty body are ignored entirely and never reach storage or
     * notifications.
     */
    public static void processMessage(Msg msg){
    	if(msg.getBody() != null && !"".equals(msg.getBody())) {
    		// A WINK_BEEN_DELETED message is skipped only when its sender id equals the current
    		// user's id; every other message continues.
    		if (!MsgType.TYPE.WINK_BEEN_DELETED.toString().equals(msg.getType()) 
    				|| !App.getCurrentUser().getUsr_id().equals("" + msg.getSenderId())) {
				// In the user's settings, "0" means off. General message notices cover every type
				// except match and album messages, which have their own flags below. These checks
				// can only clear the show-notification flag; nothing here sets it back to true.
				if ("0".equals(App.getCurrentUser().getMessage_notice_on())
						&& !MsgType.TYPE.MATCH_SUCCESS.toString().equals(msg.getType())
						&& !MsgType.TYPE.ALBUM_REQUEST.toString().equals(msg.getType())
						&& !MsgType.TYPE.ALBUM_ACCEPT.toString().equals(msg.getType())) {
					App.getInstance().setNeedShowMessageNotification(false);
				}
				// A free membership grant asks other components to reload the current user's
				// profile.
				if (MsgType.TYPE.ADD_FREE_MEMBERSHIP.toString().equals(
						msg.getType())) {
					EventUtils.post(new RequestMyProfileEvent());
				}
				if ("0".equals(App.getCurrentUser().getConnection_notice_on())
						&& MsgType.TYPE.MATCH_SUCCESS.toString().equals(
								msg.getType())) {
					App.getInstance().setNeedShowMessageNotification(false);
				}
				if ("0".equals(App.getCurrentUser().getPrivate_album_req_notice_on())
						&& (MsgType.TYPE.ALBUM_REQUEST.toString().equals(
								msg.getType())
								|| MsgType.TYPE.ALBUM_ACCEPT.toString()
										.equals(msg.getType()))) {
					App.getInstance().setNeedShowMessageNotification(false);
				}

				// A notification is posted only while the app is in the background and no setting
				// above has cleared the flag.
				if (App.getCurrentUser() != null
						&& App.getInstance().isNeedShowMessageNotification() && App.isApplicationToBackground) {
					// The wink placeholder is swapped for readable text before the notification is
					// built, whatever the message type.
					if(msg.getBody().contains(ViewUtils.getString(R.string.wink_select_message))){
						msg.setBody(ViewUtils.getString(R.string.wink_message));
					}
					MessageDao messageDao = new MessageDao();
					// A message already stored under the same app message id or message id does
					// not notify again, so a redelivered stanza shows only one notification.
					Msg tempMsg = messageDao.getMsgByAppMessageIdOrMsgID(msg.getAppmessageid(), msg.getMessageid());
					if(tempMsg == null){
						showNewMessageNotification(msg);
					}
					messageDao.closeRealm();
				}
				//处理表情
				if(MsgType.TYPE.WINK.toString().equals(msg.getType()) && msg.getBody().contains(ViewUtils.getString(R.string.wink_select_message))){
					msg.setBody(ViewUtils.getString(R.string.wink_message));
				}
				if(msg.getBody().contains("s.photohost.example") || msg.getBody().contains("file:///")){
					msg.setType(MsgType.TYPE.IMAGE.toString());
					if(msg.getBody().contains("file:///")){
						msg.setSendState(-2);
					}
				}
				
				// The task is queued only after every rewrite above, so it receives the final type
				// and body.
				new IMMessageListenerTask(msg).enqueue();
			}
    	}
    }
    
    /**
     * A carbons extension marks a copy of a message this account sent from another client. In that
     * case the inner forwarded message is used, fromMe and unread are 1, and the peer comes from
     * the "to" address. Otherwise fromMe and unread are 0 and the peer comes from "from".
     */
    private Msg transformMessage(Message message){
		Msg msg = new Msg();
    	// 处理实时消息接收
    	ExtensionElement msgCar = message.getExtension("urn:xmpp:carbons:2");
		// 是否为多端转发的信息
    	boolean isTransform = false;
    	String username = null;
    	if(msgCar != null){// 实时消息同步
    		isTransform = true;
    		CarbonExtension carbonExtension = (CarbonExtension) msgCar;
    		Forwarded forwarded = carbonExtension.getForwarded();
			Stanza stanzaMsg = forwarded.getForwardedPacket();
			Message forwardedMessage = (Message) stanzaMsg;
			// &amp; is decoded last, so "&amp;quot;" ends up as the literal text "&quot;" instead
			// of a quote mark.
			msg.setBody(
					forwardedMessage.getBody().replaceAll("&apos;", "'").replaceAll("&quot;", "\"").replaceAll("&amp;", "&"));
    		msg.setFromMe(1);
			msg.setUnread(1);
			// The peer name is the text before the first match of IMManager.JID followed by "@",
			// in lower case. split treats that string as a regular expression.
			username = forwardedMessage.getTo().split(IMManager.JID + "@")[0].toLowerCase();
			msg.setSendState(-1);
			transformMessageExtension(msg, forwardedMessage, isTransform);
			// This relies on transformMessageExtension having attached an IMUser, which it does
			// only when a current user exists.
			msg.getImUser().setUsername(username);
			msg.getImUser().setBody(msg.getBody());
    	}else{
    		// 处理接收一般消息
			msg.setBody(
					message.getBody().replaceAll("&apos;", "'").replaceAll("&quot;", "\"").replaceAll("&amp;", "&"));
    		msg.setFromMe(0);
			msg.setUnread(0);
			username = message.getFrom().split(IMManager.JID + "@")[0].toLowerCase();
			msg.setSendState(-1);
			transformMessageExtension(msg, message, isTransform);
			msg.getImUser().setUsername(username);
			msg.getImUser().setBody(msg.getBody());
    	}
        return msg;
    }

	/**
	 * 转换Message扩展信息
	 * 将Message中的扩展信息存储到message中，将无法存储到message表中的信息存储到IMUser表中
	 * 另外 转换链接中包含的扩展信息
	 * @param msg
	 * @param message
	 * @param isMeSend
	 */
	public void transformMessageExtension(Msg msg, Message message, boolean isMeSend) {
		// With no logged-in user, nothing is copied and no IMUser is attached.
		UserBean user = App.getCurrentUser();
		if (user != null) {
			// message id
			ExtensionElement messageID = message.getExtension(MessageIDExtension.NameSpace);
			if (messageID != null)
				msg.setMessageid(((MessageIDExtension) messageID).getValue());
			// time
			ExtensionElement timestamp = message
					.getExtension(TimestampExtension.NameSpace);
			if (timestamp != null)
				msg.setTime(DateFormatUtils
						.stringToDateLocal(((TimestampExtension) timestamp)
								.getValue()));
			ExtensionElement delaystamp = message
					.getExtension(DelayTimestampExtension.NameSpace);

			// The time comes from the timestamp extension first, then from the delay extension,
			// and last from TimeUtils.getMessageSendDate().
			if (timestamp == null && delaystamp != null)
				msg.setTime(DateFormatUtils
						.stringToDateLocal(((DelayTimestampExtension) delaystamp)
								.getValue()));
			if(msg.getTime() == null){
				msg.setTime(TimeUtils.getMessageSendDate());
			}
			// sendId
			ExtensionElement senderId = message.getExtension(
					SenderIDExtension.ElementName,
					SenderIDExtension.NameSpace);
			// sendId stays 0 when there is no sender extension, and that 0 becomes the
			// conversation peer for incoming messages. A non-numeric value throws
			// NumberFormatException out of this method, because this parse sits outside the try
			// below.
			Integer sendId = 0;
			if (senderId != null) {
				sendId = Integer
						.parseInt(((SenderIDExtension) senderId).getValue());
				msg.setSenderId(sendId);
			}
			// receiverId
			ExtensionElement receiverId = message.getExtension(
					ReceiverIDExtension.ElementName,
					ReceiverIDExtension.NameSpace);
			if (receiverId != null)
				msg.setReceiverid(Integer
						.parseInt(((ReceiverIDExtension) receiverId).getValue()));
			// 处理图片
			ReceiverQualityExtension qualityElement = (ReceiverQualityExtension) message.getExtension(
					ReceiverQualityExtension.ElementName,
					ReceiverQualityExtension.NameSpace);
			// The quality extension supplies the image link and its width and height, but only
			// when a link is present.
			if (qualityElement != null&& qualityElement.getLink() != null){
				msg.setLink( qualityElement.getLink());
				msg.setIx(qualityElement.getWidth());
				msg.setIy(qualityElement.getHeight());
			}
				
				
		    //IMUser 另外处理
			String usr_id = user.getUsr_id();
			// The conversation is keyed by the current user and the peer. For carbon copies the
			// peer is the receiver; for incoming messages it is the sender.
			IMUser newIMUser = new IMUser(usr_id, isMeSend ? msg.getReceiverid()
					: sendId);
			newIMUser.setBody(msg.getBody());
			newIMUser.setTime(msg.getTime());
			newIMUser.setSync(isMeSend);
			msg.setImUser(newIMUser);
			// 处理发送图片消息标记
			ExtensionElement sendImage = message.getExtension(
					SendImageExtension.NameSpace);
			// The app message id is always copied from this extension. With a link, the message
			// becomes an image with a Picture whose uri is the body up to the first "?", so
			// "a.jpg?w=100" gives "a.jpg", and whose id is a fresh random UUID. Without a link,
			// only a non-empty mail title is kept.
			if( sendImage != null){
				SendImageExtension mSendImageExtension = (SendImageExtension)sendImage;
				msg.setAppmessageid(mSendImageExtension.getAppMessageId());
				if(mSendImageExtension.getLink() != null){
					msg.setType(MsgType.TYPE.IMAGE.toString());
					msg.setLink(mSendImageExtension.getLink());
					msg.setIx(mSendImageExtension.getWidth());
					msg.setIy(mSendImageExtension.getHigh());
					Picture picture = new Picture();
					picture.setId(UUID.randomUUID().toString());
					picture.setUri(msg.getBody().split("[?]")[0]);
					picture.setFromLocal(msg.getFromMe());
					picture.setMessageid(msg.getMessageid());
					msg.setPicture(picture);
				}else if(!TextUtils.isEmpty(mSendImageExtension.getMail_title())){
					msg.setEmailTitle(mSendImageExtension.getMail_title());
				}
			}
			// The payload is parsed as DOM with doctype declarations disallowed, where the parser
			// supports that, and entity expansion off. Each ext-info element may set the type,
			// email id, message id, link and album status. Later elements overwrite earlier ones,
			// and "id" replaces any message id set above.
			try {// 解析扩展信息
				ExtensionElement pack = message
						.getExtension("chat:xmpp:extend");
				if (pack != null) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException ignored) {
						// feature not supported by this parser
					}
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					StringReader sr = new StringReader(pack.toXML().toString());
					InputSource source = new InputSource(sr);
					Document document = db.parse(source);
					NodeList list = document.getElementsByTagName("ext-info");
					int size = list.getLength();
					for (int i = 0; i < size; i++) {
						Element element = (Element) list.item(i);
						if (element.getElementsByTagName("type") != null && element.getElementsByTagName("type").getLength() > 0 && element.getElementsByTagName("type").item(0).getFirstChild() != null) {
							String tempMessageType = element.getElementsByTagName("type").item(0).getFirstChild().getNodeValue();
							msg.setType(MsgType.TYPE.getTYPE(tempMessageType));
						}
						if (element.getElementsByTagName("msgid") != null && element.getElementsByTagName("msgid").getLength() > 0 && element.getElementsByTagName("msgid").item(0).getFirstChild() != null) {
							String msgid = element.getElementsByTagName("msgid").item(0).getFirstChild().getNodeValue();
							msg.setEmailId(msgid);
						}
						if (element.getElementsByTagName("id") != null && element.getElementsByTagName("id").getLength() > 0 && element.getElementsByTagName("id").item(0).getFirstChild() != null) {
							String msgid = element.getElementsByTagName("id").item(0).getFirstChild().getNodeValue();
							msg.setMessageid(msgid);
						}
						if (element.getElementsByTagName("link") != null && element.getElementsByTagName("link").getLength() > 0 && element.getElementsByTagName("link").item(0).getFirstChild() != null) {
							String link = element.getElementsByTagName("link").item(0).getFirstChild().getNodeValue();
							msg.setLink(link);
						}
						if (element.getElementsByTagName("request_album_status") != null && element.getElementsByTagName("request_album_status").getLength() > 0 && element.getElementsByTagName("request_album_status").item(0).getFirstChild() != null) {
							String requestAlbumStatus = element.getElementsByTagName("request_album_status").item(0).getFirstChild().getNodeValue();
							msg.setRequestAlbumStatus(requestAlbumStatus);
						}
					}
				} else {
					// With no extend payload, the type becomes Smack's message type string. This
					// runs after the image branch, so a type set there is replaced too. A parse
					// error is printed and leaves whatever fields were already set.
					msg.setType(message.getType().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Every notification first requests the sender's profile, so it appears only after that
     * request and any avatar load have finished.
     */
    private static void showNewMessageNotification(Msg messageBean){
    	requestUserInfo(messageBean);
    }
    
    /**
     *  创建通知栏消息并保存
     * @param messageBean
     * @param headSrc
     */
    @SuppressWarnings({ "deprecation", "unchecked" })
	private static void createNewMessageNotification(Msg messageBean, Bitmap headSrc, String isGuest){
    	// Notifications are suppressed while the foreground activity's class name contains
    	// InitUserProfileActivity.
    	if (App.getInstance() == null || App.getInstance().currentActivity() == null || !App.getInstance().currentActivity().getComponentName().getClassName().contains("InitUserProfileActivity")) {
			NotificationManager mNotificationManager = (NotificationManager) App
					.getInstance().getSystemService(
							App.getInstance().NOTIFICATION_SERVICE);

			RemoteViews contentView = new RemoteViews(App.getInstance()
					.getPackageName(), R.layout.notification);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					App.getInstance());
			builder.setSmallIcon(R.mipmap.icon_push);
			builder.setColor(Color.TRANSPARENT);
			
			builder.setLargeIcon(BitmapFactory.decodeResource(
					App.getInstance().getResources(), R.drawable.ic_launcher));
			// android Mnotification用法
			Notification mNotification = builder.build();
			
			// The custom RemoteViews layout replaces the content the builder produced; only the
			// default sound is requested.
			mNotification.contentView = contentView;
			mNotification.defaults = Notification.DEFAULT_SOUND;

			mNotification.when = System.currentTimeMillis();

			String type = messageBean.getType();
			String userName = messageBean.getImUser().getUsername();
			int userID = messageBean.getImUser().getUserid();
			
			contentView.setImageViewResource(R.id.icon_push, R.drawable.ic_launcher);
			contentView.setTextViewText(R.id.subject, ViewUtils
				.getString(R.string.mason_app_name).replace("\n", " "));
			String strMessage = "";
			// The text depends on the type. For chat and image messages the unread count comes
			// from the database, so 3 gives "sent you 3 messages" and 0 or 1 gives the singular.
			// Types not listed get empty text.
			if (MsgType.TYPE.MATCH_SUCCESS.toString().equals(type)) {
				strMessage = "You and " + userName
						+ " like each other.";
			} else if (MsgType.TYPE.ALBUM_REQUEST.toString()
					.equals(type)) {
				strMessage = userName+ " " + ViewUtils.getString(R.string.someone_requests_private_album);
			} else if (MsgType.TYPE.CHAT.toString().equals(type)
					|| MsgType.TYPE.IMAGE.toString().equals(type)) {
				int messageNum = getMessageNum(userID);
				if(messageNum<=1){
					strMessage = userName + " sent you a message.";
				}else{
					strMessage = userName + " sent you " + messageNum + " messages.";
				}
				
			} else if (MsgType.TYPE.WINK.toString().equals(type)) {
				strMessage = userName + " sent you a message.";
			} else if (MsgType.TYPE.ALBUM_ACCEPT.toString().equals(type)) {
				strMessage = userName
						+ (": I opened private album to you");
			}
			contentView.setTextViewText(R.id.message, strMessage);
			// The avatar is chosen in this order: the fetched bitmap, then the support or
			// counselor drawables, then a drawable by gender. With a null gender, the layout's own
			// image is left as is.
			if (headSrc!=null) {
				contentView.setImageViewBitmap(R.id.notification_head, headSrc);
			} else {
				if (messageBean.getImUser() != null) {
					UserType userType = IMUtils.getImUserType(messageBean.getImUser(), ViewUtils.getBoolean(R.bool.is_show_MMCounselor));
					if (userType == UserType.SUPPORT || userType == UserType.LIVESUPPORT) {
						contentView.setImageViewResource(R.id.notification_head, R.drawable.support_avatar);
					} else if (userType == UserType.MMCOUNSELOR) {
						contentView.setImageViewResource(R.id.notification_head, R.drawable.mm_counselor_avatar);
					} else {
						if (messageBean.getImUser().getGender() != null) {
							MustacheManager mustacheManager = MustacheManager.getInstance();
							if (mustacheManager.getGender().isMale(messageBean.getImUser().getGender())) {
								contentView.setImageViewResource(R.id.notification_head, R.drawable.main_avartar_male);
							} else if (mustacheManager.getGender().isFemale(messageBean.getImUser().getGender())) {
								contentView.setImageViewResource(R.id.notification_head, R.drawable.main_avartar_female);
							} else if (mustacheManager.getGender().isCouple(messageBean.getImUser().getGender())) {
								contentView.setImageViewResource(R.id.notification_head, R.drawable.main_avartar_couple);
							} else {
								contentView.setImageViewResource(R.id.notification_head, R.drawable.main_avartar_failed);
							}
						}
					}
				}
			}
			Date d = new Date();
			// "hh" is a 12-hour clock, and AM or PM is added from the current hour, so 14:05 shows
			// "02:05 PM".
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
			String am_pm;
			if (Calendar.getInstance().getTime().getHours() >= 12) {
				am_pm = "PM";
			}else{
				am_pm = "AM";
			}
			contentView.setTextViewText(R.id.tv_Time, sdf.format(d) + " "+am_pm);
			
			Class<?> activity = CorePageManager.getInstance().getPageByName("Main");
		    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		    launchIntent.setAction(Intent.ACTION_VIEW);
		    launchIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		    launchIntent.setClass(App.getInstance(), activity);
		    launchIntent.putExtra("type", 1);
			launchIntent.putExtra("sender", messageBean.getImUser().getUserid());
			launchIntent.putExtra("message", true);
			Bundle bundle = new Bundle();
			bundle.putInt("sender", messageBean.getImUser().getUserid());
			bundle.putInt("type", 2);
			launchIntent.putExtra("bundle_extra", bundle);
			
			// The sender's user id is both the request code and, below, the notification id. With
			// FLAG_UPDATE_CURRENT, a newer message from the same sender replaces the earlier
			// notification and refreshes its intent extras.
			PendingIntent mPendingIntent = PendingIntent.getActivity(App
					.getInstance(), userID, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = mPendingIntent;
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			
			// Each posted notification is also recorded in App.myNoticationList, with type 1 for
			// album requests and 0 for everything else.
			MyNotification myNotification = new MyNotification();
			myNotification.setUserId(messageBean.getImUser().getUserid());
			if(MsgType.TYPE.ALBUM_REQUEST.toString().equals(messageBean.getType())){
				myNotification.setType(1);
			}else{
				myNotification.setType(0);
			}
			App.myNoticationList.add(myNotification);
			mNotificationManager.notify(messageBean.getImUser().getUserid(),
					mNotification);
		}
    }
    
	/**
	 * Every failure or cancel path still posts the notification without an avatar. The guest flag
	 * is passed only when the avatar bitmap loads.
	 */
	private static void requestUserInfo(final Msg messageBean) {
		Call<UserInfoXMPPBean> call = RestClient.getIMUserInfo(messageBean.getImUser().getUserid()+"");
		call.enqueue(new CustomCallBack<UserInfoXMPPBean>() {
			
			@Override
			public void onSuccess(Call<UserInfoXMPPBean> call,
					final UserInfoXMPPBean userBean) {
				if(userBean.getPicture() != null && !TextUtils.isEmpty(userBean.getPicture().getIcon())){
					FrescoLoadUtil.getInstance().loadImageBitmap(userBean.getPicture().getIcon(), new FrescoBitmapCallback<Bitmap>() {
						
						@Override
						public void onSuccess(Uri url, Bitmap result) {
							createNewMessageNotification(messageBean, result , userBean.getIsGuest());
						}
						
						@Override
						public void onFailure(Uri url, Throwable throwable) {
							createNewMessageNotification(messageBean, null, null);
						}
						
						@Override
						public void onCancel(Uri url) {
							createNewMessageNotification(messageBean, null, null);
						}
					});
				}else{
					createNewMessageNotification(messageBean, null, null);
				}
			}
			
			@Override
			public void onFailure(Call<UserInfoXMPPBean> call, Throwable t) {
				createNewMessageNotification(messageBean, null, null);
			}

			@Override
			public void onError(BaseBean errorBean) {
				createNewMessageNotification(messageBean, null, null);
			}
		});
	}
	 /**
	  * Opens its own DAO to count the sender's unread messages and closes it before returning the
	  * count.
	  */
	 public static int getMessageNum(Integer user_id) {
		MessageDao messageDao = new MessageDao();
		int count = messageDao.getUserUnreadMsgCount(user_id);
		messageDao.closeRealm();
		return count;
    }	
}
