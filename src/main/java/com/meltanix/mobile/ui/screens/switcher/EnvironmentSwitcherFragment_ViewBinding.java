/*
 * Connects an environment-switcher fragment to its layout: the constructor looks up six views by
 * id, stores them in the fragment's fields and hooks the screen-protect checkbox to the fragment,
 * and unbind later releases them. The target and the checkbox view are kept in fields so that
 * unbind can null the fragment's references and detach the listener, and unbind may run only once
 * per binding.
 */
package com.meltanix.mobile.ui.screens.switcher;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class EnvironmentSwitcherFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null value is what makes a second unbind call throw.
   */
  private EnvironmentSwitcherFragment target;

  /**
   * Held only so unbind can remove the checked-change listener from the same view it was added to.
   */
  private View screenProtectView;

  public EnvironmentSwitcherFragment_ViewBinding(final EnvironmentSwitcherFragment target,
      View source) {
    this.target = target;

    View view;
    target.stageChooser = Utils.findRequiredViewAsType(source, R.id.adobe_stage, "field 'stageChooser'", CheckBox.class);
    // This lookup is required, so a layout without screen_protect fails here instead of leaving
    // the field null.
    view = Utils.findRequiredView(source, R.id.screen_protect, "field 'screenProtect' and method 'enableTestMode'");
    target.screenProtect = Utils.castView(view, R.id.screen_protect, "field 'screenProtect'", CheckBox.class);
    screenProtectView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.enableTestMode();
      }
    });
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    target.rvFeedsEnvironments = Utils.findRequiredViewAsType(source, R.id.rvFeedsEnvironments, "field 'rvFeedsEnvironments'", RecyclerView.class);
    target.rvUmEnvironments = Utils.findRequiredViewAsType(source, R.id.rvUmEnvironments, "field 'rvUmEnvironments'", RecyclerView.class);
    target.buttonStart = Utils.findRequiredViewAsType(source, R.id.buttonStart, "field 'buttonStart'", Button.class);
  }

  @Override
  public void unbind() {
    EnvironmentSwitcherFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stageChooser = null;
    target.screenProtect = null;
    target.background = null;
    target.rvFeedsEnvironments = null;
    target.rvUmEnvironments = null;
    target.buttonStart = null;

    ((CompoundButton) screenProtectView).setOnCheckedChangeListener(null);
    screenProtectView = null;
  }
}
