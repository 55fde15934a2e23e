package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * Holds a page's content and stands in for it while it loads (a spinner) or when loading failed
 * (a text to tap for a retry).
 */
public class ProgressCombineView extends FrameLayout {

    private ProgressBar progressBar;
    private TextView tvError;

    public ProgressCombineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = new ProgressBar(getContext());
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tvError = new TextView(getContext());
        tvError.setId(R.id.tvNetworkError);
        tvError.setText(R.string.request_failed);
        tvError.setGravity(Gravity.CENTER);
        addView(tvError, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showContent();
    }

    /** Shows the one view, or with null the content. */
    private void show(View shown) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean content = child != progressBar && child != tvError && child.getId() != R.id.pcvCustom;
            child.setVisibility(child == shown || content && shown == null ? VISIBLE : GONE);
        }
    }

    /** Shows the page's own view for the case it has no content, the child with the id pcvCustom. */
    public void showCustom() {
        show(findViewById(R.id.pcvCustom));
    }

    public void showLoading() {
        show(progressBar);
    }

    public void showContent() {
        show(null);
    }

    public void showNetworkError(OnClickListener retry) {
        show(tvError);
        tvError.setOnClickListener(retry);
    }
}
