/*
 * Shows the detail screen for one video post: a player, the post's text fields, a related list and
 * an extras list. The show post and branding come from the arguments. When the manifest arrives,
 * the video-player module is loaded into episodePost and its text slots are bound. Then a
 * swim-lane endpoint fills relatedPosts, and a child PlaybackMobileFragment tagged
 * "playback_fragment" is added or updated. Extras modules fill the RecyclerView after that.
 * ConstraintSet changes rearrange the root layout by orientation, device type and the tablet
 * fullscreen toggle, and the loaded fields are saved to the instance state so a recreated fragment
 * can rebind them.
 */
package com.meltanix.mobile.ui.screens.content_detail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.Upsell;
import com.dravetec.core.analytics.events.UpsellEvent;
import com.dravetec.core.analytics.events.UpsellEventParams;
import com.dravetec.core.api.videourl.VideoStreamData;
import com.dravetec.core.api.videourl.VideoUrl;
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.utils.Util;
import com.dravetec.downloads.DownloadEngine;
import com.dravetec.downloads.listeners.AddToQueueListener;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.model.downloads.DownloadedItem;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;
import com.meltanix.mobile.ui.basecomponents.playback.PlaybackFullScreenHelper;
import com.meltanix.mobile.ui.basecomponents.playback.PlaybackMobileFragment;
import com.meltanix.mobile.ui.screens.downloads.DownloadOptionsDialog;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;
import com.meltanix.mobile.ui.screens.show.about.AboutShowMobileFragment;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.utils.DownloadUtils;
import com.meltanix.mobile.ui.utils.MobileUtils;
import com.meltanix.mobile.ui.utils.ScreenQualifier;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Acts as listener for three sources: download-queue results from the DownloadEngine, callbacks
 * from the child player (episode change, fullscreen toggle) and taps in the extras adapter.
 */
