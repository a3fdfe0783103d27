/*
 * Connects the two TextView fields of AboutShowMobileFragment to views in its inflated layout and
 * clears them again on unbind. ButterKnife.bind in the fragment creates it.
 */
package com.meltanix.mobile.ui.screens.show.about;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class AboutShowMobileFragment_ViewBinding implements Unbinder {
  private AboutShowMobileFragment target;

  @UiThread
  public AboutShowMobileFragment_ViewBinding(AboutShowMobileFragment target, View source) {
    this.target = target;

    // Each lookup is required, so a layout without these ids fails here instead of leaving a null
    // field.
    target.title = Utils.findRequiredViewAsType(source, R.id.about_show_title, "field 'title'", TextView.class);
    target.moreText = Utils.findRequiredViewAsType(source, R.id.moreText, "field 'moreText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutShowMobileFragment target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.moreText = null;
  }
}
