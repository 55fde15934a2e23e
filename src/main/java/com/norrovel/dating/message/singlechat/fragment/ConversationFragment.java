package com.norrovel.dating.message.singlechat.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.IMContactUIEvent;
import com.norrovel.dating.lib.event.IMConversationDeleteEvent;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.NetworkChangeEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.QualityPictureEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.RateUsUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.RecyclerViewVerticalDivider;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.lib.widget.HeadRecycleView;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.lib.widget.TopReminder;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.adapter.BaseRealmAdapter;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.http.HttpApiClient;
import com.norrovel.dating.message.im.IMContactTask;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.iq.DeleteMsgSendIQ;
import com.norrovel.dating.message.im.provider.MsgHistoryProvider;
import com.norrovel.dating.message.manager.ErrorInfoManager;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.sharedpreference.ConversationTipsPreferences;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
import com.norrovel.dating.message.singlechat.adapter.ConversationAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.Date;

public class ConversationFragment extends BaseFragment
        implements XRecyclerView.LoadingListener {
    private HeadRecycleView mRecyclerView;
    private Handler mHandler = new IMHandler();
    private Button btnBrowse;
    public ConversationAdapter mAdapter;
    public RealmResults<IMUser> conversationList;

    private ProgressCombineView mProgressCombineView;
    private TopReminder mTopReminder;
    private View mTopHoldToDeleteTips;
    private View mTopConversationGoldTips;
    private int mPage = 2;
    private final int mSize = 15;

    private MessageDao messageDao = new MessageDao();

    private boolean isInitLiveSupport = false;
    /** A sign-in again is under way, after which the contacts load. */
    private boolean isReloadAfterLogin = false;
    public static final int IM_DEFAULT_MSG = 0;

    private String titleStr = ViewUtils.getString(R.string.label_messages);

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;

        setToolBar();
    }

    private boolean isRemoveTab = true;

    public void setRemoveTab(boolean isRemoveTab) {
        this.isRemoveTab = isRemoveTab;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((ToolbarActivity) getActivity()).setLeftImgVisible(View.GONE);
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        EventUtils.registerEventBus(this);
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setToolBar();
            App.getInstance().setNeedShowMessageNotification(false);
            showTopReminder(CacheUtils.getInstance().isIMLoginState());
        } else {
            App.getInstance().setNeedShowMessageNotification(true);
        }
    }

    public void showRateUsDialog() {
        if (messageDao != null) {
            int messageCount = messageDao.countReceivedConversations();
            if (RateUsUtil.shouldShow(mContext) && messageCount >= 10) {
                String dialogMessage =
                    String.format(getString(R.string.you_have_received_over_xx_messages_on_total), messageCount + "");
                RateUsUtil.showRateUsDialog(mContext, dialogMessage);
            }
        }
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (mActivity != null) {
            if (isVisibleToUser) {
                setToolBar();
                App.getInstance().setNeedShowMessageNotification(false);
                showTopReminder(CacheUtils.getInstance().isIMLoginState());
            } else {
                App.getInstance().setNeedShowMessageNotification(true);
            }
        }
    }

    public void setToolBar() {
        ToolbarActivity activity = (ToolbarActivity) mActivity;
        if (activity != null) {
            if (isRemoveTab) {
                activity.removeTab();
            }

            activity.setCenterTitle(titleStr);
        }
    }

    private void showTopReminder(String isState) {
        if (isState.equals(IMType.IMLOGINTYPE.SUCCESS.toString())) {
            mTopReminder.dismiss();
            mRecyclerView.setPullRefreshEnabled(true);
            mRecyclerView.setLoadingMoreEnabled(true);
            showTopTips();
        } else {
            mRecyclerView.removeHeadView(mTopConversationGoldTips);
            mTopHoldToDeleteTips.setVisibility(View.GONE);

            if (isState.equals(IMType.IMLOGINTYPE.CONNECTION.toString())) {
                mTopReminder.setTheme(3);
                mTopReminder.show(mContext.getString(R.string.tips_connecting), false, true);
            } else if (isState.equals(IMType.IMLOGINTYPE.FAIL.toString())) {
                mTopReminder.setTheme(2);
                mTopReminder.show(getString(R.string.tips_im_unreachable), false, false);
            } else if (isState.equals(IMType.IMLOGINTYPE.LOADING.toString())) {
                mTopReminder.setTheme(3);
                mTopReminder.show(getString(R.string.loading), false, true);
            }

            mRecyclerView.setPullRefreshEnabled(false);
            mRecyclerView.setLoadingMoreEnabled(false);
        }
    }

    private void showTopTips() {
        if (App.getCurrentUser().isGolden() && !ConversationTipsPreferences.fetch(getContext(), "GOLD_TIPS")) {
            mTopHoldToDeleteTips.setVisibility(View.GONE);
            mRecyclerView.addHeaderView(mTopConversationGoldTips);
        } else if (!ConversationTipsPreferences.fetch(getContext(), "DELETE_TIPS")) {
            mRecyclerView.removeHeadView(mTopConversationGoldTips);
            mTopHoldToDeleteTips.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.removeHeadView(mTopConversationGoldTips);
            mTopHoldToDeleteTips.setVisibility(View.GONE);
        }
    }

    @Nullable @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        bindViews();
        setToolBar();
        initConversionList();
        initErrorInfos();
    }

    private void initErrorInfos() {
        ErrorInfoManager.getInstance().syncErrorInfos();
    }

    private void bindViews() {
        mTopReminder = (TopReminder) bindViewById(R.id.mTopReminder, true);
        mTopHoldToDeleteTips = bindViewById(R.id.tvTips);

        mTopConversationGoldTips =
            LayoutInflater.from(getContext()).inflate(R.layout.item_conversation_top_tip, null);
        mProgressCombineView = (ProgressCombineView) bindViewById(R.id.mProgressCombineView);
        mRecyclerView = (HeadRecycleView) bindViewById(R.id.mRecyclerView);
        btnBrowse = (Button) bindViewById(R.id.btnBrowse, true);

        bindViewById(R.id.deleteTipsBtn, true);

        mTopConversationGoldTips.findViewById(R.id.conversationGoldTipsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationFragment.this.onClick(v);
            }
        });
    }

    private void initConversionList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(
            new RecyclerViewVerticalDivider(2));
        mRecyclerView.setLoadingListener(this);
        loadIMUsers();
        mAdapter = new ConversationAdapter(getActivity(), messageDao, conversationList);
        goToPageAndNotify(1, mSize);
        mAdapter.setOnItemClickListener(new BaseRealmAdapter.OnItemClickListener<IMUser>() {
            @Override public void onItemClick(View view, IMUser item, int position) {
                clearUnRead(item);
                openChat(item);
            }
        });
        conversationList.addChangeListener(new RealmChangeListener<RealmResults<IMUser>>() {
            @Override public void onChange(RealmResults<IMUser> element) {
                mHandler.sendEmptyMessage(IM_DEFAULT_MSG);
                EventUtils.post(new NoticeEvent());
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseRealmAdapter.OnItemLongClickListener<IMUser>() {
            @Override
            public void onItemLongClick(View view, IMUser item, final int position) {
                deleteConversion(position, item);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        updateResultPage(false);
        if (!ViewUtils.getBoolean(R.bool.left_menu_has_browse_item)) {
            btnBrowse.setVisibility(View.GONE);
        }
        showTopReminder(CacheUtils.getInstance().isIMLoginState());
        mRecyclerView.refresh();
        if (!isInitLiveSupport) {
            initLiveSupport();
        }
    }

    @Override
    protected BadgeView showNumRedPoint(View targetView, int msgNum) {
        BadgeView numBadgeView = (BadgeView) targetView.getTag();
        if (numBadgeView == null) {
            numBadgeView = createNumBadgeView(mContext, targetView);
            targetView.setTag(numBadgeView);
        }

        if (msgNum < 10 && msgNum > 0) {
            int witch = ScreenUtils.dip2px(mContext, 14);
            numBadgeView.setWidth(witch);
        } else if ((!TextUtils.isEmpty(numBadgeView.getText())
                     && (!numBadgeView.getText().toString().contains("+"))
                     && Integer.parseInt(numBadgeView.getText().toString()) < 10)) {
            numBadgeView.hide();
            numBadgeView = createNumBadgeView(getContext(), targetView);
        }

        if (msgNum <= 99) {
            numBadgeView.setText(msgNum + "");
        } else {
            numBadgeView.setText(R.string.message_number_max);
        }

        if (msgNum > 0) {
            numBadgeView.show();
        } else {
            numBadgeView.hide();
        }

        return numBadgeView;
    }

    public void deleteConversion(final int position, @NonNull final IMUser item) {
        new CustomAlertDialog(getActivity()).builder()
            .setMsg(R.string.tips_delete_conversion)
            .setPositiveButton(R.string.btn_delete, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Call<String> call = HttpApiClient.reminderOfDeleteWink(item.getUserid() + "");
                    call.enqueue(new retrofit2.Callback<String>() {
                        @Override public void onResponse(Call<String> call, Response<String> response) {

                        }

                        @Override public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
                    IMConversationDeleteEvent imConversationDeleteEvent =
                        new IMConversationDeleteEvent(item.getUserid() + "");
                    EventBus.getDefault().post(imConversationDeleteEvent);
                    deleteConversion(item.getUserid());
                    mAdapter.notifyItemRemoved(position);
                    mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount());
                    updateResultPage(true);
                    int newWinkNumber = getAllUnreadMsgCount();
                    NoticeEvent messageCount = new NoticeEvent();
                    App.getInstance().cache_noticeBean.message_count = newWinkNumber;
                    messageCount.messagePoint = newWinkNumber;
                    EventBus.getDefault().post(messageCount);
                }
            })
            .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                @Override public void onClick(View v) {

                }
            })
            .show();
    }

    public void deleteConversion(final Integer userId) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override public void call(Subscriber<? super Boolean> subscriber) {
                DeleteMsgSendIQ iq = new DeleteMsgSendIQ(userId + "");
                iq.setFrom(IMManager.getJIDName(App.getCurrentUser().getUsername()));
                ProviderManager.removeIQProvider(DeleteMsgSendIQ.ElementName, DeleteMsgSendIQ.NameSpace);
                ProviderManager.addIQProvider(DeleteMsgSendIQ.ElementName, DeleteMsgSendIQ.NameSpace,
                    new MsgHistoryProvider());
                new AndFilter(new StanzaIdFilter(iq.getStanzaId()), new StanzaTypeFilter(IQ.class));
                try {
                    IMManager.getInstance().getConnection().sendStanza(iq);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Boolean>() {
                @Override public void onCompleted() {

                }

                @Override public void onError(Throwable e) {
                    // the chat stays on the server: the deletion is told to have failed
                    ToastUtils.textToast(mContext, R.string.network_offline);
                }

                @Override public void onNext(Boolean s) {

                }
            });
        messageDao.deleteIMUser(App.getCurrentUser().getUsr_id() + userId);
    }

    public int getAllUnreadMsgCount() {
        return messageDao.getAllUnreadMsgCount();
    }

    private void loadIMUsers() {
        conversationList = messageDao.getIMUsers(ViewUtils.getBoolean(R.bool.is_show_MMCounselor));
    }

    private void goToPageAndNotify(int page, int size) {
        mAdapter.allPageSize = page * size;
        mRecyclerView.notifyDataSetChanged();
    }

    public void clearUnRead(IMUser imUser) {
        Realm r = messageDao.mRealm;
        r.beginTransaction();
        imUser.setNewMsgCount(0);
        r.commitTransaction();
    }

    private void openChat(IMUser item) {
        Bundle bundle = new Bundle();
        bundle.putInt("messageUserID", item.getUserid());
        bundle.putBoolean("is_show_keyboard", false);
        bundle.putBoolean("messageUserIsBlock", "0".equals(item.getBlock() + ""));
        ActivityUtils.getInstance().switchActivity(mContext, ChatActivity.class, bundle);
    }

    private void initLiveSupport() {
        isInitLiveSupport = true;
        if (ViewUtils.getBoolean(R.bool.is_show_MMCounselor)) {
            IMUser liveSupport = messageDao.getIMUserByUserName("LiveSupport");
            if (liveSupport == null) {
                Call<UserProfileBean> call = RestClient.getUserProfileByName("LiveSupport");
                call.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override public void onSuccess(Call<UserProfileBean> call, UserProfileBean userBean) {
                        if (userBean.getAccount() != null && (!isRealmClose())) {
                            IMUser imUser = messageDao.getIMUser(
                                App.getCurrentUser().getUsr_id() + userBean.getAccount().getUsr_id());
                            if (imUser == null) {
                                imUser = new IMUser(App.getCurrentUser().getUsr_id(), Integer.parseInt(userBean
                                    .getAccount()
                                    .getUsr_id()));
                                imUser.setNewMsgCount(0);
                                imUser.setTime(new Date());
                            }
                            imUser.setGender(userBean.getAccount().getGender());
                            imUser.setUsername(userBean.getAccount().getUsername());
                            messageDao.insertOrUpdate(imUser);
                        }
                    }

                    @Override public void onError(BaseBean errorBean) {

                    }

                    @Override public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                    }

                    @Override public void onFinish(Call<UserProfileBean> call) {
                        super.onFinish(call);
                    }
                });
            }
            IMUser counselor = messageDao.getIMUserByUserName("MMCounselor");
            if (counselor == null) {
                Call<UserProfileBean> call = RestClient.getUserProfileByName("MMCounselor");
                call.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override public void onSuccess(Call<UserProfileBean> call, UserProfileBean userBean) {
                        if (userBean.getAccount() != null && (!isRealmClose())) {
                            IMUser imUser = messageDao.getIMUser(
                                App.getCurrentUser().getUsr_id() + userBean.getAccount().getUsr_id());
                            if (imUser == null) {
                                imUser = new IMUser(App.getCurrentUser().getUsr_id(), Integer.parseInt(userBean
                                    .getAccount()
                                    .getUsr_id()));
                                imUser.setNewMsgCount(0);
                                imUser.setTime(new Date());
                            }
                            imUser.setGender(userBean.getAccount().getGender());
                            imUser.setUsername(userBean.getAccount().getUsername());
                            messageDao.insertOrUpdate(imUser);
                        }
                    }

                    @Override public void onError(BaseBean errorBean) {

                    }

                    @Override public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                    }

                    @Override public void onFinish(Call<UserProfileBean> call) {
                        super.onFinish(call);
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        App.getInstance().setNeedShowMessageNotification(false);
    }

    @Override
    public void onRefresh() {
        if (!IMManager.getInstance().getConnection().isConnected()) {
            // the contacts load once the new sign-in is done
            reLogin();
            return;
        }
        // 0: refresh
        new IMContactTask(App.getCurrentUser().getUsr_id(), 0, mSize).enqueue();
    }

    @Override
    public void onLoadMore() {
        // 4: load more
        new IMContactTask(App.getCurrentUser().getUsr_id(), 4, mPage, mSize).enqueue();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @OnClickEvent(ids = { "mTopReminder", "btnBrowse" })
    public void onClickEvent(View view) {
        if (mActivity != null) {
            if (ViewUtils.isFastClick()) {
                return;
            }

            int id = view.getId();
            if (id == R.id.mTopReminder) {
                reLogin();
            } else if (id == R.id.btnBrowse) {
                Bundle b = new Bundle();
                b.putSerializable("extra_taeget_menu_item", MainMenuItemEnum.MATCH_RESET);
                openPage("Main", b);
            }
        }
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        if (mActivity != null) {
            if (ViewUtils.isFastClick()) {
                return;
            }

            if (v.getId() == R.id.conversationGoldTipsBtn) {
                ConversationTipsPreferences.store(getActivity(), "GOLD_TIPS");
                showTopTips();
            } else if (v.getId() == R.id.deleteTipsBtn) {
                ConversationTipsPreferences.store(getActivity(), "DELETE_TIPS");
                showTopTips();
            } else if (v.getId() == R.id.btnBrowse) {
                Bundle b = new Bundle();
                b.putSerializable("extra_taeget_menu_item", MainMenuItemEnum.MATCH_RESET);

                openPage("Main", b);
            } else if (v.getId() == R.id.mTopReminder) {
                reLogin();
            }
        }
    }

    private void reLogin() {
        isReloadAfterLogin = true;
        RestClient.login(StartServiceType.TYPE.RESTART.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkGold(UserGoldServiceEvent event) {
        showTopTips();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkNetState(NetworkChangeEvent event) {
        if (event.networkAvailable) {
            String mIMLoginState = CacheUtils.getInstance().isIMLoginState();
            if (IMManager.getXMPPTCPConnection() == null || IMType.IMLOGINTYPE.FAIL.toString().equals(mIMLoginState)) {
                reLogin();
            }
        } else {
            showTopReminder(IMType.IMLOGINTYPE.FAIL.toString());
        }
    }

    /**
     * IM登录状态变化
     *
     * @param imLoginStateEvent event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginIM(IMLoginStateEvent imLoginStateEvent) {
        if (mTopReminder != null) {
            showTopReminder(imLoginStateEvent.isState);
            if (IMType.IMLOGINTYPE.SUCCESS.toString().equals(imLoginStateEvent.isState) && (mAdapter.getItemCount() == 0 || isReloadAfterLogin)) {
                isReloadAfterLogin = false;
                mRecyclerView.refresh();
            }
            initLiveSupport();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUI(IMContactUIEvent event) {
        switch (event.uiState) {
            case 0:
                if (event.isUpdated) {
                    goToPageAndNotify(1, mSize);
                    mPage = 2;
                }

                mRecyclerView.refreshComplete();
                mRecyclerView.setNoMore(false);
                updateResultPage(true);
                break;
            case 4:
                if (event.isUpdated) {
                    goToPageAndNotify(event.page, mSize);
                    mPage++;
                }
                mRecyclerView.loadMoreComplete();
                break;
            case 6:
                goToPageAndNotify(event.page, mSize);
                mRecyclerView.loadMoreComplete();
                mRecyclerView.setNoMore(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUI(QualityPictureEvent event) {
        mRecyclerView.refresh();
    }

    public void updateResultPage(boolean isSuccess) {
        if (!isRealmClose()) {
            if (!isSuccess || mAdapter.getItemCount() != 0) {
                mProgressCombineView.showContent();
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.notifyDataSetChanged();
            } else {
                mProgressCombineView.showCustom();
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isRealmClose() {
        return messageDao != null && messageDao.mRealm != null && messageDao.mRealm.isClosed();
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getInstance().setNeedShowMessageNotification(true);
    }

    @Override
    public void onDestroy() {
        EventUtils.unregisterEventBus(this);
        messageDao.closeRealm();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        EventUtils.unregisterEventBus(this);
        messageDao.closeRealm();
        super.onDetach();
    }

    @Subscribe public void goTop(MainMenuItemClickEvent event) {
        if (event != null
            && mRecyclerView != null
            && realVisible()
            && event.menuItem == MainMenuItemEnum.NONE) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    private class IMHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IM_DEFAULT_MSG:
                    updateResultPage(true);
                    mRecyclerView.notifyDataSetChanged();
                    break;
            }
        }
    }
}
