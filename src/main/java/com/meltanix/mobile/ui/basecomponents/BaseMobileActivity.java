package com.meltanix.mobile.ui.basecomponents;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;
import com.dravetec.core.styling.StylingManager;
import com.dravetec.core.ui.BaseActivity;
import com.dravetec.core.ui.BaseFragment;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.utils.Util;
import com.dravetec.core.viewmodel.AmcnFeedsViewModel;
import com.google.android.material.navigation.NavigationView;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.model.NavigationItem;
import com.meltanix.mobile.ui.ChromeCastButton;
import com.meltanix.mobile.ui.NavigationHelper;
import com.meltanix.mobile.ui.NavigationHelperImpl;
import com.meltanix.mobile.ui.PurchaseManager;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.minicontrols.CastMiniMobileControls;
import com.meltanix.mobile.ui.basecomponents.uiadapters.ColorsAdapter;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadsMiniControlsView;
import com.meltanix.mobile.ui.screens.movies.MoviesMobileFragment;
import com.meltanix.mobile.ui.screens.search.SearchMobileActivity;
import com.meltanix.mobile.ui.screens.search.SearchTabletActivity;
import com.meltanix.mobile.ui.screens.shows.AllShowsMobileFragment;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.utils.AmcPremierUpsell;
import com.meltanix.mobile.ui.utils.MobileUtils;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

import static org.koin.java.KoinJavaComponent.get;

/**
 * Frame of every mobile screen: toolbar, drawer with the "top-nav" menu and search field, the
 * container of the screen's main fragment (from getMainFragment), a loading view, and the cast and
 * download bars. Subclasses shape it through the boolean hooks.
 */
public abstract class BaseMobileActivity extends BaseActivity implements NavigationMenuMobileAdapter.NavigationItemClickListener {

    /**
     * This is the request code of the drawer search screen. It must differ from the other codes
     * that reach onActivityResult, since PurchaseManager sees every result.
     */
    private static final int REQUEST_CODE_SEARCH = 20;

    RelativeLayout loadingFragment;
    ImageView channelLogo;
    ImageView navChannelLogo;
    ImageView mvpdLogo;
    ChromeCastButton castToDevice;
    Toolbar toolbar;
    DrawerLayout drawer;
    ConstraintLayout toolbarLayout;
    NavigationView navigationView;
    RecyclerView rvMenuList;
    EditText etSearch;
    Button clearButton;
    ImageButton ibSearch;
    TextView signInButton;
    TextView tvNavigationSignIn;
    CustomTextView tvNavigationSignInLabel;
    CastMiniMobileControls mCastMiniMobileControls;
    DownloadsMiniControlsView mDownloadsMiniControls;
    AmcPremierUpsell premierUpsell;
    ViewGroup screen;

    /**
     * Feeds access for screens that load content themselves (see ScreenPlaybackMobileActivity).
     */
    protected AmcnFeedsViewModel contentRepository;

