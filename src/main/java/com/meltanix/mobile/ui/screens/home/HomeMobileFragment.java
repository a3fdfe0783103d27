/*
 * Builds the phone home screen as one vertical list: a hero carousel followed by swim lanes, all
 * held in a FeaturedHeroAdapter. When the manifest arrives, its modules are split into the hero
 * stack and swim lanes; the hero content loads first, and only once it has posts are the lanes
 * added and requested, with failing lanes removed from the adapter. A counter shared by the lane
 * callbacks triggers isPremierStatusDifferent, which performs deferred navigation read from the
 * selected post or the launch intent. A continue-watching item that needs auth first opens
 * sign-in, and the tapped post waits in pendingPost until onActivityResult replays it.
 */
package com.meltanix.mobile.ui.screens.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.SwimLaneEvent;
import com.dravetec.core.analytics.events.SwimlaneEventInput;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.MetaResponse;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.recentlywatched.RecentlyWatchedManager;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.PurchaseManager;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;
import com.meltanix.mobile.ui.screens.live.LiveMobileFragment;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInTabletActivity;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the tap listener for the featured list and is handed to the adapter in
 * onViewReady.
 */
public class HomeMobileFragment extends BaseMobileFragment implements FeaturedViewHolder.FeaturedHeroListener {

    @BindView(R.id.rvFeaturedShows)
    RecyclerView rvFeaturedShows;

    private FeaturedHeroAdapter featuredAdapter;

    /**
     * Continue-watching post waiting for sign-in to finish; it is set on tap and cleared when any
     * result for request code 42 arrives.
     */
    private Post pendingPost;
    /**
     * Resume flag captured together with pendingPost and passed on when the post is opened after
     * sign-in.
     */
    private boolean needToResume;
    /**
     * Remembered by loadSwimLanes so onStart can refresh that lane; it stays null until a lane
     * with id continue-watching has been seen.
     */
    private Manifest.Module continueWatchingModule;

    public static HomeMobileFragment newInstance() {
        return new HomeMobileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.onUserOpenHomeScreen();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refresh Continue Watching once the adapter and feeds are available
        if (featuredAdapter != null && getManifest() != null) {
            // Re-queries the recently watched store each time the fragment starts, so the lane
            // matches what is stored at that moment.
            loadContinueWatching(continueWatchingModule);
        }
        // Reload everything if the adapter is still empty
        if (featuredAdapter != null
                && featuredAdapter.getItemCount() == 0
                && getManifest() != null) {
            // An empty adapter means no hero posts were ever shown, so the whole manifest is
            // processed again.
            onManifestLoaded2(getManifest());
        }
    }

    @Override
    protected void onManifestLoaded2(Manifest feeds) {

        // Modules are sorted by type: if there are several hero-stack modules the last one wins,
        // swim-lanes keep manifest order, and every other type is ignored.
        List<Manifest.Module> moduleSwimLanes = new ArrayList<>();
        Manifest.Module heroStack = null;
        for (int i = 0; i < feeds.getConfigs().getModules().size(); i++) {
            Manifest.Module module = feeds.getConfigs().getModules().get(i);
            if (module.getType().equals("hero-stack")) {
                heroStack = module;
            } else if (module.getType().equals("swim-lane")) {
                moduleSwimLanes.add(module);
            }
        }
        // Without a hero stack an error fragment is shown and no lane is loaded.
        if (heroStack == null) {
            showErrorFragment(new Throwable()); // error show fragment
            return;
        }

        featuredAdapter.setScreenName(heroStack.getDisplay().getLayout());
        showLoadingScreen(true);
        // Some Feeds module can fail, so need to make sure that we load and show only successfully loaded modules/rows
        final Manifest.Module finalHeroStack = heroStack;
        // Lanes are loaded only on the success path, so a failed hero request shows the error
        // fragment and makes no lane requests.
        loadContent(finalHeroStack)
                .subscribe(metaData -> showHeroAndLanes(moduleSwimLanes, metaData),
                        throwable -> callManifestFailed(throwable)
                );
    }

