/*
 * Connects each view field of an episode row to its view in the row layout by id, casting it to
 * the field's declared type, and disconnects the fields on unbind.
 */
package com.meltanix.mobile.ui.screens.show;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravetec.core.ui.customViews.WatchedProgressView;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;

public class EpisodeViewHolder_ViewBinding implements Unbinder {
  private EpisodeViewHolder target;

  /**
   * Every lookup is required: findRequiredViewAsType throws an exception naming the field if the
   * id is absent or the view has another type. Any layout bound to this holder must therefore
   * contain all ten views, including the download button even where it stays hidden.
   */
  public EpisodeViewHolder_ViewBinding(EpisodeViewHolder target, View source) {
    this.target = target;

    target.episodeImage = Utils.findRequiredViewAsType(source, R.id.episode_image, "field 'episodeImage'", ImageView.class);
    target.watchedProgressView = Utils.findRequiredViewAsType(source, R.id.watchedProgressView, "field 'watchedProgressView'", WatchedProgressView.class);
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.play, "field 'playBtn'", ImageButton.class);
    target.upsellBtn = Utils.findRequiredViewAsType(source, R.id.upsellButton, "field 'upsellBtn'", ImageButton.class);
    target.layout_content_list_item_slot_1 = Utils.findRequiredViewAsType(source, R.id.layout_content_list_item_slot_1, "field 'layout_content_list_item_slot_1'", TextView.class);
    target.layout_content_list_item_slot_2 = Utils.findRequiredViewAsType(source, R.id.layout_content_list_item_slot_2, "field 'layout_content_list_item_slot_2'", TextView.class);
    target.layout_content_list_item_slot_4 = Utils.findRequiredViewAsType(source, R.id.layout_content_list_item_slot_4, "field 'layout_content_list_item_slot_4'", TextView.class);
    target.layout_content_list_item_slot_5 = Utils.findRequiredViewAsType(source, R.id.layout_content_list_item_slot_5, "field 'layout_content_list_item_slot_5'", TextView.class);
    target.layout_content_list_item_slot_6 = Utils.findRequiredViewAsType(source, R.id.layout_content_list_item_slot_6, "field 'layout_content_list_item_slot_6'", TextView.class);
    // The download button is bound for every episode row, but in the code shown only
    // DownloadEpisodesViewHolder sets its click listener.
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.download_button, "field 'downloadButton'", DownloadImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying the target to a local variable and clearing the field first makes unbind work only
    // once. Nulling the fields afterwards makes the holder drop its references to the row's views.
    EpisodeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episodeImage = null;
    target.watchedProgressView = null;
    target.playBtn = null;
    target.upsellBtn = null;
    target.layout_content_list_item_slot_1 = null;
    target.layout_content_list_item_slot_2 = null;
    target.layout_content_list_item_slot_4 = null;
    target.layout_content_list_item_slot_5 = null;
    target.layout_content_list_item_slot_6 = null;
    target.downloadButton = null;
  }
}
