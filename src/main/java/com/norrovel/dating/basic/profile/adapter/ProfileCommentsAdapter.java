/*
 * Binds a list of profile comments into RecyclerView rows, each showing the commenter's avatar,
 * name, body text, a hide or restore control and a divider. The constructor supplies the list and
 * whether the viewer owns the profile; setCommentList replaces the list and setCommentListener
 * supplies the callback for replies, avatar taps and hide taps. onBindViewHolder picks the body
 * text, colors and control visibility from three inputs: whether the comment has a reply target,
 * whether the viewer owns the profile, and whether the comment's active value is "2". Each click
 * handler captures the position it was bound with and passes that index to the listener.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.profile.ProfileCommentBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ProfileCommentsAdapter extends RecyclerView.Adapter<ProfileCommentsAdapter.PreviewCommentsViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ProfileCommentBean> mCommentBeanList;
    /**
     * When true, the hide or restore control is visible and a hidden comment offers "restore";
     * when false, the control is gone and a hidden comment shows a fixed notice instead of its
     * text.
     */
    private boolean isMyProfile;

    public ProfileCommentsAdapter(Context context, List<ProfileCommentBean> commentBeanList, boolean isMyProfile) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mCommentBeanList = commentBeanList;
        this.isMyProfile = isMyProfile;
    }

    /**
     * May stay null; every click handler checks it at click time, so taps before
     * setCommentListener do nothing.
     */
    private CommentItemListener commentItemListener;

    /**
     * Each callback receives the row position captured when the row was bound, which the receiver
     * can use as an index into the same comment list.
     */
    public interface CommentItemListener {
        void onReply(int position);

        void onClickAvator(int position);

        void onClickHide(int position);
    }

    @Override
    public PreviewCommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mLayoutInflater.inflate(R.layout.profile_comments_item, parent, false);
        return new PreviewCommentsViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(PreviewCommentsViewHolder holder, final int position) {
        // Returns before touching the list when it is null or empty, so the get below never runs
        // on a missing list.
        if (mCommentBeanList == null || mCommentBeanList.isEmpty()) {
            return;
        }
        ProfileCommentBean comment = mCommentBeanList.get(position);
        // With no user item nothing below runs, so the row is hidden rather than left showing the
        // previous row's name, text and click listeners.
        UserProfileItemBean userProfileItem = comment.getUser_item();
        holder.itemView.setVisibility(userProfileItem != null ? View.VISIBLE : View.GONE);
        if (userProfileItem != null) {
            // Passes an empty icon string when the user has no picture bean, along with the
            // gender.
            PhotoLoader.setUserAvatar(holder.headerCommentUser, userProfileItem.getGender(),
                    userProfileItem.getPicture() != null ? userProfileItem.getPicture().getIcon() : "");
            holder.tvUserName.setText(userProfileItem.getUsername());
            // Only the owner sees a hidden comment's author name in the hint color; other viewers
            // always get the normal content color.
            if (isMyProfile && "2".equals(comment.getActive())) {
                holder.tvUserName.setTextColor(ContextCompat.getColor(mContext, R.color.hint_text));
            } else {
                holder.tvUserName.setTextColor(ContextCompat.getColor(mContext, R.color.beautiful_edit_text_content_text_color));
            }

            holder.headerCommentUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentItemListener != null) {
                        commentItemListener.onClickAvator(position);
                    }
                }
            });
            holder.tvHideComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentItemListener != null) {
                        commentItemListener.onClickHide(position);
                    }
                }
            });

            // A comment with a reply target gets an "@target " prefix in its text; the branches
            // below split on owner and hidden ("2") in the same way for both kinds of comment.
            if (!TextUtils.isEmpty(comment.getReply_to())) {
                if (isMyProfile) {
                    if ("2".equals(comment.getActive())) {
                        holder.tvHideComments.setText(R.string.restore);
                        holder.tvContent.setText(R.string.profile_comment_hidden);
                        holder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.hint_text));
                    } else {
                        holder.tvHideComments.setText(R.string.pub_Hide);
                        // The trailing space is part of the prefix, so the theme color covers
                        // "@name " and the body color starts right after it. Example: reply_to "x"
                        // and text "hi" give "@x hi", with spans [0,3) and [3,5).
                        String headStr = "@" + comment.getReply_to() + " ";
                        SpannableStringBuilder sp = new SpannableStringBuilder(headStr + comment.getText());
                        // Both spans together cover the whole string, so the colors come from the
                        // spans and not from the view's text color.
                        sp.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.text_theme)), 0,
                                headStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.beautiful_edit_text_content_text_color)), headStr.length(),
                                headStr.length() + comment.getText().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tvContent.setText(sp);
                        holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    holder.tvHideComments.setVisibility(View.VISIBLE);
                } else {
                    // Non-owners see a fixed "hidden by user" string in place of the text, and the
                    // hide control is removed further down.
                    if ("2".equals(comment.getActive())) {
                        holder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.hint_text));
                        holder.tvContent.setText(R.string.profile_comment_hide_by_user);
                    } else {
                        holder.tvHideComments.setText(R.string.pub_Hide);
                        String headStr = "@" + comment.getReply_to() + " ";
                        SpannableStringBuilder sp = new SpannableStringBuilder(headStr + comment.getText());
                        sp.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.text_theme)), 0,
                                headStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.beautiful_edit_text_content_text_color)), headStr.length(),
                                headStr.length() + comment.getText().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tvContent.setText(sp);
                        holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    holder.tvHideComments.setVisibility(View.GONE);
                }
            } else {
                // Plain comments follow the same owner and hidden rules without the prefix; each
                // branch sets the text color explicitly, so a recycled row never keeps the
                // previous row's color.
                if (isMyProfile) {
                    if ("2".equals(comment.getActive())) {
                        holder.tvHideComments.setText(R.string.restore);
                        holder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.hint_text));
                        holder.tvContent.setText(R.string.profile_comment_hidden);
                    } else {
                        holder.tvHideComments.setText(R.string.pub_Hide);
                        holder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.beautiful_edit_text_content_text_color));
                        holder.tvContent.setText(comment.getText());
                    }
                    holder.tvHideComments.setVisibility(View.VISIBLE);
                } else {
                    if ("2".equals(comment.getActive())) {
                        holder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.hint_text));
                        holder.tvContent.setText(R.string.profile_comment_hide_by_user);
                    } else {
                        holder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.beautiful_edit_text_content_text_color));
                        holder.tvContent.setText(comment.getText());
                    }
                    holder.tvHideComments.setVisibility(View.GONE);
                }
            }
            // Only the last row hides its divider. Example: with 3 comments, positions 0 and 1
            // show it and position 2 hides it.
            if (position >= mCommentBeanList.size() - 1) {
                holder.dividerComment.setVisibility(View.GONE);
            } else {
                holder.dividerComment.setVisibility(View.VISIBLE);
            }

            // Tapping anywhere on the row asks the listener to reply to that comment. The text takes
            // its own taps once it has a movement method, so it gets the same listener.
            View.OnClickListener replyListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (commentItemListener != null) {
                        commentItemListener.onReply(position);
                    }
                }
            };
            holder.layoutItemProfileComment.setOnClickListener(replyListener);
            holder.tvContent.setOnClickListener(replyListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps the adapter's default view type, so every row uses the single
        // profile_comments_item layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mCommentBeanList != null ? mCommentBeanList.size() : 0;
    }

    /**
     * Replaces the list reference only; getItemCount and onBindViewHolder read the new list the
     * next time they run.
     */
    public void setCommentList(List<ProfileCommentBean> commentList) {
        this.mCommentBeanList = commentList;
    }

    /**
     * Looks up the six child views once per inflated row, so binding reuses them instead of
     * searching the layout again.
     */
    public class PreviewCommentsViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView headerCommentUser;
        private TextView tvUserName;
        private TextView tvContent;
        private TextView tvHideComments;
        private View dividerComment;
        private LinearLayout layoutItemProfileComment;

        public PreviewCommentsViewHolder(View itemView) {
            super(itemView);
            headerCommentUser = itemView.findViewById(R.id.headerCommentUser);
            tvUserName = itemView.findViewById(R.id.tvCommentsUserName);
            tvContent = itemView.findViewById(R.id.tvCommentsContent);
            tvHideComments = itemView.findViewById(R.id.tvHideComments);
            dividerComment = itemView.findViewById(R.id.dividerComment);
            layoutItemProfileComment = itemView.findViewById(R.id.layoutItemProfileComment);
        }

    }

    /**
     * Can be set after rows are bound, because the handlers read the field when clicked, not when
     * bound.
     */
    public void setCommentListener(CommentItemListener listener) {
        this.commentItemListener = listener;
    }

}
