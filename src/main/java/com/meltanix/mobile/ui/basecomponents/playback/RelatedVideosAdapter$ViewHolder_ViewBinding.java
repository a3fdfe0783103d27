/*
 * Fills the two view fields of a related-video row holder from its item view and clears them
 * again. Both lookups are required, so the constructor throws if the row layout lacks either id.
 * unbind nulls the fields and throws if called a second time.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class RelatedVideosAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RelatedVideosAdapter.ViewHolder target;

  public RelatedVideosAdapter$ViewHolder_ViewBinding(RelatedVideosAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivExtraThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'ivExtraThumb'", ImageView.class);
    target.tvExtraTitle = Utils.findRequiredViewAsType(source, R.id.tv_extra_title, "field 'tvExtraTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    RelatedVideosAdapter.ViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.ivExtraThumb = null;
    target.tvExtraTitle = null;
  }
}
