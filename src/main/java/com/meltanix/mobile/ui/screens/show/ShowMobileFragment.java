/*
 * Shows one show's detail screen: a hero header, a season picker, a pager with one tab per
 * "content-list-item" module, and the start of episode downloads. Loading runs as a chain: onStart
 * or updateManifest calls isPremierStatusDifferent, which loads the "show-hero" module;
 * onHeroLoaded then loads the season list; selectInitialSeason picks a season for onItemSelected;
 * that method loads every tab module one after another, and buildPages builds the adapter. The
 * flags loadingInProgress and pagesLoaded are shared across this chain and stop a second load
 * while one is running. Download clicks fetch a stream URL and queue it with DownloadEngine, whose
 * AddToQueueListener callbacks reset the episode's downloading state.
 */
package com.meltanix.mobile.ui.screens.show;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.FilterClick;
import com.dravetec.core.analytics.events.FilterSwipe;
import com.dravetec.core.analytics.events.Info;
import com.dravetec.core.analytics.events.SeasonDropdownExpand;
import com.dravetec.core.api.videourl.VideoStreamData;
import com.dravetec.core.api.videourl.VideoUrl;
import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.dravetec.downloads.DownloadEngine;
import com.dravetec.downloads.listeners.AddToQueueListener;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.model.downloads.DownloadedItem;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;
import com.meltanix.mobile.ui.basecomponents.overlay.BaseMobilePickerFragment;
import com.meltanix.mobile.ui.screens.downloads.DownloadOptionsDialog;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;
import com.meltanix.mobile.ui.screens.show.about.AboutShowMobileFragment;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInTabletActivity;
import com.meltanix.mobile.ui.utils.DownloadUtils;
import com.meltanix.mobile.ui.utils.MobileUtils;
import com.meltanix.mobile.ui.utils.ScreenQualifier;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.wetv.WEtviPhoneApp.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the season picker's select listener, the pager adapter's episode click listener, the
 * download queue listener and the manifest update target, so every callback below returns to this
 * fragment.
 */
