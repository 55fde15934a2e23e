/*
 * Binds one outgoing mail message into a chat list row and returns that row. get reuses the holder
 * cached on the offered view under the item_message_send_mail layout id, or inflates a new row and
 * caches one. It then fills the timestamp, own avatar, title and body from the Msg given at
 * construction. A body from the support username that ends in '&' or '*' is shown in full with its
 * marker removed. Any other body becomes a three-line email preview that opens EmailActivity when
 * tapped.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.singlechat.activity.EmailActivity;
import com.norrovel.dating.message.util.AdapterUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class SendMailAdapter {
    private LayoutInflater mInflater;

    private Context context;
    private Msg messageBean;
    /**
     * The recycled row offered by the list. get replaces it when it carries no holder of this
     * layout, and get returns it.
     */
    private View convertView;

    public SendMailAdapter(Context context, Msg messageBean, View convertView) {
        this.context = context;
        this.messageBean = messageBean;
        this.convertView = convertView;
        this.mInflater = LayoutInflater.from(context);
    }

    public View get(AdapterUtils.OnHeadClickListener onHeadClickListener) {
        SendMailViewHolder sendHolder;
        int resource_id = R.layout.item_message_send_mail;
        // The tag key is the layout resource id, so a recycled row from another layout fails the
        // lookup and gets a fresh inflate, rather than a cast of the wrong holder type.
        if (convertView == null || convertView.getTag(resource_id) == null) {
            // With a null parent, the layout params from the list are not applied at inflate time.
            convertView = mInflater.inflate(resource_id, null);
            sendHolder = new SendMailViewHolder(convertView);
            convertView.setTag(resource_id, sendHolder);
        } else {
            sendHolder = (SendMailViewHolder) convertView.getTag(resource_id);
        }
        // Only the value 1 shows the timestamp; any other value hides it.
        if (messageBean.getIsShow() == 1) {
            sendHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            sendHolder.tvSendTime.setVisibility(View.GONE);
        }
        sendHolder.sdvAvatar.setOnClickListener(onHeadClickListener);
        PhotoLoader.setMyAvatar(sendHolder.sdvAvatar);
        sendHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(messageBean.getTime())));

        // LiveSupport feedback bodies end with a marker: '&' for questions/errors, '*' for suggestions
        String lastChar = "";
        if (messageBean.getBody().length() > 0) {
            // An empty body leaves lastChar as "", so neither feedback branch matches and the row
            // renders as a plain email.
            lastChar = messageBean.getBody().substring(messageBean.getBody().length() - 1, messageBean.getBody().length());
        }

        // Only the plain-email branch sets a click listener. Clearing it first stops a recycled
        // feedback row from opening the email of a message bound earlier.
        sendHolder.flContent.setOnClickListener(null);
        // Example: the body "App crashes&" from the support user gives lastChar "&", so the title
        // is Questions_Errors and the content shows "App crashes" with up to 1000 lines. The
        // literal is the receiver of equals, so a null username does not throw here.
        if ("LiveSupport".equals(messageBean.getImUser().getUsername()) && lastChar.equals("&")) {
            sendHolder.tvTitle.setText(R.string.Questions_Errors);
            sendHolder.ivEmail.setVisibility(View.VISIBLE);
            sendHolder.ivEmail.setBackgroundResource(R.drawable.message_feedback);
            // The substring drops only the one-character marker before the HTML is parsed.
            sendHolder.tvContent.setText(Html.fromHtml(messageBean.getBody().substring(0, messageBean.getBody().length() - 1)));
            sendHolder.tvContent.setMaxLines(1000);
        } else if ("LiveSupport".equals(messageBean.getImUser().getUsername()) && lastChar.equals("*")) {
            sendHolder.tvTitle.setText(R.string.Suggestions);//问题 Questions&Errors ,  建议 Suggestions
            sendHolder.ivEmail.setBackgroundResource(R.drawable.message_feedback);
            sendHolder.ivEmail.setVisibility(View.VISIBLE);
            sendHolder.tvContent.setText(Html.fromHtml(messageBean.getBody().substring(0, messageBean.getBody().length() - 1)));
            sendHolder.tvContent.setMaxLines(1000);
        } else {
            sendHolder.ivEmail.setBackgroundResource(R.drawable.message_email_white);
            // A plain email shows only a three-line preview; tapping the content area opens the
            // email screen.
            sendHolder.tvContent.setMaxLines(3);
            sendHolder.tvContent.setText(Html.fromHtml(messageBean.getBody()));
            sendHolder.tvTitle.setText(R.string.EMAIL);
            sendHolder.ivEmail.setVisibility(View.VISIBLE);
            sendHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sendHolder.flContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("email_id", messageBean.getEmailId());
                    // The receiver flag is the inverse of getFromMe: "0" when the message is from
                    // me, and "1" for any other value.
                    bundle.putString("is_receiver", messageBean.getFromMe() == 1 ? "0" : "1");
                    ActivityUtils.getInstance().switchActivity(context, EmailActivity.class, bundle);
                }
            });
        }

        return convertView;
    }

    /**
     * inject fills the annotated fields from the row view. The holder is then kept as the row's
     * tag, so later binds skip the lookup.
     */
    class SendMailViewHolder {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvTitle;
        @BindViewById
        public ImageView ivEmail;
        @BindViewById
        public TextView tvContent;
        @BindViewById
        public ViewGroup flContent;

        public SendMailViewHolder(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }
}
