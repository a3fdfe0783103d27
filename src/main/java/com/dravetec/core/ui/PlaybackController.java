/*
 * Runs one video playback session on a VideoPlayer. It keeps a content Controls view and an ad
 * Controls view in step with the player, maps stream positions with stitched-in ads to content
 * positions through AdHelper, and reports each step to a VideoAnalyticsListener. Player callbacks
 * (ready, position ticks, buffering, end and error) arrive here and decide whether the position is
 * inside an ad, which controls to show, and whether an ad-free holiday window lets an ad be
 * skipped. Seeks are staged as trick play: a pending offset from a start position is previewed on
 * the controls and applied only when playback resumes. initIma asks the IMA SDK for a stream whose
 * stream manager feeds ad events back into onAdEvent; setRawStartPosition must precede
 * initPlayback, and release clears the player, handler and tasks.
 */
package com.dravetec.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.dravetec.core.AmcThrowable;
import com.dravetec.core.AppClass;
import com.dravetec.core.R;
import com.dravetec.core.analytics.ConsentManager;
import com.dravetec.core.analytics.StartVideoParams;
import com.dravetec.core.analytics.VideoStartType;
import com.dravetec.core.analytics.listeners.LiveStreamAnalyticsListener;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.api.videourl.VideoStreamData;
import com.dravetec.core.ui.videoplayer.AdHelper;
import com.dravetec.core.ui.videoplayer.Controls;
import com.dravetec.core.ui.videoplayer.ImaStreamPlayer;
import com.dravetec.core.ui.videoplayer.VideoPlayer;
import com.dravetec.core.ui.videoplayer.callbacks.CaptionListener;
import com.dravetec.core.ui.videoplayer.callbacks.ImaUrlReadyListener;
import com.dravetec.core.ui.videoplayer.callbacks.LivePlayerErrorListener;
import com.dravetec.core.ui.videoplayer.callbacks.UpNextListener;
import com.dravetec.core.ui.videoplayer.callbacks.VideoEndedCallback;
import com.dravetec.core.ui.videoplayer.callbacks.VideoEventsListener;
import com.dravetec.core.ui.videoplayer.callbacks.WatchFromBeginningListener;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Implements the controls' caption, up-next and watch-from-beginning callbacks, the player's event
 * callbacks and the IMA ad event callback, so the controls, the player and the stream manager all
 * call straight back into this one object.
 */
