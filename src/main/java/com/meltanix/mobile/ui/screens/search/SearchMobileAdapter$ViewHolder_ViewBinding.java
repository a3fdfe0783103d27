/*
 * Fills a search result row's thumbnail, title and description fields from its item view, and sets
 * them back to null on unbind.
 */
package com.meltanix.mobile.ui.screens.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class SearchMobileAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchMobileAdapter.ViewHolder target;

  public SearchMobileAdapter$ViewHolder_ViewBinding(SearchMobileAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'ivThumb'", ImageView.class);
    // The title id comes from another package's R class, unlike the thumbnail and description ids.
    target.tvTitle = Utils.findRequiredViewAsType(source, com.wetv.WEtviPhoneApp.R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchMobileAdapter.ViewHolder target = this.target;
    // Throws on a second unbind, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThumb = null;
    target.tvTitle = null;
    target.tvDescription = null;
  }
}
