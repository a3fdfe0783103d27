/*
 * Binds WebViewFragment's toolbar, web view and optional divider from a root view, and clears them
 * again in unbind under ButterKnife's Unbinder contract. The toolbar and web view are required;
 * the divider may stay null.
 */
package com.meltanix.mobile.ui.basecomponents;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wetv.WEtviPhoneApp.R;

public class WebViewFragment_ViewBinding implements Unbinder {
    private WebViewFragment target;

    public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
        this.target = target;

        // Throws if the view is missing or has the wrong type. The quoted text names the field in
        // that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.webView = Utils.findRequiredViewAsType(source, com.meltanix.mobile.R.id.web_view, "field 'webView'", WebView.class);
        // Uses a plain lookup, so the divider is optional and stays null when the layout has none.
        target.toolbarDivider = source.findViewById(R.id.divider);
    }

    @Override
    public void unbind() {
        WebViewFragment target = this.target;
        // A second unbind throws, because target is nulled on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.webView = null;
        target.toolbarDivider = null;
    }
}