    private final NavigationHelper navigationHelper = new NavigationHelperImpl();
    private NavigationMenuMobileAdapter navigationMenuAdapter;
    /**
     * This is the schedule item from the latest menu load. It is null until the menu loads, or
     * when the menu has no schedule item.
     */
    private Post navigationSchedulePost;
    /**
     * This is the fragment last put in the container. It is null before the first one is shown, or
     * when getMainFragment returned null.
     */
    private BaseFragment currentFragment;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getDefaultScreenOrientation());
        setContentView(R.layout.activity_mobile_base);
        // Views are bound here, before any setup step below touches them.
        unbinder = ButterKnife.bind(this);
        contentRepository = new AmcnFeedsViewModel(getLifecycle());

        setupToolbar();
        setupNavigationMenu();
        if (needToShowCastIcon()) {
            ChromeCastController.get().setupMediaRouteButton(this, castToDevice);
        }
        // Without a config, branding waits for onConfigLoaded.
        if (AppClass.getConfig() != null) {
            applyBranding();
        }

        // On a fresh start the main fragment is added here. After recreation the fragment manager
        // has already restored it, so only the reference is picked up again.
        if (savedInstanceState == null) {
            // getMainFragment may return null, and then the container stays empty.
            BaseFragment mainFragment = getMainFragment(getSelectedPost());
            if (mainFragment != null) {
                showFragment(mainFragment, false);
            }
        } else {
            // The restored fragment must be a BaseFragment, or this cast throws.
            currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(getContainerId());
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarLayout.setVisibility(isToolbarVisible() ? View.VISIBLE : View.GONE);
        // Screens with return navigation get an up arrow that acts as back, and a drawer locked
        // closed. All other screens get the hamburger toggle.
        if (isReturnNavigation()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
            lockDrawer(true);
        } else {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
            drawer.addDrawerListener(toggle);
            // syncState makes the icon match the drawer's current open or closed state.
            toggle.syncState();
            getColorsAdapter().setHamburgerColor(this, toggle);
        }
        signInButton.setVisibility(hideSignInButton() ? View.GONE : View.VISIBLE);
    }

    private void setupNavigationMenu() {
        navigationMenuAdapter = new NavigationMenuMobileAdapter(get(StylingManager.class), this);
        navigationMenuAdapter.setNeedUseRedesignedNavBar(AppClass.getChannelConfiguration().shouldUseRedesignedSearch());
        rvMenuList.setLayoutManager(new LinearLayoutManager(this));
        rvMenuList.setAdapter(navigationMenuAdapter);
    }

    /**
     * Network logos and colours from the config; runs once the config is there.
     */
    private void applyBranding() {
        // This needs network branding in the config. It is called only once AppClass.getConfig()
        // is non-null.
        String logoUrl = AppClass.getConfig().getNetwork().getNetworkBranding().getImageLogo();
        Glide.with(this).load(logoUrl).into(channelLogo);
        Glide.with(this).load(logoUrl).into(navChannelLogo);
        getColorsAdapter().setToolbarColor(toolbar);
        getColorsAdapter().setNavigationBackgroundColor(navigationView);
        applyScreenBackground();
    }

    private ColorsAdapter getColorsAdapter() {
        return MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter();
    }

    // ---- hooks for subclasses ----

    protected boolean isReturnNavigation() {
        // Returning true locks the drawer and replaces the hamburger with an up arrow.
        return false;
    }

    protected boolean isToolbarVisible() {
        return true;
    }

    protected boolean shouldShowCastMiniControls() {
        return true;
    }

    protected boolean shouldShowDownloadControls() {
        return AppClass.getChannelConfiguration().isDownloadsAllowed() && !AdobeHelper.isVoyager();
    }

    protected void applyScreenBackground() {
        getColorsAdapter().setScreenBackgroundColor(this);
    }

    /**
     * This runs right after super.finish(), so a subclass can set its exit transition here.
     */
    protected void applyFinishTransition() {
    }

    public boolean needToShowCastIcon() {
        return true;
    }

    public boolean hideSignInButton() {
        return false;
    }

    /**
     * Phones are held in portrait, and tablets leave the orientation to the system.
     */
    public int getDefaultScreenOrientation() {
        return MobileAppClass.Companion.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    // ---- fragments ----

    @Override
    protected int getContainerId() {
        return R.id.fragmentContainer;
    }

    @Override
    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * This lets callers that change the container themselves keep currentFragment in step with
     * what is shown.
     */
    public void setCurrentFragment(BaseFragment fragment) {
        currentFragment = fragment;
    }

    /**
     * Shows a new instance of the given fragment class in the container; a non-zero
     * addToBackStack keeps the current one on the back stack.
     */
    public void loadFragment(Class fragmentClass, int addToBackStack) {
        try {
            // The class needs a public no-argument constructor, or the failure is rethrown as
            // IllegalArgumentException. It must also extend BaseFragment, or the cast throws
            // ClassCastException.
            showFragment((BaseFragment) fragmentClass.newInstance(), addToBackStack != 0);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create " + fragmentClass, e);
        }
    }

    private void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(getContainerId(), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss also works after onSaveInstanceState, but such a replacement can
        // be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        // currentFragment is set at once, even though the commit runs later. onBackPressed and the
        // result routing read it.
        currentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // Order matters here. An open drawer closes first, then the fragment may consume back, and
        // only after that does the activity handle it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentFragment == null || !currentFragment.onBackPressed()) {
            super.onBackPressed();
            // After the back stack pops, the container is read again so currentFragment follows
            // what is now shown.
            currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(getContainerId());
        }
    }

    @Override
    public void finish() {
        super.finish();
        applyFinishTransition();
    }

    // ---- navigation ----

    @Override
    public Intent getIntentForPost(@Nullable Post item, @Nullable String listName) {
        return navigationHelper.getIntentForPost(item, listName);
    }

    @Override
    public Intent getIntentForPost(@Nullable Post item, @Nullable String listName, @Nullable Bundle bundle) {
        return navigationHelper.getIntentForPost(item, listName, bundle);
    }

    @Override
    public void navigateToActivity(@Nullable Post item, String manifestType, @Nullable Bundle args) {
        // The three-argument form always navigates.
        navigateToActivity(item, manifestType, args, true);
    }

    /**
     * Opens the screen for the post; nothing happens when isNavigate is false or no screen fits.
     */
    @Override
    public void navigateToActivity(Post post, String listName, Bundle args, boolean isNavigate) {
        Intent intent = getIntentForPost(post, listName, args);
        if (isNavigate && intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Fills the drawer from the manifest's "top-nav" module.
     */
    @Override
    public void initNavigationMenu(@NonNull Manifest.Module module) {
        // On error the stack trace is printed and the drawer keeps whatever items it had.
        contentRepository.getContent(module.getRequest().getEndpoint(), Util.INSTANCE.mergeArgs(module.getRequest(), null, null))
                .subscribe(metaData -> setNavigationItems(metaData.getPosts()), Throwable::printStackTrace);
    }

    private void setNavigationItems(List<Post> posts) {
        List<NavigationItem> items = new ArrayList<>();
        for (Post post : posts) {
            items.add(new NavigationItem(post));
            // When several posts are the schedule item, the last one wins.
            if (NavigationItem.MOBILE_ITEM_SCHEDULE.equals(post.getMeta().getAmcnFieldPostName())) {
                navigationSchedulePost = post;
            }
        }
        navigationMenuAdapter.setData(items);
        navigationMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNavigationItemClicked(NavigationItem navItem) {
        drawer.closeDrawer(GravityCompat.START);
        // A fragment item replaces the main fragment without a back-stack entry. An activity item
        // opens a new screen with its post under "SELECTED_POST". An item with neither only closes
        // the drawer.
        if (navItem.getFragmentClass() != null) {
            loadFragment(navItem.getFragmentClass(), 0);
        } else if (navItem.getActivityClass() != null) {
            Intent intent = new Intent(this, navItem.getActivityClass());
            intent.putExtra("SELECTED_POST", navItem.getPost());
            startActivity(intent);
        }
    }

    public Post getNavigationSchedulePost() {
        return navigationSchedulePost;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public void lockDrawer(boolean lock) {
        // When locked, the drawer is held closed and the user cannot swipe it open.
        drawer.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void launchLandingPage() {
        // The landing page gets an intent with no extras.
        launchLandingPage(new Intent());
    }

    public void launchLandingPage(Intent intent) {
        PurchaseManager.startLandingPage(this, intent);
    }

    // ---- search in the drawer ----

    public void focusOnSearch() {
        etSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    void openSearchScreen() {
        drawer.closeDrawer(GravityCompat.START);
        // Tablets get their own search screen. Both screens receive the drawer text as the initial
        // query, which is empty when nothing was typed.
        Intent intent = new Intent(this, MobileAppClass.Companion.isTablet() ? SearchTabletActivity.class : SearchMobileActivity.class);
        intent.putExtra(SearchMobileActivity.INIT_QUERY, etSearch.getText().toString());
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
    }

    void searchFieldChanged(Editable editable) {
        // The clear button shows only while the field has text. TextUtils.isEmpty counts null as
        // empty.
        clearButton.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
    }

    void clearClick() {
        etSearch.setText("");
    }

    // ---- sign-in state ----

    void onSignInClicked() {
        drawer.closeDrawer(GravityCompat.START);
        // A passively logged-out user counts as signed out, so the sign-in screen opens in sign-in
        // mode.
        boolean signedIn = AdobeHelper.isSignedIn() && !AdobeHelper.isUserPassivelyLoggedOut();
        startActivityForResult(SignInMobileActivity.getIntent(this),
                signedIn ? SignInMobileActivity.REQUEST_CODE_MVPD_SIGN_OUT : SignInMobileActivity.REQUEST_CODE_MVPD_SIGN_IN);
    }

    void onMvpdLogoClicked() {
        // Nothing opens when there is no provider URL or when its website is empty.
        if (AdobeHelper.getMvpdUrl() != null && !TextUtils.isEmpty(AdobeHelper.getMvpdUrl().getWebsite())) {
            MobileUtils.launchUrlInDefaultBrowser(Uri.parse(AdobeHelper.getMvpdUrl().getWebsite()), this);
        }
    }

    /**
     * Shows the provider logo once signed in, and the sign-in texts otherwise.
     */
    public void updateSignInUI() {
        boolean signedIn = AdobeHelper.isSignedIn() && !AdobeHelper.isUserPassivelyLoggedOut();
        // The logo shows only when the user is signed in and the logo URL is non-empty. Otherwise
        // it is gone and no image loads.
        String mvpdLogoUrl = signedIn ? AdobeHelper.getMvpdLogoUrl() : null;
        mvpdLogo.setVisibility(TextUtils.isEmpty(mvpdLogoUrl) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(mvpdLogoUrl)) {
            Glide.with(this).load(mvpdLogoUrl).into(mvpdLogo);
        }
        // The toolbar button always reads "sign in". Once the user is signed in, it is hidden
        // rather than relabelled.
        signInButton.setText(R.string.sign_in);
        signInButton.setVisibility(hideSignInButton() || signedIn ? View.GONE : View.VISIBLE);
        tvNavigationSignIn.setText(signedIn ? R.string.sign_out : R.string.sign_in);
        // The label is cleared when the user is signed out.
        tvNavigationSignInLabel.setText(signedIn ? AdobeHelper.getMvpdDisplayName() : null);
        // All menu rows are rebound after a sign-in change.
        navigationMenuAdapter.notifyDataSetChanged();
    }

    public void setNavigationIconColor() {
        getColorsAdapter().setUpButtonColor(this, getSupportActionBar());
    }

    // ---- cast and download bars ----

    public void showCastMiniControls() {
        // This does nothing on screens that opt out. On those screens
        // configureChromeCastMiniControllers hides the bar instead.
        if (shouldShowCastMiniControls()) {
            mCastMiniMobileControls.update();
        }
    }

    public void hideCastMiniControls() {
        mCastMiniMobileControls.setVisibility(View.GONE);
    }

    public void configureChromeCastMiniControllers() {
        if (shouldShowCastMiniControls()) {
            showCastMiniControls();
        } else {
            hideCastMiniControls();
        }
    }

    public void updateDownloadControlsVisibility() {
        mDownloadsMiniControls.setVisibility(shouldShowDownloadControls() ? View.VISIBLE : View.GONE);
    }

    // ---- CoreBaseActivity / BaseActivity ----

    @Override
    public Completable startAuth() {
        // Only completion or error of the auth check matters; its value is dropped.
        return AdobeHelper.checkAuthState().ignoreElement();
    }

    @Override
    public void onConfigLoaded(@NonNull Config config) {
        applyBranding();
        updateSignInUI();
    }

    @Override
    public void showLoadingFragment(boolean show, boolean isTransparent) {
        // The loading background comes from config colours, so it is skipped until the config is
        // there. The visibility still changes either way.
        if (AppClass.getConfig() != null) {
            getColorsAdapter().setLoadingBackground(loadingFragment, isTransparent);
        }
        loadingFragment.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A full-screen error takes the place of the screen's content; any other error is a toast.
     */
    @Override
    public void showNetworkError(boolean isFullScreen, String errorMessage) {
        // The loading view is hidden first, so it never covers the error.
        showLoadingFragment(false, false);
        // Without a config the error is a toast, even when full-screen was asked for.
        if (isFullScreen && AppClass.getConfig() != null) {
            // The error replaces the main fragment without a back-stack entry, so back does not
            // return to the failed content.
            showFragment(ErrorMobileFragment.newInstance(errorMessage), false);
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called when the network is lost while a screen is shown.
     */
    public void initNetworkStateReceiver() {
        showNetworkError(getString(R.string.network_error_message));
    }

    @Override
    protected void onResume() {
        // Sign-in state, the download bar and the cast bar are refreshed on every resume, since
        // they can change while another screen is in front.
        super.onResume();
        updateSignInUI();
        updateDownloadControlsVisibility();
        configureChromeCastMiniControllers();
        ChromeCastController.get().setSessionListener();
    }

    @Override
    protected void onPause() {
        // The listener is released before super.onPause, mirroring the set after super.onResume,
        // so only the foreground screen hears cast session events.
        ChromeCastController.get().releaseSessionListener();
        super.onPause();
    }

    /**
     * Public, as fragments hand their results on to the activity; the purchase flow resumes here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // super runs first, so BaseActivity sees the result before search and purchase handling.
        super.onActivityResult(requestCode, resultCode, data);
        // A search result switches fragments only when it carries SCREEN_TO_NAVIGATE_KEY. True
        // means movies and false means all shows.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra(SearchMobileActivity.SCREEN_TO_NAVIGATE_KEY)) {
            boolean toMovies = data.getBooleanExtra(SearchMobileActivity.SCREEN_TO_NAVIGATE_KEY, false);
            loadFragment(toMovies ? MoviesMobileFragment.class : AllShowsMobileFragment.class, 0);
        }
        // Every result, whatever its request code, is passed on to PurchaseManager.
        PurchaseManager.onActivityResult(this, requestCode, resultCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are unbound after super.onDestroy, and nothing may touch them after that.
        unbinder.unbind();
    }
}
