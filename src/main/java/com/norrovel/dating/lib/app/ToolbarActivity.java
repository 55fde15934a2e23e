package com.norrovel.dating.lib.app;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

import java.util.LinkedList;

/**
 * A screen with the app's toolbar above the layout named by {@link BindLayoutById}. onCreate runs
 * setContentBefore, getExtraData, the content with setToolbarContent, the view injection,
 * initTopBar and initUI, in that order. It also keeps the page back stack of screens that host
 * pages.
 */
public abstract class ToolbarActivity extends BaseActivity {

    /** Told when the soft keyboard opens or closes. */
    public interface KeyBoardListener {
        void onShowKeyboard(int height);

        void onHideKeyboard();
    }

    protected Toolbar mToolbar;
    protected KeyBoardListener mKeyBoardListener;
    /** A back image of a toolbar layout that has one, and the view around it. */
    protected ThemeImageView mLeftImg;
    protected View mLeftImgContainer;
    private TextView mCenterTitle;
    private final LinkedList<Integer> backStack = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentBefore();
        getExtraData();
        BindLayoutById layout = getClass().getAnnotation(BindLayoutById.class);
        int layoutId = getResources().getIdentifier(layout.layoutId(), "layout", getPackageName());
        View content = LayoutInflater.from(this).inflate(layoutId, null, false);
        View root = setToolbarContent(content);
        setContentView(root);
        MasonViewUtils.getInstance(this).inject(this, root);
        watchKeyboard(root);
        initTopBar();
        initUI();
    }

    /** Tells mKeyBoardListener when the window's visible part shrinks by a keyboard, or grows back. */
    private void watchKeyboard(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int hidden = root.getRootView().getHeight() - visible.bottom;
                if (mKeyBoardListener != null && hidden > root.getRootView().getHeight() / 4 != shown) {
                    shown = !shown;
                    if (shown) {
                        mKeyBoardListener.onShowKeyboard(hidden);
                    } else {
                        mKeyBoardListener.onHideKeyboard();
                    }
                }
            }
        });
    }

    protected void setContentBefore() {
    }

    protected void getExtraData() {
    }

    protected void initTopBar() {
    }

    protected void initUI() {
    }

    /**
     * Puts the content under the toolbar and returns the view to show.
     */
    protected View setToolbarContent(View contentView) {
        mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_tool_bar, null, false);
        ViewGroup container = mContentView.findViewById(R.id.toolbar_content_container);
        container.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadToolBar(mContentView);
        return mContentView;
    }

    /**
     * Finds the toolbar under root and makes it the action bar; its navigation button is the
     * toolbar's first child and reports android.R.id.home.
     */
    protected void loadToolBar(View root) {
        mToolbar = root.findViewById(R.id.toolbar);
        mCenterTitle = root.findViewById(R.id.tvCenterTitle);
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** Shows or hides the toolbar's back image, where the layout has one. */
    public void setLeftImgVisible(int visibility) {
        if (mLeftImgContainer != null) {
            mLeftImgContainer.setVisibility(visibility);
        }
    }

    /** This toolbar holds no tabs; pages that would take theirs away have nothing to remove. */
    public void removeTab() {
    }

    public void setCenterTitle(int resId) {
        setCenterTitle(getString(resId));
    }

    public void setCenterTitle(String title) {
        mCenterTitle.setText(title);
    }

    public void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /** Tells that the user's name has changed; OK runs the listener. */
    public void showUsernameChangedDialog(String title, String msg, View.OnClickListener listener) {
        new CustomAlertDialog(this).builder().setTitle(title).setMsg(msg).setPositiveButton(R.string.label_ok, listener).show();
    }

    public boolean isFinished() {
        return isFinishing();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the page on top; a page already in the stack moves to the top, so none is held twice.
     */
    public void addToBackStack(int page) {
        backStack.remove(Integer.valueOf(page));
        backStack.addLast(page);
    }

    /**
     * Drops the page on top and takes out the one beneath it, which the caller shows (and so
     * pushes again); -1 when no page is beneath.
     */
    public int popFormBackStack() {
        if (!backStack.isEmpty()) {
            backStack.removeLast();
        }
        return backStack.isEmpty() ? -1 : backStack.removeLast();
    }

    public void popFormBackStack(Integer page) {
        backStack.remove(page);
    }

    public void clearBackStack() {
        backStack.clear();
    }
}
