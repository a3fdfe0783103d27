/*
 * Wires the upsell view's root click to arrowClick and removes that wiring on unbind.
 */
package com.meltanix.mobile.ui.utils;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class AmcPremierUpsell_ViewBinding implements Unbinder {
  private AmcPremierUpsell target;

  private View rootView;

  /**
   * The view binds to its own inflated children, so it serves as both target and lookup source.
   */
  public AmcPremierUpsell_ViewBinding(AmcPremierUpsell target) {
    this(target, target);
  }

  public AmcPremierUpsell_ViewBinding(final AmcPremierUpsell target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.root, "method 'arrowClick'");
    rootView = view;
    // The debouncing listener blocks further clicks until its re-enable runs on the main thread,
    // so rapid repeated taps reach arrowClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.arrowClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    rootView.setOnClickListener(null);
    rootView = null;
  }
}
