/*
 * Gives every page of the app one lifecycle. onAttach caches the context, the host activity and,
 * when the host is a ToolbarActivity, its toolbar. onCreateView asks the subclass for its view
 * through createView and then injects the annotated fields, so viewCreated can already use them.
 * The cached activity and toolbar feed the helpers that open other pages, drop an error prompt
 * under the toolbar and put count badges on views. Subclasses override viewCreated, back and
 * onClick as hooks; back returns false by default.
 */
package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

/**
 * Base of every page: createView builds the view, the annotated views are bound, then
 * viewCreated runs. Pages take part in the host's options menu.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    protected Activity mActivity;
    protected View mToolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // getActivity is read after super.onAttach, so mActivity is the host this fragment was
        // just attached to.
        mActivity = getActivity();
        if (mActivity instanceof ToolbarActivity) {
            // mToolbar stays null for any other host, and showErrorPrompt anchors its popup to it.
            mToolbar = ((ToolbarActivity) mActivity).mToolbar;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the host does not call this fragment's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // Injection runs on the view createView returned, before onViewCreated, so annotated
        // fields are filled by the time viewCreated runs.
        MasonViewUtils.getInstance(mContext).inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated(view, savedInstanceState);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void viewCreated(View view, Bundle savedInstanceState) {
    }

    public boolean back() {
        return false;
    }

    public void openPage(String pageName) {
        openPage(pageName, null);
    }

    public void openPage(String pageName, Bundle bundle) {
        // Pages open through CorePageManager with the cached host, so this needs onAttach to have
        // run; the bundle may be null, as the one-argument form passes.
        CorePageManager.getInstance().openPage(mActivity, pageName, bundle);
    }

    public UserBean getUser() {
        return App.getCurrentUser();
    }

    public void saveUser(UserBean userBean) {
        App.saveUser(userBean);
    }

    /**
     * The message drops down under the toolbar.
     */
    public void showErrorPrompt(String msg) {
        new SnackTopPopup(mActivity, msg).showAsDropDown(mToolbar);
    }

    public BadgeView createNumBadgeView(Context context, View target) {
        return new BadgeView(context, target);
    }

    /** Shows the count over the view, or no badge for 0. */
    protected BadgeView showNumRedPoint(View targetView, int num) {
        // The badge is cached in the view's tag, so repeated calls reuse one BadgeView per view.
        // Example: calling with 3 and then 0 creates one badge, shows "3", then sets "0" and hides
        // it. The view's tag must be free for the badge, because whatever it holds is cast to
        // BadgeView.
        BadgeView badge = (BadgeView) targetView.getTag();
        if (badge == null) {
            badge = createNumBadgeView(mContext, targetView);
            targetView.setTag(badge);
        }
        badge.setText(String.valueOf(num));
        if (num > 0) {
            badge.show();
        } else {
            badge.hide();
        }
        return badge;
    }

    public View bindViewById(int id) {
        return bindViewById(id, false);
    }

    /** The view of the page with the id; with clickable, its taps come to onClick. */
    public View bindViewById(int id, boolean clickable) {
        // getView is the root returned by onCreateView, so this works only once the page's view
        // exists.
        View view = getView().findViewById(id);
        if (clickable) {
            view.setOnClickListener(this);
        }
        return view;
    }

    /** Whether the page is on screen and the one the user looks at. */
    public boolean realVisible() {
        // isVisible covers being added and shown; getUserVisibleHint adds the hint a pager sets
        // for its current page.
        return isVisible() && getUserVisibleHint();
    }

    @Override
    public void onClick(View v) {
    }
}
