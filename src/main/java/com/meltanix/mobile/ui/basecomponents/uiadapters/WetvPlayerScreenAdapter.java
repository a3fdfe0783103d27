/*
 * Controls the "up next" overlay in the video player. Text for slots 1 to 3 comes from the
 * "layout_video_player" layout. Slot 1 is filled and shown only on tablets, while the label and
 * slots 2 and 3 follow the visibility flag on every device.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.view.View;
import android.widget.TextView;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.MobileAppClass;

public class WetvPlayerScreenAdapter extends PlayerScreenAdapter {

    @Override
    public void setUpNextInfo(Post item, TextView upNextTextView, TextView tvSlot1, TextView tvSlot3, TextView tvSlot2) {
        // On phones slot 1 keeps whatever text it already had; this is harmless because
        // setUpNextVisibility keeps it hidden there.
        if (MobileAppClass.Companion.isTablet()) {
            Util.setTextValue(tvSlot1, item, "layout_video_player", "slot_1", "");
        }
        Util.setTextValue(tvSlot3, item, "layout_video_player", "slot_3", "");
        Util.setTextValue(tvSlot2, item, "layout_video_player", "slot_2", "");
    }

    @Override
    public void setUpNextVisibility(boolean visibility, TextView upNextTextView, TextView tvSlot1, TextView tvSlot3, TextView tvSlot2) {
        upNextTextView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        // Both conditions must hold. For example, visibility=true on a phone gives GONE, and true
        // on a tablet gives VISIBLE.
        tvSlot1.setVisibility(visibility && MobileAppClass.Companion.isTablet() ? View.VISIBLE: View.GONE);
        tvSlot3.setVisibility(visibility ? View.VISIBLE : View.GONE);
        tvSlot2.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
