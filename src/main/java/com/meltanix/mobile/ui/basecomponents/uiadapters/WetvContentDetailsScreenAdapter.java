/*
 * Binds the extra-video rows on the content details screen. The description gets primary text
 * color and the "slot_3" value, and the title gets the "slot_2" value, each resolved through
 * Util.setTextValue for the given layout name.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;

public class WetvContentDetailsScreenAdapter extends ContentDetailsScreenAdapter {

    @Override
    public void bindAdditionalExtrasInfo(View parent, Post item, String layoutName) {
        // The parent must contain tv_extra_description. The color is set before the text, so the
        // view is already colored when its text changes.
        TextView description = parent.findViewById(R.id.tv_extra_description);
        description.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        Util.setTextValue(description, item, layoutName, "slot_3", "");
    }

    @Override
    public void bindExtraTitle(TextView titleTextView, Post item, String layoutName) {
        Util.setTextValue(titleTextView, item, layoutName, "slot_2", "");
    }
}
