/*
 * Connects LearnMoreWebViewFragment's join button to its field and click handler, after the parent
 * binding has set up the inherited views. unbind undoes this in reverse: it clears this class's
 * field and listener before the parent's.
 */
package com.meltanix.mobile.ui.screens.landing_page.view;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileFragment_ViewBinding;

public class LearnMoreWebViewFragment_ViewBinding extends WebViewNavigationMobileFragment_ViewBinding {
  private LearnMoreWebViewFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same view.
   */
  private View joinTodayView;

  public LearnMoreWebViewFragment_ViewBinding(final LearnMoreWebViewFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws when the layout has no join_today view, so a layout without the button fails at bind
    // time instead of leaving the field null.
    view = Utils.findRequiredView(source, R.id.join_today, "field 'joinTodayTextView' and method 'onJoinTodayClicked'");
    target.joinTodayTextView = Utils.castView(view, R.id.join_today, "field 'joinTodayTextView'", TextView.class);
    joinTodayView = view;
    // A debounced listener drops rapid repeat taps, so a double tap does not start the purchase
    // flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJoinTodayClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LearnMoreWebViewFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.joinTodayTextView = null;

    joinTodayView.setOnClickListener(null);
    joinTodayView = null;

    super.unbind();
  }
}
