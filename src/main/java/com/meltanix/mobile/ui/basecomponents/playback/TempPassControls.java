/*
 * Temp-pass playback controls that inflate their own layout in both constructors and bind the root
 * constraint layout and an optional preview image. loadBgPreview loads an image URL into that
 * preview with Glide, and does nothing when the context, URL or view is missing.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.ui.videoplayer.Controls;
import com.meltanix.mobile.R;
import com.bumptech.glide.Glide;

public class TempPassControls extends Controls {

    @BindView(R.id.parent)
    ConstraintLayout parent;
    /**
     * May stay null when the inflated layout has no preview image, which loadBgPreview checks.
     */
    @Nullable
    @BindView(R.id.img_background_preview)
    ImageView backgroundPreview;

    public TempPassControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public TempPassControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
    }

    private void bindViews(){
        // Inflating with this as root attaches the layout and returns this, so bind takes the
        // control itself as both target and lookup root.
        ButterKnife.bind(FrameLayout.inflate(getContext(), R.layout.layout_mobile_temppass_controls, this));
    }

    public void loadBgPreview(String img) {
        if (getContext() != null && img != null && backgroundPreview != null) {
            Glide.with(getContext()).load(img).into(backgroundPreview);
        }
    }

    public ConstraintLayout getParentView() {
        return parent;
    }
}
