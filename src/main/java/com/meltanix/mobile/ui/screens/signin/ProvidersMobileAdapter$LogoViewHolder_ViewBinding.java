/*
 * Sets the layout and logo fields of ProvidersMobileAdapter.LogoViewHolder from the row view. Each
 * lookup fails if its id is missing or the view has the wrong type.
 */
package com.meltanix.mobile.ui.screens.signin;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class ProvidersMobileAdapter$LogoViewHolder_ViewBinding implements Unbinder {
  private ProvidersMobileAdapter.LogoViewHolder target;

  public ProvidersMobileAdapter$LogoViewHolder_ViewBinding(ProvidersMobileAdapter.LogoViewHolder target,
      View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", ConstraintLayout.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.provider_logo, "field 'logo'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProvidersMobileAdapter.LogoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind throws rather than running again.
    this.target = null;

    target.layout = null;
    target.logo = null;
  }
}