    /**
     * A null or empty hero list is handled like a failure. The list scrolls back to the top
     * because replaceItems can follow an earlier fill, for example on the reload from onStart.
     */
    private void showHeroAndLanes(List<Manifest.Module> moduleSwimLanes, MetaData metaData) throws Exception {
        ArrayList<Post> audioItems = metaData.getPosts();
        if (audioItems != null && !audioItems.isEmpty()) {
            featuredAdapter.replaceItems(audioItems);
            rvFeaturedShows.getLayoutManager().scrollToPosition(0);
            showLoadingScreen(false);
            loadSwimLanes(moduleSwimLanes);
        } else {
            showErrorFragment(new Throwable()); // error show fragment
        }
    }

    private void callManifestFailed(Throwable throwable) throws Exception {
        showErrorFragment(throwable); // error show fragment
    }

    /**
     * Each lane is added to the adapter straight away and filled later through updateSwimLane.
     * Completions are counted in a one-element array so the callback lambdas can share and change
     * the count.
     */
    private void loadSwimLanes(List<Manifest.Module> moduleSwimLanes) {
        // With zero or one lane, the deferred navigation runs at once instead of waiting on the
        // completion count.
        if (moduleSwimLanes.size() <= 1) {
            isPremierStatusDifferent();
        }
        // Counts lanes that are done, shared by all lanes
        final int[] currentLaneIndex = {0};
        for (int i = 0; i < moduleSwimLanes.size(); i++) {

            Manifest.Module swimLaneModule = moduleSwimLanes.get(i);

            featuredAdapter.addSwimLane(swimLaneModule);
            // We need full refresh for Continue Watching module
            if ("continue-watching".equals(swimLaneModule.getId())) {
                // The continue-watching lane counts as done immediately because its request is not
                // tracked by the counter. For example, with three lanes of which one is
                // continue-watching, the count starts at 1 and reaches 3 after both feed lanes
                // succeed.
                currentLaneIndex[0]++;
                continueWatchingModule = swimLaneModule;
                loadContinueWatching(swimLaneModule);
            } else {
                // A failed lane never increments the counter, so the completion check in
                // onSwimLaneLoaded matches only if every feed lane succeeds.
                loadContent(swimLaneModule).subscribe(
                        feeds -> onSwimLaneLoaded(swimLaneModule, currentLaneIndex, moduleSwimLanes, feeds),
                        throwable -> onSwimLaneError(swimLaneModule, throwable));
            }
        }
    }

    private void onSwimLaneLoaded(Manifest.Module swimLaneModule, int[] currentLaneIndex, List<Manifest.Module> moduleSwimLanes, MetaData feeds) throws Exception {
        featuredAdapter.updateSwimLane(swimLaneModule, feeds.getPosts());
        currentLaneIndex[0]++;
        // Equality with the lane count means every lane is accounted for. Since the counter only
        // grows, this branch is reached once per loadSwimLanes call.
        if (moduleSwimLanes.size() == currentLaneIndex[0]) {
            isPremierStatusDifferent();
        }
    }

    private void onSwimLaneError(Manifest.Module swimLaneModule, Throwable throwable) throws Exception {
        // A failing lane is removed; the hero and the other lanes stay on screen.
        featuredAdapter.removeSwimLane(swimLaneModule);
        Logger.d(screenTag, "::onSwimLaneError " + throwable);
    }

