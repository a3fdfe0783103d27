/*
 * Builds and drives the settings list screen. When the manifest loads, the posts of each
 * "link-list" module are fetched, filtered and extended with locally built entries, then handed to
 * the adapter, while a "title-nav" module sets the screen title. The adapter's account rows call
 * back into this fragment for sign-in, sign-out, join and learn-more taps, and each tap sends
 * analytics before starting a flow. The results of those flows return through onActivityResult,
 * which refreshes the screen, reloads the manifest or shows an error dialog depending on the
 * request and result codes.
 */
package com.meltanix.mobile.ui.screens.settings.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.analytics.ConsentManager;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.AmcpJoinClickEventInput;
import com.dravetec.core.analytics.events.AuthEvent;
import com.dravetec.core.analytics.events.FunnelEvent;
import com.dravetec.core.analytics.events.Join;
import com.dravetec.core.analytics.events.LogoutActive;
import com.dravetec.core.analytics.events.Settings;
import com.dravetec.core.analytics.events.Upsell;
import com.dravetec.core.analytics.events.UpsellEvent;
import com.dravetec.core.analytics.events.UpsellEventParams;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.posts.AccountUpSellVoyagerPost;
import com.dravetec.core.model.amcn.um.UmModelImpl;
import com.dravetec.core.model.optimizely.Feature;
import com.dravetec.core.model.optimizely.OptimizelyModelImpl;
import com.dravetec.core.utils.Logger;
import com.meltanix.mobile.FlowKt;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.PurchaseManager;
import com.meltanix.mobile.ui.screens.settings.AmcAccountViewHolder;
import com.meltanix.mobile.ui.screens.settings.BaseSettingsMobileFragment;
import com.meltanix.mobile.ui.screens.settings.MvpdAccountViewHolder;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInTabletActivity;
import com.meltanix.mobile.ui.utils.MobileUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsMobileFragment extends BaseSettingsMobileFragment
        implements AmcAccountViewHolder.AmcAccountCallback, MvpdAccountViewHolder.MvpdAccountCallback {

    /**
     * Read once at construction and passed to the adapter to decide whether the join button is
     * hidden.
     */
    private boolean kindleDevice;

    public SettingsMobileFragment(){
        super();
        kindleDevice = CoreAppClass.Companion.isKindleDevice();
    }

    public static SettingsMobileFragment newInstance() {
        return new SettingsMobileFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-applies the current sign-in and join-button state on every start and redraws all
        // rows, so returning from a sign-in or purchase flow shows up-to-date account rows.
        getSettingsAdapter().setAmcSignedIn(umViewModel.isSignedIn());
        getSettingsAdapter().needToHideJoinButton(this.kindleDevice);
        getSettingsAdapter().notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Routes taps on the adapter's account rows to the callback methods of this fragment.
        getSettingsAdapter().setAmcCallback((AmcAccountViewHolder.AmcAccountCallback) this);
        getSettingsAdapter().setMvpdCallback((MvpdAccountViewHolder.MvpdAccountCallback) this);
    }

    @Override
    protected void onManifestLoaded2(final Manifest manifest) {
        // Modules of any other type are ignored; more than one "link-list" module would each
        // trigger its own load and call setSettingsItems again.
        for (int i = 0; i < manifest.getConfigs().getModules().size(); i++) {
            Manifest.Module module = manifest.getConfigs().getModules().get(i);
            if (module.getType().equals("link-list")) {

                // Loading is asynchronous: on success the posts go through loadSettingsPosts, and
                // on failure the error fragment is shown.
                loadContent(module)
                        .subscribe(moduleData -> loadSettingsPosts(moduleData),
                                this::callManifestFailed);
            } else if (module.getType().equals("title-nav")) {
                // An empty string is passed as the fallback title.
                setScreenTitle(module, "");
            }
        }
    }

    /**
     * Order matters here: the Nielsen entry is appended first, sign-in entries are removed, the
     * upsell post is placed at position 1, and the advertising entry goes before "cookies", all
     * before the list reaches the adapter.
     */
    private void loadSettingsPosts(final MetaData moduleData) throws Exception {
        ArrayList<Post> posts = moduleData.getPosts();
        // The Nielsen entry is only offered when an IP consumption URL is configured and opt-out is allowed
        if (!TextUtils.isEmpty(AppClass.getConfig().getApp().getAppKeys().getIpConsumptionUrl())) {
            if (AppClass.getChannelConfiguration().isNielsenOptOutAllowed()) {
                // The id passed to the Post constructor is one past the current count, so with 7
                // posts the Nielsen post gets 8.
                posts.add(createNielsenPost(posts.size() + 1));
            }
        }
        // The adapter's sign-in and join state is set before the items so the first bind already
        // uses it.
        getSettingsAdapter().setAmcSignedIn(umViewModel.isSignedIn());
        getSettingsAdapter().needToHideJoinButton(this.kindleDevice);
        removeSignInPosts(posts);

        Post connectivityPost = unregisterConnectivityReceiver();
        if (null != connectivityPost) {
            // add(1, …) needs at least one post to be in the list already, and places the upsell
            // entry right after the first item.
            posts.add(1, connectivityPost);
        }
        insertAdvertisingPost(posts);
        setSettingsItems(posts);
    }


    private void callManifestFailed(final Throwable error) throws Exception {
        showErrorFragment(error);
    }

    /**
     * At most one premiere sign-in/out post and at most one plain sign-in/out post are removed,
     * each only under its own condition.
     */
    private void removeSignInPosts(List<Post> posts) {
        int removeIndex = -1;

        // Only a restricted purchase state, as computed in isPurchaseRestricted, hides the
        // premiere sign-in row.
        if (isPurchaseRestricted()) {
            for (int index = 0; index < posts.size(); index++) {
                if (isPremierSignInPost(posts.get(index))) {
                    removeIndex = index;
                    break;
                }
            }
        }

        if (removeIndex != -1) {
            posts.remove(removeIndex);
        }

        // The plain sign-in/out row is removed when the user is Voyager but not signed in through
        // Adobe (see onNetworkAvailable).
        if (onNetworkAvailable()) {
            for (int index = 0; index < posts.size(); index++) {
                if (isSignInPost(posts.get(index))) {
                    removeIndex = index;
                    posts.remove(removeIndex);
                    break;
                }
            }
        }
    }

    // Places the advertising choices entry right before the "cookies" entry
    private void insertAdvertisingPost(List<Post> posts) {
        for (int index = 0; index < posts.size(); index++) {
            if (posts.get(index).getMeta() != null) {
                String postTitle = posts.get(index).getMeta().getAmcnFieldPostTitle();
                if (postTitle != null) {
                    if (postTitle.equalsIgnoreCase("cookies")) {
                        // Insertion shifts "cookies" one place right, so the break stops the loop
                        // from finding it again at index + 1 and inserting forever. For example,
                        // with 5 posts and "cookies" at index 3, the new post gets id 6, sits at
                        // index 3, and "cookies" moves to 4. If no title matches, nothing is
                        // added.
                        posts.add(index,
                                createAdvertisingChoicesPost(posts.size() + 1));
                        break;
                    }
                }
            }
        }
    }

    private boolean isPremierSignInPost(Post post) {
        return post.getPostType().equalsIgnoreCase("premiere_sign_in")
                || post.getPostType().equalsIgnoreCase("premiere_sign_out");
    }

    private boolean isSignInPost(Post post) {
        return post.getPostType().equalsIgnoreCase("sign_in")
                || post.getPostType().equalsIgnoreCase("sign_out");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(screenTag, "::onActivityResult:requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 43 is the one onMvpdSignOutClick uses to start the sign-in activity; all
                // three codes share the post-sign-in routing below.
                case 57:
                case 55:
                case 43:
                    // For a signed-in user who is not premiere, the first matching case applies:
                    // the landing page for an eligible Voyager user without Adobe sign-in, a
                    // forced-logout dialog for an expired Voyager user when the feature is off, or
                    // the MVPD picker for an AMC-eligible user without Adobe sign-in.
                    if (SharedAuthModelImpl.INSTANCE.isSignedIn()
                            && !SharedAuthModelImpl.INSTANCE.isPremiere()) {
                        if (!SharedAuthModelImpl.INSTANCE.isAdobeSignedIn()
                                && UmModelImpl.getInstance().isVoyagerEligible()
                                && OptimizelyModelImpl.INSTANCE.isFeatureEnabledBlocking(Feature.VOYAGER_USER)) {
                            getBaseActivity().launchLandingPage();
                        } else if (UmModelImpl.getInstance().isExpiredVoyager()
                                && !OptimizelyModelImpl.INSTANCE.isFeatureEnabledBlocking(Feature.VOYAGER_USER)) {
                            MobileUtils.alertDialogWithAction(getBaseActivity(),
                                    R.string.unfortunately, R.string.expiration_has_expired,
                                    this::logoutAndFinish);
                        } else if (UmModelImpl.getInstance().isAmcEligible()
                                && !SharedAuthModelImpl.INSTANCE.isAdobeSignedIn()) {
                            FlowKt.openMvpdPickerFromAccount(requireActivity());
                        }
                    }

                    // The screen is refreshed after a successful result whether or not any branch
                    // above ran.
                    updateScreen();
                    break;
                case 41:
                    initUpdateManifest();
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_FIRST_USER) {
            if (requestCode == 41
                    || requestCode == 62) {
                handleBackendFailure(data);
            }
        } else {
            // Any other result code, such as a cancel, still refreshes the screen.
            updateScreen();
        }

        // Consent is updated for code 58 whatever the result code was.
        if (requestCode == 58) {
            ConsentManager consentManager = new ConsentManager();
            consentManager.updateConsent(requireContext());
        }

        // Every result, whatever its codes, is also forwarded to PurchaseManager.
        PurchaseManager.onActivityResult(getBaseActivity(), requestCode, resultCode);

    }

    /**
     * Has the dialog-action signature so it can be passed to alertDialogWithAction. It logs the
     * user out and closes the hosting activity.
     */
    private void logoutAndFinish(DialogInterface dialogInterface, int i){
        UmModelImpl.getInstance().logout();
        requireActivity().finish();
    }

    /**
     * Builds a locally created list entry whose post type and post name share one key, with a
     * fixed display title. The argument is passed to the Post constructor.
     */
    private Post createAdvertisingChoicesPost(long index) {
        Post post = new Post(index);
        post.setPostType("your-advertising-choices");
        Post.Meta meta = new Post.Meta();
        meta.setAmcnFieldPostName("your-advertising-choices");
        meta.setAmcnFieldPostTitle("Advertising Targeting");
        post.setMeta(meta);
        return post;
    }

    private Post createNielsenPost(long index) {
        Post post = new Post(index);
        post.setPostType("about-nielsen-measurement");
        Post.Meta meta = new Post.Meta();
        meta.setAmcnFieldPostName("about-nielsen-measurement");
        meta.setAmcnFieldPostTitle("About Nielsen Measurement");
        post.setMeta(meta);
        return post;
    }

    @Override
    public String getNielsenSection() {
        return getString(R.string.nielsen_static_section_settings);
    }

    @Override
    public void onMvpdSignInClick() {
        AnalyticsManager.sendEvent(new Settings.TvProviderSignIn(getSelectedPost()));
        FlowKt.openMvpdPickerFromAccount(requireActivity());
    }

    @Override
    public void onMvpdSignOutClick() {

        // Logout analytics are sent before the logout itself, while the MVPD short name and the
        // selected post are still available.
        getAnalyticsController().onEvent(AuthEvent.Logout.Active.INSTANCE);
        AnalyticsManager.sendEvent(new Settings.SignOut(getSelectedPost()));
        String mvpdShortName = AdobeHelper.getMvpdShortName();
        // The stored user-id preference is turned into a string through getStringOrNone, so a
        // missing value still produces an event.
        AnalyticsManager.sendEvent(new LogoutActive(mvpdShortName,
                ExtensionsKt
                        .getStringOrNone(AppClass.get()
                                .getAppComponent()
                                .sharedPreferences()
                                .getString("AMAZON_USER_ID", null)),
                getSelectedPost()));
        PurchaseManager.clearBoolFlags();
        umViewModel.logout();
        Intent startIntent;
        if (MobileAppClass.Companion.isTablet()) {
            startIntent = new Intent(getBaseActivity(), SignInTabletActivity.class);
        } else {
            startIntent = new Intent(getBaseActivity(), SignInMobileActivity.class);
        }

        // The result of the sign-in activity returns with code 43 and goes through the
        // post-sign-in routing in onActivityResult.
        startActivityForResult(startIntent, 43);
    }

    @Override
    public void onJoinClick() {
        getAnalyticsController().onEvent(new FunnelEvent.AmcpJoinClick(new AmcpJoinClickEventInput("settings_page")));
        AnalyticsManager.sendEvent(new Join.SettingsPage(getSelectedPost()));
        // The purchase path runs when there is no Adobe sign-in or when authZ is still valid. An
        // Adobe-signed-in user with invalid authZ gets the authZ error dialog instead.
        if (!SharedAuthModelImpl.INSTANCE.isAdobeSignedIn() || PurchaseManager.isAuthZValid()) {
            if (AdobeHelper.isPremierePartner()) {
                PurchaseManager.showProviderException(getBaseActivity());
            } else {
                callManifestLoaded();
            }
        } else {
            registerConnectivityReceiver();
        }
    }

    private void callManifestLoaded() {
        // These PurchaseManager flags are set before the flow starts so that it begins with a
        // fresh finished/close/update state.
        PurchaseManager.setNeedCloseStartedScreen(false);
        PurchaseManager.setNeedToUpdateStartedScreen(true);
        PurchaseManager.setWasPurchaseFinished(false);
        PurchaseManager.proceedPurchaseFlow(getBaseActivity());
    }

    @Override
    public void onAmcSignInClick() {
        AnalyticsManager.sendEvent(new Settings.SubscriberSignIn(getSelectedPost()));
        FlowKt.openAmcSignIn(requireActivity());
    }

    @Override
    public void onLearnMoreClick() {
        AnalyticsManager.sendEvent(new Settings.LearnMore(getSelectedPost()));
        AnalyticsManager.sendEvent(new Upsell.Settings(getSelectedPost()));
        getAnalyticsController().onEvent(
                new UpsellEvent.Click(
                        new UpsellEventParams(
                                "settings_page")));
        // Three analytics events are sent before the landing page opens.
        getBaseActivity().launchLandingPage();
    }

    /**
     * A null intent and any unrecognized error type are ignored, so no dialog is shown.
     */
    private void handleBackendFailure(Intent data) {
        if (data != null) {
            String errorType = data.getStringExtra("AMC_BACKEND_FAILED_TYPE");
            if (errorType.equalsIgnoreCase("AMC_CREATE_RECEIPT_BACKEND_TYPE")) {
                showReceiptError(data);
            } else if (errorType.equalsIgnoreCase("AMC_GETTING_SKU_BACKEND_TYPE")) {
                restoreFromManifest();
            } else if (errorType.equalsIgnoreCase("AMC_INVALID_AUTH_Z_TYPE")) {
                registerConnectivityReceiver();
            }
        }
    }

    private void showReceiptError(Intent data) {
        String message;
        String userEmail = null;
        if (data.getExtras() != null) {
            userEmail = data.getExtras().getString("AMC_USER_EMAIL");
        }

        // The message is formatted even when the email is missing, but the dialog appears only
        // when an email was supplied.
        message = String.format(getResources().getString(R.string.create_receipt_error_message),
                userEmail);
        if (userEmail != null) {
            MobileUtils.alertDialog(getBaseActivity(),
                    getResources().getString(R.string.unfortunately), message);
        }
    }

    private void restoreFromManifest() {
        String message = getResources().getString(R.string.getting_sku_error_message);
        MobileUtils.alertDialog(getBaseActivity(),
                getResources().getString(R.string.unfortunately), message);
    }

    /**
     * Despite its name, this only shows a dialog with the authZ error message from
     * PurchaseManager.
     */
    private void registerConnectivityReceiver() {
        String message = PurchaseManager.getAuthZErrorMsg();
        MobileUtils.alertDialog(getBaseActivity(),
                getResources().getString(R.string.unfortunately), message);
    }

    /**
     * Returns an account upsell post when login is needed and the AMCN account-auth feature is
     * enabled, otherwise null. The caller inserts it at position 1.
     */
    private Post unregisterConnectivityReceiver() {
        Post post = null;
        if (SharedAuthModelImpl.INSTANCE.needToLogin()
                && OptimizelyModelImpl.INSTANCE.isFeatureEnabledBlocking(Feature.AMCN_ACCOUNT_AUTH)) {
            post = new AccountUpSellVoyagerPost();
        }
        return post;
    }

    /**
     * True for a Voyager user who is not signed in through Adobe. It is used only to decide
     * whether to remove the sign-in row.
     */
    private boolean onNetworkAvailable() {
        return SharedAuthModelImpl.INSTANCE.isVoyager()
                && !SharedAuthModelImpl.INSTANCE.isAdobeSignedIn();
    }

    private boolean isPurchaseRestricted() {
        // Since && binds tighter than ||, this is true when an upgradable MVPD sub belongs to a
        // premier user, when a premiere partner's sub is not upgradable, or when purchases are
        // unavailable.
        return AdobeHelper.isMvpdSubUpgradable() && AdobeHelper.isPremierUser()
                || AdobeHelper.isPremierePartner() && !AdobeHelper.isMvpdSubUpgradable()
                || !AdobeHelper.arePurchasesAvailable();
    }

    @Override
    public String getTitleFontType() {
        return getResources().getString(R.string.general_heavy);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen analytics event is sent on every resume, not only the first time.
        sendScreenEvent();
    }

    @Override
    public String getManifestType() {
        return "settings";
    }

    @Override
    protected String getScreenName() {
        return "settings";
    }
}
