/*
 * Shows a provider picker and drives sign-in through it. When the view is created it may first log
 * out a shared-auth session, then fills a logo grid and a filterable list from the provider list
 * cached in AdobeHelper. Picking a provider starts AdobeHelper auth. A receiver, registered in
 * onResume and unregistered in onPause, then opens a sign-in web view or resumes authorization.
 * That authorization chain gets a media token, silently logs in, runs preflight and finishes the
 * activity with RESULT_OK. The flags logoutPending, authLoginPending and isMvpdSelected are shared
 * by the receiver, the lifecycle callbacks and these Rx chains.
 */
package com.meltanix.mobile.ui.screens.signin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;
import butterknife.Optional;

import com.dravetec.core.AmcThrowable;
import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.BaseAdobeHelper;
import com.dravetec.core.adobe.MvpdSelectedCallback;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.adobe.temppass.TempPassManager;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.AuthEvent;
import com.dravetec.core.analytics.events.MvpdVoyagerPrompt;
import com.dravetec.core.analytics.events.SSOLogin;
import com.dravetec.core.model.amcn.feeds.schema.AuthResourceId;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.Mvpd;
import com.dravetec.core.model.amcn.feeds.schema.MvpdListResponse;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.um.UmModelImpl;
import com.dravetec.core.model.auth.SharedAuthModel;
import com.dravetec.core.model.optimizely.Feature;
import com.dravetec.core.model.optimizely.OptimizelyModelImpl;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.FlowKt;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.PurchaseManager;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;
import com.meltanix.mobile.ui.basecomponents.GridSpacingItemDecoration;
import com.meltanix.mobile.ui.utils.MobileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;

import icepick.Icepick;
import icepick.State;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

/**
 * Both provider adapters are constructed with this fragment as their callback. Keyboard visibility
 * arrives through onToggleSoftKeyboard while the listener added in onResume is active.
 */
