package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.itemCount;
import static com.meltanix.mobile.AppHarness.menuItem;
import static com.meltanix.mobile.AppHarness.signInWithProvider;
import static com.meltanix.mobile.AppHarness.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.analytics.ConsentManager;
import com.dravetec.core.model.amcn.um.UmModelImpl;
import com.google.android.material.textfield.TextInputLayout;
import com.meltanix.mobile.ui.PurchaseManager;
import com.meltanix.mobile.ui.screens.amcSignIn.view.AmcSignInMobileActivity;
import com.meltanix.mobile.ui.screens.amcSignIn.view.ResetPasswordOverlayDialog;
import com.meltanix.mobile.ui.screens.amcSignUp.view.AmcSignUpFragment;
import com.meltanix.mobile.ui.screens.amcSignUp.view.AmcSignUpMobileActivity;
import com.meltanix.mobile.ui.screens.exceptions.ExceptionsMobileActivity;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.landing_page.view.LandingPageMobileActivity;
import com.meltanix.mobile.ui.screens.settings.item.SettingMobileContentActivity;
import com.meltanix.mobile.ui.screens.settings.list.SettingsMobileActivity;
import com.meltanix.mobile.ui.screens.settings.need_help.NeedHelpMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileActivity;
import com.lansano.otpublisherssdk.PreferenceCenterActivity;

