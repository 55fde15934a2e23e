/*
 * Shows a paged list of comments on a user profile, either the current user's own or another
 * user's named by the launching intent, and lets the owner hide, restore or reply to comments.
 * Pull-to-refresh and load-more callbacks from the XRecyclerView go through requestComments, which
 * fetches queryOffset items starting at pageNum times queryOffset and either replaces or extends
 * commentList, the list the adapter renders. Clicks on adapter items come back through
 * commentItemListener: hiding or restoring reloads from page zero, and replying opens the bottom
 * input bar whose submit button posts the reply and prepends a locally built comment. isLoading
 * blocks a second pull or load-more while one is in flight, and a successful response is applied
 * only if it belongs to the latest requestComments call.
 */
package com.norrovel.dating.basic.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.adapter.ProfileCommentsAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentListBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentPostResultBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.ProfileCommentHideEvent;
import com.norrovel.dating.lib.event.ProfileCommentReplyEvent;
import com.norrovel.dating.lib.event.UserProfileBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.DetectDelEventEditText;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_profile_comments")
public class ProfileCommentsActivity extends ToolbarActivity implements XRecyclerView.LoadingListener {
    @BindViewById(id = "recyclerViewProfileComments")
    private XRecyclerView recyclerViewProfileComments;
    @BindViewById(id = "rl_bottom")
    private RelativeLayout rl_bottom;
    @BindViewById(id = "etComment")
    private DetectDelEventEditText etComment;
    @BindViewById(id = "btnSubmit")
    private Button btnSubmit;
    @BindViewById(id = "mProgressCombineView")
    private ProgressCombineView mProgressCombineView;

    /**
     * Latest comment-list request; requestComments overwrites it on every call, so onSuccess can
     * tell a superseded response from the current one.
     */
    private Call callComments;
    private Call callHideComment;
    private String userId;
    private ProfileCommentsAdapter commentsAdapter;
    private LinkedList<ProfileCommentBean> commentList = new LinkedList<>();
    /**
     * Zero-based page index; it is only advanced after a successful load, so a failed load-more
     * retries the same page.
     */
    private int pageNum = 0;
    /**
     * Page size, used both as the item count and as the multiplier for the offset: page 2 asks for
     * items starting at 40.
     */
    private int queryOffset = 20;
    /**
     * Chooses whether a response replaces the list (refresh) or is appended to it (load-more), and
     * which XRecyclerView completion call ends the spinner.
     */
    private boolean isRefresh = true;
    private volatile boolean isLoading = false;
    private boolean isMyProfile;
    private String replyUsernameTemp;
    /**
     * Comment chosen in onReply; replyComment and createReplyCommentBean read the replied-to user
     * from it.
     */
    private ProfileCommentBean replyCommentBean = null;

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");

