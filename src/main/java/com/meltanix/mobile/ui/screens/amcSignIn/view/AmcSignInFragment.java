/*
 * Shows the email and password sign-in form, wires its buttons to the presenter and carries out
 * what the presenter asks for. A valid attempt subscribes to the login call. Success, and errors
 * when isVoyager() is true, send a sign-in analytics event, run the preflight request and then
 * close the host activity with RESULT_OK whatever that request returns. Other errors either show
 * the password-reset link and dialog, or mark both fields as failed. The additionalExtras argument
 * decides whether sign-up opens as a child activity whose result is passed on, or whether this
 * screen simply closes with RESULT_OK.
 */
package com.meltanix.mobile.ui.screens.amcSignIn.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.Account;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.di.components.DaggerAmcAuthFragmentsComponent;
import com.meltanix.mobile.di.modules.AmcAuthFragmentsModule;
import com.meltanix.mobile.ui.PurchaseManager;
import com.meltanix.mobile.ui.basecomponents.BaseActivityFragment;
import com.meltanix.mobile.ui.screens.amcSignIn.AmcSignInContract;
import com.meltanix.mobile.ui.screens.amcSignIn.presenter.AmcSignInPresenter;
import com.meltanix.mobile.ui.screens.amcSignUp.view.AmcSignUpMobileActivity;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileActivity;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

public class AmcSignInFragment extends BaseActivityFragment implements AmcSignInContract.View {
    /**
     * The same key is used for this fragment's arguments, for the extra the host activity reads,
     * and for the extra put on the sign-up intent.
     */
    private static final String ADDITIONAL_EXTRAS_KEY = "ADDITIONAL_EXTRAS";
    @BindView(R.id.edt_email)
    EditText emailEditText;
    @BindView(R.id.edt_password)
    EditText passwordEditText;
    @BindView(R.id.til_email)
    TextInputLayout tilEmail;
    @BindView(R.id.til_password)
    TextInputLayout tilPassword;
    @BindView(com.wetv.WEtviPhoneApp.R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_logo)
    ImageView premierLogoView;
    @BindView(R.id.btn_sign_up)
    TextView signUpTextView;
    @BindView(R.id.tv_have_an_account)
    TextView haveAnAccountTextView;
    @BindView(com.wetv.WEtviPhoneApp.R.id.divider)
    View toolbarDivider;
    @BindView(R.id.tvPasswordReset)
    TextView tvPasswordReset;
    /**
     * Sign-in errors are compared against this exact text; only a matching message takes the
     * password-reset path.
     */
    private static String passwordResetMessage = "Password reset required";

    /**
     * Filled by the Dagger injection in initViewModels; the click handlers still check it for
     * null.
     */
    @Inject
    AmcSignInPresenter presenter;
    /**
     * Copied from the arguments in onCreate; stays false when no arguments were given.
     */
    private boolean additionalExtras;
    /**
     * Holds the login subscription so that onDestroyView can dispose of it.
     */
    private Disposable signInDisposable;

    /**
     * The flag is stored in the fragment arguments, so it is restored when the system recreates
     * the fragment.
     */
    public static AmcSignInFragment newInstance(boolean additionalExtras) {
        AmcSignInFragment fragment = new AmcSignInFragment();

        Bundle args = new Bundle();
        args.putBoolean(ADDITIONAL_EXTRAS_KEY, additionalExtras);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_amc_sign_in, container, false);

        // Views are bound before injection. If the presenter is built with this fragment, its
        // constructor immediately shows or hides the sign-up views, so they must already exist.
        ButterKnife.bind(this, rootView);
        initViewModels();
        setupToolbar();
        premierLogoView.setImageResource(R.drawable.amc_premier_logo);

        // Each field gets its own start-typing analytics event, tagged with the selected post.
        Util.setStartTypingEventListener(emailEditText, new Account.SignInPage.StartedTyping.Email(getSelectedPost()));
        Util.setStartTypingEventListener(passwordEditText, new Account.SignInPage.StartedTyping.Password(getSelectedPost()));

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The flag is read before super.onCreate, so it is already set when any base-class
        // creation code runs.
        if (getArguments() != null) {
            additionalExtras = getArguments().getBoolean(ADDITIONAL_EXTRAS_KEY);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // sendScreenEvent runs on every resume, so returning from another screen triggers it
        // again.
        sendScreenEvent();
    }

