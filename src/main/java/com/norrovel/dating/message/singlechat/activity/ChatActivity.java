/*
 * Runs a one-to-one chat screen: a live Realm query of messages feeds a ChatListAdapter, older
 * history is fetched page by page through syncMessage and comes back as an IMChatUIEvent, and text
 * or images go out through the inherited sendMsg. initUI must run first, because it builds the
 * adapter, the action sheet and the EventBus registration that most other methods and event
 * handlers depend on; onDestroy undoes the registration. Scroll position after each load is
 * steered by shared flags (isPull, isBottom, old_size): one step sets them, and
 * setListViewPosition consumes and resets them. The action sheet shows the labels held in
 * reportTypeList, which the block, share and profile callbacks rewrite in place, and a click is
 * dispatched by comparing the label text. A recall sends a retract stanza over the XMPP connection
 * and stores the message as RETRACTED, first fetching history when the message has no server id
 * yet.
 */
package com.norrovel.dating.message.singlechat.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.activity.ReportActivity;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.LifeCycleHander;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.constant.im.UserType;
import com.norrovel.dating.lib.dialog.ActionSheetDialog;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.ReportDialog;
import com.norrovel.dating.lib.event.IMChatUIEvent;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.event.IMRetractLoadMessagesEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.OpenProfileEvent;
import com.norrovel.dating.lib.event.RefuseApproveEvent;
import com.norrovel.dating.lib.event.ReportSendPhotoEvent;
import com.norrovel.dating.lib.event.ReportSuccessEvent;
import com.norrovel.dating.lib.event.SendMessageEvent;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.event.UserWinkEvent;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.BeanPropertiesUtil;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.FileUtil;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.RateUsUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.norrovel.dating.lib.widget.TopReminder;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.IMMessageHistorySyncTask;
import com.norrovel.dating.message.im.IMUtils;
import com.norrovel.dating.message.im.extension.RetractExtension;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.popupwindow.RecallPopupWindow;
import com.norrovel.dating.message.repository.RealmHelper;
import com.norrovel.dating.message.singlechat.adapter.ChatListAdapter;
import com.norrovel.dating.message.singlechat.task.IMClearUnreadTask;
import com.norrovel.dating.message.util.AdapterUtils;
import com.norrovel.dating.message.widget.ChatInput;
import com.norrovel.dating.message.widget.ChatListView;
import com.norrovel.dating.message.widget.MessageRelativeLayout;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * @function : 实现IMChatUIEvent事件，同步或加载服务器聊天记录
 * 实现SendMessageEvent事件，重新创建chatUserName,mChat
 */
