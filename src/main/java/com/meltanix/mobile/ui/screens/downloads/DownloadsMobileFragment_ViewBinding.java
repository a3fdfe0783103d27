/*
 * Connects DownloadsMobileFragment's three view fields to the views with matching ids in an
 * inflated layout, and clears them again on unbind. findRequiredViewAsType throws when a view is
 * missing or has the wrong type, so a layout without these ids fails at bind time rather than
 * later. unbind may run only once per binding.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class DownloadsMobileFragment_ViewBinding implements Unbinder {
    private DownloadsMobileFragment target;

    public DownloadsMobileFragment_ViewBinding(DownloadsMobileFragment target, View source) {
        this.target = target;

        target.downloadsList = Utils.findRequiredViewAsType(source, R.id.downloads_list, "field 'downloadsList'", RecyclerView.class);
        target.downloadsTitle = Utils.findRequiredViewAsType(source, R.id.downloads_title, "field 'downloadsTitle'", TextView.class);
        target.emptyState = Utils.findRequiredViewAsType(source, R.id.empty_state, "field 'emptyState'", TextView.class);
    }

    @Override
    public void unbind() {
        DownloadsMobileFragment target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.downloadsList = null;
        target.downloadsTitle = null;
        target.emptyState = null;
    }
}
