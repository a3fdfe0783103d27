/*
 * Butter Knife style binding that assigns the detail fragment's view fields from its inflated
 * layout and wires two click handlers, one on the fourth detail slot and one on the download
 * button. Required views fail the bind if absent, while optional ones may be left null for layouts
 * that omit them. The two clickable views are remembered so unbind can detach their listeners
 * after nulling every field, and unbind may run only once per binding.
 */
package com.meltanix.mobile.ui.screens.content_detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravetec.core.ui.fonts.CustomTextView;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ContentDetailMobileFragment_ViewBinding implements Unbinder {
  private ContentDetailMobileFragment target;

  /**
   * Kept so unbind can remove the listener from the same view it was set on.
   */
  private View descClickView;

  /**
   * Stays null when the layout has no download button; unbind checks this before detaching.
   */
  private View downloadButtonView;

  @UiThread
  public ContentDetailMobileFragment_ViewBinding(final ContentDetailMobileFragment target,
      View source) {
    this.target = target;

    View view;
    // Optional lookup: the field is null when this layout variant has no such view, so the
    // fragment must null-check it.
    target.clContent = Utils.findOptionalViewAsType(source, R.id.cl_content, "field 'clContent'", CoordinatorLayout.class);
    target.layoutContentDetailsSlot1 = Utils.findRequiredViewAsType(source, R.id.layout_content_details_slot_1, "field 'layoutContentDetailsSlot1'", CustomTextView.class);
    target.layoutContentDetailsSlot2 = Utils.findRequiredViewAsType(source, R.id.layout_content_details_slot_2, "field 'layoutContentDetailsSlot2'", TextView.class);
    target.layoutContentDetailsSlot3 = Utils.findRequiredViewAsType(source, R.id.layout_content_details_slot_3, "field 'layoutContentDetailsSlot3'", TextView.class);
    // Looked up as a plain View first so the same reference can be both cast into the field and
    // given a click listener.
    view = Utils.findRequiredView(source, R.id.layout_content_details_slot_4, "field 'layoutContentDetailsSlot4'");
    target.layoutContentDetailsSlot4 = Utils.castView(view, R.id.layout_content_details_slot_4, "field 'layoutContentDetailsSlot4'", TextView.class);
    descClickView = view;
    // Butter Knife's debouncing listener drops further taps that arrive before the first one has
    // been handled, so showDescClick is not fired twice by a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDescClick();
      }
    });
    target.layoutContentDetailsSlot5 = Utils.findRequiredViewAsType(source, R.id.layout_content_details_slot_5, "field 'layoutContentDetailsSlot5'", TextView.class);
    target.layoutContentDetailsSlot6 = Utils.findRequiredViewAsType(source, R.id.layout_content_details_slot_6, "field 'layoutContentDetailsSlot6'", TextView.class);
    target.layoutContentDetailsSlot7 = Utils.findRequiredViewAsType(source, R.id.layout_content_details_slot_7, "field 'layoutContentDetailsSlot7'", TextView.class);
    target.layoutContentDetailsSlot8 = Utils.findRequiredViewAsType(source, R.id.layout_content_details_slot_8, "field 'layoutContentDetailsSlot8'", TextView.class);
    target.tvExtrasTitle = Utils.findRequiredViewAsType(source, R.id.tv_extras_title, "field 'tvExtrasTitle'", TextView.class);
    target.rvEpisodeExtras = Utils.findRequiredViewAsType(source, R.id.rv_extra_from_episode, "field 'rvEpisodeExtras'", RecyclerView.class);
    target.clDescription = Utils.findOptionalViewAsType(source, R.id.cl_description, "field 'clDescription'", ConstraintLayout.class);
    target.appBarLayout = Utils.findOptionalViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    // The toolbar id comes from a different R class than the other ids, so this lookup depends on
    // that resource being present in the built app.
    target.toolbar = Utils.findOptionalViewAsType(source, com.wetv.WEtviPhoneApp.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.collapsingToolbarLayout = Utils.findOptionalViewAsType(source, R.id.collapsing_toolbar_layout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    // Plain findViewById: no error and no type check, the field is simply null when the id is
    // absent.
    target.flShowNameContainer = source.findViewById(R.id.fl_show_name_container);
    target.playbackFragmentContainer = Utils.findRequiredViewAsType(source, R.id.playback_fragment_container, "field 'playbackFragmentContainer'", FrameLayout.class);
    target.descContainer = Utils.findOptionalViewAsType(source, R.id.desc_container, "field 'descContainer'", ViewGroup.class);
    // The download button is optional; the listener is attached only when it exists.
    view = source.findViewById(R.id.download_button);
    target.downloadImageButton = Utils.castView(view, R.id.download_button, "field 'downloadImageButton'", DownloadImageButton.class);
    if (view != null) {
      downloadButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onDownloadClicked();
        }
      });
    }
    // Required, so every layout used with this fragment must contain the upsell view.
    target.upsellView = Utils.findRequiredViewAsType(source, R.id.upsell, "field 'upsellView'", TextView.class);
  }

  @Override
  public void unbind() {
    ContentDetailMobileFragment target = this.target;
    // A second unbind throws because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clContent = null;
    target.layoutContentDetailsSlot1 = null;
    target.layoutContentDetailsSlot2 = null;
    target.layoutContentDetailsSlot3 = null;
    target.layoutContentDetailsSlot4 = null;
    target.layoutContentDetailsSlot5 = null;
    target.layoutContentDetailsSlot6 = null;
    target.layoutContentDetailsSlot7 = null;
    target.layoutContentDetailsSlot8 = null;
    target.tvExtrasTitle = null;
    target.rvEpisodeExtras = null;
    target.clDescription = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.collapsingToolbarLayout = null;
    target.flShowNameContainer = null;
    target.playbackFragmentContainer = null;
    target.descContainer = null;
    target.downloadImageButton = null;
    target.upsellView = null;

    // No null check is needed here, since this view came from a required lookup that would have
    // failed the bind if missing.
    descClickView.setOnClickListener(null);
    descClickView = null;
    if (downloadButtonView != null) {
      downloadButtonView.setOnClickListener(null);
      downloadButtonView = null;
    }
  }
}