@BindLayoutById(layoutId = "activity_single_chat")
public class ChatActivity extends ChatDataActivity implements ChatMessageListener,
        ChatInput.OnEditListener,
        SwipeRefreshLayout.OnRefreshListener,
        RecallPopupWindow.RecallCallBack {
    @BindViewById
    private ChatListView mChatListView;
    @BindViewById
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @BindViewById
    private ChatInput mChatInput;
    @BindViewById
    private MessageRelativeLayout mMessageRelativeLayout;
    @BindViewById
    private RelativeLayout new_message_rl;
    @BindViewById
    private TextView new_message_tv_num;
    @BindViewById
    private TopReminder mTopReminder;
    /**
     * Target file for a camera capture. sendPhoto sets it and onActivityResult reads it back; if
     * no temp file can be created, it keeps its previous value, which is null at first.
     */
    private android.net.Uri fileUri;
    /**
     * Request code for the camera capture; a successful result only opens the preview screen and
     * sends nothing yet.
     */
    private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Request code for the gallery pick; like the camera result, it only leads to the preview.
     */
    private static final int IMAGE_STORE = 200;
    /**
     * Request code for ImagePreviewActivity; only this result actually sends an image message.
     */
    private static final int IMAGE_PREVIEW = 400;

    /**
     * Created in bindDataView. Most handlers dereference it without a check, so they depend on
     * initUI having run.
     */
    public ChatListAdapter mAdapter;
    /**
     * Serves as the adapter's first show size and as the page size passed to each syncMessage
     * call.
     */
    private int pageSize = 16;
    /**
     * Live query returned by getMsgList; its change listener in bindDataView refreshes the list
     * whenever stored messages change.
     */
    public RealmResults<Msg> mDataArrays;
    /**
     * Written by updatedUI, by the adapter's updateWinkState callback and by onUserEventWink.
     */
    public boolean canWink = true;
    // 删除菜单
    private boolean isShowDelete = false;
    /**
     * isPull is set by onRefresh and reset by setListViewPosition, which uses it to keep the
     * reading position after older rows are added. isStopUI is true only while a finger is down on
     * the list.
     */
    public boolean isPull = false, isStopUI = false;
    /**
     * Set by sendMsg so the next setListViewPosition re-attaches the adapter and jumps to the last
     * row, then cleared there.
     */
    public boolean isBottom = false;
    public boolean isBlock = false;
    /**
     * Becomes true after the first history event arrives; until then onRefresh shows the spinner
     * but requests nothing.
     */
    public boolean isInitMessageHistory = false;
    /**
     * Paging cursor for syncMessage: null for the first page, then replaced by the minDate of each
     * history event.
     */
    private Date minDate = null;
    /**
     * The same instance is handed to the adapter, so updatedUI copies new values into it rather
     * than replacing it.
     */
    private UserInfoXMPPBean mUserInfoXMPPBean = new UserInfoXMPPBean();
    private ActionSheetDialog actionSheetDialog;
    @BindViewById
    private LinearLayout lnlTipsContainer;
    @BindViewById
    private TextView btnOpenProfile;
    @BindViewById
    private Button btnBrowse;
    @BindViewById
    private Button btnFeedback;
    // UpgradeTips
    @BindViewById
    private TextView tvUpgrade;
    /**
     * Action sheet labels. They are matched by text in the click listener, so inserting, replacing
     * or removing a label changes which actions the user sees. The list is built once in
     * initActionSheet and then edited in place.
     */
    private List<String> reportTypeList;
    /**
     * Created lazily in recall and cancelled by the IMRetractLoadMessagesEvent handler.
     */
    private Dialog loadingDialog;

    // 当前未读消息状态
    private boolean isUnread = true;
    /**
     * These three views are cached from mTopReminder by initTopReminder for showReminder to fill
     * in.
     */
    private TextView topReminderTv;
    private ImageView topReminderIcon;
    private LinearLayout topReminderContent;
    /**
     * Adapter count captured when a pull starts; setListViewPosition subtracts it from the new
     * count to find the former top row.
     */
    private int old_size = 0;
    /**
     * The block or unblock label currently in reportTypeList; its index is looked up so the label
     * can be swapped in place.
     */
    private String subMenuBlockUser;

    /**
     * The share or unshare label currently in reportTypeList, tracked the same way as
     * subMenuBlockUser.
     */
    private String subMenuShareUser;
    private ReportDialog reportDialog = null;
    @BindViewById
    private TextView tvBlockedTips;

    /**
     * Inflates the profile and delete items; onPrepareOptionsMenu decides which of them are
     * visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return true;
    }

    /**
     * Tints the navigation icon while it is pressed. The listener returns false, so the touch
     * still reaches the toolbar's normal navigation handling.
     */
    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Press uses the disabled color and release restores the theme color;
                            // other actions leave the tint as it is.
                            mToolbar.getNavigationIcon().setColorFilter(
                                    ContextCompat.getColor(mContext, R.color.text_theme_disable),
                                    PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(
                                    ContextCompat.getColor(mContext, R.color.text_theme),
                                    PorterDuff.Mode.SRC_IN);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Service accounts (live support, support, counselor) get neither item. For other users,
     * isShowDelete picks exactly one of profile or delete.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 是否为客服——隐藏资料菜单，客服不需要显示资料按钮

        UserType userType = IMUtils.getImUserType(chatUser, getResources().getBoolean(R.bool.is_show_MMCounselor));
        // getImUserType takes the resource flag, so whether a chat counts as MMCOUNSELOR depends
        // on the build's is_show_MMCounselor value.
        if (userType == UserType.LIVESUPPORT
                || userType == UserType.SUPPORT
                || userType == UserType.MMCOUNSELOR) {
            menu.findItem(R.id.action_message_profile).setVisible(false);
            menu.findItem(R.id.action_message_delete).setVisible(false);
        } else {
            if (isShowDelete) {

                menu.findItem(R.id.action_message_profile).setVisible(false);
                menu.findItem(R.id.action_message_delete).setVisible(true);
            } else {
                menu.findItem(R.id.action_message_profile).setVisible(true);
                menu.findItem(R.id.action_message_delete).setVisible(false);
            }
        }
        MenuItem menuItem = menu.findItem(R.id.action_message_profile);
        // The profile item uses a custom action view, so the click is attached to its first child
        // instead of going through onOptionsItemSelected. The cast needs that view to be a
        // ViewGroup.
        View view = MenuItemCompat.getActionView(menuItem);
        ((ViewGroup) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet exists once initUI has run; before that a click does nothing.
                if (actionSheetDialog != null) {
                    if (actionSheetDialog.isShowing()) {
                        actionSheetDialog.dismissMenu();
                    } else {
                        // Rebuilt before every opening so the sheet reflects the latest edits to
                        // reportTypeList and the current message count.
                        initActionSheet();
                        actionSheetDialog.showMenu();
                    }
                }
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The keyboard is hidden before any item is handled, so leaving or deleting never leaves it
     * open over the next screen.
     */
    @SuppressWarnings("static-access")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);// 隐藏你的软键盘
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        int id = item.getItemId();
        // back stores the draft and, for chats opened from a notification, opens the main page
        // before finishing.
        if (id == android.R.id.home) {
            back();
        } else if (id == R.id.action_message_delete) {
            deleteConversion();
            back();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order matters: initView needs the bound views, bindDataView creates mAdapter, and
     * initActionSheet reads the adapter's count.
     */
    @Override
    protected void initUI() {
        super.initUI();
        initTopReminder();
        initView();
        bindDataView();
        initActionSheet();
        // Registration comes after the adapter exists, because every subscriber here touches
        // mAdapter or reportTypeList.
        EventBus.getDefault().register(this);
        // Must run after bindDataView, which creates mAdapter, and after register, so the event
        // that ends the load is not posted before this screen listens. The first history page
        // starts with a null minDate.
        syncMessage(chatUser, minDate, mAdapter.getShowSize(), pageSize);
    }

    /**
     * Caches the TopReminder's inner views and centers its text for the blocked-user banner.
     */
    private void initTopReminder() {
        topReminderContent = mTopReminder.getContent();
        topReminderIcon = mTopReminder.getIcon();
        topReminderTv = mTopReminder.getTextView();
        topReminderTv.setGravity(Gravity.CENTER);
    }

    /**
     * Wires keyboard, pull-to-refresh, touch and scroll listeners, and sets the reply state and
     * hint from the current user's gold status.
     */
    private void initView() {
        // mKeyBoardListener is inherited. When the keyboard opens, the list moves toward its end
        // so the latest messages stay in view.
        mKeyBoardListener = new ToolbarActivity.KeyBoardListener() {

            @Override
            public void onShowKeyboard(int height) {
                mChatListView.setSelection(mChatListView.getBottom());
            }

            @Override
            public void onHideKeyboard() {
            }
        };
        // A pull calls onRefresh, which loads the next older page.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The list never takes focus, so tapping it does not pull focus away from the input field.
        mChatListView.setFocusable(false);
        mChatListView.setFocusableInTouchMode(false);
        mChatListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press collapses the input panel, moving hides the keyboard, and release or
                // cancel clears isStopUI.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下时收起聊天输入菜单
                        isStopUI = true;
                        mChatInput.setInputMode(ChatInput.InputMode.NONE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ScreenUtils.hideSoftKeyboardIfShow(ChatActivity.this);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isStopUI = false;
                        break;
                }
                // Returning false lets the list keep its own scrolling and item clicks.
                return false;
            }
        });

        mMessageRelativeLayout.setListView(mChatListView);
        mChatInput.refreshReplyState(getCurrentUser().isGolden());
        if (App.getCurrentUser().isGolden()) {
            mChatInput.setHint(ViewUtils.getString(R.string.hint_message_send_gold));
        } else {
            mChatInput.setHint(ViewUtils.getString(R.string.hint_message_send));
        }

        if (getIntent().getBooleanExtra("messageRateUs", false) && RateUsUtil.shouldShow(mContext)) {
            RateUsUtil.showRateUsDialog(mContext, getString(R.string.you_have_got_a_mutual_match));
        }
        // Drives the new-message badge. oldMesssageNum is the row count when the user was last at
        // the bottom, and the badge counts rows added since then.
        mChatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mAdapter != null && mAdapter.getColl() != null) {
                    // True when rows lie below the visible window. Example: 40 rows, first visible
                    // 20, 10 visible gives 40 - 20 = 20 > 10, so there are unseen rows.
                    isShowNewMsg = totalItemCount - firstVisibleItem > visibleItemCount;
                    // Example: baseline 30 and 33 rows now gives a value of 3.
                    int value = mAdapter.getColl().size() - oldMesssageNum;
                    // At 15 or more new rows the badge is neither shown nor hidden here; only the
                    // baseline is reset, once the user reaches the bottom.
                    if (value < 15) {
                        if (isShowNewMsg && value > 0 && value < mAdapter.getColl().size()) {
                            new_message_rl.setVisibility(android.view.View.VISIBLE);
                            // Counts above 10 show as "10+". Example: baseline 30 and 42 rows
                            // gives 12, shown as "10+".
                            new_message_tv_num.setText(value > 10 ? "10+" : ("" + value));
                        } else {
                            new_message_rl.setVisibility(android.view.View.GONE);
                            new_message_tv_num.setText("");
                        }
                        // At the bottom, the current count becomes the baseline, so the next badge
                        // counts from here.
                        if (!isShowNewMsg) {
                            oldMesssageNum = mAdapter.getColl().size();
                        }
                    } else if (!isShowNewMsg) {
                        oldMesssageNum = mAdapter.getColl().size();
                    }
                }
            }
        });
        // Tapping the count jumps to the end and hides the badge until the next scroll recomputes
        // it.
        new_message_tv_num.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mChatListView.setSelection(mChatListView.getBottom());
                new_message_rl.setVisibility(View.GONE);
            }
        });
    }

    // 副标题加载
    private void bindDataView() {
        // Sets the title and input visibility by user type, then binds the live message query to a
        // new adapter, restores the saved draft and may show the first-message tip.
        if (chatUser != null) {
            mToolbar.setTitle("");
            UserType userType = IMUtils.getImUserType(chatUser, ViewUtils.getBoolean(R.bool.is_show_MMCounselor));
            // Support chats hide the input and offer the feedback button instead; the other
            // service types keep the input.
            if (userType == UserType.SUPPORT) {
                setCenterTitle("Support");
                btnFeedback.setVisibility(View.VISIBLE);
                mChatInput.setVisibility(View.GONE);
            } else if (userType == UserType.LIVESUPPORT) {
                setCenterTitle("Live Support");
                btnFeedback.setVisibility(View.GONE);
                mChatInput.setVisibility(View.VISIBLE);
            } else if (userType == UserType.MMCOUNSELOR) {
                setCenterTitle("MM Counselor");
                btnFeedback.setVisibility(View.GONE);
                mChatInput.setVisibility(View.VISIBLE);
            } else {
                if ("1".equals(chatUser.getBlock_by_me())) { // 屏蔽用户的消息隐藏输入窗口
                    setCenterTitle(chatUser.getUsername());
                    btnFeedback.setVisibility(View.GONE);
                    mChatInput.setVisibility(View.GONE);
                } else {
                    setCenterTitle(chatUser.getUsername());
                    btnFeedback.setVisibility(View.GONE);
                    mChatInput.setVisibility(View.VISIBLE);
                }
            }
        }
        // Must be assigned before the adapter is built, since the adapter is given this same live
        // result.
        mDataArrays = getMsgList();
        // The resend callback hands the message to the inherited resendMsg. The profile-click
        // callback hides the tips container, and the wink callback updates canWink.
        mAdapter = new ChatListAdapter((BaseActivity) mActivity, mDataArrays, chatUser, mUserInfoXMPPBean, new ChatListAdapter.MessageChatResend() {
            @Override
            public void sendMessageAgain(Msg msg, Runnable callback) {
                resendMsg(msg);
            }
        }, new AdapterUtils.RefreshUI() {
            @Override
            public void onProfileClick() {
                showProfileClose(false);
            }

            @Override
            public void updateWinkState(boolean isWink) {
                canWink = isWink;
            }
        }, isShowDelete, this);
        mAdapter.setContentView(mContentView);
        // The adapter starts by showing pageSize rows; later steps grow this through setShowSize.
        mAdapter.setShowSize(pageSize);
        mChatListView.setAdapter(mAdapter);

        // Runs on every change to the stored messages. The scan stops at the first message whose
        // send state is 2004, after calling getChatUser, so messages after it are not checked for
        // reply rights.
        mDataArrays.addChangeListener(new RealmChangeListener<RealmResults<Msg>>() {
            @Override
            public void onChange(RealmResults<Msg> element) {

                for (Msg msg : element) {
                    if (msg.getSendState() == 2004) {
                        getChatUser();
                        break;
                    } else {
                        if (msg.getFromMe() == 0) {// 0是接受1是发送
                            // Any received message that is not a system, match or wink message,
                            // from a user who is not a guest, turns replying on.
                            if (!MsgType.TYPE.SYSINFO.toString().equals(msg.getType()) &&
                                    !MsgType.TYPE.MATCH_SUCCESS.toString().equals(msg.getType()) &&
                                    !MsgType.TYPE.WINK.toString().equals(msg.getType()) &&
                                    !"1".equals(chatUser.getIsGuest())) {
                                mChatInput.refreshReplyState(true);
                            }
                        }
                    }
                }
                /**
                 * 通知adapter 去刷新。
                 */
                mAdapter.notifyDataSetChanged();
                // Recomputed after each change, because the tip text depends on which side has
                // sent what.
                showOrHideUpgradeTips();
            }

        });
        mChatInput.setListener(this);
        // Drafts are keyed by the user id as a string; an empty draft leaves the input untouched.
        String content = ScreenUtils.MessageDraftUtils.fetch(mContext, "" + chatUser.getUserid());
        if (!TextUtils.isEmpty(content)) {
            mChatInput.setText(content);
        }
        // The tip appears only when getTipsShow holds and no IMUser rows are stored.
        if (getTipsShow()) {
            firstMsgTip();
        }
    }

    /**
     * False for the three service usernames (compared case-sensitively) and once the cache key
     * holds any value, which the tip's button writes.
     */
    public boolean getTipsShow() {
        return !"LiveSupport".equals(chatUser.getUsername())
                && !"support".equals(chatUser.getUsername())
                && !"MMCounselor".equals(chatUser.getUsername())
                && ACache.get(mContext).getAsString("ACACHE_KEY_MESSAGE_TIPS_SHOW") == null;
    }

    /**
     * Shows the first-message notice only while the local store has no IMUser rows. Only its
     * button records the cache key, so closing the dialog any other way lets it appear again.
     */
    private void firstMsgTip() {
        MessageDao mDao = new MessageDao();
        RealmResults<IMUser> mIMUsers = mDao.getIMUser();
        // The result is only counted, so the Realm can be closed right after, even while the
        // dialog is showing.
        if (mIMUsers.size() == 0) {
            CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(mContext).builder();
            mCustomAlertDialog.setIconWithTheme(ContextCompat.getDrawable(mContext, R.drawable.icon_reporticon), true);
            mCustomAlertDialog.setIconSize(ScreenUtils.dip2px(mContext, 45), ScreenUtils.dip2px(mContext, 45));
            mCustomAlertDialog.setMsg(R.string.first_message_tip);
            mCustomAlertDialog.setNegativeButton(R.string.first_message_btn,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Any non-null value suppresses the tip for good, because getTipsShow
                            // only checks for null.
                            ACache.get(mContext).put("ACACHE_KEY_MESSAGE_TIPS_SHOW", "YES");
                        }
                    });
            mCustomAlertDialog.show();
        }
        // Closed on both paths; the dialog keeps no reference to the query result.
        mDao.closeRealm();
    }

    /**
     * 解决：Listview只要有一条可用，显示时总无法显示Listview完整内容(别的button或者Layout的高度)
     *
     * @param value
     */
    public void showProfileClose(boolean value) {
        // When true, the container is shown unless upgrade tips apply, in which case it is hidden
        // so the two never show together.
        if (value) {
            if (isShowUpgradeTips()) {
                lnlTipsContainer.setVisibility(View.GONE);
            } else {
                lnlTipsContainer.setVisibility(View.VISIBLE);
                final boolean isListViewReachBottomEdge = isListViewReachBottomEdge(mChatListView); // Listview是否可以看到底部
                if (isListViewReachBottomEdge) {
                    // Posted so it runs on a later turn of the main loop, after the container's
                    // visibility change.
                    App.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A show size one above the count displays every loaded row, and
                            // selecting past the last index scrolls to the end so the container
                            // does not cover the newest message.
                            mAdapter.setShowSize(mAdapter.getCount() + 1);
                            mChatListView.setSelection(mChatListView.getCount() + 1);
                        }
                    });
                }
            }
        } else {
            lnlTipsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 判断是否到底了
     *
     * @param listView
     * @return
     */
    public boolean isListViewReachBottomEdge(final ListView listView) {
        // True only if the last adapter row is on screen and its bottom edge fits within the
        // list's height.
        boolean result = false;
        // Example: 20 rows with last visible position 19 passes. On an empty list both sides are
        // -1, but getChildAt(-1) gives null, so the result stays false.
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            // Child views are indexed from the first visible row, so the adapter position is
            // converted to a child index.
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            if (bottomChildView != null) {
                // Example: list height 800 and last child bottom 790 gives true; a bottom of 820
                // means the row is cut off.
                result = (listView.getHeight() >= bottomChildView.getBottom());
            }
        }
        return result;
    }

    /**
     * Decides whether the upgrade tip applies. An empty conversation returns true. Otherwise the
     * rule depends on the current user's gold status.
     */
    private boolean isShowUpgradeTips() {
        List<Msg> list = getMsgList();
        // getMsgList is queried afresh here instead of using mDataArrays.
        if (list.size() != 0) {
            boolean useUpgrateTips = false;
            // A Realm instance is held for the duration of the scan and closed before returning.
            Realm mRealm = RealmHelper.getInstance();
            for (Msg list1 : list) {
                // Gold: the result is false as soon as any received chat, image, email, wink,
                // retracted or match message is found; otherwise it is true.
                if (App.getCurrentUser().isGolden()) {
                    if (MsgType.TYPE.CHAT.toString().equals(list1.getType())
                            || MsgType.TYPE.IMAGE.toString().equals(list1.getType())
                            || MsgType.TYPE.EMAIL.toString().equals(list1.getType())
                            || MsgType.TYPE.WINK.toString().equals(list1.getType())
                            || MsgType.TYPE.RETRACTED.toString().equals(list1.getType())
                            || MsgType.TYPE.MATCH_SUCCESS.toString().equals(list1.getType())) {
                        if (list1.getFromMe() == 1) {
                            useUpgrateTips = true;
                        } else {
                            useUpgrateTips = false;
                            break;
                        }
                    } else {
                        useUpgrateTips = true;
                    }
                } else {
                    // Non-gold: the result is false as soon as any sent chat, image, email or
                    // retracted message is found; otherwise it is true.
                    if (MsgType.TYPE.CHAT.toString().equals(list1.getType())
                            || MsgType.TYPE.IMAGE.toString().equals(list1.getType())
                            || MsgType.TYPE.EMAIL.toString().equals(list1.getType())
                            || MsgType.TYPE.RETRACTED.toString().equals(list1.getType())) {
                        if (list1.getFromMe() == 1) {
                            useUpgrateTips = false;
                            break;
                        } else {
                            useUpgrateTips = true;
                        }
                    } else {
                        useUpgrateTips = true;
                    }
                }
            }
            mRealm.close();
            return useUpgrateTips;
        }
        // No messages yet counts as a case for the tip.
        return true;
    }

    /**
     * Callback with the peer's profile. Code "0" applies reply, wink, block and share state; "125"
     * marks the current user as removed. Every code then posts a scroll to the end.
     */
    @Override
    public void updatedUI(String errCode, UserInfoXMPPBean mUser) {
        if ("0".equals(errCode)) {
            // Winking is allowed only when the peer's profile is open ("1") and no wink has been
            // sent yet ("0").
            if ("1".equals(mUser.getIsOpenProfile()) && "0".equals(mUser.getIsWinked())) {
                canWink = true;
            } else {
                canWink = false;
            }
            // Gold users can always reply; others depend on the server's can_reply being 1.
            if (App.getCurrentUser().isGolden()) {
                mChatInput.refreshReplyState(true);
            } else {
                mChatInput.refreshReplyState(mUser.getCan_reply() == 1);
            }
            // getBlock_by_me is dereferenced directly, so the server must supply it.
            if (mUser.getBlock_by_me().equals("1")) {
                subMenuBlockUser = ViewUtils.getString(R.string.label_unblock);
                showReminder(true);
                isBlock = true;
            } else {
                isBlock = false;
                subMenuBlockUser = ViewUtils.getString(R.string.label_block);
                showProfileClose();
                mChatInput.setVisibility(View.VISIBLE);
                btnBrowse.setVisibility(View.GONE);
            }
            // The block label is replaced where it was, or inserted just before the final entry.
            // Example: [A, B, C, D] with no label becomes [A, B, C, label, D].
            int index = reportTypeList.indexOf(subMenuBlockUser);
            if (index == -1) {
                reportTypeList.add(reportTypeList.size() - 1,
                        subMenuBlockUser);
            } else {
                reportTypeList.set(index, subMenuBlockUser);
            }
            // Share entries appear only if the current user has an active private photo and has
            // not blocked the peer; otherwise both share labels are removed.
            if (isHasActivePrivatePhoto(App.getCurrentUser().getComplete_profile_info().getPrivate_pictures()) && !mUser.getBlock_by_me().equals("1")) {
                // A value of 1 means the peer can already see the album, so "unshare" is offered.
                // The label goes at position 1, or replaces the one tracked in subMenuShareUser.
                if (mUser.getUser_can_access_my_private_ablum() == 1) {
                    int indexs = reportTypeList.indexOf(subMenuShareUser);
                    if (indexs == -1) {
                        reportTypeList.add(1, ViewUtils.getString(R.string.unshare_private_photos));
                    } else {
                        reportTypeList.set(indexs, ViewUtils.getString(R.string.unshare_private_photos));
                    }
                    subMenuShareUser = ViewUtils.getString(R.string.unshare_private_photos);
                } else {
                    int indexs = reportTypeList.indexOf(subMenuShareUser);
                    if (indexs == -1) {
                        reportTypeList.add(1, ViewUtils.getString(R.string.share_private_photos));
                    } else {
                        reportTypeList.set(indexs, ViewUtils.getString(R.string.share_private_photos));
                    }
                    subMenuShareUser = ViewUtils.getString(R.string.share_private_photos);
                }
            } else {
                isSharePhotos(false, false, true);
            }
            // Copied into the instance the adapter holds. A copy failure is only printed, and the
            // adapter keeps the old values.
            try {
                BeanPropertiesUtil.copyProperties(mUser, mUserInfoXMPPBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("125".equals(errCode)) {
            // 已被移除，隐藏更多窗口，文本输入窗口
            isShowDelete = true;
            // Removed from the conversation: the banner replaces the input. The options menu is
            // rebuilt with isShowDelete set, so only the delete item shows.
            mTopReminder.show(getString(R.string.message_self_remove_member));
            mChatInput.setVisibility(View.GONE);
            btnBrowse.setVisibility(View.GONE);
            this.invalidateOptionsMenu();// 当Activity的Toolbar改变时，重绘
        }
        // Posted for every result code so the list grows to its full count and lands on the newest
        // row after the views above change.
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setShowSize(mAdapter.getCount() + 1);
                mChatListView.setSelection(mChatListView.getCount() + 1);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Chooses whether to show the profile-hidden tips from the privacy preferences: hidden to all
     * shows them, favorites-only shows them for a peer who is not favorited, and anything else
     * hides them.
     */
    private void showProfileClose() {
        boolean isOpenProfile = LockSharedpreferences.getHideToAll(mContext);
        if (isOpenProfile) {
            showProfileClose(isOpenProfile);
        } else {
            // With favorites-only set, a null profile bean or a favorited peer leaves the
            // container as it is.
            isOpenProfile = LockSharedpreferences.getShowtofavoriteonly(mContext);
            if (isOpenProfile) {
                if (mUserProfileItemBean != null) {
                    if (!mUserProfileItemBean.isFavorited()) {
                        showProfileClose(true);
                    }
                }
            } else {
                showProfileClose(false);
            }
        }
    }


    /**
     * Opens the report screen for this peer. mUserProfileItemBean must be loaded, since its id is
     * read without a check.
     */
    private void openReport() {
        String[] reportList = ViewUtils.getStringArray(R.array.reportOption);
        Intent intentReport = new Intent(this, ReportActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("user_profile_id",
                mUserProfileItemBean.getUsr_id());
        mBundle.putStringArray("reportList", reportList);
        // The type "message" is what onReportSuccessEvent filters on to show its confirmation.
        mBundle.putString("reportType", "message");
        intentReport.putExtras(mBundle);
        startActivity(intentReport);
    }

    /**
     * True shows the blocked banner with the peer's username, hides the input, keyboard, icon and
     * tips. False hides the banner, shows the input and re-evaluates the tips.
     */
    private void showReminder(boolean isShow) {
        if (isShow) {
            final String blockedUserTips = String.format(
                    getString(R.string.message_blocked_member),
                    chatUser.getUsername());
            SpannableString spanStr = new SpannableString(blockedUserTips);
            topReminderContent.setVisibility(View.VISIBLE);
            // If the formatted text is empty, the banner shows without text and the input stays
            // visible.
            if (!TextUtils.isEmpty(spanStr)) {
                topReminderTv.setText(spanStr);
                ScreenUtils.hideSoftKeyboardIfShow(this);
                // A highlight color of 0 is transparent, so tapping a link in the text leaves no
                // colored box. LinkMovementMethod is what makes link spans clickable.
                topReminderTv.setHighlightColor(0);
                topReminderTv
                        .setMovementMethod(LinkMovementMethod.getInstance());
                mChatInput.setVisibility(View.GONE);
            }
            topReminderIcon.setVisibility(View.GONE);
            showProfileClose(false);
        } else {
            topReminderContent.setVisibility(View.GONE);
            mChatInput.setVisibility(View.VISIBLE);
            showProfileClose();
            mChatInput.setVisibility(View.VISIBLE);
            btnBrowse.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the share entry of the action sheet and the bean's album access in step. isClear
     * removes both labels, and isTips adds a toast. Does nothing once the activity is finishing.
     */
    @Override
    public void isSharePhotos(boolean isShare, boolean isTips, boolean isClear) {
        if (!isFinishing()) {
            // Clearing leaves subMenuShareUser unchanged, so a later add finds no index and
            // inserts at position 1.
            if (isClear) {
                reportTypeList.remove(ViewUtils.getString(R.string.share_private_photos));
                reportTypeList.remove(ViewUtils.getString(R.string.unshare_private_photos));
            } else {
                // Example: [A, B, C] with no share label tracked becomes [A, unshare, B, C], and
                // access is recorded as 1.
                if (isShare) {
                    if (isTips) {
                        ToastUtils.textToastOnce(this, R.string.toast_shared_private_photos_successfully, ToastUtils.TOAST_LEVEL_SUCCESS);
                    }
                    int index = reportTypeList.indexOf(subMenuShareUser);
                    if (index == -1) {
                        reportTypeList.add(1, ViewUtils.getString(R.string.unshare_private_photos));
                    } else {
                        reportTypeList.set(index, ViewUtils.getString(R.string.unshare_private_photos));
                    }
                    subMenuShareUser = ViewUtils.getString(R.string.unshare_private_photos);
                    mUserProfileItemBean.setUser_can_access_my_private_ablum(1);
                } else {
                    if (isTips) {
                        ToastUtils.textToastOnce(this, R.string.toast_stopped_sharing_private_photos, ToastUtils.TOAST_LEVEL_SUCCESS);
                    }
                    int index = reportTypeList.indexOf(subMenuShareUser);
                    if (index == -1) {
                        reportTypeList.add(1, ViewUtils.getString(R.string.share_private_photos));
                    } else {
                        reportTypeList.set(index, ViewUtils.getString(R.string.share_private_photos));
                    }
                    subMenuShareUser = ViewUtils.getString(R.string.share_private_photos);
                    mUserProfileItemBean.setUser_can_access_my_private_ablum(0);
                }
            }
        }
    }

    /**
     * 初始化资料菜单
     */
    private void initActionSheet() {
        // Resource entries containing "_" keep only the piece after the first underscore. Example:
        // "a_b" becomes "b", and "a_b_c" also becomes "b".
        String[] reportTypeArray = ViewUtils.getStringArray(R.array.messageTypeOption);
        // The base list is built only when it is missing or empty, so labels edited elsewhere
        // survive every rebuild of the sheet.
        if (reportTypeList == null || reportTypeList.size() == 0) {
            reportTypeList = new ArrayList<>();
            for (int i = 0; i < reportTypeArray.length; i++) {
                if (reportTypeArray[i]
                        .contains("_")) {
                    reportTypeList.add(reportTypeArray[i].split("_")[1]);
                } else {
                    reportTypeList.add(reportTypeArray[i]);
                }
            }
        }
        // The same underscore rule is applied to this single resource string, so it must contain
        // "_" or the index [1] throws.
        String deleteMessageItem = getString(R.string.message_menu_deletemessages).split(
                "_")[1];
        // 显示删除消息按钮
        if (mAdapter.getCount() > 0) {
            // The delete entry goes just before the final entry when there are messages. It is not
            // removed here if the list later empties.
            if (!reportTypeList.contains(deleteMessageItem)) {
                reportTypeList.add(reportTypeList.size() - 1, deleteMessageItem);
            }
        }
        // A new dialog is built on each call, and its items are a snapshot of reportTypeList at
        // this moment.
        actionSheetDialog = new ActionSheetDialog(mContext)
                .setCancelableOnTouchMenuOutside(true)
                .setCancelButtonTitle(getString(R.string.label_cancel))
                .setNeedTitle(false)
                .addItems(reportTypeList.toArray(new String[0]))
                .setItemClickListener(new ActionSheetDialog.MenuItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The clicked label is compared with each resource string after the same
                        // underscore split, so labels and resources must stay in the same format.
                        String sortType = reportTypeList.get(position);
                        if (sortType
                                .equals(mResources.getString(
                                        R.string.message_menu_viewprofile).split(
                                        "_")[1])) {
                            ScreenUtils.hideSoftKeyboardIfShow(ChatActivity.this);
                            setRefreshing(false);
                            UserProfileItemBean userProfileItemBean = new UserProfileItemBean();
                            userProfileItemBean.setUsr_id(chatUser.getUserid() + "");
                            userProfileItemBean.setUsername(chatUser.getUsername());
                            try {
                                // Null, empty or non-digit genders become "0"; digits are parsed
                                // and turned back into text, so "07" becomes "7". A digit string
                                // too long for an int throws, is caught, and the gender is left
                                // unset.
                                userProfileItemBean.setGender(chatUser.getGender() == null || "".equals(chatUser.getGender()) || !TextUtils.isDigitsOnly(chatUser.getGender()) ? 0 + "" : Integer.parseInt(chatUser.getGender()) + "");
                            } catch (Exception e) {

                            }
                            userProfileItemBean.setCity(chatUser.getCity());
                            userProfileItemBean.setOnline(chatUser.getOnline());
                            userProfileItemBean.setIsGuest(chatUser.getIsGuest());
                            userProfileItemBean.setState(chatUser.getState());
                            userProfileItemBean.setCountry(chatUser.getCountry());
                            // The profile screen gets the block state from chatUser, not from
                            // mUserProfileItemBean.
                            userProfileItemBean.setBlocked("1".equals(chatUser.getBlock_by_me()));
                            // The bean is built from chatUser fields alone, so the profile opens
                            // without waiting for any server data.
                            IntentUtils.toUserProfile(mContext, userProfileItemBean);
                        } else if (sortType
                                .equals(mResources
                                        .getString(
                                                R.string.message_menu_deletemessages)
                                        .split(
                                                "_")[1])) {
                            // The deletion runs only on confirmation; cancel just closes the
                            // dialog.
                            CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(ChatActivity.this).builder();
                            mCustomAlertDialog
                                    .setMsg(R.string.Message_Confirm_Deletion)
                                    .setPositiveButton(
                                            R.string.btn_delete,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {
                                                    // finish is used instead of back, so no draft is
                                                    // stored for the deleted conversation.
                                                    deleteConversion();
                                                    finish();
                                                }
                                            })
                                    .setNegativeButton(
                                            R.string.label_cancel,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {
                                                }
                                            }).show();
                        } else if (sortType
                                .equals(mResources.getString(
                                        R.string.message_menu_report).split(
                                        "_")[1])) {// 举报弹窗
                            openReport();
                        } else if (sortType
                                .equals(mResources.getString(
                                        R.string.message_menu_blockuser).split(
                                        "_")[1])) {
                            // The block label and the unblock label both call blockUser with true.
                            blockUser(true);
                        } else if (sortType
                                .equals(mResources.getString(R.string.label_unblock))) {
                            blockUser(true);
                        } else if (sortType.equals(mResources.getString(R.string.unshare_private_photos))) {
                            // With the profile hidden from everyone, the open-profile dialog is
                            // shown. For unshare the dialog gets no follow-up action; for share it
                            // runs sharePhotos(true) once the profile is opened.
                            if (LockSharedpreferences.getHideToAll(mActivity)) {
                                showOpenProfile(getString(R.string.open_profile_to_use_feature), null);
                            } else {
                                sharePhotos(false);
                            }
                        } else if (sortType.equals(mResources.getString(R.string.share_private_photos))) {
                            if (LockSharedpreferences.getHideToAll(mActivity)) {
                                showOpenProfile(getString(R.string.open_profile_to_use_feature), new Runnable() {
                                    @Override
                                    public void run() {
                                        sharePhotos(true);
                                    }
                                });
                            } else {
                                sharePhotos(true);
                            }
                        }
                    }
                });
    }

    /**
     * 设置下拉刷新状态
     */
    private void setRefreshing(Boolean isRefresh) {
        if (isRefresh) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Swaps the current block label for the unblock label and marks the bean as blocked.
     * subMenuBlockUser must be present in the list, or set receives -1.
     */
    @Override
    public void onUserBlocked(boolean isBlocked) {
        if (!isFinishing()) {
            int index = reportTypeList.indexOf(subMenuBlockUser);
            reportTypeList.set(index, ViewUtils.getString(R.string.label_unblock));
            subMenuBlockUser = reportTypeList.get(index);
            mUserProfileItemBean.setBlocked(true); // 屏蔽状态
        }
    }

    // 更新消息
    public void notifyDataSetChanged() {
        // Refreshes the rows and then re-evaluates the upgrade tip, which depends on them.
        mAdapter.notifyDataSetChanged();
        showOrHideUpgradeTips();
    }

    /**
     * Picks the text and visibility of the upgrade tip. Usernames are lowercased here, unlike in
     * getTipsShow.
     */
    private void showOrHideUpgradeTips() {
        // Lowercasing means a null username throws.
        if ("livesupport".equals(chatUser.getUsername().toLowerCase())) {
            tvUpgrade.setText(getResources().getString(R.string.chat_upgrade_tip_for_livesupport));
            tvUpgrade.setVisibility(View.VISIBLE);
        } else if (("mmcounselor".equals(chatUser.getUsername().toLowerCase()))
                || ("stdcounselor".equals(chatUser.getUsername().toLowerCase()))
                || ("datingadvisor".equals(chatUser.getUsername().toLowerCase()))) {
            tvUpgrade.setText(getResources().getString(R.string.chat_upgrade_tip_for_mmcounselor));
            tvUpgrade.setVisibility(View.VISIBLE);
        } else if ("support".equals(chatUser.getUsername().toLowerCase())) {
            // Support chats never show the tip.
            tvUpgrade.setVisibility(View.GONE);
        } else {
            // When the tip applies but mUserProfileItemBean is still null, the tip's visibility is
            // left as it was.
            if (isShowUpgradeTips()) {
                if (mUserProfileItemBean != null) {
                    if (mUserProfileItemBean.isBlocked()) {
                        tvUpgrade.setVisibility(View.GONE);
                    } else if (App.getCurrentUser().isGolden()) {
                        // Gold users see the tip only when there are rows, and it is not
                        // clickable, so onClick is not reached through it.
                        if (mAdapter.getCount() > 0) {
                            tvUpgrade
                                    .setVisibility(View.VISIBLE);
                            tvUpgrade.setText(String.format(ViewUtils.getString(R.string.chat_upgrade_tip_for_gold),
                                            chatUser.getUsername()));
                            tvUpgrade.setClickable(false);
                        } else {
                            tvUpgrade
                                    .setVisibility(View.GONE);
                            tvUpgrade.setClickable(false);
                        }
                    } else {
                        // The match text is used only when the build flag is on and the newest
                        // stored message is a successful match.
                        if (isCanReply(chatUser)) {
                            // last(null) returns null for an empty result instead of throwing.
                            Msg msg = mDataArrays.last(null);
                            if(ViewUtils.getBoolean(R.bool.standard_member_match_can_reply_gold_tips)
                                    && msg != null
                                    && MsgType.TYPE.MATCH_SUCCESS.toString().equals(msg.getType())){
                                // 配对成功后可回复的提示
                                tvUpgrade.setVisibility(View.VISIBLE);
                                tvUpgrade.setText(String.format(ViewUtils.getString(R.string.msg_standard_can_reply_match_gold),
                                        chatUser.getUsername()));
                            }else{
                                tvUpgrade.setVisibility(View.VISIBLE);
                                tvUpgrade.setText(String.format(ViewUtils.getString(R.string.msg_standard_can_reply),
                                        chatUser.getUsername()));
                            }
                        } else {// 会员不可回复状态
                            // onClick recognizes this text exactly to start the upgrade flow, so a
                            // change to this string also changes onClick.
                            tvUpgrade.setVisibility(View.VISIBLE);
                            tvUpgrade.setText(ViewUtils.getString(R.string.tips_chat_upgrade));
                        }
                    }
                }
            } else {
                tvUpgrade.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The runnable may be null; then the dialog opens the profile with no follow-up action.
     */
    private void showOpenProfile(String type, @Nullable final Runnable onOpenProfileClickListener) {
        CustomAlertDialogUtil.getOpenProfileDialog(mContext, onOpenProfileClickListener).setMsg(type).show();
    }

    /**
     * Works only after mIsLoadNon is true; before that it shows a loading-failed toast and sends
     * nothing.
     */
    private void sharePhotos(boolean share) {
        if (mIsLoadNon) {
            if (!share) {
                unSharePrivatePhoto(mUserProfileItemBean.getUsr_id(), false);
            } else {
                sharePrivatePhoto(mUserProfileItemBean.getUsr_id());
            }
        } else {
            ToastUtils.textToast(R.string.Oops_Loading_failed);
        }
    }

    /**
     * Each time the screen becomes visible, the show size grows to the full count and the list
     * lands on the newest row, after a post so the layout runs first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        managerNotification();

        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setShowSize(mAdapter.getCount() + 1);
                mChatListView.setSelection(mChatListView.getCount() + 1);
            }
        });

    }

    /**
     * Restores the lock page, hides the keyboard when it should not be shown, and refreshes match
     * data for this IM user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after 800 ms, so notifications for this chat stop only a short while
        // after it resumes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                App.getInstance().setNeedShowMessageNotification(false);
            }
        }, 800);

        // sendImage and sendPhoto clear this flag before opening a picker; this line turns it back
        // on.
        LifeCycleHander.allowShowLockPage = true;
        // Keyboard handling applies only to users who can send here: gold members, users allowed
        // to reply, or the "LiveSupport" account.
        if (getCurrentUser().isGolden() || isCanReply(chatUser) || "LiveSupport".equals(chatUser.getUsername())) {
            // Example: a gold user with a blocked peer and isShowKeyboard true returns at once, so
            // the getAllMatch call below is skipped too.
            if (mUserProfileItemBean != null && isShowKeyboard) {
                if (mUserProfileItemBean.isBlocked()) {
                    return;
                }
            }
            if (!isShowKeyboard || "1".equals(chatUser.getBlock_by_me())) {
                ScreenUtils.hideSoftKeyboardIfShow(this);
            }
        }
        // A short-lived DAO: it is opened and closed within this call.
        MessageDao mDao = new MessageDao();
        mDao.getAllMatch(chatUser.getImUserID());
        mDao.closeRealm();
    }

    @Override
    @OnClickEvent(ids = {"btnFeedback", "btnBrowse", "btnOpenProfile", "tvUpgrade"})
    public void onClick(View v) {
        // One handler serves the four views listed in the annotation; each id gets its own branch.
        int id = v.getId();
        if (id == R.id.btnFeedback) {
            openPage("Feedback");
        } else if (id == R.id.btnBrowse) {
            // Asks the main screen to switch to its match section and closes this chat.
            EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.MATCH));
            finish();
        } else if (id == R.id.btnOpenProfile) {
            //当关闭了profile状态时候，网络请求同时打开或关闭，二次点击无效
            openProfile();
            // Stays disabled after a success; only onOpenProfile's failure path enables it again.
            btnOpenProfile.setEnabled(false);
        } else if (id == R.id.tvUpgrade) {
            // For gold users, a tap only hides the tip.
            if (App.getCurrentUser().isGolden()) {
                tvUpgrade.setVisibility(View.GONE);
            } else {
                // 触发升级统计
                if (ViewUtils.getString(R.string.tips_chat_upgrade).equals(tvUpgrade.getText().toString())) {
                    // Logged and opened only when the tip shows the cannot-reply text; the other
                    // non-gold texts do nothing on tap.
                    AnalyticsHelper.logEvent("EVENT_UPGRADE_MESSAGE_SEND");
                    Bundle bundle = new Bundle();
                    bundle.putString("masonPayItFrom", "EVENT_UPGRADE_MESSAGE_SEND");
                    openPage("Upgrade", bundle);
                }
            }
        }
    }

    /**
     * On success the tips are hidden with an animation; on failure the button is enabled again and
     * a network notice drops below the toolbar.
     */
    @Override
    public void onOpenProfile(boolean isSucceed) {
        if (isSucceed) {
            hidTips();
        } else {
            btnOpenProfile.setEnabled(true);
            SnackTopPopup snackTopPopup = new SnackTopPopup(this, getString(R.string.network_unavailable));
            snackTopPopup.showAsDropDown(mToolbar);
        }
    }



    /**
     * 收回Tips
     */
    private void hidTips() {
        // The slide animation is attached before the view is hidden, and the upgrade tip is
        // re-evaluated afterwards.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
        lnlTipsContainer.setAnimation(animation);
        // Tips
        lnlTipsContainer.setVisibility(View.GONE);
        showOrHideUpgradeTips();
    }

    /**
     * Picks any image from a content provider; onActivityResult resolves it to a file path before
     * the preview.
     */
    @Override
    public void sendImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Cleared before leaving for the picker; onResume sets it again.
        LifeCycleHander.allowShowLockPage = false;
        startActivityForResult(intent, IMAGE_STORE);
    }

    /**
     * Starts the camera only if an app can handle the capture intent; otherwise nothing happens.
     */
    @Override
    public void sendPhoto() {
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a resolving activity no request is sent, so fileUri stays unchanged.
        if (mIntent.resolveActivity(getPackageManager()) != null) {
            File tempFile = FileUtil.getTempFile(FileUtil.FileType.IMG);
            if (tempFile != null) {
                fileUri = Uri.fromFile(tempFile);
            }
            // A file URI tells the camera where to write the full-size picture that
            // onActivityResult later previews.
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            LifeCycleHander.allowShowLockPage = false;
            startActivityForResult(mIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Ignores text that is empty, made only of spaces, or made only of newlines. Otherwise it
     * sends a chat message if the IM connection check passes.
     */
    @Override
    public void sendMsg() {

        String msg = mChatInput.getText().toString();
        if (TextUtils.isEmpty(msg)
                || "".equals(msg.replace(" ", ""))
                || "".equals(msg.replace("\n", ""))) {
        } else {
            // Set before the connection check, so the next setListViewPosition jumps to the end
            // even if nothing was sent.
            isBottom = true;
            // Input and draft are cleared only when the check passes, so a failed check keeps the
            // typed text.
            if (checkIMConnection(this)) {
                sendMsg(this, mChatInput.getText().toString(), MsgType.TYPE.CHAT, 0, 0);
                // 清除内容删除草稿
                clearInput();
            }
        }
    }

    @Override
    public void sending() {
    }

    /**
     * Exposes the same connection check to ChatInput through its listener interface.
     */
    @Override
    public boolean checkNetwork() {
        return checkIMConnection(this);
    }


    /**
     * Loads the next older page. The list is disabled and the spinner shown until onEventUI ends
     * the load.
     */
    @Override
    public void onRefresh() {
        // 刷新数据
        mSwipeRefreshLayout.setRefreshing(true);
        // Disabling the list keeps it from scrolling while rows are added above.
        mChatListView.setEnabled(false);
        isPull = true;
        // Captured before the load so setListViewPosition can work out how many rows were added.
        old_size = mAdapter.getCount();
        // Before the first history event nothing is requested. onEventUI then calls onRefresh
        // itself once it has a minDate.
        if (isInitMessageHistory) {
            syncMessage(chatUser, minDate, mAdapter.getShowSize(), pageSize);
        }
    }

    /**
     * Any returned result clears isShowKeyboard. Camera and gallery results go to the preview; an
     * accepted preview is sent as an image message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        isShowKeyboard = false;
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (fileUri != null) {
                    viewFullImage(fileUri.getPath());
                }
            }
        } else if (requestCode == IMAGE_STORE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Gallery paths are resolved only on API 19 and above; on older versions the
                    // pick is dropped.
                    if (Build.VERSION.SDK_INT >= 19) {
                        viewFullImage(FileUtil.getFilePath(this, data.getData()));
                    }
                }
            }
        } else if (requestCode == IMAGE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                // The preview's result must carry a path; height and width default to 0 if absent.
                String path = data.getStringExtra("path");
                int height = data.getIntExtra("height", 0);
                int width = data.getIntExtra("width", 0);
                File file = new File(path);
                // A missing or zero-length file shows the not-exist toast.
                if (file.exists() && file.length() > 0) {
                    // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. Example: a 12 MB file
                    // shows the too-large toast and is not sent.
                    if (file.length() > 10 * 1024 * 1024) {
                        ToastUtils.textToast(R.string.chat_file_too_large);
                    } else {
                        sendMsg(this, path, MsgType.TYPE.IMAGE, height, width);
                    }
                } else {
                    ToastUtils.textToast(R.string.chat_file_not_exist);
                }
            }
        }

    }

    /**
     * A null path, for example a gallery item that could not be resolved, is ignored.
     */
    private void viewFullImage(String path) {
        if (path != null) {
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, IMAGE_PREVIEW);
        }
    }


    /**
     * Handles list updates for this chat only. A new message grows the show size by one; a history
     * result sets paging state and ends the pull.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUI(final IMChatUIEvent event) {
        // Events for other chats are ignored.
        if (chatUser.getUserid().equals(event.chatUserID)) {
            // Showing one row beyond the count makes the new message visible before
            // setListViewPosition places the list.
            if (event.isNewMessage) {
                mAdapter.setShowSize(mAdapter.getCount() + 1);
                setListViewPosition();
            } else {
                // After this, onRefresh issues real requests.
                isInitMessageHistory = true;
                // 1、分页最小时间
                if (minDate == null && mSwipeRefreshLayout.isRefreshing() && event.minDate != null) {
                    // First history result during a pull: the cursor is stored and the pull is
                    // repeated at once, this time with a minDate.
                    minDate = event.minDate;
                    setListViewPosition();
                    // 2、此处加载一次直接强制刷新一下
                    onRefresh();
                } else {
                    // The event supplies both the next cursor and how many rows the adapter should
                    // show.
                    minDate = event.minDate;
                    // isNoNeedRefresh disables pull-to-refresh entirely.
                    mAdapter.setShowSize(event.showSize);
                    // 是否无需刷新
                    if (event.isNoNeedRefresh) {
                        mSwipeRefreshLayout.setEnabled(false);
                    } else {
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                    mChatListView.setEnabled(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    setListViewPosition();
                }
            }
            // Stopped on every path, including the new-message path, which never started it.
            mSwipeRefreshLayout.setRefreshing(false);
            showOrHideUpgradeTips();
        }
    }

    /**
     * Places the list after a data change. After a pull, the adapter is re-attached, which resets
     * the scroll, and the former top row is selected; otherwise the list goes to the end.
     */
    private void setListViewPosition() {
        if (isPull) {
            isPull = false;
            mAdapter.notifyDataSetChanged();
            // setAdapter resets the scroll position, so the selection that follows is absolute.
            mChatListView.setAdapter(mAdapter);
            mChatListView.clearFocus();
            // Rows added by the pull. Example: old_size 16 and count 32 gives 16.
            int position = mAdapter.getCount() - old_size;
            // One is subtracted to leave the row above the previous top in view. In the example,
            // position 15 is selected; zero or a negative value is used as it is.
            position = position > 0 ? position - 1 : position;
            mChatListView.setSelection(position);
        } else {
            // Non-pull updates only refresh, unless a send asked for a hard jump to the end.
            mAdapter.notifyDataSetChanged();
            if (isBottom) {
                isBottom = false;
                // After a send, the adapter is re-attached and the last row selected, then
                // isBottom is consumed.
                mChatListView.setAdapter(mAdapter);
                mChatListView.setSelection(mChatListView.getCount());
            } else {
                // Selecting one past the count lands on the final row without re-attaching the
                // adapter.
                mChatListView.setSelection(mChatListView.getCount() + 1);
            }
        }
    }

    /**
     * 重新创建 chatUserName 和 mChat，让XMPP的Listener继续监听
     *
     * @param sendMessageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessageEventThread(SendMessageEvent sendMessageEvent) {
        // The input and stored draft are also cleared. The new Chat registers this activity as its
        // message listener.
        clearInput();
        chatUserName = IMManager.getJIDName(chatUser.getUsername());
        mChat = ChatManager.getInstanceFor(IMManager.getInstance().getConnection()).createChat(chatUserName, this);
    }


    /**
     * Recreates the Chat after a successful login so the new connection delivers this peer's
     * messages to this listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMLoginStateEventThread(IMLoginStateEvent imLoginStateEvent) {
        // Other login states leave the existing Chat in place.
        if (imLoginStateEvent.isState.equals(IMType.IMLOGINTYPE.SUCCESS.toString())) {
            chatUserName = IMManager.getJIDName(chatUser.getUsername());
            mChat = ChatManager.getInstanceFor(IMManager.getInstance().getConnection()).createChat(chatUserName, this);
        }
    }

    /**
     * Subscribed without a thread mode, so EventBus calls it on the thread that posts the event.
     */
    @Subscribe
    public void onReportSuccessEvent(ReportSuccessEvent reportSuccessEvent) {
        // Only reports of type "message", as opened from openReport, get the confirmation; OK just
        // closes it.
        if (reportSuccessEvent != null && !TextUtils.isEmpty(reportSuccessEvent.reportType)
                && "message".equals(reportSuccessEvent.reportType)) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity).builder()
                    .setTitle(ViewUtils.getString(com.norrovel.dating.lib.R.string.Reported_common_words))
                    .setNegativeButton(com.norrovel.dating.lib.R.string.label_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            customAlertDialog.show();
        }

    }


    /**
     * 清理内容--因为发送成功
     */
    private void clearInput() {
        // Stores an empty draft so the cleared text does not come back when the chat is reopened.
        mChatInput.setText("");
        ScreenUtils.MessageDraftUtils.store(mContext, chatUser.getUserid() + "", "");
    }

    /**
     * 封锁/解锁成功后接收通知更新
     *
     * @param userBlockEvent
     */
    @Subscribe
    public void onEventUserBlockThread(UserBlockEvent userBlockEvent) {
        // Events for other users, or null events, are ignored.
        if (userBlockEvent == null || !(chatUser.getUserid() + "").equals(userBlockEvent.userId)) return;
        // chatUser is updated first, so later checks such as the one in onResume see the new
        // state.
        chatUser.setBlock_by_me(userBlockEvent.blockState);
        if ("1".equals(userBlockEvent.blockState)) {// 封锁
            showReminder(true);
            isBlock = true;
            // Blocking swaps the tracked label for unblock, marks both beans as blocked and shows
            // the banner.
            int index = reportTypeList.indexOf(subMenuBlockUser);
            reportTypeList.set(index, getResources().getString(R.string.label_unblock));
            subMenuBlockUser = reportTypeList.get(index);
            mUserProfileItemBean.setBlocked(true); // 屏蔽状态
            mUserInfoXMPPBean.setBlock_by_me("1");
        } else { // 取消屏蔽
            showReminder(false);
            isBlock = false;
            // Unblocking hides the banner, swaps the label back to block and clears the blocked
            // flags.
            String blockMenu = subMenuBlockUser;
            // If the tracked label still has a resource prefix, only the part after the first
            // underscore is looked up.
            int index = blockMenu.contains("_") ?
                    reportTypeList.indexOf(subMenuBlockUser.split("_")[1]) : reportTypeList.indexOf(subMenuBlockUser);
            reportTypeList.set(index, getResources().getString(R.string.label_block));
            subMenuBlockUser = reportTypeList.get(index);
            mUserProfileItemBean.setBlocked(false); // 解除屏蔽状态
            mUserInfoXMPPBean.setBlock_by_me("0");
        }
        // Share entries are kept only if the user has an active private photo, the peer's profile
        // is open and the peer is not blocked; otherwise they are removed. Keeping them resets the
        // label to "share" and access to 0.
        if (mUserInfoXMPPBean != null && isHasActivePrivatePhoto(App.getCurrentUser().getComplete_profile_info().getPrivate_pictures()) && "1".equals(mUserInfoXMPPBean.getIsOpenProfile()) && !mUserInfoXMPPBean.getBlock_by_me().equals("1")) {
            isSharePhotos(false, false, false);
        } else {
            isSharePhotos(false, false, true);
        }
        showOrHideUpgradeTips();
        // Stored messages are updated only when an IM user record exists.
        if(!isIMUserNull){
            updateMsgBlockState(userBlockEvent.blockState);
        }
    }

    /**
     * Subscribed so the event is consumed, with no action in this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportSendPhotoEvent(ReportSendPhotoEvent mReportSendPhotoEvent) {
    }

    /**
     * Any wink event sets canWink, but the show size grows only for this peer and only when
     * winking was not allowed before.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventWink(UserWinkEvent mUserWinkEvent) {
        if (!canWink && (chatUser.getUserid() + "").equals(mUserWinkEvent.userId)) {
            mAdapter.setShowSize(mAdapter.getShowSize() + 1);
        }
        // A winkState of 1 means a wink was sent, so winking is then disabled; any other value
        // allows it.
        canWink = mUserWinkEvent.winkState == 1 ? false : true;
        if (mUserInfoXMPPBean != null) {
            mUserInfoXMPPBean.setIsWinked(mUserWinkEvent.winkState + "");
        }
        notifyDataSetChanged();
    }

    /**
     * Re-evaluates the profile-hidden tips when the profile's visibility changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenProfileEvent(OpenProfileEvent mOpenProfileEvent) {
        showProfileClose();
    }

    /**
     * A value of 1 means photos are shared; the event's isBlock decides whether the share entries
     * are removed instead. A toast is shown either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefuseApproveEvent(RefuseApproveEvent mRefuseApproveEvent) {
        if (mRefuseApproveEvent.isSharePhotos == 1) {
            isSharePhotos(true, true, mRefuseApproveEvent.isBlock());
        } else {
            isSharePhotos(false, true, mRefuseApproveEvent.isBlock());
        }
    }

    /**
     * Only upgrades to gold re-evaluate the tip; other events are ignored.
     */
    @Subscribe
    public void onUserGoldServiceEvent(UserGoldServiceEvent event) {
        if (event.isGold) {
            showOrHideUpgradeTips();
        }
    }

    /**
     * Recalls a message. With a server id, a retract is sent at once when connected, and nothing
     * happens offline. Without one, history is synced first and the event handler finishes the
     * recall.
     */
    @Override
    public void recall(final Msg msg) {
        // An empty id or "0" means the server has not assigned an id, so the message cannot be
        // targeted yet.
        if (!TextUtils.isEmpty(msg.getMessageid()) && !"0".equals(msg.getMessageid())) {
            // getConnection is dereferenced directly, so a connection object must already exist.
            if (IMManager.getInstance().getConnection().isConnected()) {
                MessageDao messageDao = new MessageDao();
                try {
                    sendRetractMessageAndSave(msg, messageDao);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.textToast(mContext, R.string.network_offline);
                }
                messageDao.closeRealm();
            }
        } else {
            // The dialog is reused across recalls and stays open until the
            // IMRetractLoadMessagesEvent handler cancels it.
            if (loadingDialog == null) {
                loadingDialog = ProgressDialogUtil.getCustomProgressDialog(this);
            }
            loadingDialog.show();
            // The app message id and the value 20 are passed to the sync task, which lets the
            // handler below find this message again once it is synced.
            new IMMessageHistorySyncTask(chatUser, true, msg.getAppmessageid(), 20).enqueue();
        }
    }

    /**
     * Room messages are not handled in this one-to-one screen.
     */
    @Override
    public void recall(RoomMsg msg) {

    }

    /**
     * Finishes a pending recall once history has synced. The message is looked up again by app id
     * and retracted if it now has a server id and the connection is up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IMRetractLoadMessagesEvent event) {
        MessageDao messageDao = new MessageDao();
        // Looking the message up again picks up any server id written by the sync.
        Msg mMsg = messageDao.getMsgByAppMessageIdOrMsgID(event.getAppMessageID(), null);
        // If there is still no usable id, nothing is sent, but the DAO is closed and the dialog
        // dismissed anyway.
        if (mMsg == null || TextUtils.isEmpty(mMsg.getMessageid()) || "0".equals(mMsg.getMessageid())) {
        } else {
            if (IMManager.getInstance().getConnection().isConnected()) {
                try {
                    sendRetractMessageAndSave(mMsg, messageDao);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.textToast(mContext, R.string.network_offline);
                }
            }
        }
        messageDao.closeRealm();
        // Assumes recall created the dialog; this event is expected only after such a recall.
        loadingDialog.cancel();
    }

    /**
     * Sends a chat stanza to the peer carrying a RetractExtension with the server message id, then
     * stores the message as RETRACTED.
     */
    public void sendRetractMessageAndSave(Msg msg, MessageDao messageDao) throws Exception {
        // A new stanza is built here instead of going through mChat, so the retract does not
        // depend on the Chat object.
        Message mMessage = new Message();
        mMessage.setType(Message.Type.chat);
        mMessage.setTo(IMManager.getJIDName(msg.getImUser().getUsername()));
        RetractExtension ext = new RetractExtension(msg.getMessageid());
        mMessage.addExtension(ext);
        // If sending throws, the steps below never run, so the local message keeps its type.
        IMManager.getInstance().getConnection().sendStanza(mMessage);

        // An unmanaged copy is edited because Realm allows changes to managed objects only inside
        // a write transaction; saveOrUpdate writes the copy back.
        Msg mMsg = messageDao.mRealm.copyFromRealm(msg);
        mMsg.setType(MsgType.TYPE.RETRACTED.toString());
        messageDao.saveOrUpdate(mMsg);
        // If the recalled message is the one the conversation preview shows, the preview is also
        // changed to RETRACTED.
        if ((msg.getMessageid() != null && msg.getMessageid().equals(chatUser.getMessageId()))
                || (msg.getAppmessageid() != null && msg.getAppmessageid().equals(chatUser.getAppmessageid()))) {
            chatUser.setMessageId(msg.getMessageid());
            chatUser.setMessage_type(MsgType.TYPE.RETRACTED.toString());
            messageDao.saveOrUpdate(chatUser);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Goes through back so the draft is saved and notification launches return to the main page.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Saves the draft first. When opened from a notification, it opens the main page on its
     * message section, ignoring the hidden-profile state, before finishing.
     */
    private void back() {
        storeDraft();
        // openFrom is inherited; any value other than "notification" just finishes.
        if(!TextUtils.isEmpty(openFrom) && openFrom.equals("notification")){
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_taeget_menu_item", MainMenuItemEnum.MESSAGE);
            bundle.putBoolean("is_ignore_profile_hidden", true);
            openPage("Main", bundle);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Overwrites any earlier draft; empty input stores an empty string, which clears it.
     */
    private void storeDraft() {
        String content = mChatInput.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            ScreenUtils.MessageDraftUtils.store(mContext, chatUser.getUserid() + "", content);
        } else {
            ScreenUtils.MessageDraftUtils.store(mContext, chatUser.getUserid() + "", "");
        }
    }

    /**
     * clearTask runs before every finish, including the deletion and browse paths.
     */
    @Override
    public void finish() {
        clearTask();
        super.finish();
    }


    /**
     * Tears down in order: input listeners, the IM thread's current user, the EventBus
     * registration made in initUI, the database, and finally the unread count.
     */
    @Override
    protected void onDestroy() {
        if (mChatInput != null) {
            mChatInput.clearTextChangedListener();
        }
        // mIMUserID on the common IM thread is cleared when the chat screen goes away.
        IMManager.getInstance().getCommonThread().mIMUserID = null;
        // Pairs with the register call in initUI, so no further events reach this destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        closeDb();
        /**
         * 退出清空未读
         */
        new IMClearUnreadTask(chatUser).enqueue();
        // The unread count is cleared on exit, after closeDb, through a queued task.
        super.onDestroy();
    }
}