public class ContentDetailMobileFragment extends BaseMobileFragment implements AddToQueueListener,
        PlaybackMobileFragment.PlaybackListener, ContentDetailExtrasAdapter.ExtrasClickedListener {

    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.cl_content)
    CoordinatorLayout clContent;
    @BindView(R.id.cl_description)
    ConstraintLayout clDescription;
    @BindView(R.id.collapsing_toolbar_layout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.desc_container)
    ViewGroup descContainer;
    @BindView(R.id.download_button)
    @Nullable
    DownloadImageButton downloadImageButton;
    @BindView(R.id.fl_show_name_container)
    View flShowNameContainer;
    @BindView(R.id.layout_content_details_slot_1)
    CustomTextView layoutContentDetailsSlot1;
    @BindView(R.id.layout_content_details_slot_2)
    TextView layoutContentDetailsSlot2;
    @BindView(R.id.layout_content_details_slot_3)
    TextView layoutContentDetailsSlot3;
    @BindView(R.id.layout_content_details_slot_4)
    TextView layoutContentDetailsSlot4;
    @BindView(R.id.layout_content_details_slot_5)
    TextView layoutContentDetailsSlot5;
    @BindView(R.id.layout_content_details_slot_6)
    TextView layoutContentDetailsSlot6;
    @BindView(R.id.layout_content_details_slot_7)
    TextView layoutContentDetailsSlot7;
    @BindView(R.id.layout_content_details_slot_8)
    TextView layoutContentDetailsSlot8;
    @BindView(R.id.playback_fragment_container)
    FrameLayout playbackFragmentContainer;
    @BindView(R.id.rv_extra_from_episode)
    RecyclerView rvEpisodeExtras;
    @BindView(com.wetv.WEtviPhoneApp.R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_extras_title)
    TextView tvExtrasTitle;
    @BindView(R.id.upsell)
    TextView upsellView;

    /**
     * Used by updateTitleBackground as a flip-flop: false right after a background change is
     * applied, true after any callback that applies none.
     */
    private boolean titleShown;
    /**
     * Tablet fullscreen state set by onToggleFullScreen, saved across recreation, and consumed
     * once by applyTabletLandscapeLayout.
     */
    private boolean fullScreen = false;
    /**
     * Set by onEpisodeChanged; tells showPlayerFor to start up-next playback and onPlayerError to
     * hand the error to the existing player instead of the error screen. Cleared once either path
     * has used it.
     */
    private boolean pendingUpNext = false;
    /**
     * Guards loadVideoPlayer so a second video-player load can't start while one is in flight;
     * cleared on both success and error.
     */
    private boolean loadingPlayback = false;
    private ArrayList<Post> extrasPosts;
    private Manifest.Module extrasModule;
    private AlertDialog errorDialog;
    /**
     * Null means the player post has not been loaded yet; onManifestLoaded2 uses this to choose
     * between fetching and rebinding from saved fields.
     */
    Post episodePost;
    /**
     * Display layout of the video-player module; it selects which "slot_N" key feeds each text
     * view in bindPostDetails.
     */
    String layoutKey;
    /**
     * Display layout of the last extras module seen by onManifestReceived, passed to the adapter
     * as its section title.
     */
    private String layoutKeyExtras;
    private PlaybackFullScreenHelper fullScreenHelper;
    private ContentDetailExtrasAdapter extrasAdapter;
    private Post showPost;
    /**
     * Despite its name, this holds the branding module given to loadUpsellData; it is sent with
     * the upsell click event.
     */
    private Manifest.Module playerModule;
    private ArrayList<Post> relatedPosts;
    private AmcnFieldShowBranding branding;

    /**
     * Public no-argument constructor, required so the framework can recreate the fragment;
     * arguments go through newInstance.
     */
    public ContentDetailMobileFragment() {}

    /**
     * Both values are stored as Serializable under the same keys that onCreate reads back, so they
     * survive recreation with the arguments.
     */
    public static ContentDetailMobileFragment newInstance(AmcnFieldShowBranding branding, Post post) {
        Bundle args = new Bundle();
        args.putSerializable("branding", branding);
        args.putSerializable("show_post", post);
        ContentDetailMobileFragment fragment = new ContentDetailMobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments on every creation and restores the loaded state only when recreating. A
     * playback child restored by the FragmentManager is a new object, so this instance registers
     * itself on it again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts each creation with no pending up-next request, whatever the previous instance
        // had.
        pendingUpNext = false;

        fullScreenHelper = PlaybackFullScreenHelper.get();
        branding = (AmcnFieldShowBranding) getArguments().getSerializable("branding");
        showPost = (Post) getArguments().getSerializable("show_post");
        if (savedInstanceState != null) {
            episodePost = (Post) savedInstanceState.getSerializable("saved_episode_post");
            layoutKey = savedInstanceState.getString("layout_key");
            extrasPosts = (ArrayList<Post>) savedInstanceState.getSerializable("saved_episode_extras_post");
            extrasModule = (Manifest.Module) savedInstanceState.getSerializable("saved_episode_extras_module");
            layoutKeyExtras = savedInstanceState.getString("layout_key_extras");
            relatedPosts = (ArrayList<Post>) savedInstanceState.getSerializable("saved_related_videos_posts");
            fullScreen = savedInstanceState.getBoolean("toggle_fullscreen");

            FragmentManager childFm = getChildFragmentManager();
            Fragment playbackFm = childFm.findFragmentByTag("playback_fragment");
            if (playbackFm != null) {
                PlaybackMobileFragment loadedPlaybackFm = (PlaybackMobileFragment) playbackFm;
                loadedPlaybackFm.setPlaybackListener(this);
            }
        }
    }

    /**
     * Inflates the layout, binds the views, then colors the text slots. Slots 1, 2 and 8 get their
     * colors from the colors adapter; slots 3 to 5 use the network primary text color, and slot 7
     * uses the button color. Color.parseColor throws IllegalArgumentException for a string it
     * cannot parse.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_content_details, container, false);
        ButterKnife.bind(this, view);
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setContentDetailsSlot1TextColor(layoutContentDetailsSlot1);
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setContentDetailsSlot2TextColor(layoutContentDetailsSlot2);
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setShowDetailsEpisodeSlot8Color(layoutContentDetailsSlot8);
        layoutContentDetailsSlot3.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        layoutContentDetailsSlot4.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        layoutContentDetailsSlot5.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        layoutContentDetailsSlot7.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationControlsColors().getButtonColor()));
        return view;
    }


    /**
     * Applies the extras and branding colors, then the layout for the current orientation, once
     * the view exists; the layout methods all need getView().
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setContentExtrasColors(tvExtrasTitle, rvEpisodeExtras, toolbar);
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setExtrasTitleColors(tvExtrasTitle);
        MobileAppClass.Companion.getUiAdaptersProvider().provideContentDetailsScreenAdapter().setBrandingBackground(getContext(), branding, view);
        onNetworkAvailable();
    }

    /**
     * Applies the layout again for the new orientation; this callback only fires when the activity
     * handles the configuration change itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onNetworkAvailable();
    }

    /**
     * desc_container is GONE only after restoreFromManifest applied the fullscreen layout, so
     * fullscreen is forced back on when returning to that state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (descContainer != null && descContainer.getVisibility() == View.GONE) {
            fullScreenHelper.forceEnableFullscreen(true);
        }
    }

    /**
     * Dismisses any download error dialog so it does not stay attached to a screen that is no
     * longer in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    /**
     * Keys must match those read in onCreate. layout_key is written with putSerializable; a String
     * value still reads back through getString.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("saved_episode_post",episodePost);
        outState.putSerializable("layout_key",layoutKey);
        outState.putSerializable("saved_episode_extras_post",extrasPosts);
        outState.putSerializable("saved_episode_extras_module",extrasModule);
        outState.putString("layout_key_extras",layoutKeyExtras);
        outState.putSerializable("saved_related_videos_posts",relatedPosts);
        outState.putBoolean("toggle_fullscreen",fullScreen);
    }

    /**
     * Clearing episodePost makes a later onManifestLoaded2 take the fetch branch instead of
     * rebinding, while the loading screen is shown.
     */
    @Override
    protected void onViewReady() {
        super.onViewReady();
        episodePost = null;
        showLoadingScreen(true);
    }

    /**
     * Three cases. With no episode yet, it scans the modules and starts the player and upsell
     * loads. With an episode and not in fullscreen (or on a tablet), it rebinds details, player
     * and extras from the fields without fetching. On a phone in fullscreen it only hides the
     * loading screen, leaving the player as is.
     */
    @Override
    protected void onManifestLoaded2(Manifest manifest) {
        if (episodePost == null) {
            // Every video-player module starts a load, but loadingPlayback lets only the first
            // proceed while it is pending; every branding module starts an upsell load.
            for (Manifest.Module module : manifest.getConfigs().getModules()) {
                String moduleType = module.getType();
                if ("video-player".equals(moduleType)) {
                    layoutKey = module.getDisplay().getLayout();
                    loadVideoPlayer(module, manifest);
                }
                // Case-insensitive match, unlike the exact comparison used for the video-player
                // type.
                if(moduleType.equalsIgnoreCase("branding")){
                    loadUpsellData(module);
                }
            }
        } else if (!fullScreenHelper.isFullScreen() || MobileAppClass.Companion.isTablet()) {
            showLoadingScreen(false);
            bindPostDetails(episodePost);
            showPlayerFor(episodePost,relatedPosts,false);
            bindExtras(extrasModule,extrasPosts);
        } else {
            showLoadingScreen(false);
        }
    }

    /**
     * Manifest or config failures replace the screen with the error fragment.
     */
    @Override
    protected void handleConfigError(Throwable error) {
        showErrorFragment(error);
    }

    /**
     * Builds an episode-specific section string from the selected post's related episode id. If
     * the post, its meta or that id is null, it falls back to the base value.
     */
    @Override
    public String getNielsenSection() {
        return getSelectedPost() != null && getSelectedPost().getMeta() != null
                && getSelectedPost().getMeta().getAmcnFieldRelationEpisodeId() != null
                ? getString(R.string.nielsen_static_section_episode,getSelectedPost().getMeta().getAmcnFieldRelationEpisodeId())
                : super.getNielsenSection();
    }

    /**
     * Only "video_episode" is renamed, to "episode"; every other type, including the listed ones,
     * comes back unchanged. For example, "video_episode" gives "episode" and "podcast" gives
     * "podcast". getSelectedPost() must not be null here.
     */
    @Override
    public String getManifestType() {
        String selectedPostType = getSelectedPost().getPostType();
        switch (selectedPostType) {
            case "video_movie":
                return "video_movie";
            case "episode":
            case "video_episode":
                return "episode";
            case "video_extra":
                return "video_extra";
            default:
                return selectedPostType;
        }
    }

    /**
     * The module is kept for the upsell click event; errors hide the badge instead of surfacing.
     */
    private void loadUpsellData(Manifest.Module module){
        playerModule = module;
        loadContent(module).subscribe(this::showUpsellFromMeta,
                this::hideUpsellOnError);
    }

    /**
     * Only the first post's upsell data is used; with no posts the badge keeps whatever visibility
     * it had.
     */
    private void showUpsellFromMeta(MetaData data) throws Exception {
        Post post = data.getFirstPostOrNull();
        if (post != null) {
            Post.Meta.ShowUpsell upsell = post.getMeta().getShowUpsell();
            showUpsell(upsell);
        }
    }

    private void hideUpsellOnError(Throwable throwable) throws Exception {
        upsellView.setVisibility(View.GONE);
    }

    /**
     * The badge shows only if all four hold: premier subscription is possible, upsell data exists,
     * the badge text is non-empty and the user is not already premier. If any check fails, it is
     * hidden.
     */
    private void showUpsell(Post.Meta.ShowUpsell upsell){
        if (AdobeHelper.canSubscribeAsPremier() && upsell != null && !TextUtils.isEmpty(upsell.getUpsellBadge()) && !AdobeHelper.isPremierUser()) {
            upsellView.setText(upsell.getUpsellBadge());
            upsellView.setVisibility(View.VISIBLE);
            upsellView.setOnClickListener(this::onUpsellClicked);
        } else {
            upsellView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the click to both analytics paths before leaving for the landing page, using the
     * selected post and the stored branding module.
     */
    private void onUpsellClicked(View v){
        getAnalyticsController2().onEvent(new UpsellEvent.Click(new UpsellEventParams("episode_page", getSelectedPost())));
        AnalyticsManager.sendEvent(new Upsell.Episode(getSelectedPost(), playerModule));
        getBaseActivity().launchLandingPage();
    }

    /**
     * filter turns a result with no first post into an empty Maybe; switchIfEmpty then turns that
     * into a failing Single. So an empty response reaches onPlayerError instead of completing
     * silently.
     */
    private void loadVideoPlayer(Manifest.Module module, Manifest manifest) {
        if(!loadingPlayback) {
            loadingPlayback = true;
            loadContent(module).filter(data -> data.getFirstPostOrNull() != null)
                    .switchIfEmpty(Single.error(new Throwable()))
                    .subscribe(metaData -> onPlayerDataLoaded(module, metaData), this::onPlayerError);
        }
    }

    /**
     * episodePost must be stored before bindPostDetails, which reads the field for the download
     * button and orientation lock. Related posts are loaded afterwards.
     */
    private void onPlayerDataLoaded(Manifest.Module module, MetaData data) throws Exception {
        loadingPlayback = false;
        episodePost = data.getFirstPostOrNull();
        bindPostDetails(episodePost);
        loadSwimLane(module);
    }

    /**
     * During up-next, the error goes to the existing player, which is marked as on up-next, and
     * this screen stays. Otherwise it shows the error fragment. pendingUpNext is cleared in both
     * cases.
     */
    private void onPlayerError(Throwable throwable) throws Exception{
        loadingPlayback = false;
        if(pendingUpNext) {
            PlaybackMobileFragment playbackMobileFragment = isPremierStatusDifferent();
            if(playbackMobileFragment!=null){
                playbackMobileFragment.setIsOnUpNext(true);
                playbackMobileFragment.onVideoError(throwable);
            }

        } else {
            showTransparentLoading(false);
            showErrorFragment(true,throwable);
        }
        pendingUpNext = false;
    }

    /**
     * Locks phone orientation first; that step and the download button read the episodePost field
     * rather than the post argument, so episodePost must be non-null. Text slots are then filled
     * by post type and layoutKey. For example, an "episode" under "layout_content_details" puts
     * slot_10 in view 1 and slot_1 in view 2.
     */
    void bindPostDetails(Post post) {
        unregisterConnectivityReceiver();
        boolean isVideoDownloadable = false;
        if (downloadImageButton != null) {
            isVideoDownloadable = MobileUtils.isVideoDownloadable(getContext(), episodePost, AdobeHelper.isPremierUser());
            downloadImageButton.setVisibility((isVideoDownloadable) ? View.VISIBLE : View.GONE);
            downloadImageButton.setPost(episodePost);
        }
        // The page event is sent on every bind; without a download button it reports false.
        AnalyticsManager.sendEpisodePageEvent(isVideoDownloadable);


        if (layoutContentDetailsSlot1 != null) {
                if (post.getPostType().equals("episode")) {
                    // layoutKey must not be null: a switch on a null String throws
                    // NullPointerException.
                    switch (layoutKey) {
                        case "layout_video_player":
                            Util.setTextValue(layoutContentDetailsSlot1, post, layoutKey, "slot_1", "");
                            Util.setTextValue(layoutContentDetailsSlot2, post, layoutKey, "slot_3", "");
                            break;
                        case "layout_content_details":
                            Util.setTextValue(layoutContentDetailsSlot1, post, layoutKey, "slot_10", "");
                            Util.setTextValue(layoutContentDetailsSlot2, post, layoutKey, "slot_1", "");
                            break;
                        default:
                            Util.setTextValue(layoutContentDetailsSlot1, post, layoutKey, "slot_1", "");
                            Util.setTextValue(layoutContentDetailsSlot2, post, layoutKey, "slot_3", "");
                    }
                    Util.setTextValue(layoutContentDetailsSlot3, post, layoutKey, "slot_2", "");
                    Util.setTextValue(layoutContentDetailsSlot4, post, layoutKey, "slot_4", "");
                    Util.setTextValue(layoutContentDetailsSlot5, post, layoutKey, "slot_5", "");
                    // Slot 6 is hidden when its value is empty. Otherwise the non-premiere badge
                    // is appended after a space, so "S2 E5" with badge "NEW" shows "S2 E5 NEW".
                    layoutContentDetailsSlot6.setTextColor(MobileUtils.getAccentColor(branding));
                    String slot6 = Util.getTextValue(post, layoutKey, "slot_6");
                    if (TextUtils.isEmpty(slot6)) {
                        layoutContentDetailsSlot6.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(post.getMeta().getAmcnFieldNonpremiereBadging())) {
                            slot6 += " " + post.getMeta().getAmcnFieldNonpremiereBadging();
                        }
                        layoutContentDetailsSlot6.setVisibility(View.VISIBLE);
                        layoutContentDetailsSlot6.setText(slot6);
                    }
                    Util.setTextValue(layoutContentDetailsSlot7, post, layoutKey, "slot_7", "");
                    layoutContentDetailsSlot7.setTextColor(MobileUtils.getAccentColor(branding));
                    Util.setTextValue(layoutContentDetailsSlot8, post, layoutKey, "slot_8", "");
                    // A post with no show name does not match here.
                    if ("sundance-film-festival".equals(post.getMeta().getAmcnFieldRelationShowName())) {
                        layoutContentDetailsSlot2.setVisibility(View.GONE);
                        layoutContentDetailsSlot5.setVisibility(View.GONE);
                        layoutContentDetailsSlot6.setVisibility(View.GONE);
                        layoutContentDetailsSlot7.setVisibility(View.GONE);
                    }

                }
                // For "layout_video_player" the case runs and then the shared bindings below,
                // which rewrite slots 1, 2, 4, 7 and 8 with other keys, so the later values are
                // the ones shown. "layout_content_details" gets only the shared bindings.
                if (post.getPostType().equals("video_movie")) {

                    // Title styling is applied before any movie text is set in the cases below.
                    MobileAppClass.Companion.getUiAdaptersProvider().provideContentDetailsScreenAdapter().setMovieTitle(getContext(), layoutContentDetailsSlot1, clDescription);

                    switch (layoutKey) {
                        case "layout_video_player":
                            MobileAppClass.Companion.getUiAdaptersProvider().provideContentDetailsScreenAdapter().setMovieNameTextValue(layoutContentDetailsSlot1, post, layoutKey, "slot_1");
                            MobileAppClass.Companion.getUiAdaptersProvider().provideContentDetailsScreenAdapter().setMoviesTextValueSecondSlot(layoutContentDetailsSlot2, post, layoutKey, "slot_2", "");
                            Util.setTextValue(layoutContentDetailsSlot4, post, layoutKey, "slot_3", "");
                            Util.setTextValue(layoutContentDetailsSlot7, post, layoutKey, "slot_7", "");
                            Util.setTextValue(layoutContentDetailsSlot8, post, layoutKey, "slot_8", "");
                            MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setMoviesDetailBackgroundColor(clContent);
                            break;
                        case "layout_content_details":
                            break;
                        default:
                            MobileAppClass.Companion.getUiAdaptersProvider().provideContentDetailsScreenAdapter().setMovieNameTextValue(layoutContentDetailsSlot1, post, layoutKey, "slot_1");
                            MobileAppClass.Companion.getUiAdaptersProvider().provideContentDetailsScreenAdapter().setMoviesTextValueSecondSlot(layoutContentDetailsSlot2, post, layoutKey, "slot_2", "");
                            Util.setTextValue(layoutContentDetailsSlot4, post, layoutKey, "slot_3", "");
                            Util.setTextValue(layoutContentDetailsSlot7, post, layoutKey, "slot_7", "");
                            MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setMoviesDetailBackgroundColor(clContent);
                            // unknown layouts skip the shared slot bindings below
                            return;
                    }
                    layoutContentDetailsSlot6.setTextColor(MobileUtils.getAccentColor(branding));

                    MobileAppClass.Companion.getUiAdaptersProvider().provideContentDetailsScreenAdapter().setMovieNameTextValue(layoutContentDetailsSlot1, post, layoutKey, "slot_2");
                    MobileAppClass.Companion.getUiAdaptersProvider().provideContentDetailsScreenAdapter().setMoviesTextValueSecondSlot(layoutContentDetailsSlot2, post, layoutKey, "slot_3", "");
                    Util.setTextValue(layoutContentDetailsSlot4, post, layoutKey, "slot_4", "");
                    Util.setTextValue(layoutContentDetailsSlot6, post, layoutKey, "slot_6", "");
                    Util.setTextValue(layoutContentDetailsSlot7, post, layoutKey, "slot_7", "");
                    Util.setTextValue(layoutContentDetailsSlot8, post, layoutKey, "slot_8", "");
                    MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setMoviesDetailBackgroundColor(clContent);

                }
        }
    }

    /**
     * When a player child exists, its answer decides back handling completely; the base class is
     * asked only when there is no player.
     */
    @Override
    public boolean onBackPressed() {
        PlaybackMobileFragment playbackMobileFragment =  isPremierStatusDifferent();
        if(playbackMobileFragment!=null) {
           return playbackMobileFragment.onBackPressed();
        }
        return super.onBackPressed();
    }

    /**
     * Only looks up the child by the "playback_fragment" tag and casts it; it returns null when no
     * player has been added yet.
     */
    private PlaybackMobileFragment isPremierStatusDifferent(){
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag("playback_fragment");
        if (fragment != null) {
            return (PlaybackMobileFragment) fragment;
        }
        return null;
    }

    /**
     * A related list is fetched only when the module has custom fields with a swim-lane endpoint.
     * Otherwise the flow goes on with an empty list so the player and extras still load.
     */
    private void loadSwimLane(Manifest.Module module) {
        if (module != null && module.getCustomFields() != null &&
                module.getCustomFields().getSwimLaneEndpoint() != null) {
            loadContent(module.getCustomFields().getSwimLaneEndpoint(), episodePost, null).subscribe(this::onSwimLaneData,
                    this::onSwimLaneError);
        } else {
            setRelatedPosts(new ArrayList<>());
            showLoadingScreen(false);
        }
    }

    /**
     * Does not hide the loading screen; bindExtras does that once the extras are bound.
     */
    private void onSwimLaneData(MetaData data) throws Exception{
        setRelatedPosts(data.getPosts());
    }

    /**
     * A failed related list degrades to an empty one, so the player is still shown.
     */
    private void onSwimLaneError(Throwable throwable) throws Exception{
        setRelatedPosts(new ArrayList<>());
        showLoadingScreen(false);
    }

    /**
     * Shows or updates the player with the new list, then scans the manifest for extras modules,
     * so the player is set up before the extras arrive. getManifest() must be non-null here.
     */
    private void setRelatedPosts(ArrayList<Post> relatedPosts){
        this.relatedPosts = relatedPosts;
        showPlayerFor(episodePost,this.relatedPosts,false);
        onManifestReceived(getManifest());
    }

    /**
     * The first call adds a new player under the tag, and later calls pass new data to the
     * existing one. commit() is asynchronous, so the listener is set before the new child
     * attaches.
     */
    void showPlayerFor(Post post, ArrayList<Post> posts, boolean startPlaybackOnWindowFocus) {
        FragmentManager fm = getChildFragmentManager();
        PlaybackMobileFragment fragment = (PlaybackMobileFragment) fm.findFragmentByTag("playback_fragment");
        if (fragment == null) {
            PlaybackMobileFragment playbackMobileFragment = PlaybackMobileFragment.newInstance(post, false, posts, layoutKey, showPost,
                    startPlaybackOnWindowFocus);
            fm.beginTransaction().add(R.id.playback_fragment_container, playbackMobileFragment, "playback_fragment").commit();
            playbackMobileFragment.setPlaybackListener(this);
        } else {
            fragment.updateData(post,posts,startPlaybackOnWindowFocus);
            // The up-next start happens only on the update path; a newly added player leaves
            // pendingUpNext set.
            if(pendingUpNext){
                fragment.startPlaybackFromUpNextIfNeed();
                pendingUpNext = false;
            }
        }
    }

    /**
     * Every "video-list-item" or "content-list-item" module starts its own load, and each
     * overwrites layoutKeyExtras, so with several modules the last one in manifest order wins. On
     * error the trace is printed and the previous extras are bound again.
     */
    private void onManifestReceived(Manifest manifest) {
        for (Manifest.Module module : manifest.getConfigs().getModules()) {
            String moduleType = module.getType();
            if ("video-list-item".equals(moduleType) || "content-list-item".equals(moduleType)) {
                layoutKeyExtras = module.getDisplay().getLayout();
                loadContent(module).subscribe(metaData -> onExtrasDataLoaded(module,metaData),
                        throwable -> {
                            onManifestError(throwable);
                            bindExtras(extrasModule, extrasPosts);
                        });
            }
        }
    }

    /**
     * When several extras loads succeed, each replaces the previous list, so the last one to
     * finish is what shows.
     */
    private void onExtrasDataLoaded(Manifest.Module module, MetaData data) throws Exception {
        extrasPosts = data.getPosts();
        extrasModule = module;
        bindExtras(extrasModule,extrasPosts);
    }

    private static void onManifestError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    /**
     * Needs the view to exist. The title changes only for a non-null module; the list, title and
     * toolbar show only for a non-empty list. callManifestLoaded creates a fresh adapter, so it
     * must run before extrasAdapter is used. A null list leaves the new adapter empty, and the
     * loading screen is always hidden.
     */
    private void bindExtras(Manifest.Module module,ArrayList<Post> posts){
        if(rvEpisodeExtras == null) {
            return;
        }
        if (module != null) {
            tvExtrasTitle.setText(module.getDisplay().getTitle());
        }
        boolean visibility = posts != null && posts.size() > 0;
        rvEpisodeExtras.setVisibility(visibility ? View.VISIBLE : View.GONE);
        updateToolbarScroll(visibility);
        tvExtrasTitle.setVisibility(visibility ? View.VISIBLE : View.GONE);
        callManifestLoaded();
        extrasAdapter.setSectionTitle(layoutKeyExtras);
        if(posts!=null) {
            extrasAdapter.setData(posts);
        }
        showLoadingScreen(false);
    }

    /**
     * Applies only for the DEFAULT screen qualifier. With extras, the offset listener is added and
     * the collapsing bar scrolls until collapsed; without them, the params are set again as they
     * were and the toolbar is hidden.
     */
    private void updateToolbarScroll(boolean visibility) {
        if (MobileUtils.getScreenQualifier(getContext()) == ScreenQualifier.DEFAULT) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();

            if (visibility) {
                appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            }

            collapsingToolbarLayout.setLayoutParams(params);
            toolbar.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every scroll offset change updates both the description fade and the title background.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        fadeDescription(appBarLayout, verticalOffset);
        updateTitleBackground(appBarLayout, verticalOffset);
    }

    /**
     * The int is LinearLayoutManager's orientation, not a span count: 0 is HORIZONTAL on SW_600
     * screens and 1 is VERTICAL elsewhere. Each call replaces both the adapter and the layout
     * manager.
     */
    private void callManifestLoaded() {
        int spanCount = MobileUtils.getScreenQualifier(getContext()) == ScreenQualifier.SW_600 ? 0 : 1;
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getContext(), spanCount, false);
        extrasAdapter = new ContentDetailExtrasAdapter(this);
        rvEpisodeExtras.setAdapter(extrasAdapter);
        rvEpisodeExtras.setLayoutManager(gridLayoutManager);
    }

    /**
     * Alpha falls linearly with the collapse. For a scroll range of 300: offset 0 gives 1, offset
     * -150 gives 150/300 = 0.5, and offset -300 gives 0.
     */
    private void fadeDescription(AppBarLayout appBarLayout, int offset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        float alpha = (float) (totalScrollRange - Math.abs(offset)) / (float) (totalScrollRange);

        clDescription.setAlpha(alpha);
    }

    /**
     * Both thresholds sit near half the range. For a range of 401: half is 200, x is -200 and y is
     * -201. At offsets at or below y the solid page background is applied; at offsets at or above
     * x it is transparent. Because titleShown is false after each apply, the next callback only
     * sets it true, so changes land on alternate callbacks.
     */
    private void updateTitleBackground(AppBarLayout appBarLayout, int offset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        int endScrollPointToStartAnimating = totalScrollRange / 2;
        int x = endScrollPointToStartAnimating * -1;
        int y = (totalScrollRange - endScrollPointToStartAnimating) * -1;
        if (offset <= y && titleShown) {
            MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setContentShowNameBackground(flShowNameContainer);
            appBarLayout.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor()));
            titleShown = false;
        } else if (offset >= x && titleShown) {
            flShowNameContainer.setBackgroundColor(Color.TRANSPARENT);
            MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setContentAppBarLayoutTransparentColor(appBarLayout);
            titleShown = false;
        } else {
            titleShown=true;
        }
    }

    /**
     * Stops the player from restarting on resume before leaving for the extra's own screen, which
     * is chosen by its post type.
     */
    @Override
    public void onExtrasClicked(Post post) {
        PlaybackMobileFragment playbackMobileFragment = isPremierStatusDifferent();
        if(playbackMobileFragment!=null) {
            playbackMobileFragment.setStartPlaybackOnResume(false);
        }
        AnalyticsManager.sendUserSelectedExtraFromPlayback();
        getBaseActivity().navigateToActivity(post, post.getPostType(), null);
    }

    /**
     * A null post is ignored. Clearing episodePost, the download button and the extras makes the
     * next onManifestLoaded2 fetch again instead of rebinding old data. pendingUpNext marks that
     * load as an up-next transition.
     */
    @Override
    public void onEpisodeChanged(Post post) {
        if(post!=null){
            episodePost = null;
            if (downloadImageButton != null) {
                downloadImageButton.setPost(null);
                downloadImageButton.setVisibility(View.GONE);
            }
            extrasModule = null;
            extrasPosts = null;
            pendingUpNext = true;
            updateSelectedPost(post);
            updateScreen();
        }
    }

    /**
     * Ignored on phones. Entering applies the fullscreen constraints; leaving restores the split
     * layout through registerConnectivityReceiver. In both cases the activity's fullscreen mode
     * and download controls are then updated.
     */
    @Override
    public void onToggleFullScreen(boolean shouldFullScreen) {
        if(!MobileAppClass.Companion.isTablet()) return;
        PlaybackFullScreenHelper fullScreenHelper = PlaybackFullScreenHelper.get();
        fullScreenHelper.forceEnableFullscreen(shouldFullScreen);
        fullScreen = shouldFullScreen;
        if(shouldFullScreen) {
            restoreFromManifest();
        }else{
           registerConnectivityReceiver();
        }
        fullScreenHelper.changeFullScreenMode(getBaseActivity());
        getBaseActivity().updateDownloadControlsVisibility();
    }

    /**
     * Fullscreen layout: the player is pinned to the parent's bottom and right on a black
     * background, and the description, extras list and title are hidden. The root view must be a
     * ConstraintLayout; with no view it returns.
     */
    private void restoreFromManifest(){
        if (getView() == null) return;
        PlaybackFullScreenHelper.get().forceEnableFullscreen(true);
        PlaybackFullScreenHelper.get().changeFullScreenMode(getBaseActivity());
        ConstraintLayout mainConstraintLayoutToChange = (ConstraintLayout) getView();

        ConstraintSet applyConstraintSet = new ConstraintSet();

        applyConstraintSet.clone(mainConstraintLayoutToChange);

        applyConstraintSet.clear(R.id.playback_fragment_container, ConstraintSet.BOTTOM);
        playbackFragmentContainer.setBackgroundColor(Color.BLACK);
        applyConstraintSet.setDimensionRatio(R.id.playback_fragment_container, "0:0");
        applyConstraintSet.connect(R.id.playback_fragment_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        applyConstraintSet.connect(R.id.playback_fragment_container, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

        applyConstraintSet.setVisibility(R.id.desc_container, ConstraintSet.GONE);
        applyConstraintSet.setVisibility(R.id.rv_extra_from_episode, ConstraintSet.GONE);
        applyConstraintSet.setVisibility(R.id.tv_extras_title, ConstraintSet.GONE);

        applyConstraintSet.applyTo(mainConstraintLayoutToChange);
        getView().setBackgroundColor(Color.BLACK);
    }

    /**
     * Despite its name, this applies the non-fullscreen tablet layout: the player at 16:9 ending
     * at the guideline, the description shown, and the branding background restored over the black
     * one.
     */
    private void registerConnectivityReceiver() {
        if (getView() == null) return;

        PlaybackFullScreenHelper.get().changeFullScreenMode(getBaseActivity());
        ConstraintLayout mainConstraintLayoutToChange = (ConstraintLayout) getView();

        ConstraintSet applyConstraintSet = new ConstraintSet();

        applyConstraintSet.clone(mainConstraintLayoutToChange);

        applyConstraintSet.clear(R.id.playback_fragment_container, ConstraintSet.RIGHT);

        playbackFragmentContainer.setBackgroundColor(Color.TRANSPARENT);

        applyConstraintSet.setDimensionRatio(R.id.playback_fragment_container, "16:9");

        applyConstraintSet.connect(R.id.playback_fragment_container, ConstraintSet.BOTTOM, R.id.guideline_portrait, ConstraintSet.TOP);

        applyConstraintSet.setVisibility(R.id.desc_container, ConstraintSet.VISIBLE);

        // Visibility follows the adapter's item count rather than extrasPosts; before the first
        // bindExtras there is no adapter, so the list and title stay hidden.
        if (rvEpisodeExtras != null && rvEpisodeExtras.getAdapter() != null && rvEpisodeExtras.getAdapter().getItemCount() != 0) {

            applyConstraintSet.setVisibility(R.id.rv_extra_from_episode, ConstraintSet.VISIBLE);
            applyConstraintSet.setVisibility(R.id.tv_extras_title, ConstraintSet.VISIBLE);
        }
        else{
            applyConstraintSet.setVisibility(R.id.rv_extra_from_episode, ConstraintSet.GONE);
            applyConstraintSet.setVisibility(R.id.tv_extras_title, ConstraintSet.GONE);
        }

        applyConstraintSet.applyTo(mainConstraintLayoutToChange);
        MobileAppClass.Companion.getUiAdaptersProvider().provideContentDetailsScreenAdapter().setBrandingBackground(getContext(), branding, getView());
    }



    /**
     * Despite its name, this locks a phone to portrait. It applies to items that are neither a
     * movie nor a video extra, when there is no attached post or the current time is before the
     * attached post's restricted-publish time. For example, a value of 1000 with now at 900 locks.
     * It needs episodePost and an attached activity.
     */
    private void unregisterConnectivityReceiver() {
        boolean isPhone = !MobileAppClass.Companion.isTablet();
        // Divided into whole seconds, the unit used in the comparison with the restricted-publish
        // field.
        long currentTime = System.currentTimeMillis() / 1000L;
        if (isPhone && !episodePost.getPostType().equals("video_movie") && !VideoUrl.isVideoExtra(episodePost)
                && (episodePost.getAttached() == null || currentTime < episodePost.getAttached().getMeta().getAmcnFieldVideoRestrictedPublish())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Picks one of four layouts from orientation and device type, then asks for a new layout pass
     * so the constraint changes take effect.
     */
    private void onNetworkAvailable() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (MobileAppClass.Companion.isTablet()) {
                applyTabletPortraitLayout();
            } else {
                applyPortraitLayout();
            }
        } else {
            if (MobileAppClass.Companion.isTablet()) {
                applyTabletLandscapeLayout();
            } else {
                applyLandscapeLayout();
            }
        }
        if (getView() != null) {
            getView().requestLayout();
        }
    }

    /**
     * Phone portrait: the show name and content area are visible, and the player's bottom is
     * cleared so its height comes from its other constraints.
     */
    private void applyPortraitLayout() {
        if (getView() == null) return;

        PlaybackFullScreenHelper.get().changeFullScreenMode(getBaseActivity());
        ConstraintLayout mainConstraintLayoutToChange = (ConstraintLayout) getView();
        ConstraintSet applyConstraintSet = new ConstraintSet();
        applyConstraintSet.clone(mainConstraintLayoutToChange);
        applyConstraintSet.setVisibility(R.id.fl_show_name_container, View.VISIBLE);
        applyConstraintSet.setVisibility(R.id.cl_content, View.VISIBLE);
        applyConstraintSet.clear(R.id.playback_fragment_container, ConstraintSet.BOTTOM);
        applyConstraintSet.applyTo(mainConstraintLayoutToChange);
        getView().setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Phone landscape: running transitions are ended first so none of them animates over the new
     * constraints. The name and content areas are hidden, and the player is stretched to the
     * parent's bottom on black.
     */
    private void applyLandscapeLayout() {
        if (getView() == null) return;

        PlaybackFullScreenHelper.get().changeFullScreenMode(getBaseActivity());
        ConstraintLayout mainConstraintLayoutToChange = (ConstraintLayout) getView();
        TransitionManager.endTransitions(mainConstraintLayoutToChange);
        ConstraintSet applyConstraintSet = new ConstraintSet();
        applyConstraintSet.clone(mainConstraintLayoutToChange);
        applyConstraintSet.setVisibility(R.id.fl_show_name_container, View.GONE);
        applyConstraintSet.setVisibility(R.id.cl_content, View.GONE);
        applyConstraintSet.connect(R.id.playback_fragment_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        applyConstraintSet.applyTo(mainConstraintLayoutToChange);
        getView().setBackgroundColor(Color.BLACK);
    }

    /**
     * Resets through registerConnectivityReceiver first, then clears the player's bottom link set
     * there. The description is stacked under the player down to the guideline, whose position
     * comes from a fraction resource.
     */
    private void applyTabletPortraitLayout() {
        registerConnectivityReceiver();
        if (getView() == null) return;

        ConstraintLayout mainConstraintLayout = (ConstraintLayout) getView();
        ConstraintSet appleTabletPortraitLayout = new ConstraintSet();

        appleTabletPortraitLayout.clone(mainConstraintLayout);
        appleTabletPortraitLayout.connect(R.id.playback_fragment_container, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        appleTabletPortraitLayout.clear(R.id.playback_fragment_container, ConstraintSet.BOTTOM);
        appleTabletPortraitLayout.setGuidelinePercent(R.id.guideline_portrait, getResources().getFraction(R.fraction.content_details_guideline_percent, 1, 1));
        appleTabletPortraitLayout.connect(R.id.desc_container, ConstraintSet.TOP, R.id.playback_fragment_container, ConstraintSet.BOTTOM);
        appleTabletPortraitLayout.connect(R.id.desc_container, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        appleTabletPortraitLayout.connect(R.id.desc_container, ConstraintSet.BOTTOM, R.id.guideline_portrait, ConstraintSet.TOP);
        appleTabletPortraitLayout.applyTo(mainConstraintLayout);
    }

    /**
     * Player on the left and description to its right, spanning from the top to the player's
     * bottom. A saved fullscreen state is applied again once and the flag is cleared, so later
     * rotations don't repeat it.
     */
    private void applyTabletLandscapeLayout() {
        if (getView() == null) return;

        ConstraintLayout mainConstraintLayout = (ConstraintLayout) getView();
        ConstraintSet appleTabletLandscapeLayout = new ConstraintSet();

        appleTabletLandscapeLayout.clone(mainConstraintLayout);
        appleTabletLandscapeLayout.connect(R.id.playback_fragment_container, ConstraintSet.BOTTOM, R.id.guideline_portrait, ConstraintSet.TOP);
        appleTabletLandscapeLayout.clear(R.id.playback_fragment_container, ConstraintSet.RIGHT);
        appleTabletLandscapeLayout.setGuidelinePercent(R.id.guideline_portrait, getResources().getFraction(R.fraction.content_details_guideline_percent, 1, 1));
        appleTabletLandscapeLayout.connect(R.id.desc_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        appleTabletLandscapeLayout.connect(R.id.desc_container, ConstraintSet.LEFT, R.id.playback_fragment_container, ConstraintSet.RIGHT);
        appleTabletLandscapeLayout.connect(R.id.desc_container, ConstraintSet.BOTTOM, R.id.playback_fragment_container, ConstraintSet.BOTTOM);
        appleTabletLandscapeLayout.applyTo(mainConstraintLayout);

        if(fullScreen) {
            restoreFromManifest();
            fullScreen = false;
        }
    }

    /**
     * Builds the stored item from the post, layout key and license URL, and turns the video's
     * expiration into a long. The item is serialized to JSON, and the DASH download is queued
     * under the post's pid; results come back to onSuccess or onFailure.
     */
    private void startDownload(VideoUrl videoUrl, VideoStreamData videoStreamData) throws Exception {
        String videoStreamUrl = videoStreamData.getStreamUrl();
        DownloadedItem downloadedItem = new DownloadedItem();
        downloadedItem.setPost(episodePost);
        downloadedItem.setDisplayLayout(layoutKey);
        downloadedItem.setLicenseUrl(videoStreamData.getLicenseUrl());

        long expirationLong = DownloadUtils.getExpirationDate(videoUrl.getVideoData().getExpirationDate());

        Gson gson = new Gson();
        String mediaData = gson instanceof Gson ? GsonInstrumentation.toJson(gson, downloadedItem) : gson.toJson(downloadedItem);
        DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).downloadDash(videoStreamUrl, Util.getPostPid(episodePost),
                mediaData, expirationLong, this);

    }

    /**
     * Error path of the stream-URL lookup: the button returns to state 0 and the exception message
     * is shown, or the generic text when it is empty. This runs only from the button's own click
     * handler, so the button exists.
     */
    private void callManifestFailed(Throwable e) throws Exception {
        downloadImageButton.setState(0);
        showDownloadError(e.getMessage());
    }

    /**
     * Checks run in order: an empty pid stops; a passively logged-out user goes to sign-in with
     * request code 42; button state 4 stops. Any nonzero engine status opens the options dialog.
     * Otherwise state 4 is set and the stream URL is fetched on a new thread, with the result on
     * the main thread.
     */
    @Optional
    @OnClick(R.id.download_button)
    public void onDownloadClicked() {
        String pid = Util.getPostPid(episodePost);
        int status = DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getAssetDownloadStatus(pid);

        if (TextUtils.isEmpty(pid)) {
            return;
        }
        if (AdobeHelper.isUserPassivelyLoggedOut()) {
            Intent intent = SignInMobileActivity.getIntent(getBaseActivity());
            intent.putExtra("show_x_button", true);
            startActivityForResult(intent, 42);
            return;
        }

        // State 4 is set right before a lookup starts, so taps while one is pending do nothing.
        if (downloadImageButton.getState() == 4) {
            return;
        }

        if (status != 0) {
            DownloadOptionsDialog fragment = DownloadOptionsDialog.newInstance(episodePost);
            fragment.show(getChildFragmentManager(), null);
        } else {
            downloadImageButton.setState(4);
            VideoUrl videoUrl = new VideoUrl();
            // The attached post is preferred when present as the source of the stream URL.
            Post post = episodePost.getAttached() != null ? episodePost.getAttached() : episodePost;
            addDisposable(videoUrl.getStreamDownloadableUrlObservable(post).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(videoStreamData -> startDownload(videoUrl, videoStreamData),
                            this::callManifestFailed));
        }
    }

    /**
     * The description dialog opens only when slot 4's text is cut short compared with its full
     * slot_4 value; taps on a fully visible description do nothing.
     */
    @Optional
    @OnClick(R.id.layout_content_details_slot_4)
    public void showDescClick() {
        if (Util.isTextEllipsized(layoutContentDetailsSlot4, Util.getTextValue(episodePost, layoutKey, "slot_4"))) {
            AboutShowMobileFragment f = AboutShowMobileFragment.newInstance(episodePost,layoutKey,"slot_2","slot_4");
            f.show(getChildFragmentManager(),"about_show_dialog");
        }
    }

    /**
     * At most one dialog shows at a time; a second error while one is showing is dropped. A null
     * or empty description falls back to the generic message, and the dialog is kept so onPause
     * can dismiss it.
     */
    private void showDownloadError(@Nullable String description) {
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        String actualDescription = TextUtils.isEmpty(description) ? getString(R.string.download_general_error_msg)
                : description;
        errorDialog = new AlertDialog.Builder(getBaseActivity(), R.style.DownloadInfoDialog)
                .setTitle(R.string.download_error_title)
                .setMessage(actualDescription)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Turns a string resource into text for the shared download error dialog.
     */
    private void showErrorStringRes(@StringRes int resId) {
        showDownloadError(getString(resId));
    }

    /**
     * The engine's message is ignored in favor of the generic text, and nothing happens when the
     * layout has no download button.
     */
    @Override
    public void onFailure(String message) {
        if (downloadImageButton != null) {
            downloadImageButton.setState(0);
            showErrorStringRes(R.string.download_general_error_msg);
        }
    }

    /**
     * A successful queue needs no handling here; the button's state is not changed by this
     * callback.
     */
    @Override
    public void onSuccess(String message) {
    }
}
