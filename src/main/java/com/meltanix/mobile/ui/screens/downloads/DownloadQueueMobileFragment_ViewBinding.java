/*
 * Binds the fragment's queue RecyclerView from the inflated layout and clears it on unbind. The
 * lookup throws if the view is missing or is not a RecyclerView, and a second unbind throws
 * because the target is already cleared.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class DownloadQueueMobileFragment_ViewBinding implements Unbinder {
    private DownloadQueueMobileFragment target;

    @UiThread public DownloadQueueMobileFragment_ViewBinding(DownloadQueueMobileFragment target,
                                                             View source
    ) {
        this.target = target;

        target.downloadQueueList =
                Utils.findRequiredViewAsType(source, R.id.download_queue, "field 'downloadQueueList'", RecyclerView.class);
    }

    @Override @CallSuper public void unbind() {
        DownloadQueueMobileFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.downloadQueueList = null;
    }
}
