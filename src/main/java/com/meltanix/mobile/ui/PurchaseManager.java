/*
 * Drives a purchase flow across sign-in, sign-up, exception, web and billing screens through
 * static methods and shared static flags. proceedPurchaseFlow picks the next step from sign-in
 * state and those flags. Each screen it launches reports back through onActivityResult, which
 * re-enters proceedPurchaseFlow for some request codes, so the flow advances one screen per round
 * trip. Billing outcomes and backend failures set flags and end in closeAllScreens, which finishes
 * the current activity with a result whose kind depends on those flags. The flags live for the
 * whole process, so callers set or clear them (setNeedCloseStartedScreen, clearBoolFlags, the
 * AuthZ setters) around starting the flow.
 */
package com.meltanix.mobile.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.purchase.BasePurchaseManager;
import com.dravetec.core.purchase.PurchasePresenter;
import com.dravetec.core.purchase.PurchaseUICallback;
import com.dravetec.core.utils.Logger;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.screens.amcSignIn.view.AmcSignInMobileActivity;
import com.meltanix.mobile.ui.screens.amcSignUp.view.AmcSignUpMobileActivity;
import com.meltanix.mobile.ui.screens.amcSignUp.view.AmcSignUpTabletActivity;
import com.meltanix.mobile.ui.screens.exceptions.ExceptionsMobileActivity;
import com.meltanix.mobile.ui.screens.landing_page.view.LandingPageMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInTabletActivity;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileActivity;
import com.meltanix.mobile.ui.utils.MobileUtils;

import io.reactivex.functions.Action;

/**
 * Every member is static; the one instance made by getInstance exists only to reach the inherited
 * umModel.
 */
public class PurchaseManager extends BasePurchaseManager {
    private static final String TAG = PurchaseManager.class.getSimpleName();

    /**
     * Set after a successful purchase or a backend failure, so that a re-run of
     * proceedPurchaseFlow closes screens instead of buying again. It is cleared on the
     * entitlements branch, by clearBoolFlags and by the account learn-more and landing entry
     * points.
     */
    private static boolean sWasPurchaseFinished = false;
    /**
     * Failure kinds read by closeAllScreens; each of these two is cleared by its own finish
     * handler once the result is set.
     */
    private static boolean sCreateReceiptFailed = false;
    private static boolean sGettingSkuFailed = false;
    /**
     * When true (the default), closeAllScreens finishes the current activity with RESULT_OK; when
     * false it refreshes the current fragment instead, but only if sNeedToUpdateStartedScreen is
     * set.
     */
    private static boolean sNeedCloseStartedScreen = true;
    private static boolean sNeedToUpdateStartedScreen = false;
    /**
     * False after an authorization check failed; while isAdobeSignedIn holds, this routes the flow
     * to the AuthZ failure result.
     */
    private static boolean sIsAuthZValid = true;

    private static PurchaseManager mInstance = null;
    /**
     * Read once when the class loads; when true, startPurchaseFlow opens the web learn-more page
     * instead of in-app billing.
     */
    private static boolean sKindleDevice = CoreAppClass.Companion.isKindleDevice();

    // Custom AuthZ error message; null means the default one is used
    private static String sAuthZErrorMsg = null;

