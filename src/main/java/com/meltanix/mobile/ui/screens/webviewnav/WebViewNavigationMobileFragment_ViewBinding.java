/*
 * Extends the base web-view binding with the optional logo. The base constructor binds its views
 * first, then iv_logo is looked up without being required, and unbind clears the logo before
 * handing over to the base unbind.
 */
package com.meltanix.mobile.ui.screens.webviewnav;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.WebViewFragment_ViewBinding;

public class WebViewNavigationMobileFragment_ViewBinding extends WebViewFragment_ViewBinding {
  private WebViewNavigationMobileFragment target;

  public WebViewNavigationMobileFragment_ViewBinding(WebViewNavigationMobileFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // The optional lookup returns null when the layout has no iv_logo, and setupToolbar checks for
    // that null.
    target.logo = Utils.findOptionalViewAsType(source, R.id.iv_logo, "field 'logo'", ImageView.class);
  }

  @Override
  public void unbind() {
    WebViewNavigationMobileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind throws here, before the base class is reached.
    this.target = null;

    target.logo = null;

    super.unbind();
  }
}
