/*
 * Player controls shown during ad playback: a progress bar, a countdown of time left in the ad, a
 * play/pause icon, a captions toggle and a cast button. The player drives it through the Controls
 * overrides. setDuration stores the ad length, and each setCurrentTime moves the bar and rewrites
 * the countdown from that stored value, so setDuration must come first. captionsEnabled holds the
 * captions state, which both the click handler and setCaptionsState update, and the listener set
 * through setCaptionsListener hears each user toggle.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.AppClass;
import com.dravetec.core.ui.videoplayer.Controls;
import com.dravetec.core.ui.videoplayer.callbacks.CaptionListener;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MobileVideoAdControls extends Controls {

    private CaptionListener captionListener;
    private long duration;
    private boolean captionsEnabled;

    @BindView(R.id.ad_progress_bar)
    MobileProgressBar progressBar;

    @BindView(R.id.ad_label)
    TextView tvAdLabel;

    @BindView(R.id.ad_counter)
    TextView adCounter;

    @BindView(R.id.imaAdProgress)
    RelativeLayout imaAdProgressContainer;

    @BindView(R.id.iv_ad_play_pause_icon)
    ImageView playPauseIcon;

    @BindView(R.id.cc)
    ImageView closedCaptions;

    @BindView(R.id.castToDeviceAdControls)
    ChromeCastButton castToDeviceAdControls;

    public MobileVideoAdControls(Context context) {
        super(context);
        initView();
    }

    public MobileVideoAdControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MobileVideoAdControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MobileVideoAdControls(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Binding must come first so the fields used by the colour and cast setup below are
        // non-null.
        ButterKnife.bind(FrameLayout.inflate(getContext(), R.layout.layout_mobile_ad_controls, this));
        tvAdLabel.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        adCounter.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        // Hands the bound cast button to the shared ChromeCastController for setup.
        ChromeCastController.get().setupMediaRouteButton(getContext(), castToDeviceAdControls);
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

    @Override
    public void setCaptionsState(boolean active) {
        captionsEnabled = active;
        if (active) {
            closedCaptions.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
        } else {
            closedCaptions.setColorFilter(0xff888888, PorterDuff.Mode.SRC_IN);
        }
    }

    @OnClick(R.id.cc)
    public void onCaptionsClick() {
        // Tells the listener about the state this click switches to, then flips and recolours the
        // icon; captionListener must be set before the first click.
        if (captionsEnabled) {
            captionListener.onCaptionsDisabled();
        } else {
            captionListener.onCaptionsEnabled();
        }
        setCaptionsState(!captionsEnabled);
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setCurrentTime(long currentTime, boolean isUpdate, boolean isAds) {
        // isUpdate and isAds are not used by these controls.
        progressBar.setProgress(MobileProgressBar.timeToProgress(currentTime, duration));
        SimpleDateFormat dateFormat = new SimpleDateFormat(getPattern(), Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Shows time left, not time elapsed: a 30000 ms ad at 12000 ms shows 0:18. UTC keeps the
        // time-zone offset out of the formatted difference.
        adCounter.setText(dateFormat.format(new Date(duration - currentTime)));
    }

    @Override
    public void setControlsVisibility(int visibility) {
        // Sends 0, 2 and 3 to the base class as 0 and passes 1 through; any other value leaves
        // visibility unchanged.
        switch (visibility) {
            case 0:
            case 2:
            case 3:
                super.setControlsVisibility(0);
                break;
            case 1:
                super.setControlsVisibility(1);
                break;
        }

    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setCaptionsListener(CaptionListener captionListener) {
        this.captionListener = captionListener;
    }

    @Override
    public boolean getCaptionsState() {
        return captionsEnabled;
    }

    @Override
    public boolean isRelatedSwimLaneVisible() {
        // Always false for ad controls.
        return false;
    }

    @Override
    public ViewGroup getImaAdProgressContainer() {
        return imaAdProgressContainer;
    }

    @Override
    public void hideAdsCounter() {
        // The label and counter are hidden and shown together, after the base class's own
        // handling.
        super.hideAdsCounter();
        adCounter.setVisibility(GONE);
        tvAdLabel.setVisibility(GONE);
    }

    @Override
    public void showAdsCounter() {
        super.showAdsCounter();
        adCounter.setVisibility(VISIBLE);
        tvAdLabel.setVisibility(VISIBLE);
    }

    private String getPattern() {
            // Minutes without a leading zero and no hour field: 65000 ms gives 1:05.
            return "m:ss";

    }

}
