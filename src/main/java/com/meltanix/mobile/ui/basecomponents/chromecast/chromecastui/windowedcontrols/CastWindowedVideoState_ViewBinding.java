/*
 * Connects CastWindowedVideoState's fields and its captions click handler to views in the inflated
 * layout, and clears them again on unbind. ButterKnife.bind finds this class from the target's
 * class name and calls the two-argument constructor. Each lookup fails with an error naming the
 * field if the id is absent or the view has another type, so the layout must hold every id listed.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravetec.core.ui.fonts.CustomTextView;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.CastMobileDurationBar;

public class CastWindowedVideoState_ViewBinding implements Unbinder {
    private CastWindowedVideoState target;

    /**
     * Kept apart because unbind nulls target.closedCaptions but still needs this view to remove
     * its click listener.
     */
    private View captionsView;

    public CastWindowedVideoState_ViewBinding(CastWindowedVideoState target) {
        // The control is its own source view, so lookups search its inflated children.
        this(target, target);
    }

    public CastWindowedVideoState_ViewBinding(CastWindowedVideoState target, View source) {
        this.target = target;

        target.durationBar = Utils.findRequiredViewAsType(source, R.id.duration_bar, "field 'durationBar'", CastMobileDurationBar.class);
        target.playPauseIcon = Utils.findRequiredViewAsType(source, R.id.iv_play_pause_icon, "field 'playPauseIcon'", ImageView.class);

        // The captions view backs both a field and a click method, so it is found once as a plain
        // View, cast for the field, and then given the listener.
        View view = Utils.findRequiredView(source, R.id.cc, "field 'closedCaptions' and method 'onCaptionsClick'");
        target.closedCaptions = Utils.castView(view, R.id.cc, "field 'closedCaptions'", ImageView.class);
        captionsView = view;
        // DebouncingOnClickListener collapses rapid repeated taps into one call, so a double tap
        // does not toggle subtitles on and off again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCaptionsClick();
            }
        });

        target.showName = Utils.findRequiredViewAsType(source, R.id.show_name, "field 'showName'", TextView.class);
        target.seasonEpisode = Utils.findRequiredViewAsType(source, R.id.season_episode, "field 'seasonEpisode'", TextView.class);
        target.episodeName = Utils.findRequiredViewAsType(source, R.id.episode_name, "field 'episodeName'", TextView.class);
        target.mPlayerInfoContainer = Utils.findRequiredViewAsType(source, R.id.playback_info_container, "field 'mPlayerInfoContainer'", LinearLayout.class);
        target.castingTo = Utils.findRequiredViewAsType(source, R.id.casting_to, "field 'castingTo'", CustomTextView.class);
        target.maximizeMinimize = Utils.findRequiredViewAsType(source, R.id.go_to_full_screen, "field 'maximizeMinimize'", ImageView.class);
        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        target.castToDeviceVideoState = Utils.findRequiredViewAsType(source, R.id.castToDeviceVideoState, "field 'castToDeviceVideoState'", ChromeCastButton.class);
        target.signInInfo   = Utils.findRequiredViewAsType(source, com.wetv.WEtviPhoneApp.R.id.cast_sign_in_info, "field 'signInInfo'", TextView.class);
    }

    @Override
    public void unbind() {
        CastWindowedVideoState target = this.target;
        // target is cleared before the fields, so a second unbind throws an IllegalStateException
        // instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.durationBar = null;
        target.playPauseIcon = null;
        target.closedCaptions = null;

        target.showName = null;
        target.seasonEpisode = null;
        target.episodeName = null;
        target.mPlayerInfoContainer = null;
        target.castingTo = null;
        target.maximizeMinimize = null;
        target.back = null;
        target.castToDeviceVideoState = null;
        target.signInInfo = null;

        // Removing the listener stops later taps from calling onCaptionsClick on a control whose
        // view fields are now null.
        captionsView.setOnClickListener(null);
        captionsView = null;
    }
}
