/*
 * Shows a sliding window over the tail of a message list in a ListView. getCount fixes the window
 * size at each notifyDataSetChanged, and getItem counts back from the end of coll to find a row's
 * message. getView builds one row per message: a recalled message becomes a system line, and my
 * images, my mails and my other messages go to SentImageAdapter, SendMailAdapter and SentAdapter.
 * Received messages are built here. showSize starts at 0, so nothing shows until setShowSize is
 * given a positive size and the adapter is notified.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.popupwindow.RecallPopupWindow;
import com.norrovel.dating.message.util.AdapterUtils;

import java.util.List;

/**
 * The rows of a chat: its newest showSize messages, oldest first. My messages use the sent-row
 * builders; received ones are a bubble with the sender's avatar, a recalled one a line of text.
 */
public class ChatListAdapter extends BaseAdapter {

    /**
     * Handed to SentImageAdapter and SentAdapter. The received rows built here don't use it.
     */
    public interface MessageChatResend {
        void sendMessageAgain(Msg msg, Runnable onStart);
    }

    private final BaseActivity activity;
    /**
     * Kept as given, not copied. getItem reads it by index from the end, so the newest message
     * must be last.
     */
    private final List<Msg> coll;
    private final IMUser chatUser;
    private final UserInfoXMPPBean userInfo;
    private final MessageChatResend messageChatResend;
    private final AdapterUtils.RefreshUI refreshUI;
    private final boolean isShowDelete;
    private final RecallPopupWindow.RecallCallBack recallCallBack;
    private View contentView;
    /**
     * The most rows shown. count caches min(showSize, coll.size()), and -1 means it hasn't been
     * taken yet.
     */
    private int showSize;
    private int count = -1;

    public ChatListAdapter(BaseActivity activity, List<Msg> coll, IMUser chatUser, UserInfoXMPPBean userInfo,
                           MessageChatResend messageChatResend, AdapterUtils.RefreshUI refreshUI, boolean isShowDelete,
                           RecallPopupWindow.RecallCallBack recallCallBack) {
        this.activity = activity;
        this.coll = coll;
        this.chatUser = chatUser;
        this.userInfo = userInfo;
        this.messageChatResend = messageChatResend;
        this.refreshUI = refreshUI;
        this.isShowDelete = isShowDelete;
        this.recallCallBack = recallCallBack;
    }

    /** The screen's content, for the rows that anchor popups to it. */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public int getShowSize() {
        return showSize;
    }

    /**
     * Takes effect at the next notifyDataSetChanged, or at the first getCount if the count hasn't
     * been taken yet.
     */
    public void setShowSize(int showSize) {
        this.showSize = showSize;
    }

    public List<Msg> getColl() {
        return coll;
    }

    /**
     * The list requires a count that changes only when it is notified, while the store may grow
     * from the IM thread at any time; so the count is taken again on each notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        // On the first call before any notify, the count is taken now and then kept.
        if (count < 0) {
            count = Math.min(showSize, coll.size());
        }
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        // Example: showSize 20 with 35 messages gives 20; with 12 messages it gives 12.
        count = Math.min(showSize, coll.size());
        super.notifyDataSetChanged();
    }

    @Override
    public Msg getItem(int position) {
        // Example: 50 messages and count 20 map position 0 to index 30 and position 19 to index
        // 49, the newest. If messages arrive before the next notify, count stays 20 and the window
        // slides forward with them.
        return coll.get(coll.size() - getCount() + position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so a row's ID changes when the window slides.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Msg msg = getItem(position);
        // Only fromMe 1 counts as mine; any other value is treated as received.
        boolean fromMe = msg.getFromMe() == 1;
        // Each row gets its own head listener, carrying whether the row is mine and isShowDelete.
        AdapterUtils.OnHeadClickListener onHeadClick = new AdapterUtils.OnHeadClickListener(activity, chatUser, fromMe, isShowDelete);
        if (MsgType.TYPE.RETRACTED.toString().equals(msg.getType())) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_message_system, parent, false);
            ((TextView) view.findViewById(R.id.tvSystem)).setText(activity.getString(fromMe ? R.string.message_recalled_by_me : R.string.message_recalled));
            return view;
        } else if (fromMe && MsgType.TYPE.IMAGE.toString().equals(msg.getType())) {
            // The image check must come before the generic sent branch. Only this builder gets the
            // whole list.
            return new SentImageAdapter(activity, chatUser, coll, msg, convertView, recallCallBack).get(onHeadClick, messageChatResend);
        } else if (fromMe && MsgType.TYPE.EMAIL.toString().equals(msg.getType())) {
            return new SendMailAdapter(activity, msg, convertView).get(onHeadClick);
        } else if (fromMe) {
            return new SentAdapter(activity, chatUser, msg, convertView, recallCallBack).get(messageChatResend, onHeadClick);
        }
        // Received rows are also inflated anew on each call. Only the sent builders are given
        // convertView.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_message_receive, parent, false);
        TextView tvTime = view.findViewById(R.id.tvSendTime);
        tvTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        // The time header shows only when isShow is 1.
        tvTime.setVisibility(msg.getIsShow() == 1 ? View.VISIBLE : View.GONE);
        SimpleDraweeView avatar = view.findViewById(R.id.sdvAvatar);
        // With no picture in userInfo, a null icon goes to PhotoLoader together with the chat
        // user's gender.
        PhotoLoader.setUserAvatar(avatar, chatUser.getGender(), userInfo.getPicture() == null ? null : userInfo.getPicture().getIcon());
        avatar.setOnClickListener(onHeadClick);
        TextView tvContent = view.findViewById(R.id.tvContent);
        SimpleDraweeView sdvPhoto = view.findViewById(R.id.sdvPhoto);
        // A received image loads its body as the image URI. Every other type shows its body as
        // text through AdapterUtils.
        if (MsgType.TYPE.IMAGE.toString().equals(msg.getType())) {
            tvContent.setVisibility(View.GONE);
            sdvPhoto.setVisibility(View.VISIBLE);
            sdvPhoto.setImageURI(msg.getBody());
        } else {
            AdapterUtils.showContent(msg.getBody(), tvContent);
        }
        return view;
    }
}
