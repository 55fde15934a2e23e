/*
 * A fragment whose arguments pick one of three pages on the app's website. viewCreated joins the
 * site's base address with that page's path and loads the result into the WebView.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

/**
 * Shows the web page that "extra_target_page" names: 272 the service agreement, 273 the privacy
 * policy, 279 the dating advice and safety tips.
 */
public class WebViewFragment extends BaseFragment {

    @BindViewById
    private WebView webView;

    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Without a WebViewClient, following a link would hand the URL to another app instead of
        // loading it here.
        webView.setWebViewClient(new WebViewClient());
        // Missing arguments give 0, and a value matching none of the three PageConfig constants
        // leaves the view blank.
        int page = getArguments() == null ? 0 : getArguments().getInt("extra_target_page");
        // The base address stored in settings under "website_home" wins over the one built into
        // the resources, and the page path is appended to it as is.
        String site = App.getSettings().getString("website_home", getString(R.string.website_home));
        if (page == PageConfig.EXTRA_SETTINGS_SERVICE_AGREEMENT) {
            webView.loadUrl(site + getString(R.string.url_service_agreement));
        } else if (page == PageConfig.EXTRA_SETTINGS_PRIVACY_POLICY) {
            webView.loadUrl(site + getString(R.string.url_privacy_policy));
        } else if (page == PageConfig.EXTRA_SETTINGS_DAST) {
            webView.loadUrl(site + getString(R.string.url_dating_safety_tips));
        }
    }
}