    @OnClick(R.id.btn_sign_up)
    void signUpClick() {
        if (presenter != null) presenter.openSignUpScreen();
    }

    @OnClick(R.id.btn_sign_in)
    void signInClick() {
        if (presenter != null) {
            presenter.attemptToSignIn();
        }
    }

    @OnClick(R.id.tv_forgot_password)
    void forgotPasswordClick() {
        if (presenter != null) {
            presenter.openForgotPasswordScreen();
        }
    }

    @OnEditorAction(R.id.edt_password)
    boolean doneClick() {
        // The keyboard is hidden before submitting. The action id is not checked, so any editor
        // action on the password field starts a sign-in attempt. Returning true marks the action
        // as handled.
        Util.hideKeyboard(getBaseActivity(), getBaseActivity().getCurrentFocus());
        if (presenter != null) {
            presenter.attemptToSignIn();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on. With additionalExtras, a result for request code 56 (the
        // same code used when starting sign-up) is passed up and closes this screen. Without the
        // flag, every OK result goes to PurchaseManager.
        if (resultCode == Activity.RESULT_OK) {
            if (additionalExtras) {
                if (requestCode == 56) {
                    getBaseActivity().setResult(Activity.RESULT_OK);
                    getBaseActivity().finish();
                }
            } else {
                PurchaseManager.onActivityResult(getBaseActivity(), requestCode, resultCode);
            }
        }
    }

    private void initViewModels() {
        // Builds the auth fragments component from the app component, with a module that holds
        // this fragment, then injects the presenter field.
        DaggerAmcAuthFragmentsComponent.builder()
                .appComponent(AppClass.get().getAppComponent())
                .amcAuthFragmentsModule(new AmcAuthFragmentsModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void openSignUpScreen() {
        // With additionalExtras, sign-up opens as a child activity carrying the flag, and its OK
        // result comes back through onActivityResult. Otherwise this screen returns RESULT_OK and
        // finishes without opening sign-up.
        if (additionalExtras) {
            Intent intent = AmcSignUpMobileActivity.getIntent(getBaseActivity());
            intent.putExtra(ADDITIONAL_EXTRAS_KEY, true);
            startActivityForResult(intent,
                    56);
        } else {
            getBaseActivity().setResult(Activity.RESULT_OK);
            getBaseActivity().finish();
        }
    }

    @Override
    public void invalidEmail() {
        tilEmail.setError(getResources().getString(R.string.invalid_email));
        // Validation errors also hide any password-reset notice left over from an earlier attempt.
        tvPasswordReset.setVisibility(View.GONE);
    }

    @Override
    public void invalidPassword() {
        tilPassword.setError(getResources().getString(R.string.invalid_password));
        tvPasswordReset.setVisibility(View.GONE);
    }

    @Override
    public void signInFailed() {
        tilPassword.setError(getResources().getString(R.string.sign_in_failed));
        // A single space gives the email field an error state with no readable text. Both fields
        // are marked, but only the password field explains why.
        tilEmail.setError(" ");
        tvPasswordReset.setVisibility(View.GONE);
    }

    @Override
    public void noNetworkConnection() {
        // Skipped when the fragment is not attached to a context.
        if (getContext() != null) {
            // The OK button only dismisses the dialog, because its handler is empty.
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.network_check_title)
                    .setMessage(R.string.network_error_message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onNoNetworkDialogOk(dialog, which))
                    .show();
        }
    }

    @Override
    public void hidePasswordError() {
        tilPassword.setError(null);
        tvPasswordReset.setVisibility(View.GONE);
    }

    @Override
    public String getEmail() {
        return emailEditText.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    @Override
    public void hideEmailError() {
        tilEmail.setError(null);
    }

    @Override
    public void signIn(String email, String password) {
        // Results are delivered on the main thread because both handlers touch views. The
        // subscription is disposed when the view is destroyed.
        signInDisposable = umViewModel.login(email, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onSignInSucceeded,
                        this::handleSignInError
                );
    }

    @Override
    public void onDestroyView() {
        if (signInDisposable != null) {
            signInDisposable.dispose();
        }
        super.onDestroyView();
    }

    private void onSignInSucceeded() throws Exception {
        logoutPremierUser();
    }

    private void handleSignInError(Throwable throwable) throws Exception {
        // When isVoyager() is true, any error is treated as a success: progress is not hidden and
        // no field errors are shown.
        if (SharedAuthModelImpl.INSTANCE.isVoyager()) {
            logoutPremierUser();
        } else {
            // Progress is hidden only on this branch. The other paths end in
            // isPremierStatusDifferent, which finishes the activity when one is attached.
            hideProgress();
            // The match is exact and case-sensitive; a null message goes to signInFailed.
            if (passwordResetMessage.equals(throwable.getMessage())) {
                // password reset required
                tilPassword.setError("");
                tvPasswordReset.setVisibility(View.VISIBLE);
                // The clickable span covers characters 50 to 66 of the password_expired text. That
                // string must therefore be at least 66 characters long, or setSpan throws.
                SpannableString spannableString = new SpannableString(getResources().getText(R.string.password_expired));

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Opens the password page inside the app's web view activity rather than
                        // in an external browser.
                        Intent intent = WebViewNavigationMobileActivity.getIntent(getContext(), "https://www.network.example/password");
                        if (getContext() != null) getContext().startActivity(intent);
                    }
                };

                spannableString.setSpan(clickableSpan, 50, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                tvPasswordReset.setMovementMethod(LinkMovementMethod.getInstance());
                tvPasswordReset.setText(spannableString);
                // The reset dialog opens in addition to the inline link.
                openResetPasswordScreen();
            } else {
                signInFailed();
            }
        }
    }

    private void logoutPremierUser() {
        // The sign-in analytics event is sent before the preflight request starts.
        AnalyticsManager.sendEvent(new Account.SignIn(getSelectedPost()));

        // Both outcomes of the preflight call lead to the same finish, so its result does not
        // change what happens. The subscription is handed to addDisposable.
        addDisposable(AdobeHelper.getPreflight(AppClass.getResourceIds())
                .subscribe(
                        this::handleAuthState,
                        this::handleConfigError
                ));
    }


    private void handleAuthState(Boolean preflight) throws Exception {
        isPremierStatusDifferent();
    }

    private void handleConfigError(Throwable throwable) throws Exception {
        isPremierStatusDifferent();
    }

    @Override
    public void showProgress() {
        // The loading state is shown by the host activity, not inside this fragment.
        getBaseActivity().showLoadingFragment(true);
    }

    @Override
    public void hideProgress() {
        getBaseActivity().showLoadingFragment(false);
    }

    protected String getScreenName2() {
        return "/account-sign-in";
    }

    @Override
    protected String getScreenName() {
        return "account_sign_in";
    }

    @Override
    public void openForgotPasswordScreen() {
        new ForgotPasswordOverlayDialog().show(getChildFragmentManager(), null);
    }

    @Override
    public void openResetPasswordScreen() {
        new ResetPasswordOverlayDialog().show(getChildFragmentManager(), null);
    }

    @Override
    public boolean needToHideSignUpButton() {
        // Checked once by the presenter's constructor; a true result hides both sign-up views.
        return CoreAppClass.Companion.isKindleDevice();
    }

    @Override
    public void showSignUpButton() {
        signUpTextView.setVisibility(View.VISIBLE);
        haveAnAccountTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSignUpButton() {
        signUpTextView.setVisibility(View.GONE);
        haveAnAccountTextView.setVisibility(View.GONE);
    }

    @Override
    public boolean isNetworkAvailable() {
        return Util.isNetworkAvailable();
    }

    private static void onNoNetworkDialogOk(DialogInterface dialog, int which) {
    }

    /**
     * Sets RESULT_OK and finishes the host activity when one is attached; nothing is compared.
     */
    private void isPremierStatusDifferent() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void setupToolbar() {
        // The fragment's own toolbar becomes the action bar, and its up arrow calls onBackPressed
        // on the activity.
        getBaseActivity().setSupportActionBar(toolbar);
        if (getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getBaseActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
            getBaseActivity().setNavigationIconColor();
            toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));

            if (AppClass.getConfig() != null && AppClass.getConfig().getNetwork() != null) {
                // The divider color comes from the network branding config. Color.parseColor
                // throws IllegalArgumentException if the string is not a recognized color.
                toolbarDivider.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationControlsColors().getDividerColor()));
            }
        }
    }

    private void onNavigationClick(android.view.View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

}