    /**
     * Created on the first call and reused afterwards.
     */
    private static PurchaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new PurchaseManager();
        }
        return mInstance;
    }

    /**
     * Branches are checked in order and only the first match acts. Example: a user who is signed
     * in, with valid AuthZ, no entitlements, not a premiere partner, signed into umModel and with
     * no finished purchase falls through to checkEntitlements and then startPurchaseFlow.
     */
    public static void proceedPurchaseFlow(BaseMobileActivity baseActivity) {
        Logger.d(TAG, "::proceedPurchaseFlow from" + baseActivity.getClass().getSimpleName());
        if (!AdobeHelper.isSignedIn()) {
            Logger.d(TAG, "::proceedPurchaseFlow:mvpdSignIn");
            loginWithMvpd(baseActivity);
        } else if (SharedAuthModelImpl.INSTANCE.isAdobeSignedIn() && !sIsAuthZValid) {
            Logger.d(TAG, "::proceedPurchaseFlow:closeAllScreens");
            closeAllScreens(baseActivity);
        } else if (hasEntitlements) {
            Logger.d(TAG, "::proceedPurchaseFlow:sHasEntitlements");
            sWasPurchaseFinished = false;
            closeAllScreens(baseActivity);
        } else if (AdobeHelper.isPremierePartner()) {
            Logger.d(TAG, "::proceedPurchaseFlow:isPremierePartner");
            if (AdobeHelper.isPremierUser()) {
                closeAllScreens(baseActivity);
            } else {
                showProviderException(baseActivity);
            }
        } else if (!getInstance().umModel.isSignedIn()) {
            Logger.d(TAG, "::proceedPurchaseFlow:!isSignedIn");
            amcSignUp(baseActivity);
        } else if (sWasPurchaseFinished) {
            Logger.d(TAG, "::proceedPurchaseFlow:sWasPurchaseFinished");
            closeAllScreens(baseActivity);
        } else if (!checkEntitlements(baseActivity)) {
            Logger.d(TAG, "::proceedPurchaseFlow:!hasEntitlements");
            startPurchaseFlow(baseActivity);
        }
    }

    /**
     * Returns hasEntitlements. When it is true, this first marks the purchase finished and runs
     * the flow again, which closes the screens; the caller must then skip starting a purchase.
     */
    private static boolean checkEntitlements(BaseMobileActivity baseActivity) {
        Logger.d(TAG, "check for Entitlements: sHasEntitlement: " + hasEntitlements);

        if (hasEntitlements) {
            Logger.d(TAG, "check for Entitlements: user is Premiere. Close purchase flow and update UI");
            sWasPurchaseFinished = true;

            proceedPurchaseFlow(baseActivity);
        }
        return hasEntitlements;
    }

    private static void loginWithMvpd(Activity activity) {
        Logger.d(TAG, "login with MVPD provider from: " + activity.getClass().getSimpleName());

        // Request 53 is one of the codes that onActivityResult turns back into
        // proceedPurchaseFlow.
        Intent intentMsp = MobileAppClass.Companion.isTablet()
                ? new Intent(activity, SignInTabletActivity.class)
                : new Intent(activity, SignInMobileActivity.class);
        activity.startActivityForResult(intentMsp, 53);
    }

    public static void amcSignUp(Activity activity) {
        Logger.d(TAG, "login with AMC account from: " + activity.getClass().getSimpleName());

        Intent intentSignUp = MobileAppClass.Companion.isTablet()
                ? new Intent(activity, AmcSignUpTabletActivity.class) : new Intent(activity, AmcSignUpMobileActivity.class);
        activity.startActivityForResult(intentSignUp, 51);
    }

    private static PurchasePresenter createPresenter(Lifecycle lifecycle) {
        Logger.d(TAG, "creating PurchaseManager");
        return PurchasePresenter.create(lifecycle);
    }

    private static void startPurchaseFlow(BaseMobileActivity activity) {
        if (sKindleDevice) {
            startLearnMore(activity);
        } else {
            launchGooglePurchase(activity);
        }
    }

    private static void launchGooglePurchase(BaseMobileActivity activity) {
        Logger.d(TAG, "launch purchase Google native flow from: " + activity.getClass().getSimpleName());
        // The overlay stays up until a path hides it. Cancel and billing-setup failure hide it
        // directly, backend failures hide it through onBackendFailure, and success hides it
        // through closeAllScreens once the preflight emits.
        activity.showLoadingFragment(true);
        // The first action runs after a successful purchase and the second when the receipt cannot
        // be created; both lambdas capture this activity for the later callback.
        createPresenter(activity.getLifecycle()).startPurchase(activity, () -> fetchPreflight(activity), () -> handleReceiptError(activity), new PurchaseUICallback() {

            @Override
            public void onGettingSkuFailed() {
                Logger.e(TAG, "can not get SKU from backend on screen: " + activity.getClass().getSimpleName());
                onBackendFailure(activity, false, true);
            }

            @Override
            public void onSubscriptionPurchaseCanceled() {
                Logger.e(TAG, "subscription purchase canceled on screen: " + activity.getClass().getSimpleName());
                activity.showLoadingFragment(false);
                // Logs out only an account that is signed in through SharedAuthModelImpl but is
                // neither Adobe-signed-in nor premiere.
                if (!SharedAuthModelImpl.INSTANCE.isAdobeSignedIn()
                        && SharedAuthModelImpl.INSTANCE.isSignedIn()
                        && !SharedAuthModelImpl.INSTANCE.isPremiere()) {
                    Logger.d(TAG, "::launchGooglePurchase:onSubscriptionPurchaseCanceled:logout");
                    SharedAuthModelImpl.INSTANCE.logout();
                }
            }

            @Override
            public void onBillingClientSetupFailed() {
                activity.showLoadingFragment(false);
                MobileUtils.alertDialog(activity,
                        activity.getResources().getString(R.string.unfortunately),
                        activity.getResources().getString(R.string.init_billing_client_error));
            }

            @Override
            public void onPurchasesUnknownError() {
                Logger.e(TAG, "purchase unknown error on screen: " + activity.getClass().getSimpleName());
                onBackendFailure(activity, false, false);
            }
        });
    }

    private static void fetchPreflight(BaseMobileActivity activity) throws Exception {
        // The purchase is treated as finished only when the preflight request for the app's
        // resource ids emits a result.
        AdobeHelper.getPreflight(AppClass.getResourceIds()).subscribe(result -> onPreflightResult(activity, result));
    }

    private static void onPreflightResult(BaseMobileActivity activity, Boolean result) throws Exception {
        onPurchaseFinished(activity);
    }

    private static void handleReceiptError(BaseMobileActivity activity) throws Exception {
        onBackendFailure(activity, true, false);
    }

    public static void onActivityResult(BaseMobileActivity activity, int requestCode, int resultCode) {
        Logger.d(TAG, "::onActivityResult: " +
                "activity: " + activity.getClass().getSimpleName() +
                "requestCode: " + requestCode +
                "resultCode: " + resultCode);

        // Screens that return any other result end here without advancing the flow.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Codes 50, 51, 53 and 54 re-run the flow. The codes 40, 61 and 62 used elsewhere in this
        // class fall to default, so returning from the landing page, the exception screen or the
        // account learn-more page does not advance it.
        switch (requestCode) {
            case 50:
            case 51:
            case 53:
            case 54:
                proceedPurchaseFlow(activity);
                break;
            default:
                break;
        }
    }

    private static void onPurchaseFinished(BaseMobileActivity activity) {
        Logger.d(TAG, "purchase successfully finished");

        // Set before closing, so that a later proceedPurchaseFlow on the underlying screen also
        // closes instead of starting another purchase.
        sWasPurchaseFinished = true;
        closeAllScreens(activity);
    }

    public static void setWasPurchaseFinished(boolean wasPurchaseFinished) {
        sWasPurchaseFinished = wasPurchaseFinished;
    }

    /**
     * Marking the purchase finished and re-running the flow routes the failure to closeAllScreens
     * once the earlier branches pass. Example: for a signed-in user with no entitlements,
     * onBackendFailure(activity, true, false) reaches the sWasPurchaseFinished branch, and
     * closeAllScreens then sends the receipt failure result.
     */
    private static void onBackendFailure(BaseMobileActivity activity, boolean createReceiptFailed, boolean gettingSkuFailed) {
        Logger.e(TAG, "failed purchase due to backend: " + "createReceiptFailed: " + createReceiptFailed + "gettingSkuFailed: " + gettingSkuFailed);
        activity.showLoadingFragment(false);
        sWasPurchaseFinished = true;
        sCreateReceiptFailed = createReceiptFailed;
        sGettingSkuFailed = gettingSkuFailed;
        proceedPurchaseFlow(activity);
    }

    /**
     * Uses a new presenter bound to the given lifecycle and hands it the action to run for receipt
     * syncing.
     */
    public static void startSyncReceipts(Lifecycle lifecycle, Action onSyncReceiptAction) {
        Logger.d(TAG, "startSyncReceipts flow");

        createPresenter(lifecycle).startSyncReceipts(onSyncReceiptAction);
    }

    /**
     * Flags are checked in priority order: a receipt failure beats a SKU failure, which beats
     * invalid AuthZ. Only when none of these applies is the activity closed with RESULT_OK or its
     * fragment refreshed. If both screen flags are false, the only effect is hiding the loading
     * overlay.
     */
    public static void closeAllScreens(BaseMobileActivity activity) {
        activity.showLoadingFragment(false);

        if (sCreateReceiptFailed) {
            Logger.d(TAG, "::closeAllScreens:sCreateReceiptFailed:" + activity.getClass().getSimpleName());
            sendReceiptFailureResult(activity);
        } else if (sGettingSkuFailed) {
            Logger.d(TAG, "::closeAllScreens:sGettingSkuFailed:" + activity.getClass().getSimpleName());
            finishWithSkuFailure(activity);
        } else if (!sIsAuthZValid && SharedAuthModelImpl.INSTANCE.isAdobeSignedIn()) {
            Logger.d(TAG, "::closeAllScreens:!sIsAuthZValid:" + activity.getClass().getSimpleName());
            finishWithAuthZFailure(activity);
        } else if (sNeedCloseStartedScreen) {
            Logger.d(TAG, "::closeAllScreens:sNeedCloseStartedScreen:" + activity.getClass().getSimpleName());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (sNeedToUpdateStartedScreen) {
            if (activity != null && activity.getCurrentFragment() != null) {
                activity.getCurrentFragment().updateScreen();
            }
        }
    }

    public static void setNeedCloseStartedScreen(boolean needCloseStartedScreen) {
        sNeedCloseStartedScreen = needCloseStartedScreen;
    }

    public static void setNeedToUpdateStartedScreen(boolean needToUpdateStartedScreen) {
        sNeedToUpdateStartedScreen = needToUpdateStartedScreen;
    }

    /**
     * Restores the defaults of the entitlement, failure, finished and AuthZ state and re-enables
     * purchases, undoing hideUpsellsAfterExceptionAlert. The close and update screen flags keep
     * their current values.
     */
    public static void clearBoolFlags() {
        Logger.d(TAG, "clear all boolean flags after logOut from MVPD provider: AccountPage -> MvpdSignOut()");
        sCreateReceiptFailed = false;
        sGettingSkuFailed = false;
        hasEntitlements = false;
        sWasPurchaseFinished = false;
        sIsAuthZValid = true;
        sAuthZErrorMsg = null;
        AdobeHelper.enablePurchases();
    }

    /**
     * Only the three listed screen types are finished with RESULT_OK; any other activity is left
     * open.
     */
    public static void finishActivity(Activity activity) {
        if (activity instanceof AmcSignUpMobileActivity
                || activity instanceof AmcSignInMobileActivity
                || activity instanceof WebViewNavigationMobileActivity) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    public static void showProviderException(BaseMobileActivity activity) {
        Logger.d(TAG, "show provider exception for: " + AdobeHelper.getMvpdDisplayName() + " provider from: "
                + activity.getClass().getSimpleName());

        // Request 61 is not among the codes for which onActivityResult re-runs the flow.
        activity.startActivityForResult(ExceptionsMobileActivity.getIntent(activity), 61);
    }

    public static void startLearnMore(Activity activity) {
        Logger.d(TAG, "start learn more from: " + activity.getClass().getSimpleName());
        // Forces closing, so the flow's next closeAllScreens finishes the calling screen; request
        // 54 re-enters proceedPurchaseFlow on RESULT_OK.
        setNeedCloseStartedScreen(true);

        Intent intent = WebViewNavigationMobileActivity.getIntent(activity, "https://www.streaming.example/app_pages/premiere/active");
        intent.putExtra("extra_open_learn_more", true);
        activity.startActivityForResult(intent, 54);
    }

    /**
     * Unlike startLearnMore, this also clears the finished flag and uses request 62, which
     * onActivityResult ignores.
     */
    public static void startLearnMoreFromAccount(Activity activity) {
        Logger.d(TAG, "start learn more from: " + activity.getClass().getSimpleName());
        setNeedCloseStartedScreen(true);
        setWasPurchaseFinished(false);

        Intent intent = WebViewNavigationMobileActivity.getIntent(activity, "https://www.streaming.example/app_pages/premiere/active");
        intent.putExtra("extra_open_learn_more", true);
        activity.startActivityForResult(intent, 62);
    }

    /**
     * Copies the caller's intent extras onto the landing page intent; request 40 does not re-run
     * the flow in onActivityResult.
     */
    public static void startLandingPage(Activity activity, Intent intent) {
        Logger.d(TAG, "start landing page from: " + activity.getClass().getSimpleName());
        setNeedCloseStartedScreen(true);
        setWasPurchaseFinished(false);
        activity.startActivityForResult(LandingPageMobileActivity.Companion.getIntent(activity)
                .putExtras(intent), 40);
    }

    public static void hideUpsellsAfterExceptionAlert() {
        // Hide upsells for users who can't become premiere
        if (!AdobeHelper.isPotentialPremierUser()) {
            AdobeHelper.disablePurchases();
        }
    }

    //-----------------------------------------------------
    //region ************** receipts flow *****************
    //-----------------------------------------------------

    private static void sendReceiptFailureResult(BaseMobileActivity activity) {
        // The email arrives asynchronously, so the flag is cleared and the activity finished only
        // when umModel emits it.
        getInstance().umModel.getUserEmail().subscribe(email -> finishWithReceiptFailure(activity, email));
    }

    private static void finishWithReceiptFailure(BaseMobileActivity activity, String email) throws Exception {
        sCreateReceiptFailed = false;
        Intent intent = new Intent();
        intent.putExtra("AMC_BACKEND_FAILED_TYPE", "AMC_CREATE_RECEIPT_BACKEND_TYPE");
        intent.putExtra("AMC_USER_EMAIL", email);
        // RESULT_FIRST_USER plus a failure-type extra lets the calling screen tell a backend
        // failure apart from RESULT_OK.
        activity.setResult(Activity.RESULT_FIRST_USER, intent);
        activity.finish();
    }

    private static void finishWithSkuFailure(BaseMobileActivity activity) {
        sGettingSkuFailed = false;
        Intent intent = new Intent();
        intent.putExtra("AMC_BACKEND_FAILED_TYPE", "AMC_GETTING_SKU_BACKEND_TYPE");
        activity.setResult(Activity.RESULT_FIRST_USER, intent);
        activity.finish();
    }

    /**
     * Unlike the other two failure handlers, this one leaves its flag set. While isAdobeSignedIn
     * holds, later closeAllScreens calls keep producing this result until setIsAuthZValid(true) or
     * clearBoolFlags runs, unless a receipt or SKU failure takes precedence.
     */
    private static void finishWithAuthZFailure(BaseMobileActivity activity) {
        Intent intent = new Intent();
        intent.putExtra("AMC_BACKEND_FAILED_TYPE", "AMC_INVALID_AUTH_Z_TYPE");
        activity.setResult(Activity.RESULT_FIRST_USER, intent);
        activity.finish();
    }

    //endregion --------------------------------------------------------------------------------------
    //------------------------------- AuthZ validation -----------------------------------------------

    public static void setIsAuthZValid(boolean isAuthZValid) {
        sIsAuthZValid = isAuthZValid;
    }

    public static boolean isAuthZValid() {
        return sIsAuthZValid;
    }

    public static void setAuthZErrorMsg(String errorMsg) {
        sAuthZErrorMsg = errorMsg;
    }

    public static String getAuthZErrorMsg() {
        // clearBoolFlags resets the message to null, so after it this returns
        // CoreAppClass.AUTHZ_ERROR_MESSAGE.
        return sAuthZErrorMsg != null ? sAuthZErrorMsg : CoreAppClass.AUTHZ_ERROR_MESSAGE;
    }
}
