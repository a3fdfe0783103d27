/*
 * Fills the show fragment's view fields by looking up ids in the given root view. It attaches
 * ButterKnife debounced click handlers to the season label and the about-show image, which call
 * onSeasonClicked and onAboutShowClicked on the fragment. Those two views are kept so unbind can
 * detach their listeners after nulling every field. Unbind may run only once.
 */
package com.meltanix.mobile.ui.screens.show;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.wetv.WEtviPhoneApp.R;

public class ShowMobileFragment_ViewBinding implements Unbinder {
  private ShowMobileFragment target;

  /**
   * Kept only so unbind can remove the season click listener.
   */
  private View seasonView;

  private View aboutShowView;

  /**
   * Every lookup is required, so a missing id or a view of the wrong type fails right here.
   */
  public ShowMobileFragment_ViewBinding(final ShowMobileFragment target, View source) {
    this.target = target;

    View view;
    target.showTitle = Utils.findRequiredViewAsType(source, R.id.show_title, "field 'showTitle'", TextView.class);
    target.showInTuneTime = Utils.findRequiredViewAsType(source, R.id.show_tune_in_time, "field 'showInTuneTime'", TextView.class);
    target.showDescription = Utils.findRequiredViewAsType(source, R.id.show_description, "field 'showDescription'", TextView.class);
    target.showPoster = Utils.findRequiredViewAsType(source, R.id.show_poster, "field 'showPoster'", ImageView.class);
    target.showLogo = Utils.findRequiredViewAsType(source, R.id.show_logo, "field 'showLogo'", ImageView.class);
    // The season view is looked up with the com.meltanix.mobile R ids, while the rest use the
    // com.wetv.WEtviPhoneApp R, so both resource sets must contain these ids.
    view = Utils.findRequiredView(source, com.meltanix.mobile.R.id.show_season, "field 'showSeason' and method 'onSeasonClicked'");
    target.showSeason = Utils.castView(view, com.meltanix.mobile.R.id.show_season, "field 'showSeason'", TextView.class);
    seasonView = view;
    // The debouncing listener drops repeated taps that arrive in quick succession, so a fast
    // double tap opens the season picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeasonClicked();
      }
    });
    target.posterShowTitle = Utils.findRequiredViewAsType(source, R.id.tv_short_name, "field 'posterShowTitle'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    // Same pattern as the season view: the view is looked up, cast to the field type, kept for
    // unbind and given a debounced handler.
    view = Utils.findRequiredView(source, R.id.about_show, "field 'aboutShowImageView' and method 'onAboutShowClicked'");
    target.aboutShowImageView = Utils.castView(view, R.id.about_show, "field 'aboutShowImageView'", ImageView.class);
    aboutShowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutShowClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowMobileFragment target = this.target;
    // Guards against a second unbind, since the first cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showTitle = null;
    target.showInTuneTime = null;
    target.showDescription = null;
    target.showPoster = null;
    target.showLogo = null;
    target.showSeason = null;
    target.posterShowTitle = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.aboutShowImageView = null;

    // Detaching the listeners stops these views from keeping a reference to the fragment after
    // unbind.
    seasonView.setOnClickListener(null);
    seasonView = null;
    aboutShowView.setOnClickListener(null);
    aboutShowView = null;
  }
}
