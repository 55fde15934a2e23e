/*
 * Binds the IMUser rows of a RealmResults to a RecyclerView, capped at allPageSize rows.
 * onBindViewHolder fills in the avatar, the name, a summary of the last message from lastMessage,
 * the formatted time and an unread badge. ConversationHolder looks its views up once per holder.
 * bindListeners is called as each holder is created, and the row's position is written to its tag
 * on every bind.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.adapter.BaseRealmAdapter;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.model.IMUser;

import io.realm.RealmResults;

/**
 * The conversations, newest first, allPageSize of them: the user's avatar and name, the last
 * message as its type shows it, its time and the unread count.
 */
public class ConversationAdapter extends BaseRealmAdapter<IMUser, ConversationAdapter.ConversationHolder> {

    /**
     * Starts at 0, so no rows show until it is set. After changing it, the caller has to notify
     * the adapter for the list to follow.
     */
    public int allPageSize;
    private final FragmentActivity activity;

    public ConversationAdapter(FragmentActivity activity, MessageDao messageDao, RealmResults<IMUser> conversations) {
        super(conversations);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Example: allPageSize 20 with 8 conversations shows 8 rows; with 50 conversations it
        // shows 20.
        return Math.min(allPageSize, results.size());
    }

    @Override
    public ConversationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConversationHolder holder = new ConversationHolder(LayoutInflater.from(activity).inflate(R.layout.item_conversation, parent, false));
        bindListeners(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ConversationHolder holder, int position) {
        IMUser conversation = results.get(position);
        // Rewritten on each bind, because a reused holder moves to a new position.
        holder.itemView.setTag(position);
        PhotoLoader.setUserAvatar(holder.sdvAvatar, conversation.getGender(), conversation.getPicture());
        holder.tvName.setText(conversation.getUsername());
        holder.tvLastMessage.setText(lastMessage(conversation));
        // A conversation without a time shows an empty text instead of a formatted one.
        holder.tvTime.setText(conversation.getTime() == null ? "" : Html.fromHtml(TimeUtils.transformTimeInside(conversation.getTime())));
        // The count text is always written, but the badge is shown only when there are more than
        // zero unread messages.
        holder.badge.setText(String.valueOf(conversation.getNewMsgCount()));
        if (conversation.getNewMsgCount() > 0) {
            holder.badge.show();
        } else {
            holder.badge.hide();
        }
    }

    /**
     * Image, recalled and email messages get a fixed label instead of their body. Every other type
     * shows its body, or an empty text when the body is null.
     */
    private String lastMessage(IMUser conversation) {
        String type = conversation.getMessage_type();
        if (MsgType.TYPE.IMAGE.toString().equals(type)) {
            return activity.getString(R.string.label_photo_message);
        } else if (MsgType.TYPE.RETRACTED.toString().equals(type)) {
            return activity.getString(R.string.message_recalled);
        } else if (MsgType.TYPE.EMAIL.toString().equals(type)) {
            return activity.getString(R.string.EMAIL);
        }
        return conversation.getBody() == null ? "" : conversation.getBody();
    }

    static class ConversationHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView sdvAvatar;
        final TextView tvName;
        final TextView tvLastMessage;
        final TextView tvTime;
        final BadgeView badge;

        ConversationHolder(View itemView) {
            super(itemView);
            sdvAvatar = itemView.findViewById(R.id.sdvAvatar);
            tvName = itemView.findViewById(R.id.tvName);
            tvLastMessage = itemView.findViewById(R.id.tvLastMessage);
            tvTime = itemView.findViewById(R.id.tvTime);
            // The badge is attached to the avatar view, and it is created once per holder.
            badge = new BadgeView(itemView.getContext(), sdvAvatar);
        }
    }
}
