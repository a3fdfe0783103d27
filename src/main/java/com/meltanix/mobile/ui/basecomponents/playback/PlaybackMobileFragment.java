/*
 * Plays one post, picking local streaming through a bound playback service, offline DRM playback
 * of a downloaded asset, or casting, and switching between them as cast, sign-in and temp pass
 * events arrive. Most starts go through startPlayback, which checks sign-in and temp pass and then
 * hands off to the cast path or fetches a stream. A fetched stream is cached for five minutes in
 * streamWrapper and fed to onStreamReady, which starts IMA or DRM playback at a position read from
 * the recently watched store. Boolean fields such as startPlaybackOnResume, castPendingConnect,
 * resumeRequested and upNextReady carry state between lifecycle callbacks, bus events and click
 * handlers, so the order in which they are set and cleared matters.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.dravetec.core.AmcThrowable;
import com.dravetec.core.AppClass;
import com.dravetec.core.AppConstants;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.adobe.temppass.TempPassManager;
import com.dravetec.core.analytics.VideoStartType;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.VideoPlayButton;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.api.response.VideoThumbnailsResponse;
import com.dravetec.core.api.videourl.VideoStreamData;
import com.dravetec.core.api.videourl.VideoUrl;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.AdHoliday;
import com.dravetec.core.model.amcn.feeds.schema.Images;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaResponse;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.chromemodel.AdDecisionData;
import com.dravetec.core.model.chromemodel.CCAdBreakCollection;
import com.dravetec.core.model.optimizely.Feature;
import com.dravetec.core.model.theplatform.schema.VideoData;
import com.dravetec.core.ui.PlaybackController;
import com.dravetec.core.ui.customViews.WatchedProgressView;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.ui.videoplayer.ImaStreamPlayer;
import com.dravetec.core.ui.videoplayer.PlaybackBookmarkManager;
import com.dravetec.core.ui.videoplayer.VideoPlayer;
import com.dravetec.core.ui.videoplayer.ads.AdBreakCollection;
import com.dravetec.core.ui.videoplayer.callbacks.ImaUrlReadyListener;
import com.dravetec.core.ui.videoplayer.callbacks.VideoEndedCallback;
import com.dravetec.core.utils.BusProvider;
import com.dravetec.core.utils.ExpirationWrapper;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.dravetec.core.utils.recentlywatched.RecWatchedItem;
import com.dravetec.core.utils.recentlywatched.RecentlyWatchedManager;
import com.dravetec.core.viewmodel.PlaybackPresenter;
import com.dravetec.downloads.DownloadEngine;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.playback.PlaybackService;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromecastEvent;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.CastMobileDurationBar;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols.CastWindowedControls;
import com.meltanix.mobile.ui.screens.content_detail.ContinueWatchingOptionListener;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInTabletActivity;
import com.meltanix.mobile.ui.screens.signin_info.SignInInfoActivity;
import com.meltanix.mobile.ui.utils.MobileUtils;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * The player view, the IMA URL callback, the related list, the up next button and the
 * continue-watching options all call back into this class through these interfaces. Many entry
 * points below are therefore driven by those views and not by the host activity, and any of them
 * can run while a stream is already playing.
 */
