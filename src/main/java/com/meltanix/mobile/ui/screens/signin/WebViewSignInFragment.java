package com.meltanix.mobile.ui.screens.signin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravetec.core.AppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.WebViewFragment;

/**
 * Shows the TV provider's login page. When the page goes to the app's redirect URL the login is
 * done: the activity finishes with RESULT_OK and the caller asks for the authentication token.
 */
public class WebViewSignInFragment extends WebViewFragment {

    private static final String KEY_URL = "url";

    public static WebViewSignInFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        WebViewSignInFragment fragment = new WebViewSignInFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_view_navigation_mobile;
    }

    @Override
    public void onViewBinded() {
        // Replaces the plain client from WebViewFragment so every page start is checked.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Checked at page start, so the redirect page does not have to finish loading.
                onPageOpened(url);
            }
        });
        // Without a URL argument, nothing loads.
        if (getArguments() != null && getArguments().getString(KEY_URL) != null) {
            loadUrl(getArguments().getString(KEY_URL));
        }
    }

    private void onPageOpened(String url) {
        String redirectUrl = AppClass.get().getRedirectUrl();
        // Prefix match: a URL that starts with the redirect URL, for example with query
        // parameters, counts. A null redirect URL never matches. A detached fragment does nothing.
        if (redirectUrl != null && url != null && url.startsWith(redirectUrl) && getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
