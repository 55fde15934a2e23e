/*
 * Binds one outgoing text message into a chat list row, reusing the holder cached on a recycled
 * view under the item_message_send layout id. get sets the timestamp, own avatar and body text. It
 * then maps msg.getSendState() onto the resend button, hint text and progress bar. A few codes are
 * handled directly, and every other code is looked up through ErrorInfoManager. Resend goes
 * through the MessageChatResend callback with a Runnable that switches the row to its progress
 * state. When the recall resource flag is on, a long press opens RecallPopupWindow with the user,
 * message and callback given to the constructor.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.manager.ErrorInfoManager;
import com.norrovel.dating.message.model.ErrorInfoBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.popupwindow.RecallPopupWindow;
import com.norrovel.dating.message.util.AdapterUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class SentAdapter {
    private LayoutInflater mInflater;

    private Context context;
    private IMUser userInfo;
    private Msg msg;
    private View convertView;
    /**
     * Passed unchanged to each RecallPopupWindow created on a long press.
     */
    private RecallPopupWindow.RecallCallBack recallCallBack;

    public SentAdapter(Context context, IMUser userInfo, Msg msg,
                       View convertView, RecallPopupWindow.RecallCallBack recallCallBack) {
        this.context = context;
        this.userInfo = userInfo;
        this.msg = msg;
        this.convertView = convertView;
        this.mInflater = LayoutInflater.from(context);
        this.recallCallBack = recallCallBack;
    }

    public View get(final ChatListAdapter.MessageChatResend messageChatResend, AdapterUtils.OnHeadClickListener onHeadClickListener) {
        SendViewHolder sendHolder;
        int resource_id = R.layout.item_message_send;
        // Same reuse rule as the mail row: the tag keyed by this layout id must hold a
        // SendViewHolder, otherwise a new row is inflated.
        if (convertView == null || convertView.getTag(resource_id) == null) {
            convertView = mInflater.inflate(resource_id, null);
            sendHolder = new SendViewHolder(convertView);
            convertView.setTag(resource_id, sendHolder);
        } else {
            sendHolder = (SendViewHolder) convertView.getTag(resource_id);
        }
        if (msg.getIsShow() == 1) {
            sendHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            sendHolder.tvSendTime.setVisibility(View.GONE);
        }
        PhotoLoader.setMyAvatar(sendHolder.sdvAvatar);
        sendHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in the
        // text clickable. It is applied only when the boolean resource is true.
        if (ViewUtils.getBoolean(R.bool.message_text_auto_link)) {
            sendHolder.tvContent.setAutoLinkMask(Linkify.ALL);//文本内容自动识别超链接
        }
        AdapterUtils.showContent(msg.getBody(), sendHolder.tvContent);

        sendHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Every branch sets all three status views, because a recycled holder keeps the visibility
        // from its last message. Example: a row bound at -2 shows resend; rebound at -3, it must
        // hide resend again.
        if (-2 == msg.getSendState()) { // SEND_FAILED
            sendHolder.btnResend.setVisibility(View.VISIBLE);
            sendHolder.tvHintTips.setVisibility(View.GONE);
            sendHolder.pbResend.setVisibility(View.GONE);
        } else if (1001 == msg.getSendState()) { // api connect error
            sendHolder.btnResend.setVisibility(View.VISIBLE);
            sendHolder.tvHintTips.setVisibility(View.VISIBLE);
            sendHolder.pbResend.setVisibility(View.GONE);
            sendHolder.tvHintTips.setText(R.string.request_failed);
        } else if (-3 == msg.getSendState()) { // SENT_BLOCKED
            sendHolder.btnResend.setVisibility(View.GONE);
            sendHolder.tvHintTips.setVisibility(View.GONE);
            sendHolder.pbResend.setVisibility(View.GONE);
        } else if (-4 == msg.getSendState()) { //NEED_PAID
            sendHolder.btnResend.setVisibility(View.GONE);
            sendHolder.pbResend.setVisibility(View.GONE);
            sendHolder.tvHintTips.setVisibility(View.GONE);
        } else if (-5 == msg.getSendState()) {// CLOSE_CHAT_SESSION
            sendHolder.tvHintTips.setVisibility(View.GONE);
            sendHolder.btnResend.setVisibility(View.GONE);
            sendHolder.pbResend.setVisibility(View.GONE);
        } else {
            // Any other state is looked up. A found entry shows its description, with resend for
            // every code but 2006. No entry hides all three views.
            ErrorInfoBean errorInfoBean = ErrorInfoManager.getInstance().getErrorInfo(msg.getSendState());
            if (errorInfoBean != null) {
                if (2006 == msg.getSendState()) {
                    sendHolder.btnResend.setVisibility(View.GONE);
                }else {
                    sendHolder.btnResend.setVisibility(View.VISIBLE);
                }
                sendHolder.tvHintTips.setVisibility(View.VISIBLE);
                sendHolder.pbResend.setVisibility(View.GONE);
                sendHolder.tvHintTips.setText(errorInfoBean.getDesc());
            } else {
                sendHolder.tvHintTips.setVisibility(View.GONE);
                sendHolder.btnResend.setVisibility(View.GONE);
                sendHolder.pbResend.setVisibility(View.GONE);
            }
        }

        // The resend listener and its Runnable reach the holder through this final local.
        final SendViewHolder finalViewHolder = sendHolder;
        if (ViewUtils.getBoolean(R.bool.message_support_recall)) {
            final SendViewHolder holder=sendHolder;
            // Returning true consumes the long press, so no click follows it. A new popup anchored
            // at the content view is built on each press.
            sendHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RecallPopupWindow mRecallPopupWindow = new RecallPopupWindow(context, userInfo, msg, recallCallBack);
                    mRecallPopupWindow.show(holder.tvContent);
                    return true;
                }
            });
        }
        sendHolder.btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback decides whether and when the Runnable runs. When it does run, it
                // hides resend and shows the progress bar on this holder.
                messageChatResend.sendMessageAgain(msg, new Runnable() {
                    @Override
                    public void run() {
                        finalViewHolder.btnResend.setVisibility(View.GONE);
                        finalViewHolder.pbResend.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        sendHolder.sdvAvatar.setOnClickListener(onHeadClickListener);
        return convertView;
    }

    /**
     * Filled by inject from the row view and cached as the row's tag under the layout id.
     */
    class SendViewHolder {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvContent;
        @BindViewById
        public Button btnResend;
        @BindViewById
        public ProgressBar pbResend;
        @BindViewById
        public TextView tvHintTips;

        public SendViewHolder(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }
}