public class ShowMobileFragment extends BaseMobileFragment implements AddToQueueListener,
        BaseMobilePickerFragment.ItemSelectListener<Post>,
        ShowMobilePagerAdapter.ShowEpisodeClickListener, UpdateManifestListener {

    private static final String TAG = ShowMobileFragment.class.getSimpleName();

    @BindView(R.id.show_poster) ImageView showPoster;
    @BindView(R.id.show_logo) ImageView showLogo;
    @BindView(R.id.tv_short_name) TextView posterShowTitle;
    @BindView(com.meltanix.mobile.R.id.show_season) TextView showSeason;
    @BindView(R.id.show_title) TextView showTitle;
    @BindView(R.id.show_description) TextView showDescription;
    @BindView(R.id.show_tune_in_time) TextView showInTuneTime;
    @BindView(R.id.tab_layout) TabLayout tabLayout;
    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.about_show) ImageView aboutShowImageView;

    /**
     * Show post the header is drawn from; set from the fragment arguments, then replaced by the
     * hero response when the passed post has no meta or a zero id.
     */
    private Post selectedShow;
    /**
     * Season whose tabs are shown; saved and restored across recreation so the same season is
     * loaded again.
     */
    private Post selectedSeason;

    private ShowMobilePagerAdapter pagerAdapter;
    /**
     * Pager position kept across season changes and recreation; buildPages moves the pager back to
     * it.
     */
    private int currentPageIndex = 0;

    private AlertDialog downloadErrorDialog;

    /**
     * True only after buildPages finishes; isPremierStatusDifferent reloads while it is false.
     */
    private boolean pagesLoaded = false;
    private boolean secondaryExtras = false;
    /**
     * One-shot request to open the pager at index 1 once the pages are built.
     */
    private boolean showExtrasTab;

    private String heroLayout;
    private String contentListLayout;

    /**
     * Season name asked for by the incoming post's request args; used only when no season was
     * restored.
     */
    private String initialSeasonName;

    /**
     * contentListModules, moduleWrappers and contentListItemLayouts are filled together in
     * onHeroLoaded, so index i refers to the same module in all three; onItemSelected relies on
     * this.
     */
    private List<Manifest.Module> contentListModules = new ArrayList<>();
    private List<ModuleWrapper> moduleWrappers = new ArrayList<>();
    private List<String> contentListItemLayouts = new ArrayList<>();

    private ArrayList<Post> seasonList = new ArrayList<>();

    private AmcnFieldShowBranding showBranding;

    /**
     * Raw season posts from the content-list module; null until the season request succeeds.
     */
    private List<Post> seasonPosts;

    /**
     * Subscription for the current season's page loads; while it is not disposed, further season
     * selections are ignored.
     */
    private Disposable itemSelectDisposable;

    /**
     * Set when a load chain starts and cleared on every path that ends it, so onStart and
     * updateManifest cannot start a second chain.
     */
    private boolean loadingInProgress = false;

    //region initializers
    public static ShowMobileFragment newInstance(Post actionPost, boolean secondaryExtras, Manifest manifest) {
        // Bundles the post, the extras mode and the manifest; onCreate reads them back under the
        // same keys.
        Bundle args = new Bundle();
        args.putSerializable("SELECTED_POST", actionPost);
        args.putBoolean("SECONDARY_EXTRAS", secondaryExtras);
        args.putSerializable("manifest", manifest);

        ShowMobileFragment fragment = new ShowMobileFragment();
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The manifest is set before super.onCreate runs, so it is in place while the base class's
        // onCreate executes.
        if (getArguments() != null && getArguments().getSerializable("manifest") != null) {
            setManifest((Manifest) getArguments().getSerializable("manifest"));
        }else{
            Logger.e( TAG, "No manifest passed" );
        }
        super.onCreate(savedInstanceState);

        // getBoolean returns false when the key is missing, so this only copies a true value.
        if (getArguments() != null && getArguments().getBoolean("SECONDARY_EXTRAS")) {
            secondaryExtras = getArguments().getBoolean("SECONDARY_EXTRAS");
        }

        //find showBranding
        if(getSelectedPost().getMeta() != null && getSelectedPost().getMeta().getAmcnFieldShowBranding() != null)
            showBranding = getSelectedPost().getMeta().getAmcnFieldShowBranding();

        // On recreation the saved season and page win; the season and extras request args are read
        // only on a first start.
        if (savedInstanceState != null) {
            if(savedInstanceState.containsKey("selected_season"))
                selectedSeason = (Post) savedInstanceState.getSerializable("selected_season");

            currentPageIndex = savedInstanceState.getInt("current_selected_page", 0);

        } else if (getSelectedPost().getNextRequestedArgs().containsKey("season")) {
            initialSeasonName = (String) getSelectedPost().getNextRequestedArgs().get("season");

            // Removing "extras" from the post's args makes the jump to the extras tab happen once
            // for this post.
            if (getSelectedPost().getNextRequestedArgs().containsKey("extras")) {
                getSelectedPost().getNextRequestedArgs().remove("extras");
                showExtrasTab = true;
            }
        }

        // After recreation the child fragment manager brings back an open season dialog without
        // its listener, so it is reattached here.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("seasons_dialog");
        if (fragment != null) {
            ((SeasonsMobileDialogFragment)fragment).setOnItemSelectListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a manifest there are no modules to load, so the load chain is not started.
        if(getManifest() != null)
            isPremierStatusDifferent();

        // When coming back to the screen, the existing adapter refreshes its episode rows.
        if (pagerAdapter != null)
            pagerAdapter.notifyEpisodesChanged();

    }

    @Override
    public void updateManifest(Manifest manifest) {
        // A new manifest goes through the same check as onStart, so it only reloads when nothing
        // is built yet or the premier status changed.
        setManifest( manifest );
        isPremierStatusDifferent();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the per-episode downloading flags, and a shown download error dialog is dismissed
        // so it does not outlive the screen.
        if (pagerAdapter != null)
            pagerAdapter.clearDownloadingStatuses();

        if (downloadErrorDialog != null)
            downloadErrorDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (selectedSeason != null)
            outState.putSerializable("selected_season", selectedSeason);

        // Read back in onCreate as current_selected_page, with 0 as the default.
        outState.putInt("current_selected_page", currentPageIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.meltanix.mobile.R.layout.fragment_mobile_show, container, false);
        ButterKnife.bind(this, view);

        // Color.parseColor throws IllegalArgumentException on an unparseable string, so the
        // configured button color must be a valid color string.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationControlsColors().getButtonColor()));
        // Tabs are generated from the pager adapter's page titles; buildPages later replaces each
        // tab's view with a custom one.
        tabLayout.setupWithViewPager(viewPager);

        //region OnPageChangeListener for season pager adapter
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Tells a user swipe apart from a tab tap or a programmatic page change, so the right
            // analytics event is sent.
            boolean isSwiping = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String tabname = "";
                // Kept up to date on every change so onSaveInstanceState and buildPages restore
                // the page the user was on.
                currentPageIndex = position;
                if(tabLayout.getTabAt(position) != null && tabLayout.getTabAt(position).getText() != null) {
                    tabname = tabLayout.getTabAt(position).getText().toString();
                }
                // A page change that follows a drag sends FilterSwipe; any other change, including
                // setCurrentItem in buildPages, sends FilterClick.
                if (isSwiping) {
                    AnalyticsManager.sendEvent(new FilterSwipe(tabname, selectedShow));
                    isSwiping = false;
                } else {
                    FilterClick event = new FilterClick(tabname, selectedShow);
                    AnalyticsManager.sendEvent(event);
                }
                // Also sends the screen event for the new tab, using extras_list when the tab
                // title contains "extra".
                onNetworkAvailable();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING; the flag is cleared once the
                // resulting page selection has been reported.
                if (state == 1)
                    isSwiping = true;
            }
        });
        //endregion

        /**
         * Sundance Film Festival should not have tab layout, so skip all seasons filter here
         */
        if(getSelectedPost().getMeta() != null && getSelectedPost().getMeta().getAmcnFieldRelationShowName()!= null && "sundance-film-festival".equalsIgnoreCase(getSelectedPost().getMeta().getAmcnFieldRelationShowName())){
            // The pager still gets its pages; only the tab strip is hidden for this show.
            tabLayout.setVisibility(View.GONE);
        }

        posterShowTitle.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));

        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setShowTuneInTimeColor(showInTuneTime);
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setShowDetailsCollapsedTitleColor(showTitle);

        return view;
    }

    /**
     * Loads the hero module unless the pages are already loaded with an unchanged premier status
     * or a load is already in progress.
     */
    private void isPremierStatusDifferent(){
        // Skips loading when the pages are built and the premier status is unchanged, or when a
        // load has already started; loadingInProgress is cleared at the end of buildPages, when
        // the load fails, or when a step finds nothing more to load.
        if ((!pagesLoaded || isPremierStatusChanged()) && !loadingInProgress) {
            // The flag is set before any request so that a second onStart or updateManifest during
            // the load cannot start another chain.
            loadingInProgress = true;
            selectedShow = getSelectedPost();
            if (selectedShow == null) {
                loadingInProgress = false;
                return;
            }

            // Each "show-hero" module starts its own load, and heroLayout ends up as the layout of
            // the last one; with none, nothing else will clear the flag, so it is cleared here.
            boolean heroFound = false;
            for (Manifest.Module module : getManifest().getConfigs().getModules()) {
                if (module.getType().equals("show-hero")) {
                    heroLayout = module.getDisplay().getLayout();
                    heroFound = true;
                    loadHeroModule(module);
                }
            }
            if (!heroFound) {
                loadingInProgress = false;
            }

            // A passed post that already has meta and a nonzero id fills the header at once;
            // otherwise onHeroLoaded fills it from the loaded post.
            if (selectedShow.getMeta() != null && selectedShow.getId() != 0)
                restoreFromManifest();
        }
    }

    private void callManifestLoaded() {
        // An empty slot_3 text in the hero layout means there is no about content, so the about
        // button is hidden.
        String fieldValue = Util.getTextValue(selectedShow, heroLayout, "slot_3");
        aboutShowImageView.setVisibility(fieldValue.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void loadHeroModule(Manifest.Module module) {
        // Success continues in onHeroLoaded; a failure clears loadingInProgress and shows the
        // error screen.
        loadContent(module)
                .subscribe(this :: onHeroLoaded,
                           this :: callManifestFailed);
    }

    private void onHeroLoaded(MetaData metaData) throws Exception {
        // An empty hero response ends the chain with the generic error further down.
        Post post = metaData.getFirstPostOrNull();

        if (post != null) {
            // Branding from the loaded post replaces the branding read in onCreate; it is later
            // passed to the pager adapter and the episode screens.
            showBranding = post.getMeta().getAmcnFieldShowBranding();
            // The loaded post replaces a placeholder that had no meta or a zero id. A post that
            // was opened as "type_about_show" keeps that type, so the about dialog opens straight
            // away.
            if (selectedShow.getMeta() == null || selectedShow.getId() == 0) {
                if (selectedShow.getPostType().equals("type_about_show")) {
                    post.setPostType("type_about_show");
                }
                selectedShow = post;
                restoreFromManifest();

                if (selectedShow.getPostType().equals("type_about_show")) {
                    onAboutShowClicked();
                }
            }
            callManifestLoaded();
            // The tab indicator takes the loaded post's accent color, replacing the network button
            // color set in onCreateView.
            tabLayout.setSelectedTabIndicatorColor(MobileUtils.getAccentColor(post));

            // The lists are cleared because this method runs again on each reload; without this,
            // tabs would pile up.
            contentListModules.clear();
            moduleWrappers.clear();
            contentListItemLayouts.clear();
            Manifest.Module seasonModule = null;

            // The last "content-list" module gives the season list layout and source; each
            // "content-list-item" module becomes one tab, in manifest order.
            for (Manifest.Module module : getManifest().getConfigs().getModules()) {
                if (module.getType().equals("content-list")) {
                    contentListLayout = module.getDisplay().getLayout();
                    seasonModule = module;
                } else if (module.getType().equals("content-list-item")) {
                    contentListItemLayouts.add(module.getDisplay().getLayout());
                    contentListModules.add(module);
                    moduleWrappers.add(new ModuleWrapper(module, null));
                }
            }

            // Seasons are requested for the loaded post; with no season module the chain ends here
            // without tabs.
            if (seasonModule != null) {
                loadContent(seasonModule, post)
                        .subscribe(this :: onSeasonsLoaded,
                                   this :: onManifestError);
            } else {
                loadingInProgress = false;
            }

        } else {
            loadingInProgress = false;
            showGenericError();
        }

    }

    /**
     * loadSeasons uses showBranding only as a pass-through; the season chosen there starts the
     * page loads.
     */
    private void onSeasonsLoaded(MetaData data) throws Exception{
        seasonPosts = data.getPosts();
        loadSeasons(showBranding);
    }

    /**
     * Season list errors go to the error screen with the extra true flag, unlike hero errors in
     * callManifestFailed.
     */
    private void onManifestError (Throwable throwable) throws Exception{
        loadingInProgress = false;
        showErrorFragment(true, throwable);
    }

    private void callManifestFailed(Throwable throwable) throws Exception {
        loadingInProgress = false;
        showErrorFragment(throwable);
    }

    private void restoreFromManifest() {
        // Fills poster, title or logo, and slot_1 title from the hero layout, then fixes the title
        // padding to match the description.
        loadPosterImage(selectedShow, showPoster);
        MobileAppClass.Companion.getUiAdaptersProvider().provideShowsScreenAdapter().setHeaderTitle(getContext(), posterShowTitle, showLogo, selectedShow, heroLayout);
        Util.setTextValue(showTitle, selectedShow, heroLayout, "slot_1", "");

        // In extras mode slot_2 fills the description and the tune-in line is hidden; otherwise
        // the description is hidden and slot_2 goes to the tune-in line.
        if (secondaryExtras) {
            Util.setTextValue(showDescription, selectedShow, heroLayout, "slot_2", "");
            showInTuneTime.setVisibility(View.GONE);
        } else {

            if (showDescription != null)
                showDescription.setVisibility(View.GONE);
            Util.setTextValue(showInTuneTime, selectedShow, heroLayout, "slot_2", "");
        }


        // Must run after the description text is set, because the padding depends on whether that
        // text is empty.
        registerConnectivityReceiver();
    }

    private void loadSeasons(AmcnFieldShowBranding showBranding) {
        // Without tab modules or a season list there is nothing to load, so the chain ends without
        // building pages.
        if (moduleWrappers.isEmpty() || seasonPosts == null) {
            loadingInProgress = false;
            return;
        }

        selectInitialSeason(seasonPosts, showBranding);
    }

    private void selectInitialSeason(List<Post> seasonPosts, AmcnFieldShowBranding show) {
        // seasonList is handed to the season dialog, so it is refreshed on every load.
        seasonList.clear();
        seasonList.addAll(seasonPosts);

        // Order of choice: the restored season, then the season whose relation season name equals
        // initialSeasonName, then the first season. For seasons "1", "2", "3" and
        // initialSeasonName "2" the second one is chosen; for "5" the first one is.
        if (!seasonList.isEmpty()) {
            if (selectedSeason != null) {
                onItemSelected(selectedSeason);
            } else if (initialSeasonName != null) {
                for (int i = 0; i < seasonList.size(); i++) {
                    Post season = seasonList.get(i);

                    // Every season post needs meta with a season name here, or the comparison
                    // throws.
                    if (season.getMeta().getAmcnFieldRelationSeasonName().equals(initialSeasonName)) {
                        onItemSelected(season);
                        return;
                    }
                }

                onItemSelected(seasonList.get(0));
            } else {
                onItemSelected(seasonList.get(0));
            }
        } else {
            // An empty season list ends the chain and shows the error screen.
            loadingInProgress = false;
            showErrorFragment(new Throwable("seasons list is empty"));
        }
    }

    /**
     * Writes slot_1 of the content-list layout as the season label, between the two color calls.
     */
    private void bindSeasonHeader(Post actionPost) {
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setShowSeasonTextViewColor(showSeason);
        Util.setTextValue(showSeason, actionPost, contentListLayout, "slot_1", "");
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setShowSeasonArrowColor(showSeason,getSelectedPost());
    }

    private void registerConnectivityReceiver() {
        int margin = getResources().getDimensionPixelOffset(com.meltanix.mobile.R.dimen.mobile_show_details_show_logo_margin);

        // Bottom padding on the title: with an empty description it is always margin; with a
        // description it is 0 in extras mode and margin otherwise.
        boolean descriptionIsEmpty = showDescription.getText().toString().isEmpty();
        if (descriptionIsEmpty) {
            posterShowTitle.setPadding(0, 0, 0, margin);
        } else {
            posterShowTitle.setPadding(0, 0, 0, secondaryExtras ? 0 : margin);
        }
    }
    //endregion

    //region Module Pager initializers
    private Completable loadModulePage(ModuleWrapper wrapper, String layout, Post actionPost) {
        // showLoadingScreen(true) is called for every module page. The matching false call is made
        // once, in buildPages.
        showLoadingScreen(true);
        // Each tab request asks for attached content for the season's show name and season name.
        Map<String, String> nextRequestedArgs = new HashMap<>();

        nextRequestedArgs.put("attached", "1");
        nextRequestedArgs.put("show", actionPost.getMeta().getAmcnFieldRelationShowName());
        nextRequestedArgs.put("season", actionPost.getMeta().getAmcnFieldRelationSeasonName());
        // This changes the season post's meta, which is the same object kept in selectedSeason and
        // seasonList.
        actionPost.getMeta().setAmcnFieldRelationEpisodeName(null);
        // A failure sets the wrapper's page to null and then completes, so one failing tab does
        // not stop the concat chain or stop buildPages from running.
        return loadContent(wrapper.module, actionPost, nextRequestedArgs)
                .doOnSuccess(metaData -> onModulePageLoaded(wrapper, layout, metaData))
                .doOnError(throwable -> onModulePageError(wrapper, throwable))
                .ignoreElement()
                .onErrorComplete();
    }

    /**
     * Stores the result on the wrapper; buildPages later reads the pages back in module order.
     */
    private void onModulePageLoaded(ModuleWrapper wrapper, String layout, MetaData metaData) throws Exception {
        if (metaData != null) {
            List<Post> posts = metaData.getPosts();

            // The tab title comes from the module display title; the one-tab title comes from the
            // shows screen adapter for when only one tab is present.
            if (!posts.isEmpty()) {
                String title = wrapper.module.getDisplay().getTitle();
                String oneTabTitle = MobileAppClass.Companion.getUiAdaptersProvider().provideShowsScreenAdapter().getOneTabTitle(getSelectedPost(), wrapper.module, contentListModules);

                wrapper.page = new ShowMobilePage(title, oneTabTitle, layout, posts);
            } else {
                // A module with no posts gets no tab, and the current adapter's pages are cleared
                // until buildPages sets the new ones.
                wrapper.page = null;

                if (pagerAdapter != null)
                    pagerAdapter.clearPages();
            }
        }
    }

    /**
     * Static because it only clears the wrapper; the error itself is dropped by onErrorComplete in
     * loadModulePage.
     */
    private static void onModulePageError(ModuleWrapper wrapper, Throwable throwable) throws Exception {
        wrapper.page = null;
    }
    //endregion

    //region image loading
    private void loadPosterImage(Post showPost, ImageView view) {
        // The image is loaded only while the fragment is attached to a context.
        String url = getPosterUrl(showPost);
        if (getContext() != null) {
            ImageExtentionsKt.loadImage(view, url, 5);
        }
    }

    private String getPosterUrl(Post post) {
        String url = getImageUrl(post);

        // A season without a usable image falls back to the show's poster.
        if (TextUtils.isEmpty(url) && selectedShow != null && selectedShow.getImages() != null) {
            url = getImageUrl(selectedShow);
        }

        return url;
    }

    private String getImageUrl(Post post) {
        String url;

        // On the default screen qualifier the standard image is preferred and the wide image is
        // used if there is none; on other screens landscape uses ultra-wide and portrait uses
        // wide.
        if (MobileUtils.getScreenQualifier(getContext()).equals(ScreenQualifier.DEFAULT)) {
            url = Util.getStandardImageUrl(post.getImages());
            if (TextUtils.isEmpty(url)) {
                url = Util.getImageWideUrl(post.getImages(), true);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                url = Util.getImageUltraWideUrl(post.getImages());
            } else {
                url = Util.getImageWideUrl(post.getImages(), false);
            }
        }
        return url;
    }

    /**
     * Also called from onHeroLoaded for posts opened as "type_about_show"; the dialog receives
     * heroLayout to read its fields.
     */
    @OnClick(R.id.about_show)
    void onAboutShowClicked() {
        AnalyticsManager.sendEvent(new Info(selectedShow));
        AboutShowMobileFragment fragment = AboutShowMobileFragment
                .newInstance(selectedShow, heroLayout);
        fragment.show(getChildFragmentManager(), "about_show_dialog");
    }

    @OnClick(R.id.show_season)
    void onSeasonClicked() {
        AnalyticsManager.sendEvent(new SeasonDropdownExpand(selectedSeason));

        // The tag matches the lookup in onCreate that reattaches this listener after recreation.
        SeasonsMobileDialogFragment fragment = SeasonsMobileDialogFragment
                .newInstance(seasonList, selectedSeason, contentListLayout);
        fragment.setOnItemSelectListener(this);
        fragment.show(getChildFragmentManager(), "seasons_dialog");
    }

    /**
     * Reached from the season dialog and from selectInitialSeason.
     */
    @Override
    public void onItemSelected(Post post) {
        // While the previous selection's page loads are still running, a new selection is ignored.
        if (itemSelectDisposable != null && !itemSelectDisposable.isDisposed()) {
            return;
        }

        selectedSeason = post;

        sendScreenEventForPost(selectedSeason);
        loadPosterImage(selectedSeason, showPoster);
        bindSeasonHeader(selectedSeason);

        // One Completable per tab module; the i-th module uses the i-th item layout, which the
        // matching list order guarantees.
        List<Completable> completables = new ArrayList<>();
        for (int i = 0; i < moduleWrappers.size(); i++) {
            completables.add(loadModulePage(moduleWrappers.get(i),
                                            contentListItemLayouts.get(i),
                                            selectedSeason));
        }

        // Cleared so that onStart can trigger a reload if the pages are never built.
        pagesLoaded = false;

        // concat runs the tab requests one after another in module order; errors have already
        // become completions, so buildPages always runs at the end.
        itemSelectDisposable = Completable.concat(completables)
                .subscribe(this :: buildPages);

        // Registered with the base fragment so the subscription can be disposed with the screen.
        addDisposable(itemSelectDisposable);
    }

    /**
     * Method to build pages once all components are received
     */
    private void buildPages() throws Exception{
        // Tabs follow module order and skip modules without a page.
        List<ShowMobilePage> pages = new ArrayList<>();
        boolean downloadable = false;

        for(ModuleWrapper moduleWrapper : moduleWrappers) {
            if (moduleWrapper.page != null) {
                List<Post> posts = moduleWrapper.page.getPosts();
                int j = 0;
                // The search stops at the first downloadable video across all pages. With pages of
                // 3 and 2 posts where only post 2 of page 1 is downloadable, it checks two posts,
                // and the later loops check none.
                while (j < posts.size() && !downloadable) {
                    downloadable = MobileUtils.isVideoDownloadable(getContext(), posts.get(j), AdobeHelper.isPremierUser());
                    j++;
                }
                pages.add(moduleWrapper.page);
            }
        }

        AnalyticsManager.sendSeasonPageEvent(downloadable);

        // A new adapter is built for every season, with the current branding and entitlements.
        pagerAdapter = new ShowMobilePagerAdapter(showBranding, SharedAuthModelImpl.INSTANCE.getEntitlements(), this);
        pagerAdapter.setPages(pages);
        viewPager.setAdapter(pagerAdapter);

        // setAdapter makes the TabLayout rebuild its tabs, so the custom tab views are applied
        // after it.
        unregisterConnectivityReceiver();

        // When the saved index is past the page count the pager resets to 0; otherwise it returns
        // to the saved page without animation, provided there is at least one page.
        if (currentPageIndex > pages.size()) {
            viewPager.setCurrentItem(0);
            currentPageIndex = 0;
        } else if (pages.size() != 0) {
            viewPager.setCurrentItem(currentPageIndex, false);
        }

        // The extras request from the incoming post wins over the saved index and is used only
        // once.
        if (showExtrasTab) {
            viewPager.setCurrentItem(1);
            showExtrasTab = false;
        }

        viewPager.requestFocus();
        showLoadingScreen(false);

        pagesLoaded = true;
        loadingInProgress = false;
        // Disposing marks this selection finished, so the guard in onItemSelected lets the next
        // season through.
        itemSelectDisposable.dispose();
    }

    @Override
    public void onEpisodeClicked(Post post) {
        // The episode screen receives the show branding and the show post together with the
        // episode.
        Bundle data = new Bundle();
        data.putSerializable("branding", showBranding);
        data.putSerializable("show_post", selectedShow);

        getBaseActivity().navigateToActivity(post, post.getPostType(), data);
    }

    @Override
    public void onDownloadEpisodeClicked(Post actionPost, DownloadImageButton buttonNavigate) {
        String mediaID = Util.getPostPid(actionPost);
        // Status 0 means the asset is not in the download engine yet; any other status opens the
        // options dialog for the existing download.
        int status = DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getAssetDownloadStatus(mediaID);

        if (TextUtils.isEmpty(mediaID))
            return;

        // A passive logout opens sign-in (tablet or phone version) instead of downloading.
        if (AdobeHelper.isUserPassivelyLoggedOut()) {
            Intent intent;
            intent = MobileAppClass.Companion.isTablet()? new Intent( getContext(), SignInTabletActivity.class): new Intent( getContext(), SignInMobileActivity.class);

            startActivityForResult(intent, 42);
            return;
        }

        // state 4: a download request is already in progress
        if (buttonNavigate.getState() == 4) {
            return;
        }

        if (status != 0) {
            DownloadOptionsDialog.newInstance(actionPost).show(getChildFragmentManager(), null);
        } else {
            // The button is set to the in-progress state before the request, so repeated taps
            // return early above.
            buttonNavigate.setState(4);

            VideoUrl videoUrl = new VideoUrl();
            // The attached post, when there is one, supplies the video; the action post is still
            // the one stored with the download.
            Post videoPost = (actionPost.getAttached() != null) ? actionPost.getAttached() : actionPost;

            // The stream URL is fetched on a new thread and handled on the main thread; errors
            // show the error dialog and reset the episode.
            addDisposable(videoUrl.getStreamDownloadableUrlObservable(videoPost).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(streamData -> startDownload(actionPost, videoUrl, streamData),
                               throwable -> onDownloadRequestError(mediaID, throwable)));
        }
    }

    private void startDownload(Post post, VideoUrl videoUrl, VideoStreamData streamData) throws Exception {
        String mediaUrl = streamData.getStreamUrl();

        DownloadedItem item = new DownloadedItem();
        item.setPost(post);
        item.setLicenseUrl(streamData.getLicenseUrl());
        // The expiration comes from the video data that the same VideoUrl loaded along with the
        // stream data.
        long expiratonDate = DownloadUtils.getExpirationDate(videoUrl.getVideoData().getExpirationDate());

        // The post and license URL are stored as JSON metadata with the download.
        String metaData = new Gson().toJson(item);

        // The asset is queued under the post's pid with this fragment as listener, so onSuccess or
        // onFailure follows.
        DownloadEngine.getInstance(getBaseActivity().getApplicationContext())
                .downloadDash(mediaUrl, Util.getPostPid(post), metaData, expiratonDate, this);
    }

    /**
     * Shows the error message, then clears the episode's downloading state so its button can be
     * used again.
     */
    private void onDownloadRequestError(String mediaID, Throwable throwable) throws Exception {
        loadManifest(throwable.getMessage());
        onDownloadComplete(mediaID);
    }

    /**
     * Shows the download error dialog, reusing one that is already showing instead of stacking a
     * second.
     */
    private void loadManifest(String error) {
        if (downloadErrorDialog != null && downloadErrorDialog.isShowing()) {
            return;
        }

        // An empty or null error message falls back to the generic download error text.
        String message = (TextUtils.isEmpty(error)) ? getString(com.meltanix.mobile.R.string.download_general_error_msg) : error;
        downloadErrorDialog = new AlertDialog.Builder(getBaseActivity(), com.meltanix.mobile.R.style.DownloadInfoDialog)
                .setTitle(com.meltanix.mobile.R.string.download_error_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows the download error dialog with the text of the given string resource.
     */
    private void showDownloadErrorRes(int resId) {
        String message = getString(resId);
        loadManifest(message);
    }
    //endregion

    //region connectivity
    private void unregisterConnectivityReceiver() {
        // Each tab gets a custom text view whose color list is built from the network's default
        // and active season item colors.
        int activeColor = Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getActiveSeasonItemColor());
        int deactiveColor = Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getDefaultSeasonItemColor());
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            CustomTextView view = (CustomTextView) LayoutInflater.from(tabLayout.getContext())
                    .inflate(com.meltanix.mobile.R.layout.mobile_show_details_tab, null);
            tabLayout.getTabAt(i).setCustomView(view);

            ColorStateList colorList = CustomTextView.createColorStateList(deactiveColor, activeColor);
            view.setTextColor(colorList);
        }
    }
    //endregion

    //region AddToQueueListener
    @Override
    public void onSuccess(String mediaID) {
        // Both outcomes clear the episode's downloading state; a failure also shows the generic
        // error.
        onDownloadComplete(mediaID);
    }

    @Override
    public void onFailure(String mediaID) {
        onDownloadComplete(mediaID);
        showDownloadErrorRes(com.meltanix.mobile.R.string.download_general_error_msg);
    }

    private void onDownloadComplete(String mediaID) {
        // Nothing to clear before the pager exists; runOnUiThread runs the adapter change on the
        // main thread, immediately when already on it.
        if (pagerAdapter != null) {
            getBaseActivity().runOnUiThread(() -> clearEpisodeDownloading(mediaID));
        }
    }

    private void clearEpisodeDownloading(String mediaID) {
        pagerAdapter.clearEpisodeFromDownloadProcessing(mediaID);
    }

    @Override
    public String getNielsenSection() {
        // The Nielsen section includes the show id when the post has one; otherwise the base
        // section is used.
        if (getSelectedPost() != null && getSelectedPost().getMeta() != null && getSelectedPost().getMeta().getAmcnFieldRelationShowId() != null) {
            return getString(com.meltanix.mobile.R.string.nielsen_static_section_show, getSelectedPost().getMeta().getAmcnFieldRelationShowId());
        } else {
            return super.getNielsenSection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before a season is chosen there is nothing to report.
        if (selectedSeason == null)
            return;

        sendScreenEventForPost(selectedSeason);
        onNetworkAvailable();
    }

    private void onNetworkAvailable() {
        try {
            // A tab title containing "extra" in any case is reported as extras_list; any
            // exception, such as a missing adapter before pages are built, skips the event.
            String pageTitle = pagerAdapter.getPageTitle(currentPageIndex).toString().toLowerCase();
            if (pageTitle.contains("extra")) {
                sendScreenEventForPostWithName(selectedSeason, "extras_list");
            }else{
                sendScreenEventForPost(selectedSeason);
            }
        } catch ( Exception e ) {

        }
    }


    @Override
    protected void onManifestLoaded2(Manifest manifest) {

    }

    @Override
    protected void handleConfigError(Throwable throwable) {

    }

    @Override
    public String getManifestType() {
        // The base class gets "none" as this screen's manifest type.
        return "none";
    }

    @Override
    protected String getScreenName(){
        return "season";
    }

    /**
     * Pairs a tab module with the page from its latest load; a null page means the module gets no
     * tab.
     */
    private class ModuleWrapper {
        Manifest.Module module;
        ShowMobilePage page;

        ModuleWrapper(Manifest.Module module, ShowMobilePage page) {
            this.module = module;
            this.page = page;
        }
    }
}
//endregion
