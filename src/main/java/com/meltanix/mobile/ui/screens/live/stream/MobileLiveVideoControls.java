/*
 * Live-stream control overlay that inflates its own layout and binds the play/pause, captions,
 * full-screen, live label, cast and sign-in info views. It reports caption toggles to a
 * CaptionListener. Every constructor calls initViews, so the bound fields are set from
 * construction on. Caption state lives in captionsEnabled: a tap notifies the listener first, then
 * flips the state through setCaptionsState, which also recolors the icon. The Controls overrides
 * swap the play/pause icon and remap visibility codes, while MobileLiveVideoPlayer binds the
 * full-screen and play/pause ids itself and handles their clicks.
 */
package com.meltanix.mobile.ui.screens.live.stream;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.ui.videoplayer.Controls;
import com.dravetec.core.ui.videoplayer.callbacks.CaptionListener;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;

public class MobileLiveVideoControls extends Controls {

    /**
     * The player passes the tapped icon and the controller's analytics listener.
     */
    public interface OnFullScreenIconClickListener {
        void onFullScreenIconClicked(ImageView fullScreenIcon, VideoAnalyticsListener eventsTracker);
    }

    @BindView(R.id.iv_play_pause_icon)
    ImageView playPauseIcon;
    @BindView(R.id.cc)
    ImageView closedCaptions;
    @BindView(R.id.go_to_full_screen)
    ImageView gotoFullScreen;
    @BindView(R.id.live)
    TextView live;
    @BindView(com.wetv.WEtviPhoneApp.R.id.cast_to_device)
    ChromeCastButton mediaRouteButton;
    @BindView(com.wetv.WEtviPhoneApp.R.id.sign_in_info)
    TextView signInInfo;

    /**
     * Mirrors the last value given to setCaptionsState and is false until then; onCaptionsClick
     * reads it to choose which listener method to call.
     */
    private boolean captionsEnabled;
    /**
     * Null until setCaptionsListener runs; while it is null, caption taps do nothing.
     */
    private CaptionListener captionListener;

    public MobileLiveVideoControls(Context context) {
        super(context);
        initViews();
    }

    public MobileLiveVideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MobileLiveVideoControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MobileLiveVideoControls(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout and returns this view, so ButterKnife
        // binds fields and the captions click on this object; the lines below rely on those
        // fields.
        ButterKnife.bind(FrameLayout.inflate(getContext(), R.layout.layout_mobile_live_video_controls, this));
        // Color.parseColor throws IllegalArgumentException if the configured primary text color
        // string cannot be parsed.
        live.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        ChromeCastController.get().setupMediaRouteButton(getContext(), mediaRouteButton);
    }

    @Override
    public void setCaptionsListener(CaptionListener captionListener) {
        this.captionListener = captionListener;
    }

    @Override
    public void setStatePaused() {
        playPauseIcon.setImageResource(R.drawable.ic_play_circle);
        playPauseIcon.setVisibility(VISIBLE);
    }

    @Override
    public void setStatePlaying() {
        playPauseIcon.setImageResource(R.drawable.ic_pause_circle);
        playPauseIcon.setVisibility(VISIBLE);
    }

    @OnClick(R.id.cc)
    public void onCaptionsClick() {
        // Example: with captionsEnabled false, a tap calls onCaptionsEnabled, then
        // setCaptionsState(true) sets the flag and tints the icon white; the next tap reverses
        // both. Without a listener, neither the flag nor the tint changes.
        if (captionListener != null) {
            if (captionsEnabled) {
                captionListener.onCaptionsDisabled();
            } else {
                captionListener.onCaptionsEnabled();
            }
            setCaptionsState(!captionsEnabled);
        }
    }

    @Override
    public void setControlsVisibility(int visibility) {
        // Codes 0 and 1 pass through unchanged, 2 and 3 are both turned into 0, and any other
        // value is dropped without calling super.
        switch (visibility) {
            case 0:
                super.setControlsVisibility(0);
                break;
            case 1:
                super.setControlsVisibility(1);
                break;
            case 2:
            case 3:
                super.setControlsVisibility(0);
            default:
        }
    }

    @Override
    public void setCaptionsState(boolean isEnabled) {
        captionsEnabled = isEnabled;
        if (captionsEnabled) {
            // SRC_IN recolors the icon's shape solid white when captions are on and gray when they
            // are off.
            closedCaptions.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            closedCaptions.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public boolean isVisible() {
        // Checks only this view's own visibility flag, not its parents'; MobileLiveVideoPlayer
        // uses it to gate play/pause while its temp pass ended state is set.
        return getVisibility() == VISIBLE;
    }

    public void setTempPassIsActive(boolean enabled) {
        // GONE rather than INVISIBLE, so the sign-in text takes no layout space when hidden.
        signInInfo.setVisibility(enabled ? VISIBLE : GONE);
    }
}
