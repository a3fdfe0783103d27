/*
 * Connects DownloadsMiniControlsView to its inflated layout. The constructor finds each required
 * child by id, stores it in the matching field and sets a debouncing click listener that calls
 * onOpenQueueClicked. unbind reverses this by clearing those fields and the listener, and it can
 * run only once.
 */
package com.meltanix.mobile.ui.screens.downloads.controls;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class DownloadsMiniControlsView_ViewBinding implements Unbinder {
  private DownloadsMiniControlsView target;

  private View clickableView;

  /**
   * Uses the target view itself as the root to search, which fits a view that binds its own
   * inflated children.
   */
  public DownloadsMiniControlsView_ViewBinding(DownloadsMiniControlsView target) {
    this(target, target);
  }

  public DownloadsMiniControlsView_ViewBinding(final DownloadsMiniControlsView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressView'", ProgressBar.class);
    target.showNameView = Utils.findRequiredViewAsType(source, R.id.show_name, "field 'showNameView'", TextView.class);
    target.downloadsCountView = Utils.findRequiredViewAsType(source, R.id.downloads_count, "field 'downloadsCountView'", TextView.class);
    target.downloadStateView = Utils.findRequiredViewAsType(source, R.id.download_state, "field 'downloadStateView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.downloads_mini_controller_clickable, "method 'onOpenQueueClicked'");
    clickableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOpenQueueClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DownloadsMiniControlsView target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressView = null;
    target.showNameView = null;
    target.downloadsCountView = null;
    target.downloadStateView = null;

    clickableView.setOnClickListener(null);
    clickableView = null;
  }
}