        if (isMyProfile) {
            setCenterTitle(R.string.comments_title_my);
        } else {
            setCenterTitle(R.string.comment_user_list_title);
        }
    }

    @Override
    protected void getExtraData() {
        // A missing extra counts as another user's profile; for the own profile userId stays unset
        // and is passed to the request as it is.
        isMyProfile = getIntent().getBooleanExtra("EXTRA_FROM_ME", false);
        if (!isMyProfile) {
            userId = getIntent().getStringExtra("user_profile_id");
        }

    }

    @Override
    protected void initUI() {

        // init recycleView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        // The adapter keeps the commentList reference, so every later change must mutate this same
        // list and then notify the adapter.
        commentsAdapter = new ProfileCommentsAdapter(mContext, commentList, isMyProfile);
        commentsAdapter.setCommentListener(commentItemListener);
        recyclerViewProfileComments.setLayoutManager(linearLayoutManager);
        recyclerViewProfileComments.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerViewProfileComments.setAdapter(commentsAdapter);
        recyclerViewProfileComments.setLoadingMoreEnabled(true);
        recyclerViewProfileComments.setLoadingListener(this);
        // Called after the loading listener is set, so the first page is fetched through onRefresh
        // with the usual isLoading guard.
        recyclerViewProfileComments.refresh();

        // Colours the text and enables the submit button by emptiness, then strips leading spaces;
        // running stops the setText calls below from re-entering this logic through the nested
        // afterTextChanged.
        etComment.addTextChangedListener(new TextWatcher() {
            CharSequence temp;
            boolean running = false;

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    btnSubmit.setEnabled(false);
                    etComment.setTextColor(ViewUtils.getColor(R.color.text_light_gray));
                } else {
                    btnSubmit.setEnabled(true);
                    etComment.setTextColor(ViewUtils.getColor(R.color.text_black));
                }

                if (!running) {
                    running = true;
                    // Input made only of blanks is cleared outright, so a comment can never start
                    // as whitespace.
                    if (TextUtils.isEmpty(temp.toString().trim())) {
                        editable.clear();
                        etComment.setText(editable);
                        etComment.setSelection(0);
                        running = false;
                        return;
                    }

                    if (temp.length() > 0) {
                        // A single character cannot carry a leading space here, because a lone
                        // space was already cleared above.
                        if (temp.length() == 1) {
                            running = false;
                            return;
                        }

                        // index of the last leading blank
                        int position = 0;
                        boolean flag = false;
                        for (int i = 0; i < temp.length(); i++) {
                            char c = temp.charAt(i);
                            if (c != ' ') {
                                break;
                            }
                            position = i;
                            flag = true;
                        }

                        if (flag) {
                            etComment.setText(temp.subSequence(position + 1, temp.length()));
                            etComment.setSelection(etComment.length());
                        }

                    }
                    running = false;
                }
            }


        });

        EventUtils.registerEventBus(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending list and hide requests so their callbacks do not touch this finished
        // activity's views.
        if (callComments != null) {
            callComments.cancel();
        }
        if (callHideComment != null) {
            callHideComment.cancel();
        }
        // Unregistering is wrapped so that a failure there does not break the destroy path.
        try {
            EventUtils.unregisterEventBus(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh() {
        // A pull while a load is running is ignored, so pageNum is not reset under an in-flight
        // request.
        if (!isLoading) {
            isLoading = true;
            pageNum = 0;
            isRefresh = true;
            requestComments();
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            isLoading = true;
            isRefresh = false;
            requestComments();
        } else {
            recyclerViewProfileComments.loadMoreComplete();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            ret = ScreenUtils.isShouldHideInput(v, ev);

            if (ret) {
                // Touches inside the input bar keep the keyboard open, so pressing submit does not
                // dismiss it first.
                if (isTouchPublishRegin(ev)) {
                } else {
                    // hide the soft keyboard
                    ScreenUtils.hideSoftKeyboardIfShow(ProfileCommentsActivity.this);
                    etComment.clearFocus();
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            ret = getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
        }
        return ret;
    }


    @OnClickEvent(ids = {
            "btnSubmit"
    })
    public void onButtonClick(View view) {
        if (view.getId() == R.id.btnSubmit) {
            // Disabling first stops a second tap from sending the same reply twice; the reply
            // callbacks enable it again on failure.
            btnSubmit.setEnabled(false);
            if(!TextUtils.isEmpty(etComment.getText().toString())){
                replyComment();
            }else {
                btnSubmit.setEnabled(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWhenBlocked(UserProfileBlockEvent event) {
        if (event != null && event.userProfileItemBean != null) {
            pageNum = 0;
            isRefresh = true;
            requestComments();
        }
    }


    private void requestComments() {
        // The offset is derived from the page: pageNum 0 fetches items 0 to 19, pageNum 1 fetches
        // items 20 to 39.
        callComments = HttpApiClient.profileComments(userId, pageNum * queryOffset, queryOffset);
        callComments.enqueue(new CustomCallBack<ProfileCommentListBean>() {
            @Override
            public void onSuccess(Call<ProfileCommentListBean> call, ProfileCommentListBean commentsListBean) {
                // A load-more overtaken by a reload (after a block or a hide) is dropped; the reload
                // fills the list.
                if (call != callComments) {
                    recyclerViewProfileComments.loadMoreComplete();
                    return;
                }
                // Advances only for the current call, so the next load-more asks for the following
                // page.
                pageNum++;
                isLoading = false;
                // A refresh clears the old items before adding the new ones, keeping page zero at
                // the top with no duplicates.
                if (isRefresh) {
                    recyclerViewProfileComments.refreshComplete();
                    if (commentList != null) {
                        commentList.clear();
                    }
                } else {
                    recyclerViewProfileComments.loadMoreComplete();
                }

                if (commentList == null) {
                    commentList = new LinkedList<ProfileCommentBean>();
                }

                commentList.addAll(commentsListBean.getRes());
                commentsAdapter.notifyDataSetChanged();
                // The content view is shown only once there is at least one item; an empty result
                // leaves the progress view as it is.
                if (commentsAdapter.getItemCount() > 0) {
                    mProgressCombineView.showContent();
                }

                // Opening the list counts as reading new comments, so both new-comment counters
                // are reset and NoticeEvent is posted for listeners that show them.
                App.getCurrentUser().getComplete_profile_info().setProfile_comments_cnt_new(0);
                App.getInstance().cache_noticeBean.setProfile_comments_cnt_new(0);
                EventUtils.post(new NoticeEvent());
            }

            @Override
            public void onError(BaseBean errorBean) {
                isLoading = false;
                if (isRefresh) {
                    recyclerViewProfileComments.refreshComplete();
                } else {
                    recyclerViewProfileComments.loadMoreComplete();
                }
            }
        });
    }


    /**
     * Sends the hide or restore flag for one comment; on success it shows the matching toast,
     * reloads from page zero and posts ProfileCommentHideEvent with the same id and flag.
     */
    private void hideComment(String commentId, final boolean isHide) {
        callHideComment = HttpApiClient.hideProfileComments(commentId, isHide);
        callHideComment.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                if (isHide) {
                    ToastUtils.textToast(R.string.profile_comment_hide_success, ToastUtils.TOAST_LEVEL_SUCCESS);
                } else {
                    ToastUtils.textToast(R.string.profile_comment_restore_success, ToastUtils.TOAST_LEVEL_SUCCESS);
                }
                // The reload replaces callComments, so an older load-more still in flight is
                // discarded when it returns.
                pageNum = 0;
                isRefresh = true;
                requestComments();
                EventUtils.post(new ProfileCommentHideEvent(commentId, isHide));
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (isHide) {
                    ToastUtils.textToast(R.string.profile_comment_hide_fail);
                } else {
                    ToastUtils.textToast(R.string.profile_comment_restore_fail);
                }
            }
        });
    }

    /**
     * Hides the keyboard, builds the local comment before sending, and posts the current user's
     * id, the text and the replied-to user's id.
     */
    private void replyComment() {
        closeKeyBoard();
        final String replyContent = etComment.getText().toString();
        final ProfileCommentBean replyBean = createReplyCommentBean(replyContent);
        Call<ProfileCommentPostResultBean> callReply = HttpApiClient.replyCommentUser(App.getCurrentUser().getUsr_id(), replyContent, replyCommentBean.getUser_item().getUsr_id());
        callReply.enqueue(new CustomCallBack<ProfileCommentPostResultBean>() {
            @Override
            public void onSuccess(Call<ProfileCommentPostResultBean> call, ProfileCommentPostResultBean response) {
                // On success the input is emptied and the bar hidden, so a new reply needs another
                // tap on a comment's reply action.
                etComment.setText("");
                btnSubmit.setEnabled(false);
                rl_bottom.setVisibility(View.GONE);
                // The server's comment id is kept when present, so later actions on this comment
                // can refer to it; without it the local bean has no id.
                if (response != null && !TextUtils.isEmpty(response.getComment_id())) {
                    replyBean.setComment_id(response.getComment_id());
                }

                // The reply is added to the front of the list without refetching, so page counting
                // is unchanged until the next refresh.
                commentList.addFirst(replyBean);
                commentsAdapter.notifyDataSetChanged();

                EventUtils.post(new ProfileCommentReplyEvent(replyBean));
            }

            @Override
            public void onError(BaseBean errorBean) {
                // Both failure paths show a message and re-enable submit, so the user can retry
                // with the text still in the field.
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
                btnSubmit.setEnabled(true);
            }

            @Override
            public void onFailure(Call<ProfileCommentPostResultBean> call, Throwable t) {
                super.onFailure(call, t);
                ToastUtils.textToast(mContext, R.string.tips_network_unreachable);
                btnSubmit.setEnabled(true);
            }
        });
    }

    private ProfileCommentsAdapter.CommentItemListener commentItemListener = new ProfileCommentsAdapter.CommentItemListener() {
        @Override
        public void onClickHide(int pos) {
            // A click index is used only when the list has items.
            if (commentList != null && !commentList.isEmpty()) {
                ProfileCommentBean commentBean = commentList.get(pos);
                // A comment whose active value is "2" is restored; any other value hides it.
                if ("2".equals(commentBean.getActive())) {
                    hideComment(commentBean.getComment_id(), false);
                } else {
                    hideComment(commentBean.getComment_id(), true);
                }
            }
        }

        @Override
        public void onClickAvator(int pos) {
            // Opens the commenter's profile from a new bean carrying only the name, id and gender,
            // and only when the commenter has a non-empty id.
            if (commentList != null && !commentList.isEmpty()) {
                ProfileCommentBean commentBean = commentList.get(pos);
                UserProfileItemBean commentUserItem = commentBean.getUser_item();
                if (commentUserItem != null) {
                    String userId = commentUserItem.getUsr_id();
                    if (!TextUtils.isEmpty(userId)) {
                        UserProfileItemBean userProfileItem = new UserProfileItemBean();
                        userProfileItem.setUsername(commentUserItem.getUsername());
                        userProfileItem.setUsr_id(commentUserItem.getUsr_id());
                        userProfileItem.setGender(commentUserItem.getGender());
                        IntentUtils.toUserProfile(mContext, userProfileItem, true, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                }
            }


        }

        @Override
        public void onReply(int pos) {
            if (commentList != null && !commentList.isEmpty()) {
                // Replies are only offered on the current user's own profile, and never to the
                // user's own comments.
                if (isMyProfile) {
                    try {
                        ProfileCommentBean commentBean = commentList.get(pos);
                        UserProfileItemBean commentUserItem = commentBean.getUser_item();
                        if (commentUserItem != null && !TextUtils.isEmpty(commentUserItem.getUsr_id())) {
                            if (!commentUserItem.getUsr_id().equals(App.getCurrentUser().getUsr_id())) {
                                rl_bottom.setVisibility(View.VISIBLE);
                                // The hint shows who is being replied to, for example "@anna " for
                                // a comment by anna; the field itself stays empty, so submit stays
                                // disabled until text is typed.
                                replyUsernameTemp = "@" + commentUserItem.getUsername() + " ";
                                etComment.setHint(replyUsernameTemp);
                                replyCommentBean = commentList.get(pos);
                                etComment.requestFocus();
                                ScreenUtils.showSoftKeyboard(ProfileCommentsActivity.this);
                                InputMethodManager inputManager = (InputMethodManager) etComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    /**
     * Builds the comment shown locally after a reply from the current user's name, id, gender and
     * first picture; if any step throws, the partly filled bean is returned anyway.
     */
    private ProfileCommentBean createReplyCommentBean(String replyContent) {
        ProfileCommentBean replyBean = new ProfileCommentBean();
        try {
            replyBean.setText(replyContent);
            replyBean.setReply_to(replyCommentBean.getUser_item().getUsername());
            replyBean.setPoster_id(App.getCurrentUser().getUsr_id());
            UserProfileItemBean profileItemBean = new UserProfileItemBean();
            profileItemBean.setGender(App.getCurrentUser().getGender());
            profileItemBean.setUsername(App.getCurrentUser().getUsername());
            profileItemBean.setUsr_id(App.getCurrentUser().getUsr_id());
            // The first profile picture serves as the avatar; with no pictures the picture is left
            // unset.
            if (App.getCurrentUser().getComplete_profile_info().getPictures() != null && App.getCurrentUser().getComplete_profile_info().getPictures().size() > 0) {
                profileItemBean.setPicture(App.getCurrentUser().getComplete_profile_info().getPictures().get(0));
            }
            replyBean.setUser_item(profileItemBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return replyBean;
    }

    /**
     * Hit-tests the touch against the bottom bar's window position and size; bounds are strict, so
     * for a bar at top 1800 with height 150, y 1900 is inside and y 1800 is outside.
     */
    private boolean isTouchPublishRegin(MotionEvent event) {
        int[] publishLayout = {0, 0};
        rl_bottom.getLocationInWindow(publishLayout);
        int leftPublish = publishLayout[0];
        int topPublish = publishLayout[1];
        int rightPublish = 0;
        int bottomPblish = 0;
        bottomPblish = topPublish + rl_bottom.getHeight();
        rightPublish = leftPublish + rl_bottom.getWidth();
        if (event.getX() > leftPublish && event.getX() < rightPublish &&
                event.getY() > topPublish && event.getY() < bottomPblish) {
            return true;
        } else {
            return false;
        }
    }


}
