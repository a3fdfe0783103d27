/*
 * Drives the windowed Chromecast playback controls. The constructors inflate the layout, bind the
 * views, and seed captions, ad markers, duration, position and play state from
 * ChromeCastController. setUpdateProgressBarListener then links the duration bar both ways: it
 * pulls ad-free progress from the RemoteMediaClient every 100 ms, and turns user scrubbing into
 * pause, seek and play on the cast device. Progress and finished seeks are saved as bookmarks once
 * setPlayingPost has supplied a post; releaseListeners undoes the registration. Shared state is
 * the ad-free duration and position, the cue point copy and the current post.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.ui.videoplayer.Controls;
import com.dravetec.core.ui.videoplayer.PlaybackBookmarkManager;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.CastMobileDurationBar;
import com.meltanix.mobile.ui.basecomponents.playback.SeekBarProgressListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

public class CastWindowedVideoState extends Controls {

    @BindView(R.id.duration_bar)
    CastMobileDurationBar durationBar;
    @BindView(R.id.iv_play_pause_icon)
    ImageView playPauseIcon;
    @BindView(R.id.cc)
    ImageView closedCaptions;

    @BindView(R.id.show_name)
    TextView showName;
    @BindView(R.id.season_episode)
    TextView seasonEpisode;
    @BindView(R.id.episode_name)
    TextView episodeName;
    @BindView(R.id.playback_info_container)
    LinearLayout mPlayerInfoContainer;
    @BindView(R.id.casting_to)
    CustomTextView castingTo;
    @BindView(R.id.go_to_full_screen)
    ImageView maximizeMinimize;
    @BindView(R.id.back)
    ImageView back;

    @BindView(R.id.castToDeviceVideoState)
    public ChromeCastButton castToDeviceVideoState;
    @BindView(com.wetv.WEtviPhoneApp.R.id.cast_sign_in_info)
    public TextView signInInfo;

    /**
     * Read only through isRelatedSwimLaneVisible; the constructors set it to false and nothing in
     * this class changes it.
     */
    private boolean relatedSwimLaneVisible;

    private Post post;

    /**
     * currentPosition holds the last scrub target from the seek bar, while position and duration
     * hold the latest ad-free values from the remote progress callback; duration stays 0 until a
     * remote client reports one, which keeps ad markers from being drawn.
     */
    private long currentPosition = 0;
    private long duration = 0;
    private long position = 0;

    /**
     * Kept so unregisterListeners can remove exactly the callback that
     * setUpdateProgressBarListener added.
     */
    private RemoteMediaClient.ProgressListener progressListener;

    /**
     * Owned copy of the cue points; setAdIntegerPoints replaces its contents instead of keeping
     * the caller's list.
     */
    private List<Integer> adCuePoints = new ArrayList<>();


    public CastWindowedVideoState(Context context) {
        super(context);
        relatedSwimLaneVisible = false;
        initView();
    }

    public CastWindowedVideoState(Context context, AttributeSet attrs) {
        super(context, attrs);
        relatedSwimLaneVisible = false;
        initView();
    }

    public CastWindowedVideoState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        relatedSwimLaneVisible = false;
        initView();
    }

    /**
     * Inflating with this as root returns this control, so bind fills this instance's fields
     * before initStartViewValues reads durationBar, closedCaptions and playPauseIcon.
     */
    private void initView() {
        View view = CoordinatorLayout.inflate(getContext(), R.layout.layout_windowed_cast_video_state, this);
        ButterKnife.bind(view);
        // Both episode labels take the network branding's primary text colour; the show name keeps
        // whatever colour the layout gives it.
        Util.setTextColor(episodeName, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(seasonEpisode, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        initStartViewValues();
        ChromeCastController.get().setupMediaRouteButton(getContext(), castToDeviceVideoState);
    }


    /**
     * Toggles from the subtitle state reported by the controller, not from the icon tint, so the
     * new state is always the opposite of what the cast session reports and the tint follows it.
     */
    @OnClick(R.id.cc)
    public void onCaptionsClick() {
        if (ChromeCastController.get().hasSubtitleEnabled()) {
            ChromeCastController.get().enableSubtitle(false);
            setCaptionsState(false);
        } else {
            ChromeCastController.get().enableSubtitle(true);
            setCaptionsState(true);
        }
    }

    /**
     * Sets the show name, episode name and season/episode texts, hiding each view whose text is empty.
     */
    public void setVideoData(String showNameText, String episodeNameText, String seasonEpisodeText) {
        // Each argument must be non-null because isEmpty is called on it; an empty string hides
        // only its own view, e.g. an empty seasonEpisodeText hides seasonEpisode while the other
        // two stay visible.
        showName.setText(showNameText);
        showName.setVisibility(showNameText.isEmpty() ? GONE : VISIBLE);
        seasonEpisode.setText(seasonEpisodeText);
        seasonEpisode.setVisibility(seasonEpisodeText.isEmpty() ? GONE : VISIBLE);
        episodeName.setText(episodeNameText);
        episodeName.setVisibility(episodeNameText.isEmpty() ? GONE : VISIBLE);

    }

    /**
     * A null or empty device name hides the label; otherwise the name goes through the
     * chromecast_casting_to format string.
     */
    public void setCastingTo() {
        if (TextUtils.isEmpty(ChromeCastController.get().getCastingDeviceName())) {
            castingTo.setVisibility(View.GONE);
        } else {
            castingTo.setVisibility(View.VISIBLE);
            castingTo.setText(getContext().getResources().getString(R.string.chromecast_casting_to,
                    ChromeCastController.get().getCastingDeviceName()));
        }
    }

    @Override
    public boolean isRelatedSwimLaneVisible() {
        return relatedSwimLaneVisible;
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
    public void setDuration(long durationMs) {
        durationBar.setDuration(durationMs);
    }

    @Override
    public void setCurrentTime(long currentTimeMs, boolean currentlyPlaying, boolean showControls) {
        durationBar.setCurrentTime(currentTimeMs, currentlyPlaying);
    }

    @Override
    public void setTrickPlayMode(boolean trickPlayMode) {
        durationBar.setTrickPlayMode(trickPlayMode);
    }

    @Override
    public void setThumbnail(BitmapDrawable bitmapDrawable) {
        durationBar.setThumbnail(bitmapDrawable);
    }

    /**
     * The list is copied into adCuePoints, but the bar gets it only once duration is non-zero and
     * the new list has entries. During construction duration is still 0, so the points are stored
     * but not drawn. The next call after a remote duration of 1800000 ms arrives draws them
     * against 1800000. An empty list clears the stored copy and leaves the bar's markers as they
     * were.
     */
    @Override
    public void setAdIntegerPoints(List<Integer> adCuePoints) {
        this.adCuePoints.clear();
        this.adCuePoints.addAll(adCuePoints);
        if (duration != 0 && adCuePoints.size() > 0) {
            durationBar.setAdPoints(this.adCuePoints, duration);
        }
    }

    /**
     * Shows the thumbnail and target position for trick play before switching the bar into
     * trick-play mode.
     */
    @Override
    public void setTrickPlayParams(long trickPlayPosition, int imageIndex, BitmapDrawable bitmapDrawable) {
        durationBar.setThumbnail(bitmapDrawable);
        durationBar.setTrickPlayPosition(trickPlayPosition);
        setTrickPlayMode(true);
    }

    /**
     * SRC_IN keeps the icon's shape but replaces its colour, so captions on show white and off
     * show gray.
     */
    @Override
    public void setCaptionsState(boolean enabled) {
        if (enabled) {
            closedCaptions.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            closedCaptions.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Passing null, as unregisterListeners does, detaches the bar's listener.
     */
    private void setProgressListener(SeekBarProgressListener listener) {
        durationBar.setProgressListener(listener);
    }

    public LinearLayout getPlayerInfoContainer() {
        return mPlayerInfoContainer;
    }

    public CastMobileDurationBar getDurationBar() {
        return durationBar;
    }

    public ImageView getMaximizeMinimize() {
        return maximizeMinimize;
    }

    /**
     * Registers the remote progress callback and the seek bar listener. releaseListeners removes
     * only the callback held in progressListener, so each call should be released before the next
     * one.
     */
    public void setUpdateProgressBarListener() {
        RemoteMediaClient remoteMediaClient = ChromeCastController.get().getRemoteMediaClient();
        // Forwards the raw stream values unchanged; onProgressUpdate strips the ad time.
        progressListener = (progress, duration) -> {
            CastWindowedVideoState.this.onProgressUpdate(progress, duration);
        };
        if (remoteMediaClient != null) {
            // The second argument is the callback period in milliseconds, so the bar refreshes
            // about ten times a second. With no remote client nothing is registered, though the
            // listener is still stored.
            remoteMediaClient.addProgressListener(progressListener, 100);
        }
        setProgressListener(new SeekBarProgressListener() {
            @Override
            public void onProgressChanged(long to, boolean fromUser) {
                // Moves the bar at once and records the target; the cast device is not sought
                // until the touch ends.
                durationBar.setCurrentTime(to, true);
                currentPosition = to;
            }

            @Override
            public void onStartTrackingTouch() {
                ChromeCastController.get().pause();
            }

            @Override
            public void onStopTrackingTouch() {
                // Pausing at touch start and playing here brackets the scrub. The bookmark pairs
                // the scrub target with the ad-free duration from the last progress update, which
                // is the outer duration field, not a lambda parameter.
                saveBookmark(currentPosition, duration);
                ChromeCastController.get().seekTo(currentPosition);
                ChromeCastController.get().play();
            }
        });
    }

    /**
     * progress and duration arrive as raw stream times; the controller's WithoutAds methods turn
     * them into ad-free values, which are stored, bookmarked and shown. The duration parameter
     * shadows the field, hence this.duration for the stored value.
     */
    private void onProgressUpdate(long progress, long duration) {
        position = ChromeCastController.get().getCurrentPositionWithoutAds(progress);
        this.duration = ChromeCastController.get().getDurationWithoutAds(duration);
        // Ad points are reloaded on every tick, so cue points that become available after playback
        // starts still reach the bar once duration is known.
        ChromeCastController.get().loadAdsPoints(AppClass.get().getApplicationContext());
        setAdIntegerPoints(ChromeCastController.get().getCurrentAdCuePoints());
        saveBookmark(position, this.duration);
        durationBar.setDuration(this.duration);
        durationBar.setCurrentTime(position, true);
    }

    private void unregisterListeners() {
        RemoteMediaClient remoteMediaClient = ChromeCastController.get().getRemoteMediaClient();
        if (remoteMediaClient != null && progressListener != null) {
            remoteMediaClient.removeProgressListener(progressListener);
        }
        setProgressListener(null);
    }

    /**
     * Call when the control is being discarded; it stops remote progress callbacks and detaches
     * the seek listener from the bar.
     */
    public void releaseListeners() {
        unregisterListeners();
    }

    /**
     * Writes only after setPlayingPost has run and when the post type is not video_extra, compared
     * ignoring case; before that, progress and seeks leave no bookmark. stopBookmarkSaver(false)
     * follows every manageBookmark call.
     */
    private void saveBookmark(long position, long duration) {
        if (bookmarkManager != null && post != null && !"video_extra".equalsIgnoreCase(post.getPostType())) {
            bookmarkManager.manageBookmark(position, duration);
            bookmarkManager.stopBookmarkSaver(false);
        }
    }

    /*
        bookmark manager zone
     */
    private PlaybackBookmarkManager bookmarkManager;

    /**
     * post and its meta must be non-null. Each call replaces the bookmark manager with a new one
     * built from the post's getAmcnFieldVideoPid value, so later bookmarks go to the new post.
     */
    public void setPlayingPost(Post post) {
        this.post = post;
        Logger.d("bookmark_pid", "pid: " + this.post.getMeta().getAmcnFieldVideoPid());
        bookmarkManager = new PlaybackBookmarkManager(this.post.getMeta().getAmcnFieldVideoPid());
    }

    /**
     * The back arrow calls the activity's onBackPressed; a null activity makes the tap do nothing.
     */
    public void setBackbuttonClickListener(Activity activity) {
        back.setOnClickListener(view -> onBackClicked(activity,view));
    }

    private static void onBackClicked(Activity activity, View view) {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Seeds the controls from the cast session, and ad points are fetched first only if none are
     * stored yet. At construction duration is 0, so that first setAdIntegerPoints just stores
     * them. With a remote client, the ad-free stream duration is set before the second
     * load-and-set, which then draws the markers, e.g. a 1800000 ms stream shows its cue points at
     * once. Without a client, markers wait for the first progress update.
     */
    public void initStartViewValues() {
        setCaptionsState(ChromeCastController.get().hasSubtitleEnabled());

        if (adCuePoints.isEmpty()) {
            ChromeCastController.get().loadAdsPoints(AppClass.get().getApplicationContext());
            setAdIntegerPoints(ChromeCastController.get().getCurrentAdCuePoints());
        }

        RemoteMediaClient remoteMediaClient = ChromeCastController.get().getRemoteMediaClient();
        if (remoteMediaClient != null) {
            duration = ChromeCastController.get().getDurationWithoutAds(remoteMediaClient.getStreamDuration());
            durationBar.setDuration(duration);

            durationBar.setCurrentTime(ChromeCastController.get().getCurrentPositionWithoutAds(remoteMediaClient.getApproximateStreamPosition()), true);
            ChromeCastController.get().loadAdsPoints(getContext());
            setAdIntegerPoints(ChromeCastController.get().getCurrentAdCuePoints());
        }

        if (ChromeCastController.get().isPlaying()) {
            setStatePlaying();
        } else {
            setStatePaused();
        }
    }

    /**
     * The sign-in info is visible only while the temp pass is active.
     */
    public void setTempPassIsActive(boolean isActive) {
        signInInfo.setVisibility(isActive ? VISIBLE : GONE);
    }


}
