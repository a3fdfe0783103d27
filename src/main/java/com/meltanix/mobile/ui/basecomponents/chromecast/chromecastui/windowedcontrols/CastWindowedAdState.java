/*
 * Shows the ad page of the windowed cast controls: a countdown label, a progress bar, play/pause
 * and captions icons, a casting-to label, a back arrow and a full-screen icon. The constructors
 * inflate and bind the views, then sync them with the shared ChromeCastController state. Progress
 * arrives three ways: setDuration followed by setCurrentTime from the Controls side, a receiver
 * progress listener registered by setUpdateProgressBarListener, and ad-break JSON passed to
 * setAdProgress. releaseListeners detaches the receiver listener; the parent controls call it when
 * they flip away from this page.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.AppClass;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.ui.videoplayer.Controls;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.CastMobileProgressBar;
import com.meltanix.mobile.ui.basecomponents.playback.MobileProgressBar;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CastWindowedAdState extends Controls {

    /**
     * Held so removeProgressUpdates can detach the same instance that was registered.
     */
    private RemoteMediaClient.ProgressListener progressListener;

    @BindView(R.id.castToDeviceAdState)
    public ChromeCastButton castToDeviceAdState;
    @BindView(R.id.ad_progress_bar)
    CastMobileProgressBar progressBar;
    @BindView(R.id.ad_label)
    CustomTextView adLabel;
    @BindView(R.id.ad_counter)
    CustomTextView adCounter;
    @BindView(R.id.imaAdProgress)
    RelativeLayout imaAdProgressContainer;
    @BindView(R.id.cc)
    ImageView closedCaptions;
    @BindView(R.id.iv_ad_play_pause_icon)
    ImageView playPauseIcon;
    @BindView(R.id.casting_to)
    CustomTextView castingTo;
    @BindView(R.id.ad_go_to_full_screen)
    ImageView maximizeMinimize;
    @BindView(R.id.ad_back)
    ImageView adBack;

    /**
     * Formats millisecond counts as minutes and seconds; initViews sets it to UTC so an
     * epoch-based Date carries no local offset.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Written by setDuration and read by setCurrentTime; it stays 0 until setDuration is called.
     */
    private long adDuration;
    private CountDownTimer countDownTimer;

    @SuppressWarnings("unused")
    public CastWindowedAdState(Context context) {
        super(context);
        // timeFormat must exist before initViews, which sets its time zone and would otherwise
        // dereference null.
        timeFormat = new SimpleDateFormat(getPattern(), Locale.US);
        initViews();
    }

    @SuppressWarnings("unused")
    public CastWindowedAdState(Context context, AttributeSet attrs) {
        super(context, attrs);
        timeFormat = new SimpleDateFormat(getPattern(), Locale.US);
        initViews();
    }

    @SuppressWarnings("unused")
    public CastWindowedAdState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        timeFormat = new SimpleDateFormat(getPattern(), Locale.US);
        initViews();
    }

    private void initViews() {
        // Inflates the layout into this view and binds the fields; every later step that touches a
        // bound view depends on this.
        ButterKnife.bind(inflate(getContext(), R.layout.layout_windowed_cast_ad_state, this));
        // Without UTC, new Date(18000) formatted in a zone five and a half hours ahead would read
        // 30:18 instead of 0:18.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Util.setTextColor(adLabel,
                AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());

        Util.setTextColor(adCounter,
                AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());

        // Brings the captions tint and the play/pause icon in line with the controller before the
        // page is first shown.
        initStartViewValues();
        ChromeCastController.get().setupMediaRouteButton(getContext(), castToDeviceAdState);
    }

    @OnClick(R.id.cc)
    public void onCaptionsClick() {
        // Flips the receiver subtitle setting, then recolors the icon to match the new value.
        if (ChromeCastController.get().hasSubtitleEnabled()) {
            ChromeCastController.get().enableSubtitle(false);
            setCaptionsState(false);
        } else {
            ChromeCastController.get().enableSubtitle(true);
            setCaptionsState(true);
        }
    }

    @Override
    public void setStatePaused() {
        playPauseIcon.setImageResource(R.drawable.ic_play_circle);
        playPauseIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setStatePlaying() {
        playPauseIcon.setImageResource(R.drawable.ic_pause_circle);
        playPauseIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDuration(long duration) {
        adDuration = duration;
    }

    @Override
    public void setCurrentTime(long time, boolean fromUser, boolean ad) {
        // The counter shows the time left: adDuration 30000 and time 12000 give 18000 ms, shown as
        // 0:18.
        progressBar.setProgress(MobileProgressBar.timeToProgress(time, adDuration));
        adCounter.setText(timeFormat.format(new Date(adDuration - time)));
    }

    @Override
    public void setCaptionsState(boolean active) {
        if (active) {
            // SRC_IN replaces the icon's colors with the given one but keeps its shape: white when
            // captions are on, gray when they are off.
            closedCaptions.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            closedCaptions.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public ViewGroup getImaAdProgressContainer() {
        return imaAdProgressContainer;
    }

    @Override
    public boolean isRelatedSwimLaneVisible() {
        // The ad page never reports a related row as visible.
        return false;
    }

    public ImageView getMaximizeMinimize() {
        return maximizeMinimize;
    }

    public void setCastingTo() {
        // TextUtils.isEmpty is true for both null and "", so the label is hidden whenever no
        // device name is known.
        if (TextUtils.isEmpty(ChromeCastController.get().getCastingDeviceName())) {
            castingTo.setVisibility(GONE);
        } else {
            castingTo.setVisibility(VISIBLE);
            castingTo.setText(getContext().getResources().getString(R.string.chromecast_casting_to, ChromeCastController.get().getCastingDeviceName()));
        }
    }

    public void setUpdateProgressBarListener() {
        RemoteMediaClient remoteMediaClient = ChromeCastController.get().getRemoteMediaClient();
        progressListener = (this::updateProgress);
        if (remoteMediaClient != null) {
            // Asks for callbacks every 100 ms; with no current remote client the listener is still
            // stored but never registered.
            remoteMediaClient.addProgressListener(progressListener, 100);
        }
    }

    /**
     * While an ad plays, the bar is driven from ad data instead, so receiver progress is ignored.
     * The progress value is the receiver position in milliseconds, scaled against the duration.
     */
    private void updateProgress(long progress, long duration) {
        if (!ChromeCastController.get().isAdPlaying()) {
            progressBar.setProgress(MobileProgressBar.timeToProgress(progress, duration));
        }
    }

    private void removeProgressUpdates() {
        RemoteMediaClient remoteMediaClient = ChromeCastController.get().getRemoteMediaClient();
        if (remoteMediaClient != null && progressListener != null) {
            remoteMediaClient.removeProgressListener(progressListener);
        }
    }

    public void releaseListeners() {
        removeProgressUpdates();
        // Cancels and clears the timer only if one is held, so repeated calls do nothing more.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Reads the break length in seconds from the optional "AdBreak:Started" object and the seconds
     * left from "AdBreak:TimeRemaining". Both default to 0, and because they share one try block,
     * a failure reading the started object also skips the remaining time.
     */
    public void setAdProgress(JSONObject customData) {
        int adBreakDuration = 0;
        int timeRemaining = 0;

        try {
            if (customData.has("AdBreak:Started")) {
                adBreakDuration = customData.getJSONObject("AdBreak:Started").getInt("duration");
            }
            timeRemaining = customData.getInt("AdBreak:TimeRemaining");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With TimeRemaining 12 and a break duration of 30, this gives 12000 ms, shown as 0:12,
        // and the bar is set from 12000 against 30000.
        long timeLeft = Long.valueOf(timeRemaining * 1000);
        adCounter.setText(timeFormat.format(new Date(timeLeft)));
        progressBar.setProgress(MobileProgressBar.timeToProgress(timeLeft, (adBreakDuration * 1000)));
    }

    public void setBackbuttonClickListener(Activity activity) {
        // The lambda captures the activity; onBackClicked does nothing when it is null.
        adBack.setOnClickListener(v -> onBackClicked(activity, v));
    }

    private static void onBackClicked(Activity activity, View view) {
        if (activity != null)
            activity.onBackPressed();
    }

    /**
     * Runs at setup and again each time the parent flips to this page, so the icons pick up
     * changes made while the page was hidden.
     */
    public void initStartViewValues() {
        setCaptionsState(ChromeCastController.get().hasSubtitleEnabled());
        if (ChromeCastController.get().isPlaying()) setStatePlaying();
        else setStatePaused();
    }

    private String getPattern() {
        // Unpadded minutes and two-digit seconds, with no hour field.
        return "m:ss";
    }
}
