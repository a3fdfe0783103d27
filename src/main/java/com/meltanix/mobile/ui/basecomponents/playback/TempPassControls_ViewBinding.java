/*
 * Binds the root layout and the preview image of TempPassControls, and clears them again. The
 * parent id is required and throws if absent, while the preview lookup is optional and leaves the
 * field null. The single-argument constructor searches the control itself, matching how
 * TempPassControls binds itself, and unbind throws on a second call.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class TempPassControls_ViewBinding implements Unbinder {
  private TempPassControls target;

  public TempPassControls_ViewBinding(TempPassControls target) {
    this(target, target);
  }

  public TempPassControls_ViewBinding(TempPassControls target, View source) {
    this.target = target;

    target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", ConstraintLayout.class);
    target.backgroundPreview = Utils.findOptionalViewAsType(source, R.id.img_background_preview, "field 'backgroundPreview'", ImageView.class);
  }

  @Override
  public void unbind() {
    TempPassControls target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.parent = null;
    target.backgroundPreview = null;
  }
}