    /**
     * Checks three cases in order. A selected schedule post opens the web view with the activity's
     * schedule post, or falls back to the live fragment. Otherwise a FRAGMENT_TO_LOAD class in the
     * intent's ADDITIONAL_EXTRAS bundle is loaded. Otherwise a search extra opens the drawer and
     * focuses search.
     */
    private void isPremierStatusDifferent() {
        if (getSelectedPost() != null && "schedule".equalsIgnoreCase(getSelectedPost().getPostType())) {
            if (getBaseActivity().getNavigationSchedulePost() != null) {
                Intent webView = WebViewNavigationMobileActivity.getIntent(getContext());
                webView.putExtra("SELECTED_POST", getBaseActivity().getNavigationSchedulePost());
                startActivity(webView);
            } else {
                getBaseActivity().loadFragment(LiveMobileFragment.class, 0);
            }
        } else if (getActivity() != null &&
                getActivity().getIntent() != null &&
                getActivity().getIntent().getExtras() != null &&
                getActivity().getIntent().getExtras().containsKey("ADDITIONAL_EXTRAS") &&
                getActivity().getIntent().getExtras().getBundle("ADDITIONAL_EXTRAS").containsKey("FRAGMENT_TO_LOAD")) {
            Class fragmentClass = (Class) getActivity().getIntent().getExtras().getBundle("ADDITIONAL_EXTRAS")
                    .getSerializable("FRAGMENT_TO_LOAD");
            final Intent intent = getActivity().getIntent();
            final Bundle extras = intent.getExtras();
            // The key is removed and the intent set back on the activity before loading, so a
            // later run of this method no longer finds it.
            extras.getBundle("ADDITIONAL_EXTRAS").remove("FRAGMENT_TO_LOAD");
            intent.replaceExtras(extras);
            Bundle bundle = intent.getExtras();
            boolean hasFragmentToLoad = bundle.getBundle("ADDITIONAL_EXTRAS").containsKey("FRAGMENT_TO_LOAD");
            getActivity().setIntent(intent);

            getBaseActivity().loadFragment(fragmentClass, 0);
        } else if (getActivity() != null &&
                getActivity().getIntent() != null &&
                getActivity().getIntent().getExtras() != null &&
                getActivity().getIntent().getExtras().containsKey("search")) {
            // The search extra itself stays on the intent, so this branch can match again on a
            // later run.
            getBaseActivity().getDrawer().openDrawer(Gravity.START);
            getBaseActivity().focusOnSearch();
        }
    }

    @Override
    protected void handleConfigError(Throwable throwable) {
        showErrorFragment(throwable);
    }

    /**
     * Fills the given lane with recently watched videos, or removes the lane when the store has
     * nothing to continue.
     */
    private void loadContinueWatching(Manifest.Module swimLaneModule) {
        RecentlyWatchedManager recentlyWatchedManager = RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(AppClass.get()));
        if (recentlyWatchedManager.isSomethingToContinueWatch()) {
            List<String> recentlyWatched = recentlyWatchedManager.getRecentlyWatched();
            // Request at most 12 items
            if (recentlyWatched.size() > 12) {
                // Clearing the tail sublist shortens the list in place; with 15 ids, indices 12 to
                // 14 are dropped and 12 ids are requested.
                List<String> subList = recentlyWatched.subList(12, recentlyWatched.size());
                subList.clear();
            }
            // The observer carries the lane module, so its callbacks update or remove the right
            // lane.
            feedsViewModel.getVideoByIds(recentlyWatched).subscribe(new SwimLaneApiObserver(swimLaneModule) {

                @Override
                public void onSuccess(Object metaResponse) {
                    applyRecentlyWatched((MetaResponse) metaResponse);
                }

                public void applyRecentlyWatched(MetaResponse metaResponse) {
                    ArrayList<Post> rawEpisodes = metaResponse.getMetaData().getPosts();
                    // Posts are reordered by the manager's sort before the lane is updated; a null
                    // post list leaves the lane as it was.
                    if (rawEpisodes != null) {
                        featuredAdapter.updateSwimLane(module, recentlyWatchedManager.sortRecentlyWatchedVideos(rawEpisodes));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    featuredAdapter.removeSwimLane(module);
                }
            });
        } else {
            // Nothing to continue watching: drop the lane
            featuredAdapter.removeSwimLane(swimLaneModule);
            // Also hides the loading indicator, since this path makes no request that could do so.
            showLoadingScreen(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootLayout = inflater.inflate(R.layout.fragment_mobile_home, container, false);
        // Binding has to happen before onViewReady, which uses rvFeaturedShows.
        ButterKnife.bind(this, rootLayout);
        onViewReady();
        return rootLayout;
    }

    @Override
    protected void onViewReady() {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_featured));
        // The adapter takes the entitlements current when the view is created. onStart and the
        // manifest callbacks rely on it already existing.
        featuredAdapter = new FeaturedHeroAdapter(SharedAuthModelImpl.INSTANCE.getEntitlements(), this);
        rvFeaturedShows.addItemDecoration(dividerItemDecoration);
        rvFeaturedShows.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFeaturedShows.setAdapter(featuredAdapter);
    }

