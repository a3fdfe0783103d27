package com.meltanix.mobile.ui.basecomponents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dravetec.core.model.amcn.feeds.schema.Post;

/**
 * Screen made of a toolbar and a web view, inflated from getLayoutId() and bound with ButterKnife.
 * The post given under "SELECTED_POST" in the arguments becomes the selected post.
 */
public abstract class WebViewFragment extends BaseActivityFragment {

    protected Toolbar toolbar;
    protected WebView webView;
    protected View toolbarDivider;

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected void setupToolbar(Toolbar toolbar) {
    }

    public void onViewBinded() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The post is read only when the arguments hold one. A missing or null "SELECTED_POST"
        // leaves the selected post as it was.
        if (getArguments() != null && getArguments().getSerializable("SELECTED_POST") != null) {
            updateSelectedPost((Post) getArguments().getSerializable("SELECTED_POST"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding fills toolbar and webView, so it must come before the action bar and web view
        // setup below. The unbinder is kept so onDestroyView can clear the bindings.
        unbinder = ButterKnife.bind(this, view);
        getBaseActivity().setSupportActionBar(toolbar);
        if (getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getBaseActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(v -> getBaseActivity().onBackPressed());
        setupToolbar(toolbar);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this web view and are not handed to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        // Called last, so subclasses get bound views and can replace the client set above.
        onViewBinded();
        return view;
    }

    protected void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is null when no view was ever created.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
