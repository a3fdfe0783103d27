/*
 * Butter Knife style binding that fills the extras row holder's thumbnail and title fields from an
 * inflated row view, and clears them again in unbind.
 */
package com.meltanix.mobile.ui.screens.content_detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class ContentDetailExtrasAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ContentDetailExtrasAdapter.ViewHolder target;

  @UiThread
  public ContentDetailExtrasAdapter$ViewHolder_ViewBinding(ContentDetailExtrasAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A required lookup fails at bind time if the row layout lacks this id or the view has another
    // type, so layout and holder must stay in step.
    target.ivExtraThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'ivExtraThumb'", ImageView.class);
    target.tvExtraTitle = Utils.findRequiredViewAsType(source, R.id.tv_extra_title, "field 'tvExtraTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ContentDetailExtrasAdapter.ViewHolder target = this.target;
    // Unbinding is one-shot: a second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivExtraThumb = null;
    target.tvExtraTitle = null;
  }
}
