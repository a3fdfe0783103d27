/*
 * Binds the show screen header and a tab title. setHeaderTitle shows either the show logo or a
 * text title, choosing by the logo URL that getShowLogoUrl pulls from the post's branding meta.
 * getOneTabTitle reads a manifest module's secondary title.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;

import java.util.List;

public class ShowScreenAdapter {

    /**
     * With an empty logo URL, the logo becomes INVISIBLE and keeps its layout space, while the
     * slot_1 text is shown. Otherwise the title is GONE, so it takes no space, and
     * ImageExtentionsKt.loadImage loads the URL into the visible logo view.
     */
    public void setHeaderTitle(Context context, TextView titleTextView, ImageView logoImageView, Post model, String viewLine) {
        String logoImageUrl = getShowLogoUrl(model);
        if (logoImageUrl.isEmpty()) {
            logoImageView.setVisibility(View.INVISIBLE);
            titleTextView.setText(Util.getTextValue(model, viewLine, "slot_1"));
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
            logoImageView.setVisibility(View.VISIBLE);
            ImageExtentionsKt.loadImage(logoImageView,logoImageUrl);
        }
    }

    public void bindAdditionalEpisodeInfo(View view, Post model, String layoutId) {
    }

    public void bindAdditionalExtrasInfo(View rootView, Post model, String viewLine) {
    }

    /**
     * model must be non-null; a missing meta, branding, logo or full URL yields an empty string,
     * which setHeaderTitle treats as no logo.
     */
    private String getShowLogoUrl(Post model) {
        String imageUrl = "";
        if (model.getMeta() != null && model.getMeta().getAmcnFieldShowBranding() != null && model.getMeta().getAmcnFieldShowBranding().getLogo() != null &&
                model.getMeta().getAmcnFieldShowBranding().getLogo().getFull() != null) {
            imageUrl = model.getMeta().getAmcnFieldShowBranding().getLogo().getFull();
        }
        return imageUrl;
    }

    /**
     * Returns the module's custom secondary title, or an empty string when the custom fields or
     * the secondary title are null.
     */
    public String getOneTabTitle(Post post, Manifest.Module model, List<Manifest.Module> modules) {
        String title = "";
        if (model.getCustomFields()!= null && model.getCustomFields().getSecondaryTitle()!=null) {
            title = model.getCustomFields().getSecondaryTitle();
        }
        return title;
    }
}