import contentserver.ContentServer;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account jobs from the app's own screens: TV-provider sign-in (the provider's login page is
 * played by the test, which brings the web view to the redirect address), network account sign
 * up and sign in, and the premiere purchase, which ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void signOut() {
        AppHarness.closeScreens();
        AppHarness.signOut();
    }

    @Test
    public void providerSignInShowsInTheDrawerAndSettingsAndTheDrawerSignsOut() throws Exception {
        ActivityController<HomeMobileActivity> controller = Robolectric.buildActivity(HomeMobileActivity.class).setup();
        HomeMobileActivity home = controller.get();
        assertTrue(await(() -> itemCount(home, R.id.rvMenuList) > 0));
        home.findViewById(R.id.tv_sign_in).performClick();
        ShadowActivity.IntentForResult request = started(home, SignInMobileActivity.class);

        SignInMobileActivity signIn = signInWithProvider(request, "summit");
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        controller.pause().resume();
        assertEquals("Sign out", text(home, R.id.tv_sign_in));
        assertEquals("Summit Fiber", text(home, R.id.tv_sign_in_label));
        assertEquals("Summit Fiber", text(settingsRow(openSettings(home), 0), R.id.tv_mvpd_title));

        home.findViewById(R.id.tv_sign_in).performClick();
        request = started(home, SignInMobileActivity.class);
        SignInMobileActivity signOut = Robolectric.buildActivity(SignInMobileActivity.class, request.intent).setup().get();
        assertTrue(await(signOut::isFinishing));
        controller.pause().resume();
        assertEquals("Sign in", text(home, R.id.tv_sign_in));
        assertFalse(SharedAuthModelImpl.INSTANCE.isSignedIn());
    }

    @Test
    public void anEmailLookupThatFailsLeavesSignUpAsItWas() throws Exception {
        AmcSignUpMobileActivity signUp = Robolectric.buildActivity(AmcSignUpMobileActivity.class).setup().get();
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        ContentServer.start().stop();
        try {
            ((AmcSignUpFragment) signUp.getCurrentFragment()).checkIfEmailExist("viewer@mail.test");
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(Collections.emptyList(), undelivered);
            assertFalse(signUp.isFinishing());
        } finally {
            RxJavaPlugins.reset();
            AppHarness.startServer();
        }
    }

    @Test
    public void accountSignUpRefusesABlankPasswordAndThePurchaseEndsUnpaid() throws Exception {
        SettingsMobileActivity settings = settingsSignedInWithProvider();
        settingsRow(settings, 1).findViewById(R.id.tv_join_today).performClick();
        ShadowActivity.IntentForResult request = started(settings, AmcSignUpMobileActivity.class);
        AmcSignUpMobileActivity signUp = Robolectric.buildActivity(AmcSignUpMobileActivity.class, request.intent).setup().get();
        EditText email = signUp.findViewById(R.id.edt_email);
        email.requestFocus();
        email.setText("viewer" + System.nanoTime() + "@mail.test");
        EditText password = signUp.findViewById(R.id.edt_password);
        password.setText("     ");
        signUp.findViewById(R.id.chx_terms_of_use).performClick();
        signUp.findViewById(R.id.btn_continue).performClick();
        assertEquals("", password.getText().toString());
        assertEquals("The password is too short.", String.valueOf(((TextInputLayout) signUp.findViewById(R.id.til_password)).getError()));

        password.setText("secret1");
        shadowOf(Looper.getMainLooper()).idle();
        signUp.findViewById(R.id.btn_continue).performClick();
        assertTrue(await(signUp::isFinishing));
        shadowOf(settings).receiveResult(request.intent, shadowOf(signUp).getResultCode(), null);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("The store is not available right now.", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        assertFalse(SharedAuthModelImpl.INSTANCE.isPremiere());
    }

    @Test
    public void accountSignInAsksForAnEmailAndShowsInSettings() throws Exception {
        SettingsMobileActivity settings = settingsSignedInWithProvider();
        assertEquals(View.VISIBLE, settingsRow(settings, 1).findViewById(R.id.tv_sign_in).getVisibility());
        AmcSignInMobileActivity signIn = openAccountSignIn(settings);
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Please enter a valid email address.", String.valueOf(((TextInputLayout) signIn.findViewById(R.id.til_email)).getError()));

        ((EditText) signIn.findViewById(R.id.edt_email)).setText("viewer@mail.test");
        ((EditText) signIn.findViewById(R.id.edt_password)).setText("secret1");
        shadowOf(Looper.getMainLooper()).idle();
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(await(signIn::isFinishing));
        shadowOf(settings).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), null);
        assertTrue(await(() -> settingsRow(settings, 1).findViewById(R.id.tv_sign_in).getVisibility() == View.GONE));
        assertTrue(UmModelImpl.getInstance().isSignedIn());
    }

    @Test
    public void forgottenAndExpiredPasswordsOpenTheirDialogs() throws Exception {
        AmcSignInMobileActivity signIn = openAccountSignIn(settingsSignedInWithProvider());
        signIn.findViewById(R.id.tv_forgot_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_got_it).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) signIn.findViewById(R.id.edt_email)).setText("expired@mail.test");
        ((EditText) signIn.findViewById(R.id.edt_password)).setText("secret1");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(await(() -> signIn.findViewById(R.id.tvPasswordReset).getVisibility() == View.VISIBLE));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_got_it).performClick();
        assertEquals(ResetPasswordOverlayDialog.RESET_PASSWORD_URL, loadedUrl(started(signIn, WebViewNavigationMobileActivity.class).intent));
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void upsellLandingPageLoopsItsTabsAndJoinAsksForAProvider() throws Exception {
        SettingsMobileActivity settings = openSettings(homeWithMenu());
        settingsRow(settings, 1).findViewById(R.id.tv_learn_more).performClick();
        LandingPageMobileActivity landing = Robolectric.buildActivity(LandingPageMobileActivity.class,
                started(settings, LandingPageMobileActivity.class).intent).setup().get();
        ViewPager pager = landing.findViewById(R.id.landing_page_view_pager);
        assertTrue(await(() -> pager.getAdapter().getCount() == 5));
        assertEquals(1, pager.getCurrentItem());

        landing.findViewById(R.id.view_learn_more).performClick();
        assertEquals("https://www.streaming.example/app_pages/premiere/active",
                loadedUrl(started(landing, WebViewNavigationMobileActivity.class).intent));
        shadowOf(Looper.getMainLooper()).idle();
        landing.findViewById(R.id.view_join_today).performClick();
        started(landing, SignInMobileActivity.class);
    }

    @Test
    public void settingsMailSupportAndSaveTheConsentChoice() throws Exception {
        SettingsMobileActivity settings = openSettings(homeWithMenu());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.applicationInfo = new ApplicationInfo();
        mailApp.activityInfo.packageName = mailApp.activityInfo.applicationInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "mail.example.Compose";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        RecyclerView rows = settings.findViewById(R.id.rv_settings);
        int support = rows.getAdapter().getItemCount() - 2;
        rows.scrollToPosition(support);
        assertTrue(await(() -> settingsRow(settings, support) != null));
        settingsRow(settings, support).performClick();
        assertArrayEquals(new String[]{"support@meltanix.example"},
                shadowOf(settings).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));

        int advertising = support - 4; // the app puts it before cookies; closed captions and Nielsen follow
        assertEquals("Advertising Targeting", text(settingsRow(settings, advertising)));
        settingsRow(settings, advertising).performClick();
        ShadowActivity.IntentForResult request = started(settings, PreferenceCenterActivity.class);
        PreferenceCenterActivity centre = Robolectric.buildActivity(PreferenceCenterActivity.class, request.intent).setup().get();
        ViewGroup switches = (ViewGroup) ((ViewGroup) centre.findViewById(android.R.id.content)).getChildAt(0);
        ((Switch) switches.getChildAt(0)).setChecked(false);
        switches.getChildAt(switches.getChildCount() - 1).performClick();
        shadowOf(settings).receiveResult(request.intent, shadowOf(centre).getResultCode(), null);
        assertFalse(new ConsentManager().isConsentGranted());
    }

    @Test
    public void needHelpOpensTheFaqPage() throws Exception {
        HomeMobileActivity home = homeWithMenu();
        menuItem(home, "Need Help?").performClick();
        Activity help = Robolectric.buildActivity(NeedHelpMobileActivity.class, started(home, NeedHelpMobileActivity.class).intent).setup().get();
        assertTrue(await(() -> settingsRow(help, 0) != null));
        assertEquals("FAQ", text(settingsRow(help, 0)));
        settingsRow(help, 0).performClick();
        Activity page = Robolectric.buildActivity(SettingMobileContentActivity.class, started(help, SettingMobileContentActivity.class).intent).setup().get();
        assertTrue(await(() -> "https://www.tvnetwork.example/app_pages/faq".equals(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl())));
    }

    /** The app sends a premiere partner's viewers here (a branch this channel leaves off: no premiere status). */
    @Test
    public void aProviderWithoutThePlanGetsItsEligibilityMessage() throws Exception {
        SettingsMobileActivity settings = settingsSignedInWithProvider("north", "Northwind TV");
        PurchaseManager.showProviderException(settings);
        Activity exceptions = Robolectric.buildActivity(ExceptionsMobileActivity.class, started(settings, ExceptionsMobileActivity.class).intent).setup().get();
        assertTrue(await(() -> "Ad-free viewing is part of your Northwind plan.".equals(text(exceptions, R.id.tv_exception_message))));
        assertEquals("Northwind TV", text(exceptions, R.id.tv_provider_name));
        exceptions.findViewById(R.id.tv_got_it).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(exceptions).getResultCode());
    }

    // --- helpers ---

    /** Settings, signed in with a TV provider from its own provider row. */
    private static SettingsMobileActivity settingsSignedInWithProvider() throws Exception {
        return settingsSignedInWithProvider("river", "Riverside Cable");
    }

    private static SettingsMobileActivity settingsSignedInWithProvider(String filter, String name) throws Exception {
        SettingsMobileActivity settings = openSettings(homeWithMenu());
        settingsRow(settings, 0).findViewById(R.id.tv_mvpd_auth).performClick();
        ShadowActivity.IntentForResult request = started(settings, SignInMobileActivity.class);
        signInWithProvider(request, filter);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(await(() -> name.equals(text(settingsRow(settings, 0), R.id.tv_mvpd_title))));
        return settings;
    }

    private static AmcSignInMobileActivity openAccountSignIn(SettingsMobileActivity settings) throws Exception {
        settingsRow(settings, 1).findViewById(R.id.tv_sign_in).performClick();
        return Robolectric.buildActivity(AmcSignInMobileActivity.class, started(settings, AmcSignInMobileActivity.class).intent).setup().get();
    }

    private static HomeMobileActivity homeWithMenu() throws Exception {
        return AppHarness.homeWithMenu();
    }

    private static SettingsMobileActivity openSettings(HomeMobileActivity home) throws Exception {
        menuItem(home, "Settings").performClick();
        SettingsMobileActivity settings = Robolectric.buildActivity(SettingsMobileActivity.class,
                started(home, SettingsMobileActivity.class).intent).setup().get();
        assertTrue(await(() -> itemCount(settings, R.id.rv_settings) > 2 && settingsRow(settings, 1) != null));
        return settings;
    }

    /** The address the web view screen of this intent loads. */
    private static String loadedUrl(Intent intent) {
        Activity page = Robolectric.buildActivity(WebViewNavigationMobileActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static View settingsRow(Activity settings, int position) {
        RecyclerView rows = settings.findViewById(R.id.rv_settings);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
