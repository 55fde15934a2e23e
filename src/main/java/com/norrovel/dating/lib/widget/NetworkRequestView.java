/*
 * Builds a centered spinner and a hidden failure text in code and switches between them:
 * startAnimation shows the spinner and loadFailed shows the text. A tap on the text first shows
 * the spinner again and then calls the reload listener.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * Stands in for content that is being loaded: a spinner, or, once loading failed, a text to tap
 * for a reload.
 */
public class NetworkRequestView extends FrameLayout {

    public interface ReloadOnClickListener {
        void onClickListener();
    }

    public final TextView loadingFailedTextView;
    private final ProgressBar progressBar;

    public NetworkRequestView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingFailedTextView = new TextView(context);
        loadingFailedTextView.setGravity(Gravity.CENTER);
        loadingFailedTextView.setText(R.string.request_failed);
        // Only the spinner is visible at first, so a new view already shows loading.
        loadingFailedTextView.setVisibility(GONE);
        addView(loadingFailedTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setReloadOnClickListener(final ReloadOnClickListener listener) {
        loadingFailedTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown before the listener runs, so a listener that fails at once
                // can call loadFailed and leave the failure text showing.
                startAnimation();
                listener.onClickListener();
            }
        });
    }

    public void startAnimation() {
        loadingFailedTextView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void loadFailed() {
        progressBar.setVisibility(GONE);
        loadingFailedTextView.setVisibility(VISIBLE);
    }

    public void setLoadingFailedTextView(String text) {
        loadingFailedTextView.setText(text);
    }
}