public class SignInMobileFragment extends BaseMobileFragment implements MvpdSelectedCallback,
        MobileUtils.KeyboardUtils.SoftKeyboardToggleListener {

    private static final String TAG = "SignInMobileFragment";

    private static final String KEY_SHOW_BACK_BUTTON = "show_back_button";
    private static final String KEY_SHOW_X_BUTTON = "show_x_button";
    private static final String KEY_IS_TEST_PASSIVE_LOGOUT = "is_test_passive_logout";

    /**
     * Broadcast actions matched by ssoReceiver. On API 33 and up they are registered with
     * RECEIVER_NOT_EXPORTED, so only broadcasts from within the app reach the receiver there.
     */
    private static final String SSO_SHOW_PROVIDERS = "SSO_SHOW_PROVIDERS";
    private static final String SSO_NAVIGATE_TO_URL = "SSO_NAVIGATE_TO_URL";
    private static final String SSO_AUTH_LOGGED_IN = "SSO_AUTH_LOGGED_IN";
    private static final String SSO_AUTH_FAILED = "SSO_AUTH_FAILED";
    private static final String PROVIDER_URL = "PROVIDER_URL";
    private static final String KEY_EXTRA_ERROR_CAUSE = "KEY_EXTRA_ERROR_CAUSE";
    private static final String SELECTED_URL = "SELECTED_URL";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The plain
     * web-view sign-in returns under REQUEST_MVPD_SIGN_IN_URL, the SSO variant under
     * REQUEST_MVPD_SSO_SIGN_IN.
     */
    private static final int REQUEST_MVPD_SIGN_IN_URL = 15;
    private static final int REQUEST_MVPD_SSO_SIGN_IN = 16;

    @BindView(R.id.root)
    ViewGroup root;
    @BindView(com.wetv.WEtviPhoneApp.R.id.toolbar)
    Toolbar toolbar;
    @BindView(com.wetv.WEtviPhoneApp.R.id.divider)
    View toolbarDivider;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.providers)
    RecyclerView providers;
    @BindView(R.id.rcv_preferred_providers)
    RecyclerView preferredProviders;
    @BindView(R.id.more_providers)
    TextView toggleProviders;
    @BindView(R.id.rcv_all_providers)
    RecyclerView allProviders;
    @BindView(R.id.edt_filter_providers)
    EditText filterProviderEditText;
    @Nullable
    @BindView(R.id.img_close)
    ImageView closeButton;
    @Nullable
    @BindView(R.id.iv_logo)
    ImageView logo;
    @Nullable
    @BindView(R.id.tv_need_help)
    TextView needHelpTextView;
    @Nullable
    @BindView(R.id.appBar)
    AppBarLayout appbarLayout;
    @Nullable
    @BindView(R.id.mvpd_picker_voyager_footer)
    View mvpdFotter;
    @Nullable
    @BindView(R.id.mvpd_picker_voyager_footer_buttons)
    View mvpdFotterButtons;
    @Nullable
    @BindView(R.id.mvpd_picker_voyager_upsell_subscribe_now)
    View mvpdFooterLearnMore;
    @Nullable
    @BindView(R.id.mvpd_picker_voyager_upsell_space)
    View mvpdFooterButtonSpace;
    @Nullable
    @BindView(R.id.mvpd_picker_voyager_upsell_subscriber_sign_in)
    View mvpdFooterSubscriberSignIn;
    @Nullable
    @BindView(R.id.mvpd_picker_voyager_upsell_amc_premiere_sign_in)
    View mvpdFooterAmcPremiereSignIn;

    /**
     * Saved and restored by the Icepick injector, so the selection flag and the typed filter text
     * survive recreation; showMvpds reapplies the restored filter text.
     */
    @State
    boolean isMvpdSelected = false;
    @State
    CharSequence filterProviderString;

    /**
     * When true on resume, authorization is resumed; SSO_AUTH_LOGGED_IN clears it.
     */
    private boolean authLoginPending = false;
    /**
     * While true, onResume keeps the loading screen up and onProviderSelectionDone skips loading
     * the list; every broadcast that ssoReceiver gets clears it.
     */
    private boolean logoutPending = false;
    private boolean showBackButton;
    private boolean showXButton;
    /**
     * Can only stay true when the environment switcher is enabled (see onCreate); it stops
     * onLogoutComplete from setting the auth state to unauth.
     */
    private boolean isTestPassiveLogout = false;

    /**
     * Created in setupProviders and swapped by updateProvidersLayout when the provider grid
     * toggles between logo and list mode.
     */
    private int spanCount;
    private GridSpacingItemDecoration gridDecoration;
    private DividerItemDecoration dividerDecoration;
    private ProvidersMobileAdapter providersAdapter;
    private FilterProvidersAdapter filterAdapter;


    /**
     * Dynamically registered, so onReceive runs on the main thread, and only while the fragment is
     * resumed.
     */
    private BroadcastReceiver ssoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any received action ends the pending state, including SSO_SHOW_PROVIDERS, which has
            // no branch below.
            logoutPending = false;
            if (SSO_NAVIGATE_TO_URL.equals(intent.getAction())) {
                final String selectedUrl = intent.getStringExtra(PROVIDER_URL);
                // Without a session, or after a passive logout, the plain web view is used, and
                // its OK result requests an authentication token. Otherwise the SSO variant is
                // used, and its return only re-checks the auth state.
                if (!AdobeHelper.isSignedIn() || AdobeHelper.isUserPassivelyLoggedOut()) {
                    launchSignInWebView(selectedUrl);
                } else {
                    launchSignInWebViewSso(selectedUrl);
                }
            } else if (SSO_AUTH_LOGGED_IN.equals(intent.getAction())) {
                authLoginPending = false;
                resumeAuthorization();
            } else if (SSO_AUTH_FAILED.equals(intent.getAction()) && isMvpdSelected) {
                String message = "No details";
                if (intent.hasExtra(KEY_EXTRA_ERROR_CAUSE)) {
                    message = intent.getStringExtra(KEY_EXTRA_ERROR_CAUSE);
                }
                showErrorFragment(true, new Throwable(message));
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
            }
        }
    };

    @Override
    protected void handleConfigError(@Nullable Throwable error) {

    }

    /**
     * Passes an empty argument Bundle, so onCreate finds neither button key and falls back to
     * showing the back button.
     */
    public static SignInMobileFragment newInstance() {
        Bundle args = new Bundle();

        SignInMobileFragment fragment = new SignInMobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected String getManifestPath() {
        return "/mvpd-voyager-prompt";
    }

    @Override
    protected boolean isAuthCheckRequired() {
        return false;
    }

    @Override
    public String getManifestType() {
        return "none";
    }

    @Override
    protected void onManifestLoaded(@Nullable Manifest manifest) {

    }

    @Override
    public void initUpdateManifest() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the arguments are read; with a null savedInstanceState the injector leaves
        // the field defaults.
        Icepick.restoreInstanceState(this, savedInstanceState);

        if (getArguments() != null) {
            // Each flag is overwritten only when its key is present, so an absent key keeps false.
            if (getArguments().containsKey(KEY_SHOW_BACK_BUTTON)) {
                showBackButton = getArguments().getBoolean(KEY_SHOW_BACK_BUTTON);
            }

            if (getArguments().containsKey(KEY_SHOW_X_BUTTON)) {
                showXButton = getArguments().getBoolean(KEY_SHOW_X_BUTTON);
            }
            isTestPassiveLogout = getArguments().getBoolean(KEY_IS_TEST_PASSIVE_LOGOUT, false);
        }

        // At least one navigation control is always requested. With neither flag set, as from
        // newInstance, the back button is shown.
        if (!showBackButton && !showXButton) showBackButton = true;

        //can temporary pass/fail passive logout only in dev-env
        if (!AppClass.isEnvSwitcherEnabled()) isTestPassiveLogout = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Temp-pass timers stay paused while this screen is shown; onBackPressed unpauses them
        // when leaving by back.
        TempPassManager.get().setPauseTimers(true);
        if (authLoginPending) resumeAuthorization();

        IntentFilter filter = new IntentFilter();
        filter.addAction(SSO_SHOW_PROVIDERS);
        filter.addAction(SSO_NAVIGATE_TO_URL);
        filter.addAction(SSO_AUTH_LOGGED_IN);
        filter.addAction(SSO_AUTH_FAILED);

        // Registered on every resume and unregistered in onPause, which keeps the pair balanced.
        // The overload taking a flag exists only from API 33, so older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getBaseActivity().registerReceiver(ssoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else getBaseActivity().registerReceiver(ssoReceiver, filter);

        // A logout or provider auth flow that is still pending on return keeps the loading screen
        // shown.
        if (logoutPending) showLoadingScreen(true);
        // Paired with removeKeyboardToggleListener in onPause.
        MobileUtils.KeyboardUtils.addKeyboardToggleListener(getBaseActivity(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getBaseActivity().unregisterReceiver(ssoReceiver);
        MobileUtils.KeyboardUtils.removeKeyboardToggleListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after the base state so that onCreate can read the two @State fields back.
        Icepick.saveInstanceState(this, outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Either channel flag selects the v2 layout, whose logo grid is preferredProviders; the
        // other layout's grid is providers.
        boolean isVoyagerSignInV2 = AppClass.getChannelConfiguration().isPremierStatusAllowed() || AppClass.getChannelConfiguration().shouldUseSignInV2Screen();
        final int layoutId = isVoyagerSignInV2 ? R.layout.fragment_mobile_mvpd_sign_in : R.layout.fragment_mobile_sign_in;

        View view = inflater.inflate(layoutId, container, false);

        ButterKnife.bind(this, view);
        setupProviders(isVoyagerSignInV2 ? preferredProviders : providers);
        setupFilterList();
        setupToolbar();

        // Footer visibility follows the AMCN_ACCOUNT_AUTH flag; if the flag lookup fails,
        // hideFooter hides the footer and its button row.
        OptimizelyModelImpl.INSTANCE.isFeatureEnabled(Feature.AMCN_ACCOUNT_AUTH)
                .subscribe(this::updateFooter, this::hideFooter);

        return view;
    }

    /**
     * Signed-in, eligible users who are not voyager-eligible get enableFooter false and a
     * finish-sign-in title, whatever the flag says.
     */
    private void updateFooter(Boolean isAmcAccountAuth) throws Exception {
        Boolean enableFooter = isAmcAccountAuth;

        final boolean isUserSignedInAndEligible = SharedAuthModelImpl.INSTANCE.isSignedIn()
                && UmModelImpl.getInstance().isAmcEligible();
        if (isUserSignedInAndEligible && !UmModelImpl.getInstance().isVoyagerEligible()) {
            enableFooter = false;
            title.setText(R.string.mvpd_finish_sign_in);
        }
        boolean isVoyagerEligible = OptimizelyModelImpl.INSTANCE.isFeatureEnabledBlocking(Feature.VOYAGER_USER);
        // mvpdFotter needs both enableFooter and VOYAGER_USER, the button row needs only
        // enableFooter, and the learn-more button and its spacer need only VOYAGER_USER.
        // Subscriber sign-in shows only when learn-more and the row are both visible; otherwise
        // mvpdFooterAmcPremiereSignIn takes its place. Example: enableFooter true and VOYAGER_USER
        // false hide mvpdFotter and learn-more but show the row, hence the premiere button, and
        // the title below becomes sign_in_with_provider.
        if (mvpdFotter != null && mvpdFotterButtons != null &&
                mvpdFooterLearnMore != null && mvpdFooterButtonSpace != null &&
                mvpdFooterSubscriberSignIn != null && mvpdFooterAmcPremiereSignIn != null) {
            mvpdFotter.setVisibility(enableFooter && isVoyagerEligible ? View.VISIBLE : View.GONE);
            mvpdFotterButtons.setVisibility(enableFooter ? View.VISIBLE : View.GONE);
            mvpdFooterLearnMore.setVisibility(isVoyagerEligible ? View.VISIBLE : View.GONE);
            mvpdFooterButtonSpace.setVisibility(isVoyagerEligible ? View.VISIBLE : View.GONE);
            if (mvpdFooterLearnMore.getVisibility() == View.VISIBLE && mvpdFotterButtons.getVisibility() == View.VISIBLE) {
                mvpdFooterSubscriberSignIn.setVisibility(View.VISIBLE);
                mvpdFooterAmcPremiereSignIn.setVisibility(View.GONE);
            } else {
                mvpdFooterSubscriberSignIn.setVisibility(View.GONE);
                mvpdFooterAmcPremiereSignIn.setVisibility(View.VISIBLE);
            }
        }

        if(enableFooter && !isVoyagerEligible)
            title.setText(R.string.sign_in_with_provider);
    }

    private void hideFooter(Throwable error) throws Exception {
        if (mvpdFotter != null && mvpdFotterButtons != null) {
            mvpdFotter.setVisibility(View.GONE);
            mvpdFotterButtons.setVisibility(View.GONE);
        }
    }

    // region Setup

    private void setupProviders(RecyclerView recyclerView) {
        providersAdapter = new ProvidersMobileAdapter(this);

        // getDimension returns pixels as a float; the cast truncates it for
        // GridSpacingItemDecoration.
        int dividerSize = (int) getResources().getDimension(R.dimen.sign_in_divider_height);

        spanCount = getResources().getInteger(R.integer.sign_in_span_count);
        dividerDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        gridDecoration = new GridSpacingItemDecoration(spanCount, dividerSize, true);

        // Both decorations are created even when recyclerView is null, because
        // updateProvidersLayout swaps them later. Only the grid decoration with spanCount columns
        // is attached here, matching the logo-mode layout.
        if (recyclerView != null) {
            recyclerView.addItemDecoration(gridDecoration);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(providersAdapter);
        }

        if (title != null && toggleProviders != null) {
            // The colour is a string from network branding; Color.parseColor throws
            // IllegalArgumentException if it cannot be parsed.
            title.setTextColor(Color.parseColor(
                    AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
            MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setMoreProvidersColors(toggleProviders);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled plain web-view sign-in clears the selection and reopens provider selection.
        // OK shows loading and asks the access enabler for the authentication token.
        if (requestCode == REQUEST_MVPD_SIGN_IN_URL) {
            if (resultCode == Activity.RESULT_CANCELED) {
                isMvpdSelected = false;
                startProviderSelection();
            } else if (resultCode == Activity.RESULT_OK) {
                showLoadingScreen(true);
                AdobeHelper.getAccessEnabler().getAuthenticationToken();
            }
        } else if (requestCode == REQUEST_MVPD_SSO_SIGN_IN || requestCode == 44 || requestCode == 55) {
            checkAuthState();
        } else if (requestCode == 51 && resultCode == Activity.RESULT_OK) {
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        }
    }

    @Optional
    @OnClick(R.id.img_close)
    void closeButtonClick() {
        getBaseActivity().finish();
    }

    @Optional
    @OnClick(R.id.more_providers)
    public void onToggleProvidersClicked() {
        // Each click flips between logo and list mode, then re-lays out the grid, scrolls it back
        // to the first item and relabels the toggle.
        providersAdapter.toggleMode();
        updateProvidersLayout();
        if (providersAdapter.getItemCount() > 0) {
            if (providers != null) {
                providers.scrollToPosition(0);
            }
        }

        updateToggleText();
    }

    // To open FAQ screen
    @Optional
    @OnClick(R.id.tv_need_help)
    void needHelpClick() {
        AnalyticsManager.sendEvent(new MvpdVoyagerPrompt.NeedHelp(getSelectedPost()));

        // The post carries only a navigation type, id 0 and a name/title pair, where the title is
        // the upper-cased name; navigateToActivity resolves the destination from it.
        Post faqNavigationPost = new Post(0L);
        faqNavigationPost.setPostType("navigation_item");
        Post.Meta meta = new Post.Meta();
        meta.setAmcnFieldPostName("faq");
        meta.setAmcnFieldPostTitle("faq".toUpperCase());
        faqNavigationPost.setMeta(meta);
        getBaseActivity().navigateToActivity(faqNavigationPost);
    }

    //region Filter
    @Optional
    @OnTextChanged(R.id.edt_filter_providers)
    void queryProviders(CharSequence query) {
        // Fires on every text change, including the clear done by onFilterTouch; an empty query
        // hides the clear icon again.
        if (allProviders != null) {
            allProviders.scrollToPosition(0);
        }

        // Kept so that showMvpds can reapply the filter after recreation or a list reload.
        filterProviderString = query;
        updateClearIcon(query.length() > 0);

        // filterAdapter already exists here, because setupFilterList runs in onCreateView before
        // any text can change.
        filterAdapter.getFilter().filter(query);
    }

    @Optional
    @OnEditorAction(R.id.edt_filter_providers)
    boolean doneClick() {
        Util.hideKeyboard(getBaseActivity(), getBaseActivity().getCurrentFocus());
        if (getBaseActivity().getCurrentFocus() != null) {
            getBaseActivity().getCurrentFocus().clearFocus();
        }
        return true;
    }

    /**
     * Installs the touch listener on each call. The end drawable is the small close icon only
     * while the query is non-empty.
     */
    private void updateClearIcon(boolean isShowClear) {
        if (filterProviderEditText == null) return;
        filterProviderEditText.setOnTouchListener(this::onFilterTouch);
        filterProviderEditText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_search, 0, isShowClear ? R.drawable.ic_close_small : 0, 0);
    }

    private boolean onFilterTouch(View v, MotionEvent event) {

        // Index 2 of getCompoundDrawables is the right-hand drawable, which is null while no clear
        // icon is set.
        Drawable drawableRight = filterProviderEditText.getCompoundDrawables()[2];

        // A tap hits the icon when its raw x is at or past the view's right edge minus the icon
        // width; for example, right 1000 and a 48-pixel icon accept x ≥ 952. Clearing the text
        // reruns queryProviders through the text-change binding. Returning false lets the EditText
        // handle all other touches.
        if (drawableRight != null && event.getRawX() >= (filterProviderEditText.getRight() - drawableRight.getBounds().width())) {
            filterProviderEditText.setText("");
            return true;
        }

        return false;
    }

    /**
     * Used after a cancelled web-view sign-in. The provider reset is observed on the main thread
     * before deciding whether to load the list.
     */
    private void startProviderSelection() {
        showLoadingScreen(true);
        AdobeHelper.selectProvider(null).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onProviderSelectionDone);
    }

    private void onProviderSelectionDone() throws Exception {
        // A pending logout leaves the list unloaded and only drops the loading screen.
        if (!logoutPending) loadMvpds();
        else showLoadingScreen(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading shows first. A signed-in shared-auth session that is neither voyager nor
        // passively logged out is ended before the picker is filled. For example, a signed-in
        // non-voyager user goes through logoutSharedAuth, while a signed-out user goes straight to
        // loadMvpds.
        showLoadingScreen(true);
        SharedAuthModel model = SharedAuthModelImpl.INSTANCE;
        if (model.isSignedIn() && !model.isVoyager() && !AdobeHelper.isUserPassivelyLoggedOut()) {
            logoutSharedAuth();
        } else {
            loadMvpds();
        }
    }

    private void checkAuthState() {
        AdobeHelper.checkAuthState().subscribe(this::onAuthStateChecked);
    }

    /**
     * The checked value is ignored: the activity finishes with RESULT_OK whenever it is still
     * attached.
     */
    private void onAuthStateChecked(Boolean aBoolean) throws Exception {
        // TODO check why errors are suppressed
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void logoutSharedAuth() {
        // With AMCN_ACCOUNT_AUTH off, the logout becomes a pending flow that ends the screen
        // through checkAuthState. With it on, no pending state is set and the picker loads after
        // logout.
        boolean amcAuthEnabled = OptimizelyModelImpl.INSTANCE.isFeatureEnabledBlocking(Feature.AMCN_ACCOUNT_AUTH);
        if (!amcAuthEnabled) {
            logoutPending = true;
            showLoadingScreen(true);
        }
        // observeOn comes before doOnSuccess, so onLogoutComplete runs on the main thread.
        // Failures go to onLogoutError, which clears the pending flag, hides loading and shows the
        // generic error.
        SharedAuthModelImpl.INSTANCE
                .logout()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(v -> onLogoutComplete(amcAuthEnabled, v))
                .subscribe(v -> { }, this::onLogoutError);
    }

    private void onLogoutError(Throwable throwable) throws Exception {
        logoutPending = false;
        showLoadingScreen(false);
        showGenericError();
    }

    private void onLogoutComplete(boolean amcAuthEnabled, Boolean aBoolean) throws Exception {
        // Only in environments with the switcher enabled can this skip resetting the auth state to
        // unauth.
        if (!isTestPassiveLogout) AdobeHelper.setCurrentAuthState(BaseAdobeHelper.AuthState.unauth);

        if (amcAuthEnabled) loadMvpds();
        else checkAuthState();
    }

    private void loadMvpds() {
        // The list is cached in AdobeHelper, so the feed is fetched only while that cache is
        // empty. The request runs on a new thread, results return on the main thread, and the
        // subscription is handed to addDisposable.
        if (AdobeHelper.getMvpdsList().isEmpty()) {
            addDisposable(feedsViewModel.getMvpdList(AppClass.getDeviceType())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onMvpdsLoaded, this::onMvpdsError));
        } else {
            showMvpds();
        }
    }

    private void onMvpdsLoaded(MvpdListResponse mvpdListResponse) throws Exception {
        // A null response or null list is only logged: nothing is cached and showMvpds is not
        // called.
        if (mvpdListResponse == null || mvpdListResponse.getMvpdList() == null) {
            Logger.e(TAG, "Mvpd list response is empty", new AmcThrowable("Mvpd list response is empty"));
        } else {
            AdobeHelper.setMvpdsList(mvpdListResponse.getMvpdList());
            showMvpds();
        }
    }

    private void onMvpdsError(Throwable throwable) throws Exception {
        showGenericError();
    }

    private void showMvpds() {
        // The grid adapter is refilled from the cache and redrawn in full. The filter list gets
        // the same data, and any stored filter text is applied again so its matches reflect the
        // new data.
        showLoadingScreen(false);
        providersAdapter.clearProviders();
        providersAdapter.addProviders(AdobeHelper.getMvpdsList());
        providersAdapter.notifyDataSetChanged();

        if (filterAdapter != null) {
            filterAdapter.setProviders(AdobeHelper.getMvpdsList());
            if (!TextUtils.isEmpty(filterProviderString)) {
                filterAdapter.getFilter().filter(filterProviderString);
            }
        }
    }

    private void setupFilterList() {
        filterAdapter = new FilterProvidersAdapter(this);

        if (allProviders != null) {
            allProviders.setLayoutManager(new LinearLayoutManager(getContext()));
            allProviders.setAdapter(filterAdapter);
        }
    }

    private void updateToggleText() {
        boolean isLogoMode = providersAdapter.isLogoMode();
        if (toggleProviders != null) {
            toggleProviders.setText(isLogoMode ? R.string.sign_in_more_providers : R.string.sign_in_less_providers);
        }
    }

    private void updateProvidersLayout() {
        // Logo mode uses gridDecoration and spanCount columns; list mode uses dividerDecoration
        // and one column. The other mode's decoration is removed before the current one is added.
        // The cast relies on the GridLayoutManager installed by setupProviders.
        boolean isLogoMode = providersAdapter.isLogoMode();

        if (providers != null) {
            providers.removeItemDecoration(isLogoMode ? dividerDecoration : gridDecoration);
            providers.addItemDecoration(isLogoMode ? gridDecoration : dividerDecoration);
            ((GridLayoutManager) providers.getLayoutManager()).setSpanCount(isLogoMode ? spanCount : 1);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back in list mode returns to logo mode and is consumed. Only from logo mode does back
        // leave the screen, unpausing the temp-pass timers paused in onResume.
        if (!providersAdapter.isLogoMode()) {
            providersAdapter.toggleMode();
            updateProvidersLayout();
            updateToggleText();
            return true;
        } else {
            TempPassManager.get().setPauseTimers(false);
            return super.onBackPressed();
        }
    }

    /**
     * Tablets get the tablet activity, and both activities receive the provider URL under
     * SELECTED_URL. The result comes back under REQUEST_MVPD_SIGN_IN_URL, where OK requests an
     * authentication token.
     */
    private void launchSignInWebView(String url) {
        Intent intent;
        if (MobileAppClass.Companion.isTablet()) {
            intent = new Intent(getContext(), WebViewSignInTabletActivity.class);
        } else {
            intent = new Intent(getContext(), WebViewSignInActivity.class);
        }
        intent.putExtra(SELECTED_URL, url);
        startActivityForResult(intent, REQUEST_MVPD_SIGN_IN_URL);
    }

    /**
     * Identical to launchSignInWebView except for the request code, whose result only re-checks
     * the auth state and finishes.
     */
    private void launchSignInWebViewSso(String url) {
        Intent intent;
        if (MobileAppClass.Companion.isTablet()) {
            intent = new Intent(getContext(), WebViewSignInTabletActivity.class);
        } else {
            intent = new Intent(getContext(), WebViewSignInActivity.class);
        }
        intent.putExtra(SELECTED_URL, url);
        startActivityForResult(intent, REQUEST_MVPD_SSO_SIGN_IN);
    }

    private void resumeAuthorization() {
        // Marks the state as authenticated, then requests a media token for the channel's default
        // resource. Errors are mapped to values so they do not stop the chain. A token error
        // stores its message in PurchaseManager and yields an empty token, silent-login and
        // preflight errors become false, and onPreflightResult then finishes with RESULT_OK.
        showLoadingScreen(true);
        AdobeHelper.setCurrentAuthState(BaseAdobeHelper.AuthState.auth);

        String channelTitle = AppClass.getConfig().getApp().getAppKeys().getAdobeResourceDefault();

        // Get media token
        AdobeHelper.getMediaTokenWithAuthZ(new AuthResourceId.Builder()
                .channelTitle(channelTitle)
                .build())
                .onErrorResumeNext(SignInMobileFragment::onAuthZError)
                .flatMap(SignInMobileFragment::toAuthZValid)
                .subscribe(this::onAuthZResult);
    }

    /**
     * The empty string makes toAuthZValid report the token as invalid.
     */
    private static ObservableSource<String> onAuthZError(Throwable throwable) throws Exception {
        PurchaseManager.setAuthZErrorMsg(throwable.getMessage());
        return Observable.just("");
    }

    private static ObservableSource<Boolean> toAuthZValid(String mediaToken) throws Exception {
        // For example, a token "abc" gives true, while the empty fallback from onAuthZError gives
        // false.
        return Observable.just(!TextUtils.isEmpty(mediaToken));
    }

    private void onAuthZResult(Boolean isAuthZValid) throws Exception {
        // Only a valid token clears the stored error message; an invalid one keeps the message
        // stored by onAuthZError.
        if (isAuthZValid) {
            PurchaseManager.setAuthZErrorMsg(null);
        }
        PurchaseManager.setIsAuthZValid(isAuthZValid);

        // For premiere partners, an existing user session is logged out before the silent login
        // below.
        if (AdobeHelper.isPremierePartner() && umViewModel.isSignedIn()) {
            Logger.i(TAG, "We can not do silent login for Premier Partner, logout previous user");
            umViewModel.logout();
        }
        // A login failure becomes false, and either outcome moves on to preflight.
        umViewModel.silentlyLogin().onErrorReturnItem(false).subscribe(this::onSilentLoginDone);
    }

    private void onSilentLoginDone(Boolean aBoolean) throws Exception {
        checkPreflight();
    }

    private void checkPreflight() {
        AdobeHelper.getPreflight(AppClass.getResourceIds())
                .onErrorReturnItem(false)
                .subscribe(this::onPreflightResult);
    }

    /**
     * isPreflightValid does not change the outcome. While the fragment is attached, the SSO login
     * analytics are sent and the activity finishes with RESULT_OK.
     */
    private void onPreflightResult(Boolean isPreflightValid) throws Exception {
        // TODO check why errors are suppressed
        if (getActivity() != null) {
            AnalyticsManager.sendEvent(new SSOLogin(AdobeHelper.getMvpdShortName(), getSelectedPost(), Collections.EMPTY_MAP));
            getAnalyticsController().onEvent(AuthEvent.Login.SSO.INSTANCE);
            finishWithResult();
        }
    }

    private void finishWithResult() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    // region Base actions

    private void setupToolbar() {
        if (root != null) {
            MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSignInBackgroundColor(root);
        }
        getBaseActivity().setSupportActionBar(toolbar);
        // Up navigation shows unless premier status is allowed without a back-button request; for
        // example, premier allowed with showBackButton false hides it.
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(!AppClass.getChannelConfiguration().isPremierStatusAllowed() || showBackButton);
        getBaseActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        getBaseActivity().setNavigationIconColor();
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSignInToolbarColor(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }
        if (appbarLayout != null) {
            MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSignInBackgroundColor(appbarLayout);
        }
        if (needHelpTextView != null) {
            needHelpTextView.setVisibility(
                    AppClass
                            .getChannelConfiguration()
                            .isPremierStatusAllowed() ? View.VISIBLE : View.GONE);
        }
        if (toolbarDivider != null) {
            toolbarDivider.setBackgroundColor(
                    Color.parseColor(
                            AppClass
                                    .getConfig()
                                    .getNetwork()
                                    .getNetworkBranding()
                                    .getApplicationControlsColors()
                                    .getDividerColor()));
            boolean isDividerVisible = AppClass.getChannelConfiguration().isPremierStatusAllowed() || AppClass.getChannelConfiguration().shouldShowToolbarDivider();
            toolbarDivider.setVisibility(isDividerVisible ? View.VISIBLE : View.GONE);
        }
        if (closeButton != null) {
            // The close button needs both premier status and an X-button request.
            boolean isXButtonVisible = AppClass.getChannelConfiguration().isPremierStatusAllowed() && showXButton;
            closeButton.setVisibility(isXButtonVisible ? View.VISIBLE : View.GONE);
        }
        // The branding logo is loaded unless premier status and the v2-screen flag are both on.
        // DiskCacheStrategy.ALL stores both the source and the transformed image on disk.
        if ((!AppClass.getChannelConfiguration().isPremierStatusAllowed() || !AppClass.getChannelConfiguration().shouldUseSignInV2Screen()) && AppClass.getConfig() != null && logo != null) {
            Glide.with(getContext()).load(AppClass.getConfig().getNetwork().getNetworkBranding().getImageLogo())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(logo);
        }
    }

    private void onNavigationClick(View view) {
        // Treats the toolbar's navigation icon as a back press on the activity.
        getActivity().onBackPressed();
    }
    // endregion

    // endregion

    @Override
    public void onSelected(Mvpd mvpd) {
        // Both flags are set before auth starts. isMvpdSelected enables the SSO_AUTH_FAILED branch
        // of ssoReceiver and is saved across recreation. logoutPending keeps loading shown on
        // resume until a broadcast arrives. The provider's short name is applied through the
        // callback given to startAuth, and an error clears the pending state and shows the generic
        // error.
        AnalyticsManager.sendEvent(new MvpdVoyagerPrompt.Mvpd(getSelectedPost()));

        logoutPending = true;
        isMvpdSelected = true;
        showLoadingScreen(true);
        AdobeHelper.startAuth(()-> applySelectedProvider(mvpd))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(started -> { }, this::onLogoutError);
    }

    private static void applySelectedProvider(Mvpd mvpd) {
        AdobeHelper.getAccessEnabler().setSelectedProvider(mvpd.getShortName());
    }

    @Override
    public String getNielsenSection() {
        return getString(R.string.nielsen_static_section_sign_in);
    }

    @Override
    public void onToggleSoftKeyboard(boolean isVisible) {
        // Showing the keyboard collapses the app bar with animation; hiding it leaves the bar as
        // it is.
        if (isVisible && appbarLayout != null) {
            appbarLayout.setExpanded(false, true);
        }
    }

    @Optional
    @OnClick({R.id.mvpd_picker_voyager_upsell_subscriber_sign_in, R.id.mvpd_picker_voyager_upsell_amc_premiere_sign_in})
    protected void onMvpdVoyagerSignIn() {
        AnalyticsManager.sendEvent(new MvpdVoyagerPrompt.SubscriberSignIn(getSelectedPost()));
        // The shared-auth session is logged out first, and the sign-in flow opens whether logout
        // succeeds or fails.
        SharedAuthModelImpl.INSTANCE.logout().subscribe(this::openAmcSignIn, this::onSignOutError);
    }

    private void openAmcSignIn(Boolean ignore) throws Exception {
        FlowKt.openAmcSignIn(requireActivity());
    }

    private void onSignOutError(Throwable throwable) throws Exception {
        FlowKt.openAmcSignIn(requireActivity());
    }

    @Optional
    @OnClick(R.id.mvpd_picker_voyager_upsell_subscribe_now)
    protected void onMvpdVoyagerLearnMore() {
        AnalyticsManager.sendEvent(new MvpdVoyagerPrompt.LearnMore(getSelectedPost()));
        getBaseActivity().launchLandingPage();
    }
}