public class PlaybackController implements CaptionListener, UpNextListener, VideoEventsListener,
        WatchFromBeginningListener, AdEvent.AdEventListener {

    public static final long CONTENT_PROGRESS_UPDATE_PERIOD = 1000L;
    /**
     * Length of the ad-free window. It is set after an ad finishes and lowered by 100 on each
     * content onPositionChanged tick, so 30000 lasts 300 ticks; while it is above zero,
     * playAdPointIfPossible skips ads.
     */
    private static final int AD_HOLIDAY_DURATION = 30000;
    private static final int SECOND_IN_MS = 1000;
    /**
     * The delay between TrickPlayTask steps, 1000 / 2 = 500 ms. Each step moves the preview by
     * SECOND_IN_MS times the speed, so at speed 2 the preview covers 2000 ms of stream every 500
     * ms.
     */
    private static final int TRICK_PLAY_UPDATE_TIME = SECOND_IN_MS / 2;
    private static final int BASE_TRICK_PLAY_SPEED = 2;
    public static final String TAG = PlaybackController.class.getSimpleName();

    /**
     * Assigned in initPlayback and set to null in release. Position and state callbacks check it
     * for null before they read a position.
     */
    public VideoPlayer mPlayer;
    private View mLoading;
    private ImageView playbackThumbnail;
    private Controls mVideoControls, mAdControls;
    /**
     * Whichever of mVideoControls and mAdControls is on screen. It changes only in
     * switchControlsIfNeeded and setViews, and play, pause, loading and visibility updates all go
     * to it.
     */
    private Controls mCurrentControls;
    /**
     * Both tasks hold the controller weakly. The Handler is created without a Looper argument, so
     * it posts to the Looper of the thread that constructs this controller.
     */
    private TrickPlayTask mTrickPlayTask = new TrickPlayTask(this);
    private HideControlsTask mHideControlsTask = new HideControlsTask(this);
    private Handler mHandler = new Handler();
    /**
     * The stream position that mTrickPlayProgress is measured from. The pending seek target is
     * always mStartTrickPlayPosition + mTrickPlayProgress.
     */
    private long mStartTrickPlayPosition;
    private VideoAnalyticsListener mVideoAnalytics;
    private VideoControllerErrorListener mVideoControllerErrorListener;
    private LivePlayerErrorListener livePlayerErrorListener;

    private boolean mIsAdPLayback;
    private boolean mIsDurationSet;
    private boolean mRestoreFromAd;
    private long mAdHolidayCounter = 0;
    /**
     * Set when an ad begins in playAdPointIfPossible. The first content tick that finds it
     * non-null marks it played, sends the start or resume event and starts the ad holiday.
     */
    private AdHelper.AdPoint mLastPlayedAd;
    /**
     * Assigned only when the content progress observable gets its first subscriber, and set back
     * to null after complete(). Callers check it for null before pushing a position.
     */
    private RxProgressUpdater mRxProgressUpdater;
    private Observable<Long> mProgressObservable;
    private Observable<Pair<Long, Long>> livestreamProgressObservable;
    private PublishSubject<Long> livestreamProgressSubject;
    private Subject<Long> adBreakProgressSubject;
    private VideoEndedCallback mOnVideoEndedCallback;
    /**
     * The stream position to resume from, computed in initPlayback from rawStartPosition. A value
     * above zero makes the first ready state resume instead of start, and it is reset to 0 once
     * the resume event has been sent.
     */
    private long mStartPosition;
    private long mContentDuration;
    /**
     * The position given to setRawStartPosition before mAdHelper.calculateStreamPosition converts
     * it in initPlayback.
     */
    private long rawStartPosition;
    private String previousPostPermalink;
    private boolean isPlaybackRestarted;

    private List<String> mThumbnailsList;
    private CaptionsInteraction mCaptionsCallback;

    private final boolean livestream;
    /**
     * The last content position sent through the progress observable. seekToTrickPos also writes
     * it, sendVideoResumeEvent reads it, and it drops to 0 when the progress stream completes.
     */
    private long currentPlaybackPosition;

    private long adCurrentPos = 0;
    /**
     * The three livestream markers use -1 to mean unset. last is the tick last let through the
     * one-second filter, start is the first tick ever seen, and watched is the last tick let
     * through minus start.
     */
    private long lastLivestreamProgress = -1;
    private long startLivestreamProgress = -1;
    private long livestreamWatchedProgress = -1;
    private boolean isScreenLocked = false;

    private boolean needToSendAnalyticsEvent = true;

    private static final int PLAYER_STATE_PLAYING = 0;
    private static final int PLAYER_STATE_PAUSED_BY_SYSTEM = 1;
    private static final int PLAYER_STATE_PAUSED_BY_USER = 2;
    /**
     * Starts as PLAYING, so the first initPlayback sets playWhenReady to true unless a user pause
     * has been recorded.
     */
    private int mPlayerState = PLAYER_STATE_PLAYING;
    private int mTrickPlaySpeed = BASE_TRICK_PLAY_SPEED;

    /**
     * Define strict trick play progress in milliseconds
     */
    private Long mTrickPlayProgress;

    /**
     * Holds no ad points until initPlayback is given cue points, so before then every position
     * counts as content.
     */
    private AdHelper mAdHelper = new AdHelper(new ArrayList<>());
    private StreamDisplayContainer mStreamDisplayContainer;
    private StreamManager mStreamManager;
    private ImaStreamPlayer mIMAStreamPlayer;
    private AdsLoader adsLoader;
    private AdErrorEvent.AdErrorListener mAdsErrorListener;
    private AdsLoader.AdsLoadedListener mAdsLoadedListener;
    private String mVideoUrl = "";
    private VideoStartType mVideoStartType;
    /**
     * Set by the IMA error listener when it falls back to the plain stream URL, and sent with the
     * video start parameters.
     */
    private boolean isFallbackAsset;

    public PlaybackController(Controls videoControls, Controls adControls, View loadingView,
            ImageView playbackThumbnailView, boolean livestream) {
        this.mVideoControls = videoControls;
        this.mAdControls = adControls;
        // A session always begins on the content controls. Ad controls take over only through
        // switchControlsIfNeeded when an ad starts.
        mCurrentControls = mVideoControls;
        this.mLoading = loadingView;
        this.playbackThumbnail = playbackThumbnailView;
        this.livestream = livestream;
        mAdControls.setCaptionsListener(this);
        mVideoControls.setCaptionsListener(this);
        mVideoControls.setUpNextListener(this);
        mVideoControls.setWatchFromBeginningListener(this);
        // Builds the progress pipelines now, so the livestream subject already exists when
        // setVideoAnalytics hands out its observable.
        initProgressObservers();
    }

    public void setIsDurationSet(boolean isDurationSet) {
        mIsDurationSet = isDurationSet;
    }

    public void setRestoreFromAd(boolean mRestoreFromAd) {
        this.mRestoreFromAd = mRestoreFromAd;
    }

    public void setRawStartPosition(long position) {
        rawStartPosition = position;
    }

    public StreamManager getStreamManager() {
        return mStreamManager;
    }

    /**
     * Moves the controller onto a new set of views. The state read from the old views is carried
     * across first, and the new controls are wired to this listener again.
     */
    public void setViews(Controls videoControls, Controls adControls, View loadingView,
            ImageView playbackThumbnailView, boolean rebindMode) {
        // Reads the old views' visibility before the fields are replaced, so the loading view and
        // thumbnail keep their state on the new views.
        boolean isControlsVisible = isCurrentControlsVisible();
        int loadingVisibility = mLoading.getVisibility();
        int thumbnailVisibility = playbackThumbnail.getVisibility();
        // Pending hide and trick play steps are removed here and not posted again in this method.
        mHandler.removeCallbacks(mHideControlsTask);
        mHandler.removeCallbacks(mTrickPlayTask);
        this.mVideoControls = videoControls;
        this.mAdControls = adControls;
        mAdControls.setCaptionsListener(this);
        // The IMA display container keeps pointing at an ad progress container, so it is moved to
        // the new ad controls.
        if (mStreamDisplayContainer != null) {
            mStreamDisplayContainer.setAdContainer(mAdControls.getImaAdProgressContainer());
        }
        mLoading = loadingView;
        mLoading.setVisibility(loadingVisibility);
        playbackThumbnail = playbackThumbnailView;
        playbackThumbnail.setVisibility(thumbnailVisibility);
        mVideoControls.setCaptionsListener(this);
        mVideoControls.setUpNextListener(this);
        mVideoControls.setWatchFromBeginningListener(this);
        if (rebindMode) {
            long currentPosition = mPlayer == null ? 0 : mPlayer.getCurrentPosition();

            if (mIsAdPLayback) {
                mCurrentControls = mAdControls;
                // Uses the same visibility codes that showControls (1) and hideControls (3) set,
                // so the controls keep their shown or hidden state across the rebind.
                int controlsVisibility = isControlsVisible ? 1 : 3;
                mVideoControls.setControlsVisibility(0);
                mAdControls.setControlsVisibility(controlsVisibility);
                // With mIsAdPLayback already true, this call changes nothing when an ad is found
                // and clears the ad flag when none is. The stream position alone decides whether
                // the ad state survives the rebind.
                AdHelper.AdPoint currentAd = mAdHelper.getCurrentAdd(currentPosition);
                playAdPointIfPossible(currentAd);
                if (currentAd != null) {
                    mAdControls.setDuration(currentAd.getDuration());
                    // The elapsed time within the ad is the stream position minus the ad start,
                    // for example 65000 − 60000 = 5000 ms.
                    mAdControls.setCurrentTime(currentPosition - currentAd.getStartTime(), true,
                            isPlaying());
                }
                if (isPlaying()) {
                    mAdControls.setStatePlaying();
                } else {
                    mAdControls.setStatePaused();
                }
            } else {
                mCurrentControls = mVideoControls;
                int controlsVisibility = isControlsVisible ? 1 : 3;
                mCurrentControls.setControlsVisibility(controlsVisibility);
                mAdControls.setControlsVisibility(0);
                if (isPlaying()) {
                    mVideoControls.setStatePlaying();
                } else {
                    mVideoControls.setStatePaused();
                }
            }
            // The content seek bar is restored in both branches, using the content position
            // derived from the stream position.
            mVideoControls.setDuration(mContentDuration);
            mVideoControls.setAdPoints(mAdHelper.getAdPointsList());
            long contentPosition = mAdHelper.calculateContentPosition(currentPosition);
            mVideoControls.setCurrentTime(contentPosition, true, isPlaying());
        } else {
            // Without rebind mode no playback state is restored, and the new content controls are
            // given visibility code 0.
            mCurrentControls = mVideoControls;
            mCurrentControls.setControlsVisibility(0);
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isPlaying() {
        return PLAYER_STATE_PLAYING == mPlayerState;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isPausedByUser() {
        return PLAYER_STATE_PAUSED_BY_USER == mPlayerState;
    }

    private boolean isPausedBySystem() {
        return PLAYER_STATE_PAUSED_BY_SYSTEM == mPlayerState;
    }

    private void setPlayerState(int playerState) {
        mPlayerState = playerState;
    }

    private boolean isAdHoliday() {
        // True while the ad-free window is still counting down.
        return mAdHolidayCounter > 0;
    }

    public boolean isDurationSet() {
        return mIsDurationSet;
    }

    public void setDurationSet(boolean isDurationSet) {
        mIsDurationSet = isDurationSet;
    }

    /**
     * In livestream mode a fresh subject replaces the old one. Completing the old subject, when it
     * had observers, ends the previous analytics subscription, and lastLivestreamProgress is reset
     * so the one-second filter starts over.
     */
    private void initProgressObservers() {
        if (livestream) {
            if (livestreamProgressSubject != null && livestreamProgressSubject.hasObservers()) {
                livestreamProgressSubject.onComplete();
                lastLivestreamProgress = -1;
            }
            livestreamProgressSubject = PublishSubject.create();
            livestreamProgressObservable = createLivestreamProgressObservable();
        } else {
            mProgressObservable = createContentProgressObservable();
        }
    }

    /**
     * A play operation can be triggered by any type of user action or some system events
     * such as scheduled Ad pre-roll.
     */
    public void play() {
        // While the screen is locked play is ignored entirely, but pause still works.
        if (isScreenLocked) {
            return;
        }
        // Acts only when the state is not already PLAYING, so a repeated play() call, such as the
        // one after a seek, changes nothing.
        if (!isPlaying() && mPlayer != null) {
            setPlayerState(PLAYER_STATE_PLAYING);
            mPlayer.setPlayWhenReady(true);
            mCurrentControls.setStatePlaying();
            if (mVideoAnalytics != null) {
                if (mIsAdPLayback) {
                    mVideoAnalytics.onAdPlay();
                } else {
                    mVideoAnalytics.onPlay();
                }
            }
            // With force set this only schedules the auto-hide in 5000 ms; it does not hide the
            // controls now.
            hideControls(true);
        }
    }

    public void pause() {
        pause(false);    // explicit call is triggered by system
    }

    /**
     * A user pause and a system pause differ only in the recorded state. initPlayback resumes
     * after a system pause but stays paused after a user pause.
     */
    private void pause(boolean isManualAction) {
        if (isPlaying()) {
            setPlayerState(
                    isManualAction ? PLAYER_STATE_PAUSED_BY_USER : PLAYER_STATE_PAUSED_BY_SYSTEM);
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(false);
            }
            mCurrentControls.setStatePaused();
            if (mVideoAnalytics != null) {
                if (mIsAdPLayback) {
                    mVideoAnalytics.onAdPause();
                } else {
                    mVideoAnalytics.onPause();
                }
            }
        }
    }

    public void stop() {
        mPlayer.stop();
    }

    /**
     * Perform total clean up of the current playback, unsubscribe from callbacks
     */
    public void release() {
        Logger.d(TAG, "release");
        if (mThumbnailsList != null) {
            mThumbnailsList.clear();
            mThumbnailsList = null;
        }
        if (mStreamManager != null) {
            mStreamManager.destroy();
        }
        if (mStreamDisplayContainer != null) {
            mStreamDisplayContainer.destroy();
        }
        if (mRxProgressUpdater != null) {
            mRxProgressUpdater.complete();
            mRxProgressUpdater = null;
        }
        // Exit is reported only after the first ready state has set the duration. During an ad the
        // time spent in the ad is reported; otherwise the content length (or watched time for
        // livestreams) and the content position are reported.
        if (mVideoAnalytics != null && mIsDurationSet) {
            if (mIsAdPLayback) {
                long currentPosition = mPlayer.getCurrentPosition();
                AdHelper.AdPoint currentAd = mAdHelper.getCurrentAdd(currentPosition);
                // playback was terminated during ad play
                if (adBreakProgressSubject != null && !adBreakProgressSubject.hasComplete()) {
                    adBreakProgressSubject.onComplete();
                }
                if (currentAd != null) {
                    // The elapsed time in the ad is the stream position minus the ad start.
                    mVideoAnalytics.onAdExit(mPlayer.getCurrentPosition() - currentAd.getStartTime());
                }
            } else {
                if (livestream) {
                    mVideoAnalytics.onVideoExit(livestreamWatchedProgress,
                            mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
                } else {
                    mVideoAnalytics.onVideoExit(mContentDuration,
                            mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
                }
            }
        }
        // The listeners are removed before contentComplete and set to null, so the loader can no
        // longer call back into this controller.
        if (adsLoader != null) {
            adsLoader.removeAdErrorListener(mAdsErrorListener);
            adsLoader.removeAdsLoadedListener(mAdsLoadedListener);
            adsLoader.contentComplete();

            mAdsLoadedListener = null;
            mAdsErrorListener = null;
            adsLoader = null;
        }
        if (mIMAStreamPlayer != null) {
            mIMAStreamPlayer = null;
        }
        if (mVideoAnalytics != null) {
            mVideoAnalytics.onPlayerReleased();
        }

        // The event listener is detached so no player callback can reach this controller after it
        // is released.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer.setVideoEventsListener(null);
        }
        mPlayer = null;
        mProgressObservable = null;
        mOnVideoEndedCallback = null;
        livestreamProgressSubject = null;

        // Pending tasks are removed before the handler field is set to null. TrickPlayTask checks
        // controller.mHandler for null before it posts again.
        if (mHandler != null) {
            mHandler.removeCallbacks(mHideControlsTask);
            mHandler.removeCallbacks(mTrickPlayTask);
        }
        mHandler = null;
        mTrickPlayTask = null;
        mHideControlsTask = null;
        mVideoControllerErrorListener = null;
    }

    /**
     * Stops the stepping and redraws the content seek bar at the player's real position.
     * mTrickPlayProgress is left as it is, so a pending seek target survives.
     */
    private void cancelTrickPlay() {
        mHandler.removeCallbacks(mTrickPlayTask);
        mTrickPlayTask.setCancelled(false);
        if (mIsDurationSet) {
            long currentPosition = mPlayer.getCurrentPosition();
            long contentPosition = mAdHelper.calculateContentPosition(currentPosition);
            mVideoControls.setCurrentTime(contentPosition, true, isPlaying());
        }
    }

    /**
     * In an ad the toggle reads the player's playWhenReady directly, and a pause is recorded as a
     * system pause, not a user pause.
     */
    public void playPause() {
        if (mIsAdPLayback) {
            // ad is playing
            if (mPlayer.getPlayWhenReady()) {
                mPlayer.setPlayWhenReady(false);
                mVideoAnalytics.onAdPause();
                setPlayerState(PLAYER_STATE_PAUSED_BY_SYSTEM);
                mCurrentControls.setStatePaused();
            } else {
                mPlayer.setPlayWhenReady(true);
                mVideoAnalytics.onAdPlay();
                setPlayerState(PLAYER_STATE_PLAYING);
                mCurrentControls.setStatePlaying();
            }

        } else {
            // Any content play or pause action leaves trick play mode on the content controls.
            mVideoControls.setTrickPlayMode(false);

            if (isPlaying()) {
                if (mVideoAnalytics != null) {
                    mVideoAnalytics.onPauseButtonClicked(null);
                    mVideoAnalytics.onPauseButtonClicked(null, mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
                }
                pause(true);
            } else {
                // A pending seek first looks for an ad between the start and the target, in the
                // direction of travel. For example, start 60000 and progress +30000 search
                // 60000..90000 forward; progress −30000 searches 30000..60000 backward.
                if (mTrickPlayProgress != null) {
                    AdHelper.AdPoint currentAd = null;
                    if (mTrickPlayProgress > 0) {
                        currentAd = mAdHelper.findAdInRange(
                                mStartTrickPlayPosition,
                                mStartTrickPlayPosition + mTrickPlayProgress, true);
                    } else {
                        currentAd = mAdHelper.findAdInRange(
                                mStartTrickPlayPosition + mTrickPlayProgress,
                                mStartTrickPlayPosition,
                                false);
                    }
                    // Stepping stops before the seek or ad starts, so no task step can move the
                    // target afterwards.
                    cancelTrickPlay();
                    if (currentAd != null) {
                        playAdPointIfPossible(currentAd);
                    } else {
                        seekToTrickPos();
                    }
                    // The target is cleared after either path. When an ad plays instead of
                    // seeking, content continues from where that ad ends.
                    mTrickPlayProgress = null;
                } else {
                    cancelTrickPlay();
                    if (mVideoAnalytics != null) {
                        mVideoAnalytics.onPlayButtonClicked();
                        mVideoAnalytics.onPlayButtonClicked(mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
                    }
                    play();
                }
            }
        }
    }

    /**
     * Recomputes the preview for start + progress and pushes it to the controls. When stepped by
     * TrickPlayTask (imitateScroll) the size of the speed is shown; a direct jump shows 0.
     */
    private void performJump(boolean imitateScroll) {
        int jumpSpeedProgress = imitateScroll ? Math.abs(mTrickPlaySpeed) : 0;
        // A target inside an ad is pushed past it in the direction of travel. For example, target
        // 65000 inside an ad at 60000–90000 (30000 ms) moving forward becomes 95000.
        AdHelper.AdPoint currentAd = mAdHelper.getCurrentAdd(mStartTrickPlayPosition + mTrickPlayProgress);
        if (currentAd != null) {
            if (mTrickPlaySpeed > 0) {
                mTrickPlayProgress += currentAd.getDuration();
            } else {
                mTrickPlayProgress -= currentAd.getDuration();
            }
        }
        long currentContentPosition = mAdHelper.calculateContentPosition(
                mStartTrickPlayPosition + mTrickPlayProgress);
        // Moving forward past the content end clamps the target to the stream end, player duration
        // − start. Moving back below content 0 clamps the target to stream position 0. Both stop
        // the stepping.
        if (currentContentPosition >= mContentDuration && mTrickPlaySpeed > 0) {
            mTrickPlayProgress = mPlayer.getDuration() - mStartTrickPlayPosition;
            cancelTrickPlay();
        } else {
            if (currentContentPosition <= 0 && mTrickPlaySpeed < 0) {
                mTrickPlayProgress = -mStartTrickPlayPosition;
                cancelTrickPlay();
            }
        }
        long trickPlayPosition = mStartTrickPlayPosition + mTrickPlayProgress;
        currentContentPosition = mAdHelper.calculateContentPosition(trickPlayPosition);
        // The preview label uses the player's current position plus the offset, and passes the
        // direction to calculateContentPosition. The thumbnail and the seek bar use the
        // start-based target.
        long playerPosition = mPlayer.getCurrentPosition() + mTrickPlayProgress;
        long contentPlayerPosition = mAdHelper.calculateContentPosition(playerPosition,
                mTrickPlaySpeed < 0);
        BitmapDrawable thumbnailDrawable = parseThumbnailToBitmap(currentContentPosition,
                mContentDuration);
        mCurrentControls.setTrickPlayParams(contentPlayerPosition, jumpSpeedProgress,
                thumbnailDrawable);
        // The seek bar shows the preview, with the boolean argument set to false where other
        // updates pass true.
        mVideoControls.setCurrentTime(currentContentPosition, false, isPlaying());
    }

    /**
     * Stages a seek to a content position without moving the player. The real seek happens in
     * playPause through seekToTrickPos or a found ad.
     */
    public void jumpTo(long trickPlayProgress, boolean isNegative) {
        if (mVideoAnalytics != null) {
            mVideoAnalytics.onPauseBeforeSeek();
        }
        // Pausing first keeps the player still while the target is previewed. The pause is
        // recorded as a system pause.
        pause();
        // The given position is turned into a stream position. For example, a stream target of
        // 90000 with the player at 60000 gives start 60000 and progress +30000.
        long contentProgress = mAdHelper.calculateStreamPosition(trickPlayProgress);
        if (!mIsAdPLayback) {
            // Only the first jump of a seek session reports the seek start, with the content
            // position before the seek.
            if (mTrickPlayProgress == null) {
                mTrickPlayProgress = 0L;
                if (mVideoAnalytics != null) {
                    mVideoAnalytics.onMediaSeekStarted(
                            mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
                }
            }
            cancelTrickPlay();
            mTrickPlayProgress = contentProgress - mPlayer.getCurrentPosition();
            mStartTrickPlayPosition = mPlayer.getCurrentPosition();
            mTrickPlaySpeed = isNegative ? -1 : 1;
            performJump(false);
        }
    }

    public void setThumbnailsList(List<String> mThumbnailsList) {
        this.mThumbnailsList = mThumbnailsList;
    }

    /**
     * Moves the visible controls from one view to the other and carries the captions state across.
     * The new view is shown with code 1 and the auto-hide is scheduled.
     */
    private void switchControlsIfNeeded(Controls controls) {
        if (mCurrentControls != controls) {

            mCurrentControls.setControlsVisibility(0);
            controls.setControlsVisibility(1);
            controls.setCaptionsState(mCurrentControls.getCaptionsState());
            mCurrentControls = controls;
            hideControls(true);
        }
    }

    public void hideControls() {
        hideControls(false);
    }

    /**
     * Maps a content position to an index in the thumbnail list and decodes that base64 entry. For
     * example, duration 100000 and 100 thumbnails give a divisor of 999, and position 50000 gives
     * (int)(50.05 + 0.5) = 50. An index out of range returns null.
     */
    private BitmapDrawable parseThumbnailToBitmap(long jumpPosition, long duration) {
        if (mThumbnailsList != null) {
            int thumbnailIndex = (int) (jumpPosition
                    / ((duration / (float) mThumbnailsList.size()) - 1)
                    + 0.5f);
            if (thumbnailIndex < mThumbnailsList.size() && thumbnailIndex >= 0) {
                String encodedImage = mThumbnailsList.get(thumbnailIndex);
                // Drops everything up to and including the first comma. With no comma, indexOf
                // returns −1 and the whole string is decoded.
                encodedImage = encodedImage.substring(encodedImage.indexOf(",") + 1);
                byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                Bitmap bmTumbnail = BitmapFactoryInstrumentation.decodeByteArray(decodedString, 0,
                        decodedString.length);
                return new BitmapDrawable(mCurrentControls.getResources(), bmTumbnail);
            }
        }
        return null;
    }

    public void setOnVideoEndedCallback(VideoEndedCallback videoCallback) {
        mOnVideoEndedCallback = videoCallback;
    }

    /**
     * After the options close, the controls are shown again unless a trick play target is pending.
     */
    private void hideOptions() {
        if (isOptionsVisible()) {
            mCurrentControls.setOptionsVisibility(false);
            if (mTrickPlayProgress == null) {
                showControls();
            }
        }
    }

    /**
     * force only cancels and re-posts the 5000 ms auto-hide. Without force, visible controls hide
     * at once, and on the content controls any pending trick play target is dropped.
     */
    public void hideControls(boolean force) {
        mHandler.removeCallbacks(mHideControlsTask);
        if (force) {
            mHandler.postDelayed(mHideControlsTask, 5000);
        }
        boolean isControlsVisible = mCurrentControls.isVisible();
        if (isControlsVisible && !force) {
            if (mCurrentControls == mVideoControls) {
                mTrickPlayProgress = null;
                cancelTrickPlay();
                mVideoControls.setTrickPlayMode(false);
            }
            mCurrentControls.setControlsVisibility(3);
            mCurrentControls.setOptionsVisibility(false);
        }
    }

    public void showControls() {
        showControls(false);
    }

    /**
     * The controls stay up with no timer when dontHide is set or the related swim lane is visible;
     * otherwise the 5000 ms auto-hide is scheduled.
     */
    public void showControls(boolean dontHide) {
        mHandler.removeCallbacks(mHideControlsTask);
        mCurrentControls.setControlsVisibility(1);
        if (!dontHide && !mCurrentControls.isRelatedSwimLaneVisible()) {
            hideControls(true);
        }
    }

    /**
     * Decides whether a content position that falls in an ad should play that ad. During the
     * holiday, or for an ad already played, the pending trick target is applied, or playback jumps
     * to the ad's end. An ad already in progress is left alone, and a null ad clears the ad flag.
     */
    private void playAdPointIfPossible(AdHelper.AdPoint currentAd) {
        if (currentAd != null && !mIsAdPLayback) {
            if (isAdHoliday() || currentAd.isAlreadyPlayed()) {
                if (mTrickPlayProgress != null) {
                    seekToTrickPos();
                } else {
                    mPlayer.seekTo(currentAd.getEndTime());
                    play();
                    mIsAdPLayback = false;
                }
            } else {
                // Remembering the ad lets the first content tick after it end the ad state in
                // onPositionChanged.
                mLastPlayedAd = currentAd;
                mIsAdPLayback = true;
                mPlayer.seekTo(currentAd.getStartTime());
                play();
                AdHelper.AdType adType = currentAd.getAdType(mPlayer.getDuration());
                // Reaching a postroll counts as the end of the content, so the video end events
                // are sent when it starts.
                if (adType.equals(AdHelper.AdType.postroll)) {
                    Logger.d("VIDEO_END", "postroll");
                    mVideoAnalytics.onVideoEnd(
                            mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
                    mVideoAnalytics.onVideoEnd();
                }
                // Stepping stops and the ad controls take over, showing the ad's own length
                // instead of the content length.
                cancelTrickPlay();
                switchControlsIfNeeded(mAdControls);
                mAdControls.setDuration(currentAd.getDuration());
            }
        } else if (currentAd == null) {
            mIsAdPLayback = false;
        }
    }

    /**
     * Applies the pending seek target and always resumes playback, even when no target is pending.
     */
    private void seekToTrickPos() {
        if (mTrickPlayProgress != null) {
            // On a fresh start the seek is reported as completed one second early. For example, a
            // content target of 90000 gives 89000. On a resume the exact position is kept and no
            // seek event is sent, because the caller sends the resume event.
            if (mStartPosition == 0L) {
                currentPlaybackPosition =
                        mAdHelper.calculateContentPosition(mStartTrickPlayPosition + mTrickPlayProgress) - 1000;
                if (mVideoAnalytics != null) {
                    mVideoAnalytics.onMediaSeekCompleted(currentPlaybackPosition, null);
                }
            } else if (mStartPosition > 0) {
                currentPlaybackPosition = mAdHelper.calculateContentPosition(
                        mStartTrickPlayPosition + mTrickPlayProgress);
            }
            mPlayer.seekTo(mStartTrickPlayPosition + mTrickPlayProgress);
            mTrickPlayProgress = null;
        }
        play();
    }

    @Override
    public void onPositionChanged(long stepMs) {
        if (mPlayer == null) {
            return;
        }
        if (!mIsDurationSet) {
            return;
        }
        long currentPosition = mPlayer.getCurrentPosition();
        if (livestream) {
            if (livestreamProgressSubject != null) {
                // Livestream ticks go to the subject unfiltered.
                // createLivestreamProgressObservable throttles them.
                livestreamProgressSubject.onNext(stepMs);
            }
        } else {
            AdHelper.AdPoint currentAd = mAdHelper.getCurrentAdd(stepMs);
            // The end is handled only when an end callback is registered and the duration is
            // positive. Stopping the player and clearing the callback afterwards make the end
            // handling run once per callback registration.
            if (currentPosition >= mPlayer.getDuration() && mOnVideoEndedCallback != null
                    && mPlayer.getDuration() > 0) {
                mPlayer.stop();
                if (mRxProgressUpdater != null) {
                    mRxProgressUpdater.complete();
                    mRxProgressUpdater = null;
                }
                if (!mIsAdPLayback) {
                    mVideoAnalytics.onVideoEnd(
                            mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
                    mVideoAnalytics.onVideoEnd();
                    Logger.d("VIDEO_END", "playback");
                    // Analytics is dropped after the end events so later ticks and release send
                    // nothing more for this video.
                    mVideoAnalytics = null;
                    Logger.d(TAG, "clear ads wrapper VIDEO_END");
                } else if (currentAd != null && currentAd.getAdType(mPlayer.getDuration())
                        == AdHelper.AdType.midroll) {
                    // the end of a midroll is reported with a 1 second delay
                    mHandler.postDelayed(() -> {
                        if (mVideoAnalytics != null && mPlayer != null) {
                            mVideoAnalytics.onVideoEnd(mAdHelper.calculateContentPosition(
                                    mPlayer.getCurrentPosition()));
                            mVideoAnalytics.onVideoEnd();
                        }
                        Logger.d("VIDEO_END", "midroll");
                        mVideoAnalytics = null;
                        Logger.d(TAG, "clear ads wrapper VIDEO_END midroll");
                    }, 1000);
                }
                // Clearing mIsDurationSet makes the next ready state run the first-ready setup
                // again.
                mOnVideoEndedCallback.onVideoEnded(true);
                mIsDurationSet = false;
                mOnVideoEndedCallback = null;
                return;
            }
            // A content tick. The seek bar is updated, and the content controls take over if an ad
            // was showing.
            if (currentAd == null) {
                long currentContentPosition = mAdHelper.calculateContentPosition(stepMs);
                mCurrentControls.setCurrentTime(currentContentPosition, true, isPlaying());
                switchControlsIfNeeded(mVideoControls);
                // The first content tick after an ad. A preroll at the beginning starts media
                // analytics; after a resume start the resume position is reported. Either way, the
                // holiday begins and any pending trick target is applied.
                if (mLastPlayedAd != null) {
                    mLastPlayedAd.setAlreadyPlayed(true);
                    // Preroll case
                    if (mLastPlayedAd.getAdType(mPlayer.getDuration()).equals(AdHelper.AdType.preroll)
                            && mStartPosition == 0) {
                        mVideoAnalytics.onMediaStart();
                    } else if (mStartPosition > 0) {
                        long trickPlayProgress = Util.parseLongValue(mTrickPlayProgress);
                        long resumePosition = mStartTrickPlayPosition + trickPlayProgress;
                        long resumeContentPosition = mAdHelper.calculateContentPosition(resumePosition);
                        mVideoAnalytics.onVideoResume(resumeContentPosition);
                        mStartPosition = 0;
                    }
                    showControls();
                    mLastPlayedAd = null;
                    mAdHolidayCounter = AD_HOLIDAY_DURATION;
                    mIsAdPLayback = false;
                    if (mTrickPlayProgress != null) {
                        seekToTrickPos();
                    }
                }
                // The holiday runs down by 100 per content tick and never goes below 0.
                mAdHolidayCounter -= 100L;
                if (mAdHolidayCounter < 0) {
                    mAdHolidayCounter = 0;
                }
                // Content progress goes out only when the progress observable has a subscriber.
                if (mRxProgressUpdater != null) {
                    mRxProgressUpdater.updateProgress(
                            mAdHelper.calculateContentPosition(stepMs));
                }
            } else {
                playAdPointIfPossible(currentAd);
                if (mIsAdPLayback) {
                    long adCurrentPosition = mPlayer.getCurrentPosition() - currentAd.getStartTime();
                    mCurrentControls.setCurrentTime(adCurrentPosition, true, isPlaying());
                    // Ad break progress is emitted only while the player is set to play, so a
                    // paused ad reports no progress.
                    if (adBreakProgressSubject != null && !adBreakProgressSubject.hasComplete()
                            && mPlayer.getPlayWhenReady()) {
                        adBreakProgressSubject.onNext(adCurrentPosition);
                    }
                }
            }
        }
    }

    @Override
    public void onStatePlaying() {
        hidePlaybackThumbnail();
        hideLoading();
    }

    @Override
    public void onStateReady() {
        if (!mIsDurationSet) {
            mIsDurationSet = true;
            // The duration must be set before sendVideoStartEvent, whose parameters include
            // mContentDuration. The start event must come before resumePlayback, which can reset
            // mStartPosition.
            setupVideoControls();
            sendVideoStartEvent();
            if (wasPlaybackStarted()) {
                resumePlayback();
            } else {
                startPlayback();
            }
        } else {
            if (mVideoAnalytics != null) {
                long bufferingEndPosition = livestream ? livestreamWatchedProgress :
                        mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition());
                mVideoAnalytics.bufferingEnded(bufferingEndPosition);
            }
        }
    }

    private void setupVideoControls() {
        // The content length is the value calculateContentPosition returns for the full stream
        // duration. The content seek bar and the start analytics use it.
        mContentDuration = mAdHelper.calculateContentPosition(mPlayer.getDuration());
        mVideoControls.setDuration(mContentDuration);
        mVideoControls.setAdPoints(mAdHelper.getAdPointsList());
    }

    private boolean wasPlaybackStarted() {
        return mStartPosition > 0;
    }

    private void sendVideoStartEvent() {
        if (mVideoAnalytics != null) {
            // The stream counts as having ads only when a stream manager exists and reports at
            // least one cue point.
            boolean hasAdvertisement = mStreamManager != null &&
                    (mStreamManager.getCuePoints() != null && !mStreamManager.getCuePoints()
                            .isEmpty());
            if (needToSendAnalyticsEvent()) {
                mVideoAnalytics.onVideoStart(getStartVideoParams(hasAdvertisement));
            }
        }
    }

    /**
     * Uses the start position as a trick offset from 0, so seekToTrickPos seeks straight to
     * mStartPosition. When a preroll must play first, the offset stays pending, and
     * onPositionChanged applies it after the preroll.
     */
    private void resumePlayback() {
        mTrickPlayProgress = mStartPosition;
        mStartTrickPlayPosition = 0L;
        AdHelper.AdPoint adPoint = null;
        // mRestoreFromAd is one-shot. It is cleared as soon as the first ad point is taken.
        if (mRestoreFromAd && !mAdHelper.getAdPointsList().isEmpty()) {
            adPoint = mAdHelper.getAdPointsList().get(0);
            mRestoreFromAd = false;
        }
        if (adPoint != null && adPoint.getAdType(getDuration()).equals(AdHelper.AdType.preroll)) {
            mAdHolidayCounter = 0;
            playAdPointIfPossible(adPoint);
        } else {
            seekToTrickPos();
            sendVideoResumeEvent();
            mStartPosition = 0;
        }
    }

    private void sendVideoResumeEvent() {
        if (mVideoAnalytics != null) {
            if (needToSendAnalyticsEvent()) {
                mVideoAnalytics.onVideoResume(currentPlaybackPosition);
            }
        }
    }

    /**
     * A preroll as the first ad point plays at once with the holiday cleared. Otherwise media
     * start is reported straight away.
     */
    private void startPlayback() {
        if (!mAdHelper.getAdPointsList().isEmpty()
                && mAdHelper.getAdPointsList().get(0).getAdType(mPlayer.getDuration()).equals(AdHelper.AdType.preroll)) {
            mAdHolidayCounter = 0;
            playAdPointIfPossible(mAdHelper.getAdPointsList().get(0));
        } else {
            sendMediaStartEvent();
        }
    }

    private void sendMediaStartEvent() {
        if (mVideoAnalytics != null) {
            if (needToSendAnalyticsEvent()) {
                if (livestream) {
                    ((LiveStreamAnalyticsListener)mVideoAnalytics).onLiveStreamMediaStart();
                } else {
                    mVideoAnalytics.onMediaStart();
                }
            }
        }
    }

    private StartVideoParams getStartVideoParams(boolean hasAdvertisement) {
        return new StartVideoParams.Builder()
                .setContentDuration(mContentDuration)
                .setHasAds(hasAdvertisement)
                .setStartPosition(mStartPosition)
                .setPreviousPostPermalink(previousPostPermalink)
                .setVideoStartType(mVideoStartType)
                .setVideoUrl(mVideoUrl)
                .setIsPlaybackRestarted(isPlaybackRestarted)
                .setIsFallbackAsset(isFallbackAsset)
                .createStartVideoParams();
    }

    private void hidePlaybackThumbnail() {
        if ((playbackThumbnail != null) && (playbackThumbnail.getVisibility() == View.VISIBLE)) {
            playbackThumbnail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStateBuffering() {
        if (mVideoAnalytics != null) {
            // Livestreams report the watched time, and other streams report the content position.
            // Any open options menu is closed when buffering starts.
            long bufferingStartPosition = livestream ? livestreamWatchedProgress :
                    mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition());
            mVideoAnalytics.bufferingStarted(bufferingStartPosition);
        }
        hideOptions();
        showLoading();
    }

    @Override
    public void onVideoError(String errorMessage) {
        // A livestream error is always reported to analytics. A non-livestream error is reported
        // only after the duration is set, because the content position needs the player.
        if (livestream) {
            mVideoAnalytics.onMediaError(livestreamWatchedProgress);
        } else if (mIsDurationSet) {
            mVideoAnalytics.onMediaError(
                    mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
        }
        if (mRxProgressUpdater != null) {
            mRxProgressUpdater.complete();
            mRxProgressUpdater = null;
        }
        // The same network error text is shown for every error. An error listener takes priority;
        // otherwise the hosting BaseActivity shows it.
        String message = AppClass.get().getString(R.string.network_error_message);
        if (mVideoControllerErrorListener != null) {
            mVideoControllerErrorListener.onVideoError(new AmcThrowable(message));
        } else {
            Context context = mLoading.getContext();
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showNetworkError(message);
            }
        }
    }

    @Override
    public void onBehindLiveWindow(BehindLiveWindowException exception) {
        if (livePlayerErrorListener != null) {
            livePlayerErrorListener.onBehindLiveWindow();
        }
    }

    @Override
    public void onVideoEnded() {
        if (mOnVideoEndedCallback != null) {
            mPlayer.stop();
            if (mRxProgressUpdater != null) {
                mRxProgressUpdater.complete();
                mRxProgressUpdater = null;
            }
            mOnVideoEndedCallback.onVideoEnded(true);
            mIsDurationSet = false;
            mOnVideoEndedCallback = null;
        }
    }

    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        // Buffering puts the current controls into visibility code 2.
        mCurrentControls.setControlsVisibility(2);
    }

    public void hideLoading() {
        mLoading.setVisibility(View.GONE);
        // Ad controls keep their visibility when loading ends; only the content controls are reset
        // to code 0.
        if (mCurrentControls != mAdControls) {
            mCurrentControls.setControlsVisibility(0);
        }
    }

    @Override
    public void onUpNextSelected() {
        if (mVideoAnalytics != null) {
            mVideoAnalytics.upNext(
                    mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
        }
        mOnVideoEndedCallback.onVideoEnded(false);
        mIsDurationSet = false;
    }

    @Override
    public void onWatchFromBeginningSelected() {
        pause();
        hideOptions();
        hideControls();
        AdHelper.AdPoint adPoint = null;
        if (mAdHelper.hasPreroll()) {
            mAdHolidayCounter = 0;
            adPoint = mAdHelper.getAdPointsList().get(0);
        } else {
            mAdHolidayCounter = AD_HOLIDAY_DURATION;
        }
        mAdHelper.resetAdPoints();
        // Offset 0 from start 0 makes seekToTrickPos seek to stream position 0.
        mTrickPlayProgress = 0L;
        mStartTrickPlayPosition = 0L;
        if (adPoint != null) {
            playAdPointIfPossible(adPoint);
        } else {
            seekToTrickPos();
        }
        if (mVideoAnalytics != null) {
            mVideoAnalytics.watchFromBeginning(
                    mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
        }
    }

    @Override
    public void onCaptionsEnabled() {
        mCaptionsCallback.setCaptionsEnabled(true);
        if (mVideoAnalytics != null) {
            mVideoAnalytics.ccToggleOn(
                    mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
        }
    }

    @Override
    public void onCaptionsDisabled() {
        mCaptionsCallback.setCaptionsEnabled(false);
        if (mVideoAnalytics != null) {
            mVideoAnalytics.ccToggleOff(
                    mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition()));
        }
    }

    /**
     * The emitter lambda runs only when autoConnect gets its first subscriber, which is when
     * mRxProgressUpdater is created. publish shares that one emitter among all subscribers, and
     * each position is also kept in currentPlaybackPosition.
     */
    private Observable<Long> createContentProgressObservable() {
        return Observable.<Long>create(
                emitter -> {
                    mRxProgressUpdater = new RxProgressUpdater() {
                        @Override
                        public void updateProgress(long position) {
                            emitter.onNext(position);
                        }

                        @Override
                        public void complete() {
                            emitter.onComplete();
                        }
                    };
                    setRxProgressUpdater(mRxProgressUpdater);
                })
                .doOnNext(position -> currentPlaybackPosition = position)
                .doOnComplete(() -> currentPlaybackPosition = 0)
                .publish()
                .autoConnect();
    }

    private Observable<Pair<Long, Long>> createLivestreamProgressObservable() {
        // Every tick goes through, but only ticks at least one second after the last one let
        // through are emitted. For example, ticks 0, 400 and 1100 set start and last to 0, drop
        // 400, and emit (1100, 1100).
        return livestreamProgressSubject
                .doOnNext(progress -> {
                    if (lastLivestreamProgress == -1) {
                        lastLivestreamProgress = progress;
                    }

                    if (startLivestreamProgress == -1) {
                        startLivestreamProgress = progress;
                    }
                })
                .filter(progress -> (progress - lastLivestreamProgress) >= 1000L)
                .doOnNext(progress -> lastLivestreamProgress = progress)
                .map(progress -> {
                    livestreamWatchedProgress = progress - startLivestreamProgress;
                    return new Pair<>(progress, livestreamWatchedProgress);
                })
                .publish()
                .autoConnect();
    }

    private void setRxProgressUpdater(RxProgressUpdater progressUpdater) {
        mRxProgressUpdater = progressUpdater;
    }

    public void setCaptionsCallback(CaptionsInteraction callback) {
        mCaptionsCallback = callback;
    }

    public void setInitCaptionsState(boolean state) {
        // Both controls get the same initial captions state, so a switch between them does not
        // change it.
        mVideoControls.setCaptionsState(state);
        mAdControls.setCaptionsState(state);
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public Observable<Long> getProgressObservable() {
        return mProgressObservable;
    }

    public boolean isCurrentlyPreRollPlaying() {
        // True only while an ad is playing and the last ad started was a preroll.
        return isAdPlayback() && (mLastPlayedAd != null)
                && (mLastPlayedAd.getAdType(mPlayer.getDuration()).equals(AdHelper.AdType.preroll));
    }

    public void setVideoUrl(String videoUrl) {
        this.mVideoUrl = videoUrl;
    }

    /**
     * Builds an IMA VOD stream request from the content source id and video guid, with consent
     * parameters merged into the ad tag parameters and the signature as the manifest suffix. The
     * listeners are kept in fields so release can remove them.
     */
    public void initIma(ImaStreamPlayer imaStreamPlayer, ImaUrlReadyListener urlReadyListener,
            VideoStreamData videoStreamData) {
        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        StreamDisplayContainer videoStreamDisplayContainer = sdkFactory.createStreamDisplayContainer();
        videoStreamDisplayContainer.setAdContainer(mAdControls.getImaAdProgressContainer());
        mIMAStreamPlayer = imaStreamPlayer;
        videoStreamDisplayContainer.setVideoStreamPlayer(mIMAStreamPlayer);
        String contentSourceId = videoStreamData.getContentSourceId();
        String guid = videoStreamData.getVideoData().getGuid();
        Logger.d("IMA_SDK", "source id=" + contentSourceId + ", guid=" + guid);
        StreamRequest request = sdkFactory.createVodStreamRequest(contentSourceId, guid, null);
        Map<String, String> adTagParams = videoStreamData.getAdTagParams();
        ConsentManager consentManager = new ConsentManager();
        // putAll writes the consent parameters into the map returned by getAdTagParams, so that
        // map itself gains the consent keys.
        adTagParams.putAll(consentManager.getConsentParams());

        request.setAdTagParameters(adTagParams);

        String signature = videoStreamData.getSignature();
        request.setManifestSuffix(signature);
        Logger.d("IMA_SDK", "signature set");
        ImaSdkSettings imaSdkSettings = sdkFactory.createImaSdkSettings();
        adsLoader = sdkFactory.createAdsLoader(AppClass.get(), imaSdkSettings,
                videoStreamDisplayContainer);
        mAdsErrorListener = adErrorEvent -> {
            Logger.d("IMA_SDK", "onAdsManagerLoaded onAdError " + adErrorEvent.getError().getMessage());
            int errorCode = adErrorEvent.getError().getErrorCodeNumber();
            String fallbackUrl = videoStreamData.getStreamUrl();
            // An error code of 500 or above with a non-empty stream URL switches to the plain
            // stream, passing an empty second argument and an empty list. Other errors go through
            // onVideoError.
            isFallbackAsset = (errorCode >= 500) && isStreamUrlValid(fallbackUrl);
            if (isFallbackAsset) {
                // use the fallback stream url instead of showing the error
                urlReadyListener.onUrlReady(fallbackUrl, "", Collections.emptyList());
            } else {
                String message = adErrorEvent.getError().getMessage();
                onVideoError(message);
            }
        };
        mAdsLoadedListener = adsManagerLoadedEvent -> {
            // The display container and stream manager are stored only when the stream loads, and
            // this controller starts receiving ad events from then on.
            mStreamDisplayContainer = videoStreamDisplayContainer;
            mStreamManager = adsManagerLoadedEvent.getStreamManager();
            mStreamManager.addAdEventListener(this);
            mStreamManager.init();
            if (mVideoAnalytics != null) {
                mVideoAnalytics.onStreamManagerInitialized(mStreamManager);
            }
            Logger.d("IMA_SDK", "onAdsManagerLoaded");
        };
        adsLoader.addAdErrorListener(mAdsErrorListener);
        adsLoader.addAdsLoadedListener(mAdsLoadedListener);
        Logger.d("IMA_SDK", "streamRequest start");
        adsLoader.requestStream(request);
    }

    /**
     * @param url Fallback stream
     * @return true in case url is not null and not empty
     */
    private boolean isStreamUrlValid(String url) {
        return !TextUtils.isEmpty(url);
    }

    /**
     * @see AdEvent.AdEventListener#onAdEvent(AdEvent)
     */
    @Override
    public void onAdEvent(AdEvent adEvent) {
        // AD_PROGRESS is left out of the log because it fires continuously during an ad.
        if (!adEvent.getType().equals(AdEvent.AdEventType.AD_PROGRESS)) {
            Logger.d("AD_EVENT", "event " + adEvent.getType());
        }
        if (mPlayer == null) return;
        // Each event goes to analytics only while the SDK reports a current ad and the position
        // maps to an ad point.
        if ((mStreamManager.getCurrentAd() != null) &&
                (mVideoAnalytics != null)) {
            AdHelper.AdPoint currentAd = mAdHelper.getCurrentAdd(mPlayer.getCurrentPosition());
            if (currentAd != null) {
                mVideoAnalytics.onAdEvent(adEvent, currentAd);
            }
        }
        switch (adEvent.getType()) {
            case AD_BREAK_STARTED:
                adCurrentPos = 0;
                Logger.d("AD_EVENT", "AD_BREAK_STARTED ");

                AdHelper.AdPoint currentAd = mAdHelper.getCurrentAdd(mPlayer.getCurrentPosition());
                if (currentAd != null) {
                    AdHelper.AdType adType = currentAd.getAdType(mPlayer.getDuration());
                    String adAssetId;
                    //obtain media id for event tracking
                    if (mStreamManager.getCurrentAd() != null &&
                            mStreamManager.getCurrentAd().getAdId() != null) {
                        adAssetId = mStreamManager.getCurrentAd().getAdId();
                    } else {
                        adAssetId = currentAd.getAdAssetId(mAdHelper.getAdPointsList().indexOf(
                                currentAd), adType);
                    }


                    // A fresh subject per ad break, throttled to one value per whole second. With
                    // adCurrentPos at 0, 800 is dropped (0 > 0 is false), 1200 is emitted, 1900 is
                    // dropped, and 2050 is emitted.
                    adBreakProgressSubject = PublishSubject.create();
                    Observable<Long> observable = adBreakProgressSubject
                            .filter(pos -> (pos / 1000) > (adCurrentPos / 1000))
                            .doOnNext(pos -> adCurrentPos = pos)
                            .doOnNext(pos -> Logger.d("AD_EVENT",
                                    " ad position " + pos))
                            .publish()
                            .autoConnect();
                    if (mVideoAnalytics != null) {
                        mVideoAnalytics.onAdBreakStart(adType, currentAd.getDuration(), adAssetId,
                                observable);
                    }
                }
                break;
            case STARTED:
                Logger.d("AD_EVENT", "ad started ");
                AdHelper.AdPoint currentPoint = mAdHelper.getCurrentAdd(mPlayer.getCurrentPosition());
                if (currentPoint != null) {
                    AdHelper.AdType adType = currentPoint.getAdType(mPlayer.getDuration());
                    //Analytics event
                    if (mStreamManager.getCurrentAd() != null && mVideoAnalytics != null) {
                        // The cast binds to the SDK's duration in seconds before the
                        // multiplication, so fractions are cut first. For example, 15.7 s becomes
                        // 15000 ms.
                        mVideoAnalytics.onAdStart(adType,
                                (long) mStreamManager.getCurrentAd().getDuration() * 1000L);
                    }
                }
                break;
            case COMPLETED:
                Logger.d("AD_EVENT", "ad completed ");

                //Analytics event
                if (mStreamManager.getCurrentAd() != null && mVideoAnalytics != null) {
                    mVideoAnalytics.onAdEnd((long) mStreamManager.getCurrentAd().getDuration()
                            * 1000L);
                }
                break;
            case AD_BREAK_ENDED:
                //track complete event
                Logger.d("AD_EVENT", "AD_BREAK_ENDED  ");
                // Completing the subject ends the break's progress stream; release also completes
                // it when playback stops inside a break.
                if (adBreakProgressSubject != null && !adBreakProgressSubject.hasComplete()) {
                    adBreakProgressSubject.onComplete();
                }
                if (mVideoAnalytics != null) {
                    mVideoAnalytics.onAdBreakComplete();
                    if (mPlayer != null) {
                        long pos = mPlayer.getCurrentPosition();
                        long dur = mPlayer.getDuration();
                        if (pos >= dur) {
                            Logger.d(TAG, "clear ads wrapper pos[" + pos + "] > player duration[" + dur + "]");
                        }
                    }
                }
                adCurrentPos = 0;
                break;
            case ALL_ADS_COMPLETED:
                Logger.d("AD_EVENT", "ALL_ADS_COMPLETED  ");
                // The stream manager is destroyed once all ads are done and the field is set to
                // null.
                if (mStreamManager != null) {
                    mStreamManager.destroy();
                    mStreamManager = null;
                }
                break;
        }
    }

    private boolean isOptionsVisible() {
        return (mCurrentControls != null) && mCurrentControls.isOptionsVisible();
    }

    public boolean isCurrentControlsVisible() {
        return (mCurrentControls != null) && mCurrentControls.isVisible();
    }

    public boolean isAdPlayback() {
        return mIsAdPLayback;
    }

    public void setVideoControllerErrorListener(
            VideoControllerErrorListener videoControllerErrorListener) {
        mVideoControllerErrorListener = videoControllerErrorListener;
    }

    public VideoAnalyticsListener getVideoAnalytics() {
        return mVideoAnalytics;
    }

    /**
     * The pipelines are rebuilt except on the first call for a livestream, which keeps the subject
     * built in the constructor. The matching observable is then given to the new listener.
     */
    public void setVideoAnalytics(VideoAnalyticsListener videoAnalytics,
            String previousPostPermalink, VideoStartType videoStartType,
            boolean isPlaybackRestarted) {
        if (mVideoAnalytics != null || !livestream) {
            initProgressObservers();
        }
        mVideoStartType = videoStartType;
        mVideoAnalytics = videoAnalytics;
        this.isPlaybackRestarted = isPlaybackRestarted;
        this.previousPostPermalink = previousPostPermalink;
        if (mVideoAnalytics != null) {
            if (livestream) {
                ((LiveStreamAnalyticsListener) mVideoAnalytics).setLiveStreamProgressObservable(
                        livestreamProgressObservable);
            } else {
                mVideoAnalytics.setProgressObservable(mProgressObservable);
            }
        }
    }

    public void setNeedToSendVideoAnalyticsEvent(boolean needToSendAnalyticsEvent) {
        this.needToSendAnalyticsEvent = needToSendAnalyticsEvent;
    }

    private boolean needToSendAnalyticsEvent() {
        return needToSendAnalyticsEvent;
    }

    public boolean isLoadingViewVisible() {
        return mLoading.getVisibility() == View.VISIBLE;
    }

    /**
     * A pending trick target is used before the player's position, so a staged seek is saved as
     * the bookmark.
     */
    public long calculateBookmarkPosition() {
        long bookmarkPosition = 0;
        if (mTrickPlayProgress != null) {
            bookmarkPosition = mAdHelper.calculateBookmarkPosition
                    (mStartTrickPlayPosition + mTrickPlayProgress);
        } else {
            if (mPlayer != null) {
                bookmarkPosition = mAdHelper.calculateBookmarkPosition
                        (mPlayer.getCurrentPosition());
            }
        }
        Logger.d(TAG, "calculateBookmarkPosition: " + bookmarkPosition);
        return bookmarkPosition;
    }

    public long getContentDuration() {
        long duration = 0;

        if (mPlayer != null) {
            duration = mPlayer.getDuration();
        }

        // The total ad duration is subtracted from the player's duration.
        duration -= mAdHelper.getTotalAdsDuration();

        return duration;
    }

    public void setLivePlayerErrorListener(LivePlayerErrorListener livePlayerErrorListener) {
        this.livePlayerErrorListener = livePlayerErrorListener;
    }

    public void lockScreen() {
        // Only play() checks the lock; pause still works while the screen is locked.
        isScreenLocked = true;
    }

    public void unlockScreen() {
        isScreenLocked = false;
    }

    public long getCurrentContentPosition() {
        // Maps the player's stream position to a content position; it needs a player.
        return mAdHelper.calculateContentPosition(mPlayer.getCurrentPosition());
    }

    public void initPlayback(VideoPlayer videoPlayer) {
        initPlayback(videoPlayer, false);
    }

    public void initPlayback(VideoPlayer videoPlayer, boolean pauseOnReady) {
        initPlayback(videoPlayer, null, pauseOnReady);
    }

    /**
     * Cue points, when given, replace the ad helper, and the start position is then mapped with
     * that helper. Unless pauseOnReady is set, the player plays when ready except after a user
     * pause, and the thumbnail is hidden.
     */
    public void initPlayback(VideoPlayer videoPlayer, List<CuePoint> cuePoints,
            boolean pauseOnReady) {
        mPlayer = videoPlayer;
        mPlayer.setVideoEventsListener(this);
        if (cuePoints != null) {
            mAdHelper = new AdHelper(cuePoints);
        }
        mStartPosition = mAdHelper.calculateStreamPosition(rawStartPosition);
        if (!pauseOnReady) {
            mPlayer.setPlayWhenReady(isPlaying() || isPausedBySystem());
            playbackThumbnail.setVisibility(View.GONE);
        }
    }

    public AdHelper getAdHelper() {
        return mAdHelper;
    }

    /**
     * Periodically advances the trick play progress while seeking.
     */
    private static final class TrickPlayTask implements Runnable {
        /**
         * A weak reference lets the posted task run after the controller is released without
         * keeping it in memory.
         */
        private final WeakReference<PlaybackController> controllerRef;
        private boolean cancelled;

        TrickPlayTask(PlaybackController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
            cancelled = true;
            PlaybackController controller = controllerRef.get();
            if (controller != null) {
                // Each run moves the target by one second times the speed, then posts itself again
                // in 500 ms until cancelTrickPlay removes it or release clears the handler.
                controller.mTrickPlayProgress += SECOND_IN_MS * controller.mTrickPlaySpeed;
                controller.performJump(true);
                if (controller.mHandler != null) {
                    controller.mHandler.postDelayed(this, TRICK_PLAY_UPDATE_TIME);
                }
            }
        }
    }

    /**
     * A one-shot task posted by hideControls(true). After 5000 ms it hides the controls if they
     * are still visible.
     */
    private static final class HideControlsTask implements Runnable {
        private final WeakReference<PlaybackController> controllerRef;

        HideControlsTask(PlaybackController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            PlaybackController controller = controllerRef.get();
            if (controller != null) {
                controller.hideControls();
                if (controller.mHandler != null) {
                    controller.mHandler.removeCallbacks(this);
                }
            }
        }
    }

    /**
     * Bridges the Rx emitter to the playback callbacks: updateProgress pushes a content position
     * and complete ends the shared stream.
     */
    interface RxProgressUpdater {

        void updateProgress(long position);

        void complete();
    }

    public interface CaptionsInteraction {

        void setCaptionsEnabled(boolean state);
    }

    public interface VideoControllerLifecycleListener {

        void setPlaybackController(PlaybackController controller);

        PlaybackController getPlaybackController();

        void removePlaybackController();
    }

    public interface VideoControllerErrorListener {

        void onVideoError(Throwable throwable);
    }
}