public class PlaybackMobileFragment extends BaseMobilePlaybackFragment implements PlaybackController.VideoControllerErrorListener,
        PlaybackController.VideoControllerLifecycleListener,
        ImaUrlReadyListener,
        VideoEndedCallback,
        MobileVideoPlayerView.FullScreenRequestListener,
        RelatedVideosAdapter.RelatedVideoClickListener,
        UpNextImageButton.UpNextListener,
        ContinueWatchingOptionListener {

    /**
     * Static, so one value is shared by every instance of this fragment. onCreate sets it from the
     * launching intent. onResume or resumeFromService clears it after replaying the
     * continue-watching choice, and startPlayback clears it once playback passes the sign-in
     * check.
     */
    private static boolean fromContinueWatching;
    private PlaybackListener playbackListener;
    private PlaybackPresenter presenter;
    private Post currentPost;
    private Post showPost;
    private VideoData videoData;
    private AdHoliday adHoliday;
    /**
     * Last stream resolved for currentPost. startStream reuses it while isValid holds. It is set
     * to null when a video ends, when a temp pass is reset and when cast content finishes, so the
     * next start fetches a fresh one.
     */
    private ExpirationWrapper<VideoStreamData> streamWrapper;
    /**
     * Lifetime given to fetched streams: five minutes, which is 300000 ms. setupOfflinePlayback
     * wraps its offline stream with 0 instead.
     */
    private final long streamExpirationMillis = TimeUnit.MINUTES.toMillis(5);
    private OrientationManager orientationManager;
    private boolean autoPlay;
    /**
     * Only applyAutoAdvanceCredits sets this to true, and only when the feature flag is on and the
     * video has a positive end-credits start. onVideoEnded reads it to go straight to the next
     * post without showing the up next panel.
     */
    private boolean autoAdvanceCredits = false;
    private PlaybackFullScreenHelper fullScreenHelper;
    private PlaybackController playbackController;

    private ArrayList<Post> relatedPosts = new ArrayList<>();
    /**
     * getResumePosition fills this from the recently watched entry, onStreamReady passes it to
     * startPlaybackAt, and the same method clears it once playback has started.
     */
    private boolean exitedFromAd;
    private boolean upNextCancelled = false;
    private boolean upNextReady = false;
    /**
     * Set by a tap on the play icon so that onStreamReady reports the play button to analytics
     * exactly once, after which it is reset.
     */
    private boolean playClicked;
    private String errorMessage;
    private boolean backPressed;
    /**
     * Permalink of the post that just finished, captured by onUpNextReady. onStreamReady passes it
     * to the player analytics and then clears it, and setupCastStart uses its presence to turn on
     * cast auto-advance.
     */
    private String permalinkRelative;
    private Post upNextPost;
    private boolean mediaAvailable;
    private boolean fullScreenOnly;
    /**
     * True once a stream has been requested for currentPost. While true, startPlayback refuses a
     * second start unless a cast device is connected or castResumePending is set, and onResume
     * resumes the player instead of showing the poster.
     */
    private boolean startPlaybackOnResume = false;
    private boolean fromDownloads;
    private PlaybackBookmarkManager bookmarkManager;
    /**
     * When true, getResumePosition returns the saved watched position. When false, playback starts
     * from 0.
     */
    private boolean resumeRequested = false;
    /**
     * Set when playback is requested while a cast device is selected but not yet connected. The
     * Connected bus event then calls startPlayback, and onStreamUrlReceived holds back local
     * playback while it is set.
     */
    private boolean castPendingConnect = false;
    /**
     * Captured in onPause. onResume uses it to notice that a cast session dropped while the
     * fragment was paused.
     */
    private boolean notCastingOnPause = true;
    private boolean restartRequested = false;
    private CastWindowedControls.MaximizeMinimizeListener maximizeListener;
    /**
     * Set by resumeAfterSessionEnd so that the next startPlayback skips its startPlaybackOnResume
     * guard once. startPlayback clears it straight after the check.
     */
    private boolean castResumePending = false;
    private VideoAnalyticsListener analyticsListener;
    /**
     * Set by resetTempPassOnSignIn when a sign-in replaces a temp pass. It makes startStream tag
     * the start as TEMP_PASS_RESUME and keeps onNetworkAvailable from starting a second stream.
     * onStreamReady clears it.
     */
    private boolean tempPassResume = false;
    /**
     * Set whenever this code forces a rotation, so that updateLayoutForOrientation skips the tilt
     * analytics event for that rotation. Every layout update clears it again.
     */
    private boolean orientationChangePending = false;
    private String layoutKey = null;
    private VideoUrl videoUrl = new VideoUrl();
    /**
     * Holds the stream, thumbnail and cast-stream subscriptions. Only onDestroy clears it, so
     * these fetches outlive a pause.
     */
    private CompositeDisposable disposables2 = new CompositeDisposable();
    /**
     * Holds the temp pass subscriptions made in onResume. onPause clears them, so they only run
     * while the fragment is resumed.
     */
    private CompositeDisposable resumeDisposables = new CompositeDisposable();

    @BindView(R.id.error_back) ImageView errorBack;
    @BindView(R.id.iv_background) ImageView backgroundImage;
    @BindView(R.id.playback_info_container) View playbackInfoContainer;
    @BindView(R.id.related_videos_container) ViewGroup relatedVideosContainer;
    @BindView(R.id.rv_related_videos) RecyclerView rvRelatedVideos;
    @BindView(R.id.video_player) MobileVideoPlayerView videoPlayerView;
    @BindView(R.id.iv_replay) ImageView ivReplay;
    @BindView(R.id.tv_not_available) TextView tvNotAvailable;
    @BindView(com.wetv.WEtviPhoneApp.R.id.iv_play_icon) UpNextImageButton ivPlayIcon;
    @BindView(R.id.up_next_cancel) TextView upNextCancel;
    @BindView(R.id.videoCastPlayerControls) CastWindowedControls videoCastPlayerControls;
    @BindView(R.id.go_to_full_screen) ImageView gotoFullScreenMode;
    @BindView(R.id.ad_back) ImageView adBack;
    @BindView(R.id.ad_go_to_full_screen) ImageView adGotoFullScreenMode;
    @BindView(R.id.btn_restart) CustomTextView btnRestart;
    @BindView(R.id.btn_resume) CustomTextView btnResume;
    @BindView(R.id.tv_error) TextView errorMessageView;
    @BindView(R.id.up_next_extra_title) TextView upNextExtraTitle;
    @BindView(R.id.up_next_name) TextView upNextName;
    @BindView(R.id.up_next_info) TextView upNextInfo;
    @BindView(R.id.up_next_title) TextView upNextTitle;
    @BindView(R.id.back) ImageView back;
    @BindView(R.id.ll_continue_watching_options) ViewGroup continueWatchingOptions;
    @BindView(R.id.watchedProgressView) WatchedProgressView watchedProgressView;

    /**
     * Packs the arguments under the keys that onCreate reads back. The posts and the related list
     * are stored as Serializable values, so Post and its contents must stay serializable.
     */
    public static PlaybackMobileFragment newInstance(Post post,
                                               boolean fullScreenOnly,
                                               ArrayList<Post> relatedVideos,
                                               String layoutKey,
                                               Post showPost,
                                               boolean fromDownloads) {
        Bundle args = new Bundle();
        PlaybackMobileFragment fragment = new PlaybackMobileFragment();
        args.putSerializable("SELECTED_POST", post);
        args.putSerializable("show_post", showPost);
        args.putBoolean(AppConstants.FULLSCREEN_ONLY, fullScreenOnly);
        args.putSerializable("ADDITIONAL_EXTRAS", relatedVideos);
        args.putString(AppConstants.LAYOUT_KEY, layoutKey);
        args.putBoolean("FROM_DOWNLOADS", fromDownloads);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so fields such as the cached
        // stream and the flags survive rotation while onCreateView rebuilds the views.
        setRetainInstance(true);
        if (getArguments() != null) {
            currentPost = (Post) getArguments().getSerializable("SELECTED_POST");
            showPost = (Post) getArguments().getSerializable("show_post");
            fullScreenOnly = getArguments().getBoolean(AppConstants.FULLSCREEN_ONLY);
            relatedPosts = (ArrayList<Post>) getArguments().getSerializable("ADDITIONAL_EXTRAS");
            layoutKey = getArguments().getString(AppConstants.LAYOUT_KEY, null);
            fromDownloads = getArguments().getBoolean("FROM_DOWNLOADS");
        }
        // auto_play arrives as a string in the show's next-request args. Boolean.valueOf returns
        // true only for "true", ignoring case, so a missing key or any other text leaves autoPlay
        // false.
        if(showPost != null && showPost.getNextRequestedArgs() != null && !showPost.getNextRequestedArgs().isEmpty()) {
            autoPlay = Boolean.valueOf((String) showPost.getNextRequestedArgs().get("auto_play"));
        }
        // The continue-watching extras come from the host activity's intent, not from the fragment
        // arguments. need_to_resume set to false means an explicit restart, so restartRequested is
        // raised. When the key is absent, neither flag changes.
        Bundle extras = getActivity().getIntent().getBundleExtra("ADDITIONAL_EXTRAS");
        if (extras != null && extras.containsKey("need_to_resume")) {
            resumeRequested = extras.getBoolean("need_to_resume");
            if(!resumeRequested) {
                restartRequested = true;
            }
            fromContinueWatching = extras.getBoolean("from_continue_watching", false);
        }
        // presenter stays null when no context is attached. onCreateView and loadThumbnails
        // dereference it later without a check.
        if (getContext() != null) {
            presenter = new PlaybackPresenter(getContext());
        }
        orientationManager = new OrientationManager(getActivity());
        orientationManager.setActivity(getActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateLayoutForOrientation();
    }

    @Override
    protected String getScreenName() {
        // Maps post types to analytics screen names. Both "video_episode" and "episode" give
        // "episode". Any unlisted type is returned unchanged, so a type of "clip" is reported as
        // "clip".
        switch (currentPost.getPostType()) {
            case "video_episode":
                return "episode";
            case "episode":
                return "episode";
            case "video_extra":
                return "extra";
            case "video_movie":
                return "movie";
            case "video_livestream":
                return "livestream";
            default:
                return currentPost.getPostType();
        }
    }

    @Override
    protected void logoutPremierUser() {
    }

    @Override
    public boolean onBackPressed() {
        // backPressed is set before the service is released. saveRecentlyWatched, which runs from
        // onPause, then skips moving a podcast's service to the foreground after the user has
        // left.
        backPressed = true;
        callManifestLoaded();
        return super.onBackPressed();
    }

    @Override
    protected void handleConfigError(Throwable throwable) {

    }

    @Override
    public void showErrorFragment(Throwable throwable) {
        // When the throwable carries its own dialog builder, that dialog shows the error. The
        // inline message is then set to a single space, so the overlay still appears but with
        // blank text.
        errorMessage = getErrorMessage(throwable);
        if (throwable instanceof AmcThrowable) {
            throwable.printStackTrace();
            AmcThrowable t = (AmcThrowable) throwable;
            if (t.getAlertDialogBuilder() != null) {
                t.getAlertDialogBuilder().createDialog(getActivity()).create().show();
                errorMessage = " ";
            }
        }
        loadManifest(errorMessage);
    }

    @Override
    public void showErrorFragment(boolean isPremier, Throwable throwable) {
        showErrorFragment(throwable);
    }

    /**
     * Shows the error state over the player. It hides the cast controls, stops onResume from
     * resuming a stream, and shows the play icon and poster so the user can retry. The extra back
     * arrow appears only in full-screen-only mode.
     */
    private void loadManifest(String errorMessage) {
        isPremierStatusDifferent();
        startPlaybackOnResume = false;
        errorMessageView.setVisibility(View.VISIBLE);
        ivPlayIcon.setVisibility(View.VISIBLE);
        backgroundImage.setVisibility(View.VISIBLE);
        videoPlayerView.showThumb(true);
        if (fullScreenOnly && errorBack != null) {
            errorBack.setVisibility(View.VISIBLE);
        }
        // Color.parseColor throws IllegalArgumentException if the configured branding color is
        // malformed.
        int bgColor = Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor());
        // page background with 0xA6 alpha
        errorMessageView.setBackgroundColor(Util.setAlphaToColor(bgColor, -1509949440));
        errorMessageView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        errorMessageView.setText(errorMessage);
        tvNotAvailable.setVisibility(View.GONE);

    }

    @Override
    protected void onManifestLoaded2(Manifest manifest) {
    }

    /**
     * Hides the windowed cast controls and releases their tasks and listeners. It is called
     * whenever the local player, the error overlay or the idle poster takes over from cast.
     */
    private void isPremierStatusDifferent() {
        videoCastPlayerControls.setVisibility(View.GONE);
        videoCastPlayerControls.releaseAllTasksAndListeners();
    }

    /**
     * Releases the service's player and stops the service. Nothing happens when no service is
     * bound.
     */
    private void callManifestLoaded() {
        PlaybackService playbackService = getPlaybackService();
        if (playbackService != null) {
            playbackService.releasePlayer();
            playbackService.stopSelf();
        }
    }

    @Override
    public String getManifestType() {
        return "none";
    }

    /**
     * Registers this fragment on the bus so that getMessage receives ChromecastEvent posts.
     * onResume calls it, and saveRecentlyWatched unregisters during onPause. Any exception from
     * registration is printed and then ignored.
     */
    private void restoreFromManifest() {
        try {
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a resolved stream and starts local playback. It sets the temp pass banner, copies the
     * show's Nielsen code onto the playing post, and opens an analytics session. It then starts
     * the player at the resume position, loads scrub thumbnails and, for anything but extras,
     * starts saving bookmarks from the player's progress stream.
     */
    private void onStreamReady(VideoStreamData streamData, VideoStartType startType) {
        tempPassResume = false;
        if (isTempPassPlayable(currentPost)
                && TempPassManager.get().getCurrentState().equals(TempPassManager.State.GRANTED)) {
            videoPlayerView.setTempPassActive(true);
        } else {
            videoPlayerView.setTempPassActive(false);
        }
        // An attached post, when present, is the one the stream belongs to, so its metadata and
        // analytics are used.
        Post post = currentPost.getAttached() != null ?
                currentPost.getAttached() :
                currentPost;
        if (showPost != null) {
            post.getMeta().setAmcnFieldShowNielsenSummaryTypeCode(
                    showPost.getMeta().getAmcnFieldShowNielsenSummaryTypeCode());
        }
        // Marks the post as downloaded when the stream uses offline DRM, as the streams built by
        // setupOfflinePlayback do.
        post.setDownloaded(streamData.shouldUseOfflineDRM());

        analyticsListener.startPlaybackSession(post, streamData.getThePlatformResponse(), "", 0);

        videoPlayerView.setVideoAnalytics(analyticsListener, permalinkRelative, startType, restartRequested);
        // Cleared after a single use, so only the first start after an up next advance carries the
        // previous post's permalink.
        permalinkRelative = null;
        // Java evaluates arguments from left to right. getResumePosition therefore updates
        // exitedFromAd before the field is read as the third argument.
        startPlaybackAt(streamData, getResumePosition(currentPost.getAttachedOrThis()), exitedFromAd);
        if (playClicked) {
            analyticsListener.onPlayButtonClicked();
            // This second call reads the recently watched store again. It returns 0 unless a
            // resume was requested.
            analyticsListener.onPlayButtonClicked(getResumePosition(currentPost.getAttachedOrThis()));
            playClicked = false;
        }
        exitedFromAd = false;
        // Consumed here because setVideoAnalytics has already received the restart flag for this
        // start.
        if (restartRequested) {
            restartRequested = false;
        }
        if (streamData.getImageStreamUrl() != null && !streamData.getImageStreamUrl().isEmpty()) {
            loadThumbnails(streamData.getImageStreamUrl());
        }
        // Extras never get bookmarks, which matches saveRecentlyWatched also skipping them.
        if (!currentPost.getPostType().equals("video_extra")) {
            Post post2 = currentPost.getAttached() != null ?
                    currentPost.getAttached() :
                    currentPost;
            bookmarkManager = new PlaybackBookmarkManager(Util.getPostPid(post2));
            bookmarkManager.startBookmarkSaver(
                    videoPlayerView.getProgressObservable(),
                    () -> getContentDuration()
            );
        }
        // Analytics errors go to showNetworkError2, which hides loading, stops the controller and
        // shows the activity's network error.
        analyticsListener.setErrorMessageConsumer(this::showNetworkError2);
    }

    private long getContentDuration() {
        return videoPlayerView.getContentDuration();
    }

    private void showNetworkError2(String errorMessage) throws Exception {
        showLoadingScreen(false);
        playbackController.stop();
        getBaseActivity().showNetworkError(errorMessage);
    }

    private boolean isTempPassPlayable(Post post) {
        return TempPassManager.videoCanBePlayedInTempPass(post);
    }

    /**
     * An empty license URL means an IMA stream, which is started on the UI thread. Any license
     * URL, including the placeholder that setupOfflinePlayback sets for downloads, selects the DRM
     * player from the playback service instead.
     */
    private void startPlaybackAt(VideoStreamData streamData, long rawPosition, boolean exitedFromAd) {
        if (TextUtils.isEmpty(streamData.getLicenseUrl())) {
            playbackController.setRestoreFromAd(exitedFromAd);
            playbackController.setIsDurationSet(false);
            playbackController.setRawStartPosition(rawPosition);
            startPlaybackOnUiThread(streamData);
        } else {
            bindPlaybackServiceIfNeeded(
                    () -> bindDrmPlayer(rawPosition, streamData)
            );
        }
    }

    /**
     * Returns Unit.INSTANCE because the callback given to bindPlaybackServiceIfNeeded is a Kotlin
     * function returning Unit. The start position is set before the player is bound so the
     * controller seeks on init.
     */
    private Unit bindDrmPlayer(long rawPosition, VideoStreamData streamData) {
        playbackController.setRawStartPosition(rawPosition);
        VideoPlayer player = getPlaybackService().getDrmPlayer(streamData, false, analyticsListener);
        playbackController.initPlayback(player);
        videoPlayerView.bindPlayerWithView(player);
        return Unit.INSTANCE;
    }

    /**
     * IMA setup runs on the UI thread because this method can be reached from background-bound
     * callbacks.
     */
    private void startPlaybackOnUiThread(VideoStreamData streamData) {
        getActivity().runOnUiThread(() -> initIma(streamData));
    }

    private void initIma(VideoStreamData data) {
        // This fragment is passed as the ImaUrlReadyListener, so onUrlReady later receives the
        // stream URL and the cue points.
        playbackController.initIma(new ImaStreamPlayer(playbackController, this), this, data);
    }

    /**
     * Returns the saved watched position only when a resume was requested and the post has a pid
     * with a recently watched entry, and 0 in every other case. If an entry exists at 600000 ms
     * and resumeRequested is true, playback starts at 600000. As a side effect it copies the
     * entry's exited-from-ad flag into exitedFromAd.
     */
    private long getResumePosition(Post post) {
        String pid = Util.getPostPid(post);
        if (resumeRequested && pid != null) {
            RecentlyWatchedManager recentlyWatchedHandler = RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(AppClass.get()));
            RecWatchedItem recWatchedItem = recentlyWatchedHandler.getRecentlyWatchedByPid(pid);
            if (recWatchedItem != null) {
                exitedFromAd = recWatchedItem.isExitedFromAd();
                return recWatchedItem.getWatchedPosition();
            }
        }
        return 0;
    }

    /**
     * doOnError logs a warning and the subscriber's error handler prints the trace. A failed
     * thumbnail fetch therefore only leaves the scrub thumbnails empty and does not stop playback.
     */
    private void loadThumbnails(String imageUrl) {
        disposables2.add(
                presenter.loadThumbnails(imageUrl)
                        .doOnError(PlaybackMobileFragment::logThumbnailError)
                        .subscribe(this::onThumbnailsLoaded, PlaybackMobileFragment::logError)
        );
    }

    private static void logThumbnailError(Throwable throwable) throws Exception {
        Logger.w(PlaybackMobileFragment.class.getSimpleName(), "loading thumbnails failed " + throwable.getMessage());
    }

    private void onThumbnailsLoaded(VideoThumbnailsResponse response) throws Exception {
        videoPlayerView.setThumbnailsList(response.getThumbnails());
    }

    private static void logError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    /**
     * Binds the playback service and then runs resumeFromService.
     */
    private void registerConnectivityReceiver() {
       bindPlaybackServiceIfNeeded(this::resumeFromService);
    }

    /**
     * Reattaches to a player that kept running in the service while the fragment was away. If the
     * service still holds the cached stream and a player, that player is bound to the view as it
     * is. A different stream means restarting from the cache as a temp pass resume. With no cached
     * stream, a pending continue-watching choice is replayed.
     */
    private Unit resumeFromService() {
        // Passing true also removes the service's notification now that the screen is visible
        // again.
        getPlaybackService().stopForeground(true);
        if (streamWrapper != null) {
            // Set first so that, if onStreamReady runs below, getResumePosition returns the saved
            // position.
            resumeRequested = true;
            VideoPlayer player = getPlaybackService().getPlayer();
            if (streamWrapper.get().equals(getPlaybackService().getVideoStreamData()) && player != null) {
                playbackController.initPlayback(player);
                videoPlayerView.bindPlayerWithView(player);
                videoPlayerView.initPlaybackControllerIfNeeded();
            } else {
                onStreamReady(streamWrapper.get(), VideoStartType.TEMP_PASS_RESUME);
            }
        } else if (fromContinueWatching) {
            if (resumeRequested) {
                resumePlayback();
            } else {
                restartPlayback();
            }
            fromContinueWatching = false;
        }
        return Unit.INSTANCE;
    }

    /**
     * Resume order matters. The controller is initialised before anything reads it, bus and
     * service bindings are restored, temp pass streams are subscribed, and a sign-in finished
     * elsewhere is applied before the temp pass state is read to decide whether to resume, show
     * the ended state, or stay on the poster.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs first because later steps call videoPlayerView.getPlaybackController().
        videoPlayerView.initPlaybackControllerIfNeeded();
        restoreFromManifest();
        backPressed = false;
        // Binds the playback service and then reattaches or restarts playback through
        // resumeFromService.
        registerConnectivityReceiver();
        TempPassManager.get().setPauseTimers(false);
        videoPlayerView.unlockScreen();
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Both subjects are observed on the main thread because their consumers update views.
        // resumeDisposables drops these subscriptions in onPause.
        resumeDisposables.add(TempPassManager.get()
                .getTempPassAccessSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tempPassStateConsumer())
        );
        resumeDisposables.add(TempPassManager.get()
                .getTempPassProgressSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tempPassProgressConsumer())
        );
        // Runs before the state is read below, because it may release the temp pass and restart
        // playback after a sign-in.
        resetTempPassOnSignIn();
            TempPassManager.State tempPassState = TempPassManager.get().getCurrentState();
        // A stream was already started. While casting, only an ended temp pass needs UI. Locally,
        // with no temp pass and state IDLE, the player resumes unless sign-in is needed or the
        // user paused it. A granted pass for a user who is not signed in resets to the poster, a
        // granted pass otherwise resumes, and an ended one shows the ended state.
        if (startPlaybackOnResume) {
            if (ChromeCastController.get().isSelectedChromeCast()) {
                if (tempPassState.equals(TempPassManager.State.ENDED)) {
                    showTempPassEnded();
                }
            } else {
                if (!AdobeHelper.isTempPass() && tempPassState.equals(TempPassManager.State.IDLE)) {
                    if (!needsSignIn() && !videoPlayerView.getPlaybackController().isPausedByUser()) {
                        videoPlayerView.play();
                    }
                } else {
                    if (TempPassManager.isTempPassAllowed() && !AdobeHelper.isTempPass()
                            && tempPassState.equals(TempPassManager.State.GRANTED) && !AdobeHelper.isSignedIn()) {
                        unregisterConnectivityReceiver();
                    } else if (tempPassState.equals(TempPassManager.State.GRANTED)) {
                        videoPlayerView.play();
                    } else if (tempPassState.equals(TempPassManager.State.ENDED)) {
                        showTempPassEnded();
                    }
                }
                }
        } else {
            // Nothing is streaming locally. If the cast device is playing some other post, the
            // poster controls and the cast mini controls are shown.
            if (ChromeCastController.get().isSelectedChromeCast() && !isCurrentCastPost() && !"video_extra".equalsIgnoreCase((currentPost.getPostType()))) {
                updatePlayControls();
                getBaseActivity().showCastMiniControls();
            }
            videoPlayerView.hideControls(true);
            if (tempPassState.equals(TempPassManager.State.ENDED) && ChromeCastController.get().isSelectedChromeCast() && isCurrentCastPost()) {
                showTempPassEnded();
            }
        }
        ivPlayIcon.setListener(this);
        // Cast was selected when the fragment paused but the device is gone now, so playback falls
        // back to the local player and the play controls are redrawn.
        if (!notCastingOnPause && !ChromeCastController.get().isConnected()) {
            startPlaybackOnResume = false;
            videoPlayerView.setVisibility(View.VISIBLE);
            ChromeCastController.get().setSelectedChromeCast(false);
            updatePlayControls();
        }
        // Replays a resume or restart requested from the continue-watching screen, then clears the
        // request so it runs only once.
        if(fromContinueWatching) {
            if (resumeRequested) {
                resumePlayback();
            } else {
                restartPlayback();
            }
            fromContinueWatching = false;
        }
        updateSelectedPost(currentPost);
    }

    @Override
    public void detachPlayer() {
        videoPlayerView.softRelease();
    }

    /**
     * Drops temp pass playback and returns to the idle poster. It refreshes availability and play
     * controls, releases the temp pass, forgets the cached stream and stops the controller, so the
     * next start fetches a new stream.
     */
    private void unregisterConnectivityReceiver() {
        if (currentPost != null) {
            updateAvailability(currentPost);
        }
        updatePlayControls();
        videoPlayerView.setTempPassActive(false);
        videoCastPlayerControls.setTempPassActive(false);
        TempPassManager.get().release(false);
        streamWrapper = null;
        videoPlayerView.getPlaybackController().stop();
        videoPlayerView.getPlaybackController().setDurationSet(false);
        startPlaybackOnResume = false;
    }

    /**
     * Auto-start path used by updatePlayControls. Movies start only when autoPlay is set and the
     * launch is not a continue-watching one, and a saved entry makes a movie resume at its
     * position. Any post then starts unless sign-in is needed or a temp pass resume is in
     * progress.
     */
    private void onNetworkAvailable() {
        if ("video_movie".equals(currentPost.getPostType())) {
            if (!autoPlay) {
                return;
            }
            if (fromContinueWatching) {
                return;
            }
            RecentlyWatchedManager recentlyWatchedHandler = RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(AppClass.get()));
            RecWatchedItem recWatchedItem = recentlyWatchedHandler.getRecentlyWatchedByPid(Util.getPostPid(currentPost));
            if (recWatchedItem != null) {
                resumeRequested = true;
                playbackController.setRawStartPosition(recWatchedItem.getWatchedPosition());
            }
        }
        // Unlike needsSignIn(), this check ignores a granted temp pass. Media that needs auth
        // therefore never auto-starts here for a user who is signed out or passively logged out.
        boolean needsSignIn = ExtensionsKt.isMediaRequireAuth(currentPost) && !(AdobeHelper.isSignedIn() && !AdobeHelper.isUserPassivelyLoggedOut());
        if (!tempPassResume && !needsSignIn) {
            startPlayback();
        }
    }

    /**
     * Commits a pending up next post, then starts it unless a stream is already running.
     */
    public void startPlaybackFromUpNextIfNeed() {
        resetUpNextState();
        if (startPlaybackOnResume) {
            return;
        }
        startPlayback();
    }

    /**
     * Promotes upNextPost to currentPost only while the up next panel is showing, then clears the
     * up next flags and hides the panel. startPlayback calls this first, so pressing play on the
     * up next screen plays the next post.
     */
    private void resetUpNextState() {
        if (upNextReady) {
            currentPost = upNextPost;
        }
        upNextReady = false;
        upNextCancelled = false;
        updateUpNextControls(false);
    }

    /**
     * Reports entering or leaving full screen only on a recreated view, where savedInstanceState
     * is not null, while a stream is running and an analytics listener exists.
     */
    private void notifyFullScreenAnalytics(Bundle savedInstanceState, boolean changeToFullScreen) {
        if (savedInstanceState != null && startPlaybackOnResume && (videoPlayerView != null) && (analyticsListener != null)) {
            if (changeToFullScreen) {
                analyticsListener.onFullScreen();
            } else {
                analyticsListener.onExitFullScreen();
            }
        }
    }

    /**
     * Movies and extras always count as available, while other posts are checked against the
     * user's entitlements. An unavailable post shows the layout's slot_9 text over a translucent
     * page background and hides the play icon. mediaAvailable stores the result for onCreateView.
     */
    private void updateAvailability(Post post) {
        if (!post.getPostType().equals("video_movie") && !VideoUrl.isVideoExtra(post) &&
                !Util.isPostPlayableForCurrentUserState(post, SharedAuthModelImpl.INSTANCE.getEntitlements())) {
            if (layoutKey != null) {
                tvNotAvailable.setText(getTextForPost(post, layoutKey));
            } else {
                tvNotAvailable.setText(getTextForPost(post, "layout_content_details"));
            }

            int bgColor =  Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor());
            tvNotAvailable.setBackgroundColor(Util.setAlphaToColor(bgColor, -1509949440));
            tvNotAvailable.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
            tvNotAvailable.setVisibility(View.VISIBLE);
            backgroundImage.setVisibility(View.VISIBLE);
            ivPlayIcon.setVisibility(View.GONE);
            mediaAvailable = false;
        } else {
            // The play icon is left as it is while a stream runs, so it does not cover the player.
            if (!startPlaybackOnResume) {
                ivPlayIcon.setVisibility(View.VISIBLE);
            }
            tvNotAvailable.setVisibility(View.GONE);
            mediaAvailable = true;
        }
    }

    private String getTextForPost(Post post, String layoutKey) {
        return Util.getTextValue(post, layoutKey, "slot_9");
    }

    /**
     * Starts a temp pass and shows the player in its loading state. A GRANTED state later
     * delivered to onTempPassState calls startPlayback, and FAILED sends the user to sign-in.
     */
    private void startTempPass() {
        if (TempPassManager.isTempPassAllowed()) {
            TempPassManager.get().initTempPass();
            backgroundImage.setVisibility(View.GONE);
            showVideoPlayer();
            showLoading3();
        }
    }

    /**
     * True when the media needs auth, no granted temp pass is in use, and the user is signed out
     * or passively logged out. For auth media with AdobeHelper.isTempPass() true and state
     * GRANTED, the result is false and playback proceeds without sign-in.
     */
    private boolean needsSignIn() {
        return ExtensionsKt.isMediaRequireAuth(currentPost)
                && (!AdobeHelper.isTempPass() || !TempPassManager.get().getCurrentState().equals(TempPassManager.State.GRANTED))
                && (!AdobeHelper.isSignedIn() || AdobeHelper.isUserPassivelyLoggedOut());
    }

    /**
     * Central entry for starting the current post. It first commits any up next post and refuses a
     * duplicate start while a stream runs, except when a cast device is connected or a cast resume
     * is pending. It then routes to temp pass or sign-in, or to cast, offline or online playback.
     */
    private void startPlayback() {
        resetUpNextState();

        // castResumePending lets a start through once after a cast session ended mid-stream, so
        // the local player can take over even though startPlaybackOnResume is still true.
        if (!castResumePending) {
            if (startPlaybackOnResume && !ChromeCastController.get().isConnected()) {
                return ;
            }
        }
        castResumePending = false;
        if (currentPost != null) {
            if (needsSignIn()) {
                if (canStartTempPassPlayback()) {
                    startTempPass();
                } else {
                    hideLoading2();
                    AnalyticsManager.sendEvent(new VideoPlayButton(getSelectedPost()));
                    startSignIn();
                }

            } else {
                // The continue-watching choice is consumed here, so onResume does not replay it.
                fromContinueWatching = false;
                if (ChromeCastController.get().isSelectedChromeCast()) {
                    if (!ChromeCastController.get().isConnected()) {
                        // Waits for the Connected bus event, which calls startPlayback again.
                        castPendingConnect = true;
                    } else {
                        backgroundImage.setVisibility(View.GONE);
                        showCastPlayback();
                        showCastLoading();
                        setupCastStart();
                    }
                } else {
                    hidePlaybackViews();
                    showVideoPlayer();
                    backgroundImage.setVisibility(View.GONE);
                    showLoading3();
                    videoPlayerView.showThumb(true);
                    ivPlayIcon.stopAnimation();
                    updateUpNextControls(false);
                    videoPlayerView.setOnVideoEndedCallback(this);
                    // A new analytics controller is created for each start, so every play has its
                    // own session.
                    analyticsListener = AppClass.get().getAnalyticsController().createVideoAnalyticsController();
                    analyticsListener.onPlayableStreamRequested();
                    // Premier users play a fully downloaded asset from disk even when a network is
                    // available.
                    if (AdobeHelper.isPremierUser() && isDownloadComplete()) {
                        setupOfflinePlayback();
                        // setupOfflinePlayback has just filled streamWrapper, so get() is safe
                        // here.
                        onStreamReady(streamWrapper.get(), null);
                        startPlaybackOnResume = true;
                    } else {
                        if (Util.isNetworkAvailable()) {
                            videoPlayerView.setRestorePlayback(true);
                            // A start after a sign-in replaced the temp pass is tagged as a temp
                            // pass resume for analytics.
                            VideoStartType startType = tempPassResume
                                    ? VideoStartType.TEMP_PASS_RESUME
                                    : null;
                            startStream(startType);
                            errorMessage = null;
                            startPlaybackOnResume = true;
                        } else {
                            showNetworkOrDownloadError();
                        }
                    }
                }

            }
        }
    }

    /**
     * Requires both a temp pass the manager can still start and a post that is eligible for temp
     * pass playback.
     */
    private boolean canStartTempPassPlayback() {
        return (TempPassManager.get().canStartTempPass() && TempPassManager.videoCanBePlayedInTempPass(currentPost));
    }

    /**
     * Offline without a usable download: premier users whose asset is not fully downloaded see the
     * downloads message, and everyone else sees the network error.
     */
    private void showNetworkOrDownloadError() {
        if (AdobeHelper.isPremierUser() && !isDownloadComplete()) {
            loadManifest(getString(R.string.downloads_asset_not_downloaded));
        } else {
            loadManifest(getString(R.string.network_error_message));
        }
    }

    /**
     * Builds a stream from the downloaded asset's URI with offline DRM on. The license URL is set
     * to a non-empty string so that startPlaybackAt takes the DRM branch. The start position comes
     * from the recently watched store.
     */
    private void setupOfflinePlayback() {
        String pid = Util.getPostPid(currentPost);
        DownloadEngine downloadEngine = DownloadEngine.getInstance(getBaseActivity().getApplicationContext());
        String streamUrl = downloadEngine.getAssetUri(pid);
        VideoStreamData streamData = new VideoStreamData();
        streamData.setStreamUrl(streamUrl);
        streamData.setShouldUseOfflineDRM(true);
        VideoData videoData = new VideoData();
        videoData.setPlmediaPid(pid);
        streamData.setVideoData(videoData);
        streamData.setLicenseUrl("not empty");
        streamWrapper = new ExpirationWrapper<>(streamData, 0L);
        playbackController.setRawStartPosition(getResumePosition(currentPost.getAttachedOrThis()));
    }

    /**
     * Only a download status of exactly 2 counts as complete here, and any other status falls back
     * to streaming.
     */
    private boolean isDownloadComplete() {
        DownloadEngine downloadEngine = DownloadEngine.getInstance(getBaseActivity().getApplicationContext());
        String pid = Util.getPostPid(currentPost);
        int status = downloadEngine.getAssetDownloadStatus(pid);
        return 2 == status;
    }

    /**
     * Hides every poster-state overlay: the unavailable text, the error, the continue-watching
     * options, the watched progress and the play icon.
     */
    private void hidePlaybackViews() {
        tvNotAvailable.setVisibility(View.GONE);
        errorMessageView.setVisibility(View.GONE);
        continueWatchingOptions.setVisibility(View.GONE);
        watchedProgressView.setVisibility(View.GONE);
        ivPlayIcon.setVisibility(View.GONE);
    }

    /**
     * Reuses the cached stream while it is still valid. Otherwise it fetches a playable URL for
     * the attached post, or the post itself, on a new thread and handles the result on the main
     * thread. The subscription goes into disposables2, so onDestroy cancels a fetch still in
     * flight.
     */
    private void startStream(VideoStartType startType) {
        if (streamWrapper != null && streamWrapper.isValid()) {
            onStreamReady(streamWrapper.get(), startType);
        } else {
            Post post = currentPost.getAttached() != null ?
                    currentPost.getAttached() :
                    currentPost;
            Disposable disposable = videoUrl.getStreamPlayableUrlObservable(post)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(videoStreamData -> onStreamUrlReceived(startType, videoStreamData), this::onStreamError);
            disposables2.add(disposable);
        }
    }

    /**
     * Caches the stream for five minutes and keeps the video data and ad holiday that cast ad
     * decisions read later. While castPendingConnect is set, the local start is held back. Related
     * posts are loaded afterwards to decide up next auto-advance.
     */
    private void onStreamUrlReceived(VideoStartType startType, VideoStreamData videoStreamData) throws Exception {
        streamWrapper = new ExpirationWrapper<>(videoStreamData, streamExpirationMillis);
        videoData = videoUrl.getVideoData();
        adHoliday = videoUrl.getAdHoliday();
        if (!castPendingConnect) {
            onStreamReady(videoStreamData, startType);
        }
        loadRelatedThen(this::checkAutoAdvance);
    }

    /**
     * Credits auto-advance applies only when the up next post is long-form video. Otherwise it is
     * turned off, and checkCastAutoAdvance applies the same rule for cast.
     */
    private void checkAutoAdvance() {
        boolean autoAdvance = upNextPost != null && upNextPost.isLongFormVideo();
        if (autoAdvance) {
            subscribeAutoAdvance(videoData);
        } else {
            autoAdvanceCredits = false;
        }
    }

    /**
     * For a post eligible for temp pass, an AmcThrowable raised while the pass is GRANTED or ENDED
     * sends the user to sign-in. Any other failure shows the error overlay.
     */
    private void onStreamError(Throwable throwable) throws Exception {
        if (isTempPassPlayable(currentPost) &&
                (TempPassManager.get().getCurrentState() == TempPassManager.State.GRANTED ||
                        TempPassManager.get().getCurrentState() == TempPassManager.State.ENDED) &&
                throwable instanceof AmcThrowable) {
            startSignIn();
        } else {
            showErrorFragment(throwable);
        }
        throwable.printStackTrace();
        Logger.d("adobe_stream_url", "ima error: " + throwable.getLocalizedMessage());
    }

    /**
     * Reports the end to analytics, stops bookmark saving, and forgets the stream so that a replay
     * fetches a fresh one. It then either jumps straight to the next post, when credits
     * auto-advance was enabled, or shows the up next panel.
     */
    @Override
    public void onVideoEnded(boolean shouldAutoAdvance) {
        if ((analyticsListener != null) && (playbackController != null)) {
            analyticsListener.onVideoEnd(playbackController.getContentDuration());
        }
        if (bookmarkManager != null) {
            bookmarkManager.stopBookmarkSaver(shouldAutoAdvance);
        }
        streamWrapper = null;
        startPlaybackOnResume = false;
        if (autoAdvanceCredits) {
            onUpNextAutoAdvance();
        } else {
            showUpNext();
        }
    }

    /**
     * Skipped while a different post is casting. With an up next post, the panel is shown and the
     * countdown animation starts unless the user cancelled it earlier. Without one, full screen is
     * left, by rotating on phones or through the listener on tablets, and the replay poster is
     * shown.
     */
    private void showUpNext() {
        if (ChromeCastController.get().isSelectedChromeCast() && !isCurrentCastPost()) {
            return;
        }
        if (upNextPost != null) {
            upNextReady = true;
            tvNotAvailable.setVisibility(View.GONE);
            ivPlayIcon.setVisibility(View.VISIBLE);
            backgroundImage.setVisibility(View.VISIBLE);
            updateUpNextControls(true);
            loadBackgroundImage(upNextPost.getImages());
            if (!upNextCancelled) {
                ivPlayIcon.startAnimation();
            } else {
                upNextCancel.setVisibility(View.GONE);
            }

            MobileAppClass.Companion.getUiAdaptersProvider().providePlayerScreenAdapter().setUpNextInfo(
                    upNextPost,
                    upNextTitle,
                    upNextExtraTitle,
                    upNextInfo,
                    upNextName
            );
            MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setUpNextColors(
                    upNextTitle,
                    upNextExtraTitle,
                    upNextInfo,
                    upNextName
            );
        } else {
            if (!fullScreenOnly && fullScreenHelper.isFullScreen()) {
                if (!MobileAppClass.Companion.isTablet()) {
                    orientationManager.forceOrientationChange(videoPlayerView.getVideoAnalytics());
                    orientationChangePending = true;
                } else {
                    if (playbackListener != null) {
                        playbackListener.onToggleFullScreen(false);
                    }
                }
            }
            ivPlayIcon.setVisibility(View.VISIBLE);
            backgroundImage.setVisibility(View.VISIBLE);
            updateUpNextControls(false);
            if(fullScreenOnly && errorBack != null) {
                errorBack.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * True only when the cast controller's last video pid and the post's video pid are both
     * non-null and equal. Setting the last pid to an empty string therefore makes this false for
     * any post with a non-empty pid.
     */
    private boolean isCurrentCastPost() {
        Post post = currentPost.getAttached() != null ?
                currentPost.getAttached() :
                currentPost;
        String lastVideoPid = ChromeCastController.get().getLastVideoPid();
        String videoPid = post.getMeta().getAmcnFieldVideoPid();
        return lastVideoPid != null
                && videoPid != null
                && ChromeCastController.get().getLastVideoPid().equals(post.getMeta().getAmcnFieldVideoPid());
    }

    /**
     * The error back arrow is shown only when the up next panel is visible and the player is in
     * full screen.
     */
    private void updateUpNextControls(boolean show) {
        MobileAppClass.Companion.getUiAdaptersProvider().providePlayerScreenAdapter().setUpNextVisibility(
                show,
                upNextTitle,
                upNextExtraTitle,
                upNextInfo,
                upNextName
        );
        upNextCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        ivReplay.setVisibility(show ? View.VISIBLE : View.GONE);
        if (errorBack != null) {
            errorBack.setVisibility((show && PlaybackFullScreenHelper.get().isFullScreen()) ?
                    View.VISIBLE :
                    View.GONE);
        }
    }

    /**
     * The wide image is used both as the poster behind the play icon and as the player's
     * thumbnail.
     */
    private void loadBackgroundImage(Images images) {
        String imageUrl = Util.getImageWideUrl(images, true);
        ImageExtentionsKt.loadImage(backgroundImage, imageUrl, 5);
        if(videoPlayerView != null) {
            videoPlayerView.setVideoThumbnail(imageUrl);
        }

    }

    /**
     * upNextReady is cleared before startPlayback, so resetUpNextState keeps the current post and
     * the same video plays again.
     */
    @OnClick(R.id.iv_replay)
    public void onReplayClicked() {
        ivPlayIcon.stopAnimation();
        upNextReady = false;
        permalinkRelative = null;
        updateUpNextControls(false);
        startPlayback();
    }

    /**
     * Stops the countdown. upNextCancelled stays true until resetUpNextState, so a later
     * showUpNext hides the cancel button and does not animate.
     */
    @OnClick(R.id.up_next_cancel)
    public void onCancelUpNextClicked() {
        ivPlayIcon.stopAnimation();
        upNextCancelled = true;
        permalinkRelative = null;
        upNextCancel.setVisibility(View.GONE);
    }

    /**
     * When controls are visible, a tap first collapses an open related sheet and otherwise hides
     * the controls. When they are hidden, a tap shows them unless the loading view is in front.
     */
    @OnClick(R.id.video_player)
    public void onVideoPlayerClicked() {
        if (videoPlayerView.isControlsVisible()) {
            if (videoPlayerView.isRelatedVideosVisible() && relatedVideosContainer != null) {
                BottomSheetBehavior.from(relatedVideosContainer).setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                videoPlayerView.hideControls();
            }
        } else if (!videoPlayerView.isLoadingViewVisible()) {
            videoPlayerView.showControls();
        }
    }

    /**
     * Sets the cast analytics state to "none". With the up next panel showing, the tap moves to
     * the next post; otherwise it plays the current one.
     */
    @OnClick(com.wetv.WEtviPhoneApp.R.id.iv_play_icon)
    public void onPlayIconClicked() {
        playClicked = true;
        ChromeCastController.get().setPlaybackStateForAnalytics("none");
        if (upNextReady) {
            onUpNextReady();
        } else {
            startPlayback();
        }
    }

    /**
     * On tablets, full screen is a layout change: the related, info and cast containers toggle,
     * and the cast buttons and temp pass constraints follow. A tablet still in portrait is rotated
     * instead, and orientationChangePending suppresses the tilt event; in landscape the analytics
     * call is made here. Phones always rotate.
     */
    @Override
    public void forceOrientationChange(boolean fullScreen, VideoAnalyticsListener analytics) {
        if (MobileAppClass.Companion.isTablet()) {
            relatedVideosContainer.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
            playbackInfoContainer.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
            videoCastPlayerControls.getCastWindowedVideoState().getPlayerInfoContainer().setVisibility(fullScreen ? View.VISIBLE : View.GONE);
            if (orientationManager.isPortrait()) {
                orientationManager.forceOrientationChange(analytics);
                orientationChangePending = true;
            } else if (analytics != null) {
                if (fullScreen) {
                    analytics.onFullScreen();
                } else {
                    analytics.onExitFullScreen();
                }
            }
            if (fullScreen) {
                enableCastButtons();
            } else {
                disableCastButtons();
            }
            applySignInInfoLayout(fullScreen);
            applyTempPassEndedConstraints(fullScreen);
            applyCastTempPassEndedConstraints(fullScreen);
        } else {
            orientationManager.forceOrientationChange(analytics);
            orientationChangePending = true;
        }
        if (playbackListener != null) {
            playbackListener.onToggleFullScreen(fullScreen);
        }
    }

    /**
     * Ends the local analytics session so the same play is not counted twice, pauses and hides the
     * local player, and shows the cast controls in ad or content mode to match the receiver.
     */
    private void showCastPlayback() {
        if (playbackController != null && playbackController.getVideoAnalytics() != null) {
            playbackController.getVideoAnalytics().stopPlaybackSession();
        }
        hidePlaybackViews();
        pauseAndHideVideoPlayer();
        videoCastPlayerControls.setPlayingPost(
                currentPost.getAttached() != null ?
                        currentPost.getAttached() :
                        currentPost
        );
        videoCastPlayerControls.setCastingToMessage();
        videoCastPlayerControls.setCastBackground(currentPost.getImages());
        videoCastPlayerControls.setVideoData(currentPost);
        videoCastPlayerControls.setVisibility(View.VISIBLE);
        videoCastPlayerControls.setMaximizeMinimizeListener(maximizeListener);
        if (ChromeCastController.get().isAdPlaying()) {
            videoCastPlayerControls.switchToAdPlayback();
        } else {
            videoCastPlayerControls.switchToVideoPlayback();
        }
    }

    private void showCastLoading() {
        videoCastPlayerControls.showLoading(true);
    }

    private void hideCastLoading() {
        videoCastPlayerControls.showLoading(false);
    }

    private void showVideoPlayer() {
        videoPlayerView.setVisibility(View.VISIBLE);
        hidePlaybackViews();
        isPremierStatusDifferent();
    }

    private void pauseAndHideVideoPlayer() {
        videoPlayerView.pause();
        videoPlayerView.setVisibility(View.GONE);
    }

    private void showLoading3() {
        videoPlayerView.getPlaybackController().showLoading();
    }

    private void hideLoading2() {
        videoPlayerView.getPlaybackController().hideLoading();
    }

    /**
     * Hides the up next panel before the error overlay replaces the player.
     */
    @Override
    public void onVideoError(Throwable throwable) {
        updateUpNextControls(false);
        showErrorFragment(throwable);
    }

    @Override
    public PlaybackController getPlaybackController() {
        return playbackController;
    }

    @Override
    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    @Override
    public void removePlaybackController() {
        this.playbackController = null;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * startPlaybackOnResume is cleared before navigating, so coming back does not resume the old
     * stream.
     */
    @Override
    public void onRelatedVideoClicked(Post item) {
        setStartPlaybackOnResume(false);
        AnalyticsManager.sendUserSelectedExtraFromPlayback();
        getBaseActivity().navigateToActivity(item, item.getPostType(), null);
    }

    public void setStartPlaybackOnResume(boolean startPlaybackOnResume) {
        this.startPlaybackOnResume = startPlaybackOnResume;
    }

    @Override
    public void onRelatedItemSwipeBottom() {
        BottomSheetBehavior.from(relatedVideosContainer).setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * With upNextReady set, the listener is told the episode changed and the view shows loading
     * while the host supplies the new post. The empty last-video pid makes isCurrentCastPost
     * false. Without upNextReady, or with no listener, the next post plays directly through
     * startPlayback.
     */
    @Override
    public void onUpNextReady() {
        boolean needChangePost = upNextReady;
        // Read before currentPost is replaced, so it holds the finished post's permalink.
        permalinkRelative = currentPost.getMeta().getAmcnFieldPermalinkRelative();
        currentPost = upNextPost;
        if (needChangePost && playbackListener != null) {
            playbackListener.onEpisodeChanged(currentPost);
            ChromeCastController.get().setLastVideoPid("");
            updateUpNextControls(false);
            showVideoPlayer();
            backgroundImage.setVisibility(View.GONE);
            showLoading3();
            videoPlayerView.showThumb(true);
            ivPlayIcon.stopAnimation();
        } else {
            setControlsData(videoPlayerView.getVideoControls());
            startPlayback();
        }
    }

    /**
     * Turns resume off and restart on, so getResumePosition returns 0 and the analytics learn that
     * the user restarted.
     */
    @Override
    public void restartPlayback() {
        resumeRequested = false;
        restartRequested = true;
        Logger.d("checl_cast_logic", "playOnCastConnected: " + castPendingConnect);
        ChromeCastController.get().setPlaybackStateForAnalytics("restart");
        resumeOrRestart();
    }

    @Override
    public void resumePlayback() {
        resumeRequested = true;
        ChromeCastController.get().setPlaybackStateForAnalytics("continue-watching");
        resumeOrRestart();
    }

    /**
     * When a cast device is selected but not connected, shows the cast loading UI and waits for
     * the Connected event. Otherwise playback starts now.
     */
    private void resumeOrRestart() {
        if (!ChromeCastController.get().isSelectedChromeCast() || ChromeCastController.get().isConnected()) {
            startPlayback();
        } else {
            castPendingConnect = true;
            showCastPlayback();
            showCastLoading();
        }
    }

    @OnClick(R.id.btn_resume)
    public void onResumeClick() { resumePlayback(); }

    @OnClick(R.id.btn_restart)
    public void onRestartClick() { restartPlayback(); }

    @OnClick({R.id.back, R.id.ad_back, R.id.error_back})
    @Optional
    public void onBackClicked() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Request 42 is the sign-in started by startSignIn, and a success releases the temp pass and
     * starts playback. Request 64 is the sign-in info screen from onSignInInfoClicked, and a
     * success there opens sign-in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity() != null) {
            getBaseActivity().onActivityResult(requestCode, resultCode, data);
        }
        if (Activity.RESULT_OK == resultCode) {
            if (42 == requestCode) {
                // If this reset already started a stream, startPlaybackOnResume is true and the
                // call below returns at its guard.
                resetTempPassOnSignIn();
                startPlayback();
            }
            if (64 == requestCode) {
                startSignIn();
            }
        }
    }

    /**
     * Applies the branding text color to the up next and continue-watching views and gives the
     * unavailable text the translucent page background used by loadManifest.
     */
    private void applyTextColors() {
        upNextTitle.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        upNextExtraTitle.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        upNextName.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        upNextCancel.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        btnResume.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        btnRestart.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        tvNotAvailable.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        int color = Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor());
        tvNotAvailable.setBackgroundColor(Util.setAlphaToColor(color, -1509949440));
    }

    /**
     * Binds the views, then picks the first screen. Full-screen-only launches start playback or
     * attach to a running cast of this post. Otherwise the up next panel, the play controls or the
     * cast attachment is shown, depending on availability and cast state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playback_mobile, container, false);
        ButterKnife.bind(this, rootView);
        ivReplay.setImageResource(((MobileAppClass) MobileAppClass.get()).getDrawablesConfiguration().getIcReplayResId());
        // Sets mediaAvailable, which the branch at the end of this method reads.
        updateAvailability(currentPost);
        loadBackgroundImage(currentPost.getImages());
        initMaximizeListener();
        applyTextColors();
        videoPlayerView.setPlaybackControllerLifecycleListener(this);
        // startPlaybackOnResume survives rotation because the instance is retained, so the rebuilt
        // view knows whether a stream was running.
        videoPlayerView.initPlayback(startPlaybackOnResume);
        videoPlayerView.setOnVideoEndedCallback(this);
        videoPlayerView.setVideoControllerErrorListener(this);
        videoPlayerView.setFullScreenRequestListener(this);
        videoPlayerView.setSharePreferences(presenter.getSharedPreferences());

        videoPlayerView.needToHideAdCounter(AdobeHelper.isPremierUser());
        setControlsData(videoPlayerView.getVideoControls());
        // Assigned before setupRelatedVideos, which reads fullScreenHelper.
        fullScreenHelper = PlaybackFullScreenHelper.get();
        fullScreenHelper.changeFullScreenMode(getBaseActivity());
        notifyFullScreenAnalytics(savedInstanceState, fullScreenHelper.isFullScreen());

        videoCastPlayerControls.setOnBackClickListener(getActivity());
        videoCastPlayerControls.setPlayingPost(
                currentPost.getAttached() != null ?
                        currentPost.getAttached() :
                        currentPost
        );
        if (!fullScreenOnly) {
            setupRelatedVideos(relatedPosts);
        }
        if (fullScreenOnly) {
            videoCastPlayerControls.setFullScreenOnly(true);
            playbackInfoContainer.setVisibility(View.VISIBLE);
            videoCastPlayerControls.getCastWindowedVideoState().getPlayerInfoContainer().setVisibility(View.VISIBLE);
            adGotoFullScreenMode.setVisibility(View.GONE);
            gotoFullScreenMode.setVisibility(View.GONE);
            if (back != null) {
                back.setVisibility(View.VISIBLE);
            }
            if (adBack != null) {
                adBack.setVisibility(View.VISIBLE);
            }
            videoCastPlayerControls.showBackArrow();

            // A device is selected but not connected yet, so the Connected event starts playback.
            if (ChromeCastController.get().isSelectedChromeCast() && !ChromeCastController.get().isConnected()) {
                castPendingConnect = true;
            } else  if (ChromeCastController.get().isConnected() && isCurrentCastPost() && (ChromeCastController.get().isPlaying() || ChromeCastController.get().isPaused())) {
                hidePlaybackViews();
                videoCastPlayerControls.getCastWindowedVideoState().setAdIntegerPoints(ChromeCastController.get().getCurrentAdCuePoints());
                videoCastPlayerControls.setUpListeners();
                showCastPlayback();
            } else  {
                startPlayback();
            }

        } else if (upNextReady) {
            showUpNext();
        } else if (mediaAvailable) {
            if (ChromeCastController.get().isSelectedChromeCast() && ChromeCastController.get().isConnected()
                    && ChromeCastController.get().getRemoteMediaClient() != null) {
                if (isCurrentCastPost()) {
                    hidePlaybackViews();
                    videoCastPlayerControls.getCastWindowedVideoState().setAdIntegerPoints(ChromeCastController.get().getCurrentAdCuePoints());
                    videoCastPlayerControls.setUpListeners();
                    showCastPlayback();
                } else {
                    getBaseActivity().showCastMiniControls();
                    updatePlayControls();
                }
            } else {
                updatePlayControls();
            }
        } else {
            // The post is not playable for this user, but if it is already casting, the cast
            // controls are still shown.
            if (isCurrentCastPost()) {
                hidePlaybackViews();
                videoCastPlayerControls.getCastWindowedVideoState().setAdIntegerPoints(ChromeCastController.get().getCurrentAdCuePoints());
                videoCastPlayerControls.setUpListeners();
                showCastPlayback();
            } else {
                getBaseActivity().showCastMiniControls();
            }
        }
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
    }

    /**
     * Saves progress before pausing: the recently watched entry and a final bookmark come first.
     * It then locks the screen, records whether cast was off and pauses the player, except for
     * podcasts, which keep playing through the service.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveRecentlyWatched();
        resumeDisposables.clear();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (bookmarkManager != null) {
            bookmarkManager.manageBookmark(
                    videoPlayerView.calculateBookmarkPosition(),
                    videoPlayerView.getContentDuration()
            );
            bookmarkManager.stopBookmarkSaver(false);
        }
        videoPlayerView.lockScreen();
        notCastingOnPause = !ChromeCastController.get().isSelectedChromeCast();
        if (!currentPost.isPodcast()) {
            videoPlayerView.pause();
        }
        ivPlayIcon.setListener(null);
    }

    /**
     * Stores the position only once the duration is known and never for extras. It also
     * unregisters from the bus, pairing with restoreFromManifest. A podcast moves the service to
     * the foreground unless the user pressed back.
     */
    private void saveRecentlyWatched() {

        if (playbackController != null && currentPost != null && playbackController.isDurationSet() && !"video_extra".equals(currentPost.getPostType())) {
            RecWatchedItem item = new RecWatchedItem();
            item.setPid(Util.getPostPid(currentPost));
            item.setDuration(playbackController.getDuration());
            item.setWatchedPosition(playbackController.calculateBookmarkPosition());
            item.setExitedFromAd(playbackController.isAdPlayback());
            if (getActivity() != null) {
                RecentlyWatchedManager recentlyWatchedHandler = RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(AppClass.get()));
                recentlyWatchedHandler.addRecentlyWatched(item);
            }
        }
        BusProvider.getInstance().unregister(this);
        if (!backPressed && currentPost != null && currentPost.isPodcast() && getPlaybackService() != null) {
            getPlaybackService().switchToForeground();
        }
    }

    /**
     * Releases the service player, cancels stream and thumbnail fetches still in flight, and
     * releases the player view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        callManifestLoaded();
        disposables2.clear();
        videoPlayerView.release();
    }

    /**
     * A soft release only, and guarded because the views may not have been bound.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (videoPlayerView != null) {
            videoPlayerView.softRelease();
        }
    }

    /**
     * After a sign-in finishes during a GRANTED or ENDED temp pass, releases the pass and restarts
     * playback with the user's own access. Playback resumes at the saved position and is tagged as
     * a temp pass resume.
     */
    private void resetTempPassOnSignIn() {
        if (TempPassManager.isTempPassAllowed() && isTempPassPlayable(currentPost)) {
            if ((TempPassManager.get().getCurrentState().equals(TempPassManager.State.GRANTED)
                    || TempPassManager.get().getCurrentState().equals(TempPassManager.State.ENDED))
                    && AdobeHelper.isSignedIn()) {
                TempPassManager.get().release();
                videoPlayerView.setTempPassActive(false);
                videoCastPlayerControls.setTempPassActive(false);
                streamWrapper = null;
                videoPlayerView.getPlaybackController().stop();
                videoPlayerView.getPlaybackController().setDurationSet(false);
                startPlaybackOnResume = false;
                resumeRequested = true;
                tempPassResume = true;
                startPlayback();
            }
        }
    }

    public void setIsOnUpNext(boolean onUpNext) {
        upNextReady = onUpNext;
    }

    /**
     * Swaps the post without recreating the fragment. Coming from downloads clears up next,
     * because loadRelatedThen never loads related posts for downloads.
     */
    public void updateData(Post post,
                           ArrayList<Post> additionalExtras,
                           boolean fromDownloads) {
        currentPost = post;
        relatedPosts = additionalExtras;
        this.fromDownloads = fromDownloads;
        if (fromDownloads) {
            upNextPost = null;
        }
        if (!fullScreenOnly) {
            setupRelatedVideos(relatedPosts);
        }
        setControlsData(videoPlayerView.getVideoControls());
    }

    private void loadRelatedThen(Runnable runnable) {
        // Downloads and movies never load related posts. In that case up next is cleared and the
        // callback still runs.
        if (fromDownloads || "video_movie".equals(currentPost.getPostType())) {
            upNextPost = null;
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        String pid = Util.getPostPid(currentPost);
        // The first related post becomes up next, and an error clears it. The callback runs in
        // both cases.
        feedsViewModel.getRelated(pid).subscribe(
                response -> onRelatedLoaded(runnable, response),
                throwable -> onRelatedError(runnable, throwable)
        );
    }

    private void onRelatedLoaded(Runnable runnable,
                                 MetaResponse response) throws Exception {
        upNextPost = response.getMetaData().getFirstPostOrNull();
        if (runnable != null) {
            runnable.run();
        }
    }

    private void onRelatedError(Runnable runnable,
                                Throwable throwable) throws Exception {
        throwable.printStackTrace();
        upNextPost = null;
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * The sheet is visible only in full screen with at least one post. Bottom sheet state changes
     * keep the player view's related flag in step, and onVideoPlayerClicked reads that flag.
     */
    private void setupRelatedVideos(ArrayList<Post> videos) {
        boolean hasRelated = videos != null && !videos.isEmpty();
        boolean fullScreen = hasRelated && fullScreenHelper.isFullScreen();
        relatedVideosContainer.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
        RelatedVideosAdapter adapter = new RelatedVideosAdapter(this);
        adapter.setData(videos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rvRelatedVideos.setLayoutManager(layoutManager);
        rvRelatedVideos.setAdapter(adapter);
        BottomSheetBehavior.from(relatedVideosContainer).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    videoPlayerView.setRelatedVideosVisible(true);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    videoPlayerView.setRelatedVideosVisible(false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Extras show slots 1 and 2 with an empty third line and the flag set to true. All other posts
     * show slots 1 to 3.
     */
    private void setControlsData(MobileVideoControls videoControls) {
        if (currentPost == null) {
            return;
        }
        if (currentPost.getPostType().equals("video_extra")) {
            videoControls.setVideoData(
                    Util.getTextValue(currentPost, "layout_video_player", "slot_1"),
                    Util.getTextValue(currentPost, "layout_video_player", "slot_2"),
                    "",
                    true
            );
        } else {
            videoControls.setVideoData(
                    Util.getTextValue(currentPost, "layout_video_player", "slot_1"),
                    Util.getTextValue(currentPost, "layout_video_player", "slot_2"),
                    Util.getTextValue(currentPost, "layout_video_player", "slot_3"),
                    false
            );
        }
    }

    /**
     * Built from the adHoliday and videoData kept by the most recent stream fetch, plus the short
     * name of the signed-in provider.
     */
    private HashMap<String, String> buildAdDecisionMap() {
        String mvpd = AdobeHelper.getMvpdShortName();
        return AdDecisionData.Companion.buildAdDecisionDataMap(adHoliday, videoData, mvpd);
    }

    /**
     * Extras use the unencrypted csid and everything else uses the encrypted one.
     */
    private String getCsid(VideoData videoData, HashMap<String, String> adDecisionData) {
        return videoData.isExtra() ?
                adDecisionData.get("unencrypted_csid") :
                adDecisionData.get("encrypted_csid");
    }

    /**
     * Receives cast events from the bus while the fragment is registered, between onResume and
     * onPause. Each case moves the UI between local and cast playback or updates the cast
     * controls.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void getMessage(ChromecastEvent chromecastEvent) {
        switch (chromecastEvent.eventType) {
            case Selected: {
                Logger.d("BusProvider", "Selected");
                Logger.d("checl_cast_logic", "Selected");
                // Moves to the cast UI only if a local stream is running. The later Connected
                // event restarts playback on the device.
                if (startPlaybackOnResume) {
                    backgroundImage.setVisibility(View.GONE);
                    pauseAndHideVideoPlayer();
                    showCastPlayback();
                    showCastLoading();
                    castPendingConnect = true;
                }
                break;
            }
            case Connected: {
                Logger.d("BusProvider", "Connected");
                Logger.d("checl_cast_logic", "Connected");
                if (castPendingConnect) {
                    pauseAndHideVideoPlayer();
                    startPlayback();
                }
                break;
            }
            case StreamLoaded: {
                Logger.d("BusProvider", "StreamLoaded");
                break;
            }
            case OnSessionended: {
                ChromeCastController.get().setSelectedChromeCast(false);
                // Stops video analytics events from the controller after the session ends.
                // Playback resumes locally only when a network is available.
                playbackController.setNeedToSendVideoAnalyticsEvent(false);
                Logger.d("BusProvider", "OnSessionended");
                castPendingConnect = false;
                if (Util.isNetworkAvailable()) {
                    showVideoPlayer();
                    resumeAfterSessionEnd();
                } else {
                    loadManifest(getString(R.string.network_error_message));
                }

                break;
            }
            case AdStarted: {
                Logger.d("BusProvider", "AdStarted");
                hideCastLoading();
                videoCastPlayerControls.switchToAdPlayback();
                videoCastPlayerControls.getCastWindowedAdState().setAdProgress(chromecastEvent.additionalData);
                break;
            }
            case AdFinished: {
                Logger.d("BusProvider", "AdFinished");
                videoCastPlayerControls.switchToVideoPlayback();
                break;
            }
            case ContentStarted: {
                Logger.d("BusProvider", "ContentStarted");

                break;
            }
            case ContentFinished: {
                Logger.d("BusProvider", "ContentFinished");
                // Content finished on the device, so the post is removed from recently watched and
                // the up next panel is shown. The last pid is cleared so this post no longer
                // counts as casting.
                playbackController.setNeedToSendVideoAnalyticsEvent(true);
                isPremierStatusDifferent();
                startPlaybackOnResume = false;
                streamWrapper = null;
                Post post = currentPost.getAttached() != null ?
                        currentPost.getAttached() :
                        currentPost;
                RecentlyWatchedManager recentlyWatchedHandler = RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(AppClass.get()));
                recentlyWatchedHandler.removeFromRecentlyWatched(post.getMeta().getAmcnFieldVideoPid());
                showUpNext();
                ChromeCastController.get().setLastVideoPid("");
                break;
            }
            case Error: {
                Logger.d("BusProvider", "Error");
                playbackController.setNeedToSendVideoAnalyticsEvent(true);
                // A cast error falls back to local playback like a session end, but
                // castPendingConnect stays set, so a later connection restarts cast.
                castPendingConnect = true;
                if (Util.isNetworkAvailable()) {
                    showVideoPlayer();
                    resumeAfterSessionEnd();
                } else {
                    loadManifest(getString(R.string.network_error_message));
                }
                 break;
            }
            case Buffering: {
                Logger.d("BusProvider", "Buffering");
                showCastLoading();
                break;
            }
            case Play: {
                Logger.d("BusProvider", "Play");
                hideCastLoading();
                videoCastPlayerControls.setStatePlaying();
                break;
            }
            case Pause: {
                Logger.d("BusProvider", "Pause");
                videoCastPlayerControls.setStatePaused();
                break;
            }
            case AdBreaksLoaded: {
                Logger.d("BusProvider", "AdBreaksLoaded");
                // Cue points are read from the controller before the new ad break data is saved.
                videoCastPlayerControls.getCastWindowedVideoState().setAdIntegerPoints(ChromeCastController.get().getCurrentAdCuePoints());
                ChromeCastController.get().saveAdsPoints(getBaseActivity(), (CCAdBreakCollection)chromecastEvent.data);
                Logger.d("BusProvider", "AdBreaksLoaded: " + ChromeCastController.get().getCurrentAdCuePoints());
                break;
            }
        }
    }

    /**
     * Deletes saved ad points before a new cast and turns on auto-advance when a permalink from
     * the previous post is pending. Playback starts at the local player's position if a stream was
     * running, and otherwise at the saved resume position.
     */
    private void setupCastStart() {
        videoCastPlayerControls.setUpListeners();
        MobileUtils.deleteSavedAds(getBaseActivity());
        ChromeCastController.get().setAutoAdvance(permalinkRelative != null);
        if (videoPlayerView != null && startPlaybackOnResume) {
            startCastPlayback(videoPlayerView.getCurrentContentPosition(), null);
        } else {
            startCastPlayback(getResumePosition(currentPost.getAttachedOrThis()), null);
        }

    }

    /**
     * With a cached stream the cast starts at once. Otherwise a fresh URL is fetched and
     * startCastStream caches it before starting. The temp pass banner on the cast controls follows
     * the same GRANTED check as local playback.
     */
    private void startCastPlayback(long resumePosition, AdBreakCollection adBreakCollection) {
        VideoStreamData videoStreamData = streamWrapper != null ? streamWrapper.get() : null;
        if (videoStreamData == null) {
            Post post = currentPost.getAttached() != null ?
                    currentPost.getAttached() :
                    currentPost;
            Disposable disposable = videoUrl.getStreamPlayableUrlObservable(post)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((data) -> startCastStream(resumePosition, adBreakCollection, data),
                            this::onCastStreamError);
            disposables2.add(disposable);
        } else {
            getBaseActivity().hideCastMiniControls();
            ChromeCastController.get().startVideo(
                    videoUrl.getVideoData(),
                    currentPost,
                    resumePosition,
                    adBreakCollection,
                    buildAdDecisionMap(),
                    getCsid(videoUrl.getVideoData(), buildAdDecisionMap()),
                    videoUrl.getSignature(),
                    true,
                    videoStreamData
            );
            if (isTempPassPlayable(currentPost) &&
                    TempPassManager.get().getCurrentState().equals(TempPassManager.State.GRANTED)) {
                videoCastPlayerControls.setTempPassActive(true);
            } else {
                videoCastPlayerControls.setTempPassActive(false);
            }
        }
    }

    /**
     * Mirrors onStreamUrlReceived for cast: the stream is cached for five minutes, the video data
     * and ad holiday are kept for the ad decision map, and related posts are loaded afterwards.
     */
    private void startCastStream(long resumePosition,
                                 AdBreakCollection adBreakCollection,
                                 VideoStreamData data
                                 ) throws Exception {
        streamWrapper = new ExpirationWrapper<>(data, streamExpirationMillis);
        videoData = videoUrl.getVideoData();
        adHoliday = videoUrl.getAdHoliday();

        videoPlayerView.showThumb(true);
        getBaseActivity().hideCastMiniControls();
        ChromeCastController.get().startVideo(
                videoUrl.getVideoData(),
                currentPost,
                resumePosition,
                adBreakCollection,
                buildAdDecisionMap(),
                getCsid(videoUrl.getVideoData(), buildAdDecisionMap()),
                videoUrl.getSignature(),
                true,
                data
        );

        if (isTempPassPlayable(currentPost) &&
                TempPassManager.get().getCurrentState().equals(TempPassManager.State.GRANTED)) {
            videoCastPlayerControls.setTempPassActive(true);
        } else {
            videoCastPlayerControls.setTempPassActive(false);
        }

        loadRelatedThen(this::checkCastAutoAdvance);
    }

    /**
     * Same rule as checkAutoAdvance: only a long-form up next post enables credits auto-advance.
     */
    private void checkCastAutoAdvance() {
        boolean autoAdvance = upNextPost != null && upNextPost.isLongFormVideo();
        if (autoAdvance) {
            subscribeAutoAdvance(videoData);
        } else {
            autoAdvanceCredits = false;
        }

    }

    /**
     * Shows the error overlay and brings back the cast mini controls and play controls, so the
     * user can retry or pick another post.
     */
    private void onCastStreamError(Throwable throwable) throws Exception {
        showErrorFragment(throwable);
        throwable.printStackTrace();
        getBaseActivity().showCastMiniControls();
        updatePlayControls();
        Logger.d("adobe_stream_url", "ima error: " + throwable.getLocalizedMessage());
    }

    /**
     * If the cast was playing this post, local playback resumes from the saved position, and
     * castResumePending lets startPlayback past its guard. Otherwise only the poster controls are
     * redrawn.
     */
    private void resumeAfterSessionEnd() {
        final boolean isCurrentPostPlaying = isCurrentCastPost();
        if (isCurrentPostPlaying) {
            resumeRequested = true;
            castResumePending = true;
            videoPlayerView.setVisibility(View.VISIBLE);
            startPlayback();
        } else {
            updatePlayControls();
        }
        ChromeCastController.get().setLastVideoPid("");
    }

    /**
     * With a recently watched entry, non-movies show the resume and restart options with progress,
     * while movies auto-start when autoPlay is set and otherwise show the play icon. Without an
     * entry, the play icon is shown and auto-start is tried unless cast is selected.
     */
    private void updatePlayControls() {
        isPremierStatusDifferent();
        if (RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(AppClass.get())).getRecentlyWatchedByPid(Util.getPostPid(currentPost)) != null) {
            if (!currentPost.getPostType().equals("video_movie")) {
                ivPlayIcon.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.VISIBLE);
                continueWatchingOptions.setVisibility(View.VISIBLE);
                watchedProgressView.showProgressIfNeeded(currentPost);
            } else {
                if (autoPlay) {
                    onNetworkAvailable();
                } else {
                    ivPlayIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ivPlayIcon.setVisibility(View.VISIBLE);
            backgroundImage.setVisibility(View.VISIBLE);
            continueWatchingOptions.setVisibility(View.GONE);
            if (!ChromeCastController.get().isSelectedChromeCast()) {
                onNetworkAvailable();
            }

        }
    }

    /**
     * Created once and kept on the retained instance, so the cast controls get the same listener
     * after each view rebuild.
     */
    private void initMaximizeListener() {
        if (maximizeListener == null) {
            maximizeListener = PlaybackMobileFragment.this::toggleFullScreen;
        }
    }

    /**
     * Flips the current full screen state. Passing null analytics means no full screen analytics
     * call is made for this toggle.
     */
    private void toggleFullScreen() {
        forceOrientationChange(!PlaybackFullScreenHelper.get().isFullScreen(), null);
    }

    /**
     * Ignored when temp pass is not allowed. The local and cast views each get the same time left
     * and progress.
     */
    private void updateTempPassProgress(long timeLeft, long progress) {
        if (TempPassManager.isTempPassAllowed()) {
            videoPlayerView.updateTempPassProgress(timeLeft, progress);
            videoCastPlayerControls.updateTempPassProgress(timeLeft, progress);
        }
    }

    /**
     * Both the local and the cast views switch to the ended state, but only for posts eligible for
     * temp pass.
     */
    private void showTempPassEnded() {
        if (isTempPassPlayable(currentPost)) {
            videoPlayerView.showTempPassEndedState();
            videoCastPlayerControls.showTempPassEndedState();
        }
    }

    /**
     * A granted pass simply restarts the normal start path, which now passes needsSignIn.
     */
    private void onTempPassGranted() {
        if (TempPassManager.isTempPassAllowed()) {
            startPlayback();
        }
    }

    /**
     * Returns to the poster, reports the play button, and sends the user to sign-in.
     */
    private void onTempPassFailed() {
        if (TempPassManager.isTempPassAllowed()) {
            videoPlayerView.setTempPassActive(false);
            videoCastPlayerControls.setTempPassActive(false);
            pauseAndHideVideoPlayer();
            hideLoading2();
            backgroundImage.setVisibility(View.VISIBLE);
            updatePlayControls();
            AnalyticsManager.sendEvent(new VideoPlayButton(getSelectedPost()));
            startSignIn();
        }
    }

    /**
     * Passed to the controller at init, so a player started after the pass expired knows it.
     */
    private boolean isTempPassEnded() {
        return TempPassManager.isTempPassAllowed()
                && TempPassManager.get().getCurrentState() == TempPassManager.State.ENDED;
    }

    private Consumer<TempPassManager.State> tempPassStateConsumer() {
        return this::onTempPassState;
    }

    /**
     * GRANTED, FAILED and ENDED each have a handler. Any other state is ignored.
     */
    private void onTempPassState(TempPassManager.State success) throws Exception {
        switch (success) {
            case GRANTED: {
                onTempPassGranted();
                break;
            }
            case FAILED: {
                onTempPassFailed();
                break;
            }
            case ENDED: {
                showTempPassEnded();
                break;
            }
        }
    }

    private Consumer<Pair<Long, Long>> tempPassProgressConsumer() {
        return this::onTempPassProgress;
    }

    /**
     * The raw Pair is unboxed as two Long values: the first is the time left and the second the
     * progress.
     */
    private void onTempPassProgress(Pair pair) throws Exception {
        updateTempPassProgress((long)pair.first, (long)pair.second);
    }

    /**
     * Implemented by the host. It is told when up next swaps the episode and when tablet full
     * screen toggles.
     */
    public interface PlaybackListener {
        void onEpisodeChanged(Post newPost);

        void onToggleFullScreen(boolean toggle);
    }

    /**
     * Marked optional because these views are not in every layout. Request code 64 makes
     * onActivityResult open sign-in on success.
     */
    @Optional
    @OnClick({R.id.sign_in_info_windowed, R.id.sign_in_info_full_screen_windowed, R.id.cast_sign_in_info_windowed, R.id.cast_sign_in_info_full_screen_windowed})
    public void onSignInInfoClicked() {
        VideoAnalyticsListener analyticsListener = videoPlayerView.getVideoAnalytics();
        if (analyticsListener != null) {
            analyticsListener.tempPassBanner(
                    VideoAnalyticsListener.TempPassAction.info,
                    videoPlayerView.getTempPassProgress());
        }
        startActivityForResult(SignInInfoActivity.getIntent(getContext()), 64);
    }

    @Optional
    @OnClick({R.id.sign_in_windowed, R.id.cast_sign_in_windowed})
    public void onSignInClicked() {
        VideoAnalyticsListener analyticsListener = videoPlayerView.getVideoAnalytics();
        if (analyticsListener != null) {
            analyticsListener.tempPassBanner(
                    VideoAnalyticsListener.TempPassAction.sign_in,
                    videoPlayerView.getTempPassProgress());
        }
        startSignIn();
    }

    /**
     * Tablets and phones use different sign-in screens. Request code 42 makes onActivityResult
     * restart playback on success.
     */
    private void startSignIn() {
        Intent intent = MobileAppClass.Companion.isTablet() ?
                new Intent(getContext(), SignInTabletActivity.class) : new Intent(getContext(), SignInMobileActivity.class);
        startActivityForResult(intent, 42);
    }

    /**
     * Portrait is always windowed. Landscape is full screen on phones, while on tablets it follows
     * fullScreenHelper. The tilt analytics event fires only for rotations the user made, since
     * forced ones set orientationChangePending.
     */
    private void updateLayoutForOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!orientationChangePending && videoPlayerView.getVideoAnalytics() != null) {
                videoPlayerView.getVideoAnalytics().onExitFullScreenTilt();
            }
            if (MobileAppClass.Companion.isTablet()) {
                applyPortraitTabletLayout();
            } else {
                applyPortraitLayout();
            }
            if (errorBack != null) {
                errorBack.setVisibility(View.GONE);
            }
            videoPlayerView.getVideoControls().setAutoAdvanceButtonsFullscreenState(true);
        } else {
            if (!orientationChangePending && videoPlayerView.getVideoAnalytics() != null) {
                videoPlayerView.getVideoAnalytics().onFullScreenTilt();
            }
            if (MobileAppClass.Companion.isTablet()) {
                applyLandscapeTabletLayout();
            } else {
                applyLandscapeLayout();
            }
            if (fullScreenOnly || upNextReady) {
                if (errorBack != null) {
                    errorBack.setVisibility(View.VISIBLE);
                }
            }
            videoPlayerView.getVideoControls().setAutoAdvanceButtonsFullscreenState(false);
        }
        orientationChangePending = false;
    }

    private void applyPortraitLayout() {
        relatedVideosContainer.setVisibility(View.GONE);
        playbackInfoContainer.setVisibility(View.GONE);
        videoCastPlayerControls.getCastWindowedVideoState().getPlayerInfoContainer().setVisibility(View.GONE);
        disableCastButtons();
        applyPortraitDurationBars();
        applySignInInfoLayout(false);
        applyTempPassEndedConstraints(false);
        applyCastTempPassEndedConstraints(false);
    }

    /**
     * Applies the same steps as the phone portrait layout.
     */
    private void applyPortraitTabletLayout() {
        relatedVideosContainer.setVisibility(View.GONE);
        playbackInfoContainer.setVisibility(View.GONE);
        videoCastPlayerControls.getCastWindowedVideoState().getPlayerInfoContainer().setVisibility(View.GONE);
        disableCastButtons();
        applyPortraitDurationBars();
        applySignInInfoLayout(false);
        applyTempPassEndedConstraints(false);
        applyCastTempPassEndedConstraints(false);
    }

    /**
     * The related sheet is shown only when its adapter holds at least one item.
     */
    private void applyLandscapeLayout() {
        boolean hasRelated = rvRelatedVideos.getAdapter() != null && rvRelatedVideos.getAdapter().getItemCount() > 0;
        relatedVideosContainer.setVisibility(hasRelated ? View.VISIBLE : View.GONE);
        playbackInfoContainer.setVisibility(View.VISIBLE);
        videoCastPlayerControls.getCastWindowedVideoState().getPlayerInfoContainer().setVisibility(View.VISIBLE);
        enableCastButtons();
        applyFullScreenDurationBars();
        applySignInInfoLayout(true);
        applyTempPassEndedConstraints(true);
        applyCastTempPassEndedConstraints(true);
    }

    /**
     * The tablet landscape layout keeps the full-screen duration bars, but the cast buttons and
     * sign-in placement follow the actual full screen state.
     */
    private void applyLandscapeTabletLayout() {
        applyFullScreenDurationBars();
        if (fullScreenHelper.isFullScreen()) {
            enableCastButtons();
        } else {
            disableCastButtons();
        }
        applySignInInfoLayout(fullScreenHelper.isFullScreen());
        applyTempPassEndedConstraints(fullScreenHelper.isFullScreen());
        applyCastTempPassEndedConstraints(fullScreenHelper.isFullScreen());
        videoCastPlayerControls.getCastWindowedVideoState().getPlayerInfoContainer().setVisibility(View.GONE);
    }

    private void applySignInInfoLayout(boolean isFullScreen) {
        ConstraintLayout windowedSignInLayout = (ConstraintLayout) videoPlayerView.getVideoControls()
                .signInInfo.getParent();
        ConstraintLayout castWindowedSignInLayout = (ConstraintLayout) videoCastPlayerControls.getCastWindowedVideoState()
                .signInInfo.getParent();
        applySignInConstraint(isFullScreen, com.wetv.WEtviPhoneApp.R.id.sign_in_info, windowedSignInLayout);
        applySignInConstraint(isFullScreen, com.wetv.WEtviPhoneApp.R.id.cast_sign_in_info, castWindowedSignInLayout);
    }

    /**
     * Full screen pins the view to the parent's left and windowed pins it to the right. The
     * opposite side is cleared first so the two anchors never conflict, and the top margin comes
     * from the matching dimen.
     */
    private void applySignInConstraint(boolean isFullScreen,
                                       int viewId,
                                       ConstraintLayout parentView) {
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(parentView);
        if (isFullScreen) {
            constraints.clear(viewId, ConstraintSet.RIGHT);
            constraints.connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        } else {
            constraints.clear(viewId, ConstraintSet.LEFT);
            constraints.connect(viewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        }
        int marginTop = isFullScreen ?
                R.dimen.temp_sign_margin_top_fullscreen :
                R.dimen.temp_sign_margin_top_windowed;
        int topMargin = getResources().getDimensionPixelSize(marginTop);
        constraints.setMargin(viewId, ConstraintSet.TOP, topMargin);
        constraints.applyTo(parentView);
        parentView.requestLayout();
    }

    /**
     * Full screen shows the sign-in and exit buttons and stacks sign-in above the info text at the
     * bottom left. Windowed hides both buttons, anchors sign-in to the bottom and pins the info
     * text to the top.
     */
    private void applyTempPassEndedConstraints(boolean isFullScreen) {
        ConstraintLayout parentView = videoPlayerView.getTempPassControls().getParentView();
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(parentView);
        if (isFullScreen) {
            constraints.setVisibility(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in, View.VISIBLE);
            constraints.setVisibility(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_exit_full_screen, View.VISIBLE);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in, ConstraintSet.BOTTOM, com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in_info, ConstraintSet.TOP);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in_info, ConstraintSet.TOP, com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in, ConstraintSet.BOTTOM);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in_info, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in_info, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        } else {
            constraints.clear(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in_info, ConstraintSet.LEFT);
            constraints.clear(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in_info, ConstraintSet.BOTTOM);
            constraints.setVisibility(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in, View.GONE);
            constraints.setVisibility(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_exit_full_screen, View.GONE);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in_info, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        }
        constraints.applyTo(parentView);
        parentView.requestLayout();
    }

    /**
     * Applies the same arrangement as applyTempPassEndedConstraints to the cast controls' ended
     * state, using the cast view ids.
     */
    private void applyCastTempPassEndedConstraints(boolean isFullScreen) {
        ConstraintLayout parentView = videoCastPlayerControls.getCastWindowedTempPassEndedState().getParentView();
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(parentView);
        if (isFullScreen) {
            constraints.setVisibility(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in, View.VISIBLE);
            constraints.setVisibility(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_exit_full_screen, View.VISIBLE);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in, ConstraintSet.BOTTOM, com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in_info, ConstraintSet.TOP);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in_info, ConstraintSet.TOP, com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in, ConstraintSet.BOTTOM);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in_info, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in_info, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        } else {
            constraints.clear(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in_info, ConstraintSet.LEFT);
            constraints.clear(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in_info, ConstraintSet.BOTTOM);
            constraints.setVisibility(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in, View.GONE);
            constraints.setVisibility(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_exit_full_screen, View.GONE);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraints.connect(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in_info, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        }
        constraints.applyTo(parentView);
        parentView.requestLayout();
    }

    /**
     * Applies the stacked portrait layout to both the local and the cast duration bars, with scrub
     * thumbnails on.
     */
    private void applyPortraitDurationBars() {
        applyPortraitDurationBar(videoPlayerView.videoControls.durationBar);
        videoPlayerView.updateFullScreenButtons(false);
        videoPlayerView.videoControls.durationBar.setShowThumbnails(true);
        applyCastPortraitDurationBar(videoCastPlayerControls.getCastWindowedVideoState().getDurationBar());
        videoCastPlayerControls.updateFullScreenButtons(false);
    }

    /**
     * Stacks the times above the seek bar: current and total time sit above the seek container,
     * joined by the divider, and the seek bar spans the full width. The cc and full-screen buttons
     * align to the total time's bottom, and minEms 0 lets the times shrink to fit.
     */
    private void applyPortraitDurationBar(MobileDurationBar durationBar) {
        ((ViewGroup.MarginLayoutParams) durationBar.getLayoutParams())
                .bottomMargin = 0;
        ((FrameLayout.LayoutParams) durationBar.seekBar.getLayoutParams()).gravity = Gravity.BOTTOM;
        ((FrameLayout.LayoutParams) durationBar.progressBar.getLayoutParams()).gravity = Gravity.BOTTOM;
        durationBar.currentTIme.setMinEms(0);
        durationBar.totalTime.setMinEms(0);
        ConstraintLayout parentView = (ConstraintLayout) durationBar.getChildAt(0);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentView);

        constraintSet.setVisibility(R.id.time_divider, View.VISIBLE);
        constraintSet.clear(R.id.current_time, ConstraintSet.TOP);
        constraintSet.connect(R.id.current_time, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.clear(R.id.total_time, ConstraintSet.TOP);
        constraintSet.clear(R.id.total_time, ConstraintSet.RIGHT);
        constraintSet.connect(R.id.total_time, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.connect(R.id.total_time, ConstraintSet.LEFT, R.id.time_divider, ConstraintSet.RIGHT);
        constraintSet.connect(R.id.seek_container, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(R.id.seek_container, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.clear(R.id.cc, ConstraintSet.TOP);
        constraintSet.connect(R.id.cc, ConstraintSet.BOTTOM, R.id.total_time, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.go_to_full_screen, ConstraintSet.TOP);
        constraintSet.connect(R.id.go_to_full_screen, ConstraintSet.BOTTOM, R.id.total_time, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.go_to_full_screen, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.applyTo(parentView);
    }

    /**
     * The same portrait arrangement as the local bar, except that the full-screen button's right
     * margin is left as it is.
     */
    private void applyCastPortraitDurationBar(CastMobileDurationBar durationBar) {
        ((ViewGroup.MarginLayoutParams) durationBar.getLayoutParams())
                .bottomMargin = 0;
        ((FrameLayout.LayoutParams) durationBar.getSeekBar().getLayoutParams()).gravity = Gravity.BOTTOM;
        ((FrameLayout.LayoutParams) durationBar.getProgressBar().getLayoutParams()).gravity = Gravity.BOTTOM;
        durationBar.getCurrentTIme().setMinEms(0);
        durationBar.getTotalTime().setMinEms(0);
        ConstraintLayout parentView = (ConstraintLayout) durationBar.getChildAt(0);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentView);

        constraintSet.setVisibility(R.id.time_divider, View.VISIBLE);
        constraintSet.clear(R.id.current_time, ConstraintSet.TOP);
        constraintSet.connect(R.id.current_time, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.clear(R.id.total_time, ConstraintSet.TOP);
        constraintSet.clear(R.id.total_time, ConstraintSet.RIGHT);
        constraintSet.connect(R.id.total_time, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.connect(R.id.total_time, ConstraintSet.LEFT, R.id.time_divider, ConstraintSet.RIGHT);
        constraintSet.connect(R.id.seek_container, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(R.id.seek_container, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.clear(R.id.cc, ConstraintSet.TOP);
        constraintSet.connect(R.id.cc, ConstraintSet.BOTTOM, R.id.total_time, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.go_to_full_screen, ConstraintSet.TOP);
        constraintSet.connect(R.id.go_to_full_screen, ConstraintSet.BOTTOM, R.id.total_time, ConstraintSet.BOTTOM);
        constraintSet.applyTo(parentView);
    }

    /**
     * Applies the one-line full screen layout to both bars. The cast controls' full-screen buttons
     * are set to their full screen state.
     */
    private void applyFullScreenDurationBars() {
        applyFullScreenDurationBar(videoPlayerView.videoControls.durationBar);
        videoPlayerView.updateFullScreenButtons(false);
        videoPlayerView.videoControls.durationBar.setShowThumbnails(true);
        applyCastFullScreenDurationBar(videoCastPlayerControls.getCastWindowedVideoState().getDurationBar());
        videoCastPlayerControls.updateFullScreenButtons(true);
    }

    /**
     * Puts everything on one line centred on the seek container: current time, seek bar, total
     * time, cc and the full-screen button. minEms 4 keeps the seek width steady as the times
     * change, and the bottom margin lifts the bar above the related sheet's peek height.
     */
    private void applyFullScreenDurationBar(MobileDurationBar durationBar) {
        videoPlayerView.updateFullScreenButtons(fullScreenHelper.isFullScreen());
        ((FrameLayout.LayoutParams) durationBar.seekBar.getLayoutParams()).gravity = Gravity.CENTER;
        ((FrameLayout.LayoutParams) durationBar.progressBar.getLayoutParams()).gravity = Gravity.CENTER;
        ((ViewGroup.MarginLayoutParams) durationBar.getLayoutParams())
                .bottomMargin = getResources()
                .getDimensionPixelSize(R.dimen.mobile_episode_related_peek_height);
        durationBar.currentTIme.setMinEms(4);
        durationBar.totalTime.setMinEms(4);
        ConstraintLayout parentView = (ConstraintLayout) durationBar.getChildAt(0);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentView);

        constraintSet.setVisibility(R.id.time_divider, View.GONE);
        constraintSet.connect(R.id.current_time, ConstraintSet.TOP, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.connect(R.id.current_time, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.total_time, ConstraintSet.LEFT);
        constraintSet.connect(R.id.total_time, ConstraintSet.TOP, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.connect(R.id.total_time, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.total_time, ConstraintSet.RIGHT, R.id.cc, ConstraintSet.LEFT);
        constraintSet.connect(R.id.seek_container, ConstraintSet.LEFT, R.id.current_time, ConstraintSet.RIGHT);
        constraintSet.connect(R.id.seek_container, ConstraintSet.RIGHT, R.id.total_time, ConstraintSet.LEFT);
        constraintSet.connect(R.id.cc, ConstraintSet.TOP, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.connect(R.id.cc, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.go_to_full_screen, ConstraintSet.TOP, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.connect(R.id.go_to_full_screen, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.BOTTOM);
        int goToFullScreenMargin = getResources().getDimensionPixelSize(R.dimen.mobile_episode_fullscreen_margin);
        constraintSet.connect(R.id.go_to_full_screen, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, goToFullScreenMargin);
        constraintSet.applyTo(parentView);
    }

    /**
     * The same one-line arrangement for the cast bar, without the full-screen button margin.
     */
    private void applyCastFullScreenDurationBar(CastMobileDurationBar durationBar) {
        videoPlayerView.updateFullScreenButtons(fullScreenHelper.isFullScreen());
        ((FrameLayout.LayoutParams) durationBar.getSeekBar().getLayoutParams()).gravity = Gravity.CENTER;
        ((FrameLayout.LayoutParams) durationBar.getProgressBar().getLayoutParams()).gravity = Gravity.CENTER;
        ((ViewGroup.MarginLayoutParams) durationBar.getLayoutParams())
                .bottomMargin = getResources()
                .getDimensionPixelSize(R.dimen.mobile_episode_related_peek_height);
        durationBar.getCurrentTIme().setMinEms(4);
        durationBar.getTotalTime().setMinEms(4);
        ConstraintLayout parentView = (ConstraintLayout) durationBar.getChildAt(0);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentView);

        constraintSet.setVisibility(R.id.time_divider, View.GONE);
        constraintSet.connect(R.id.current_time, ConstraintSet.TOP, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.connect(R.id.current_time, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.total_time, ConstraintSet.LEFT);
        constraintSet.connect(R.id.total_time, ConstraintSet.TOP, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.connect(R.id.total_time, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.total_time, ConstraintSet.RIGHT, R.id.cc, ConstraintSet.LEFT);
        constraintSet.connect(R.id.seek_container, ConstraintSet.LEFT, R.id.current_time, ConstraintSet.RIGHT);
        constraintSet.connect(R.id.seek_container, ConstraintSet.RIGHT, R.id.total_time, ConstraintSet.LEFT);
        constraintSet.connect(R.id.cc, ConstraintSet.TOP, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.connect(R.id.cc, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.go_to_full_screen, ConstraintSet.TOP, R.id.seek_container, ConstraintSet.TOP);
        constraintSet.connect(R.id.go_to_full_screen, ConstraintSet.BOTTOM, R.id.seek_container, ConstraintSet.BOTTOM);
        constraintSet.applyTo(parentView);
    }

    /**
     * Hides the cast button in all four control sets, then asks the controller to refresh its
     * visibility.
     */
    private void disableCastButtons() {
        videoPlayerView.getVideoControls().castToDeviceVideoControls.setShouldShowButtonHere(false);
        videoPlayerView.getVideoAdControls().castToDeviceAdControls.setShouldShowButtonHere(false);
        videoCastPlayerControls.getCastWindowedVideoState().castToDeviceVideoState.setShouldShowButtonHere(false);
        videoCastPlayerControls.getCastWindowedAdState().castToDeviceAdState.setShouldShowButtonHere(false);
        ChromeCastController.get().invalidateButtonsVisibility(getContext());
    }

    /**
     * Shows the cast button in all four control sets, then asks the controller to refresh its
     * visibility.
     */
    private void enableCastButtons() {
        videoPlayerView.getVideoControls().castToDeviceVideoControls.setShouldShowButtonHere(true);
        videoPlayerView.getVideoAdControls().castToDeviceAdControls.setShouldShowButtonHere(true);
        videoCastPlayerControls.getCastWindowedVideoState().castToDeviceVideoState.setShouldShowButtonHere(true);
        videoCastPlayerControls.getCastWindowedAdState().castToDeviceAdState.setShouldShowButtonHere(true);
        ChromeCastController.get().invalidateButtonsVisibility(getContext());
    }

    /**
     * IMA delivers the stream URL and cue points. The regular player is created only once the
     * playback service is bound.
     */
    @Override
    public void onUrlReady(String streamUrl, String statsUrl, List<CuePoint> cuePoints) {
        bindPlaybackServiceIfNeeded(
                () -> startRegularPlayback(streamUrl, statsUrl, cuePoints)
        );
    }

    /**
     * Requires streamWrapper to still hold the stream that IMA was started with. The service is
     * given the post so that it can play it outside this screen.
     */
    private Unit startRegularPlayback(String streamUrl, String statsUrl, List cuePoints) {
        VideoPlayer player = getPlaybackService().getRegularPlayer(
                streamWrapper.get(), streamUrl, statsUrl, analyticsListener
                );
        getPlaybackService().setPost(currentPost);
        playbackController.initPlayback(player, cuePoints, isTempPassEnded());
        videoPlayerView.bindPlayerWithView(player);
        return Unit.INSTANCE;
    }

    /**
     * upNextReady is set so that onUpNextReady takes the episode-changed branch.
     */
    private void onUpNextAutoAdvance() {
        upNextReady = true;
        onUpNextReady();
    }

    /**
     * The flag lookup is added to the disposables. A failure goes to callManifestFailed, which
     * turns credits auto-advance off.
     */
    private void subscribeAutoAdvance(VideoData videoData) {
        addDisposable(
                optimizelyViewModel.isFeatureEnabled(Feature.MOBILE_AUTO_ADVANCE)
                        .subscribe((aBoolean) -> applyAutoAdvanceCredits(videoData, aBoolean),
                                this::callManifestFailed
                        )
        );
    }

    /**
     * When the flag is on and the end-credits start is positive, the seconds are converted to
     * milliseconds: 1250 s gives 1250000 ms. When the flag is off, autoAdvanceCredits keeps its
     * previous value.
     */
    private void applyAutoAdvanceCredits(VideoData videoData,
                                         Boolean aBoolean) throws Exception {
        if (aBoolean) {
            if (videoData != null && videoData.getEndCreditsStart() != null && videoData.getEndCreditsStart() > 0) {
                autoAdvanceCredits = true;
                videoPlayerView.setAutoAdvanceCreditsStartTime(TimeUnit.SECONDS.toMillis(videoData.getEndCreditsStart()));
            } else {
                autoAdvanceCredits = false;
            }
        }
    }

    /**
     * If the flag lookup fails, credits auto-advance is turned off, so the up next panel is shown
     * when the video ends.
     */
    private void callManifestFailed(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        autoAdvanceCredits = false;
    }
}