    @Override
    public void onShowClicked(Post post, boolean needToResume) {
        // Logs the click with -1 for both indices before navigating.
        getAnalyticsController()
                .onEvent(new SwimLaneEvent.Click("home_page", new SwimlaneEventInput(post, -1, -1, null)));

        getBaseActivity().navigateToActivity(post);
    }

    @Override
    public void onAmcUpsellClicked(Post post) {
        // Not handled on this screen
    }

    @Override
    public void onPlayEpisodeClicked(Post item) {
        // Not handled on this screen
    }

    @Override
    public void onContinueWatchingItemClicked(Post post, boolean needToResume) {
        // The tap is stored before branching so the sign-in result can replay it.
        pendingPost = post;
        this.needToResume = needToResume;
        // Ask the user to sign in first when the media requires auth
        boolean mediaRequireAuth = ExtensionsKt.isMediaRequireAuth(post);
        // Sign-in is asked for only when the media needs auth and AdobeHelper reports no signed-in
        // user.
        if (mediaRequireAuth && !AdobeHelper.isSignedIn()) {
            restoreFromManifest();
        } else {
            openContinueWatchingPost(post, needToResume);
        }
    }

    /**
     * Starts the phone or tablet sign-in screen for a result; 42 is the request code that
     * onActivityResult matches.
     */
    private void restoreFromManifest() {
        int requestCode = 42;
        Intent signInActivity = !MobileAppClass.Companion.isTablet() ?
                new Intent(getContext(), SignInMobileActivity.class) :
                new Intent(getContext(), SignInTabletActivity.class);
        startActivityForResult(signInActivity, requestCode);
    }

    /**
     * Opens the post as an episode, passing branding, the resume flag and a from-continue-watching
     * marker in a bundle.
     */
    private void openContinueWatchingPost(Post post, boolean needToResume) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("branding", post.getMeta().getAmcnFieldShowBranding());
        bundle.putBoolean("need_to_resume", needToResume);
        bundle.putBoolean("from_continue_watching", true);
        getBaseActivity().navigateToActivity(post, "episode", bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(screenTag, "::onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);

        // Every result goes to the host activity first, whatever its request code.
        if (getBaseActivity() != null) {
            getBaseActivity().onActivityResult(requestCode, resultCode, data);
        }

        // pendingPost is cleared on any result for 42, so a cancelled sign-in drops the tap.
        if (requestCode == 42) {
            if (resultCode == Activity.RESULT_OK && pendingPost != null) {
                openContinueWatchingPost(pendingPost, needToResume);
            }
            pendingPost = null;
        }

        // After a successful sign-in, a signed-in user who is not premiere also enters the
        // purchase flow, on top of the pending post being opened.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            if (SharedAuthModelImpl.INSTANCE.isSignedIn() && !SharedAuthModelImpl.INSTANCE.isPremiere()) {
                Logger.d(screenTag, "::onActivityResult proceedPurchaseFlow");
                PurchaseManager.proceedPurchaseFlow(getBaseActivity());
            }
        }
    }

    @Override
    public String getNielsenSection() {
        return getString(R.string.nielsen_static_section_home);
    }

    @Override
    public void onResume() {
        super.onResume();

        sendScreenEvent();
    }

    @Override
    public String getManifestType() {
        return "home";
    }

    @Override
    protected String getScreenName() {
        return "home";
    }
}
