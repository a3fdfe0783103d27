/*
 * Sign-up screen fragment implementing the View side of the sign-up contract. It binds the form
 * views, gets its presenter injected and forwards button, keyboard and text events to it. Typing
 * an email starts an asynchronous existence lookup whose result lands in the emailTaken and
 * emailInvalid flags, which the presenter reads on the next attempt. A valid attempt shows
 * progress and creates the user. Success closes the host activity in one of two ways, and failure
 * maps the error message onto the email or password field. The terms text gets clickable links
 * that open legal pages in a web view screen.
 */
package com.meltanix.mobile.ui.screens.amcSignUp.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.Account;
import com.dravetec.core.analytics.events.Email;
import com.dravetec.core.analytics.events.FunnelEvent;
import com.dravetec.core.ui.fonts.CustomTypefaceSpan;
import com.dravetec.core.ui.fonts.FontCache;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.di.components.DaggerAmcAuthFragmentsComponent;
import com.meltanix.mobile.di.modules.AmcAuthFragmentsModule;
import com.meltanix.mobile.ui.PurchaseManager;
import com.meltanix.mobile.ui.basecomponents.BaseActivityFragment;
import com.meltanix.mobile.ui.screens.amcSignIn.view.AmcSignInMobileActivity;
import com.meltanix.mobile.ui.screens.amcSignUp.AmcSignUpContract;
import com.meltanix.mobile.ui.screens.amcSignUp.PasswordFilter;
import com.meltanix.mobile.ui.screens.amcSignUp.presenter.AmcSignUpPresenter;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileActivity;
import com.meltanix.mobile.ui.utils.CheckBoxThreeStates;
import com.meltanix.mobile.ui.utils.CustomClickableSpan;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class AmcSignUpFragment extends BaseActivityFragment implements AmcSignUpContract.View {

    private static final String TAG = AmcSignUpFragment.class.getSimpleName();
    /**
     * Key used both for the fragment argument and for the extra passed on to the sign-in screen.
     */
    private static final String ADDITIONAL_EXTRAS = "ADDITIONAL_EXTRAS";

    @BindView(R.id.iv_logo)
    ImageView premierLogoView;

    @BindView(R.id.btn_continue)
    TextView btnSignUp;

    @BindView(R.id.edt_email)
    EditText emailEditText;

    @BindView(R.id.edt_password)
    EditText passwordEditText;

    @BindView(R.id.til_email)
    TextInputLayout tilEmail;

    @BindView(R.id.til_password)
    TextInputLayout tilPassword;

    @BindView(R.id.tv_terms_of_use)
    TextView termsOfUseTextView;

    @BindView(R.id.tv_term_of_use_error)
    TextView termsOfUseErrorTextView;

    @BindView(R.id.chx_terms_of_use)
    CheckBoxThreeStates termsOfUseCheckbox;

    /**
     * Read from the arguments in onCreate. It chooses how onSignUpSuccess closes the activity and
     * is forwarded to the sign-in screen.
     */
    private boolean additionalExtras;

    /**
     * Both flags start false and change only in onEmailCheckResult, so until a lookup completes
     * the presenter treats the email as unused and well formed.
     */
    private boolean emailTaken;
    private boolean emailInvalid;

    @BindView(com.wetv.WEtviPhoneApp.R.id.toolbar)
    Toolbar toolbar;

    @BindView(com.wetv.WEtviPhoneApp.R.id.divider)
    View toolbarDivider;

    /**
     * Null until initInjection runs in onCreateView, which is why the event handlers check it
     * before use.
     */
    @Inject
    AmcSignUpPresenter presenter;

    /**
     * Stores the flag in the arguments bundle, from which onCreate reads it back.
     */
    public static AmcSignUpFragment newInstance(boolean extras) {
        AmcSignUpFragment fragment = new AmcSignUpFragment();
        Bundle args = new Bundle();
        args.putBoolean(ADDITIONAL_EXTRAS, extras);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound first because setupToolbar, setupTermsText and the typing listeners all
        // use the bound fields.
        View view = inflater.inflate(R.layout.fragment_amc_sign_up, container, false);
        ButterKnife.bind(this, view);
        initInjection();
        setupToolbar();
        setupTermsText();
        premierLogoView.setImageResource(R.drawable.amc_premier_logo);
        Util.setStartTypingEventListener(emailEditText, new Account.SignUpPage.StartedTyping.Email(getSelectedPost()));
        Util.setStartTypingEventListener(passwordEditText, new Account.SignUpPage.StartedTyping.Password(getSelectedPost()));
        // Adds the whitespace filter on top of any filters the layout already set on the password
        // field.
        PasswordFilter.listenFor(passwordEditText);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate. Without arguments the flag keeps its default
        // of false.
        if (getArguments() != null) {
            additionalExtras = getArguments().getBoolean(ADDITIONAL_EXTRAS);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any loading overlay still shown from an earlier sign-up attempt.
        refreshSignUpState();
    }

    @Override
    public void onDestroy() {
        // Lets the presenter drop its reference to this fragment, so later presenter calls do
        // nothing.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK closes this flow through PurchaseManager; other result codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            PurchaseManager.finishActivity(getBaseActivity());
        }
    }

    @OnClick(R.id.btn_continue)
    void joinTodayClick() {
        if (presenter != null) {
            presenter.attemptSignUp();
        }
    }

    @OnClick(R.id.tv_sign_in)
    void signInClick() {
        if (presenter != null) {
            presenter.openSignInScreen();
        }
    }

    @OnEditorAction(R.id.edt_password)
    boolean doneClick() {
        Util.hideKeyboard(getBaseActivity(), getBaseActivity().getCurrentFocus());
        if (presenter != null) {
            presenter.attemptSignUp();
        }
        return true;
    }

    /**
     * One handler serves both fields, so the focused view decides which field was edited. If focus
     * is on another view, nothing happens.
     */
    @OnTextChanged({R.id.edt_email, R.id.edt_password})
    void fieldChanged(CharSequence charSequence) {
        if (getActivity() == null )
            return;

        View currentFocusedView = getActivity().getCurrentFocus();
        if (currentFocusedView != null) {
            switch (currentFocusedView.getId()) {
                case R.id.edt_email:
                    // Every change to the email text clears its error and starts a new existence
                    // lookup.
                    tilEmail.setError(null);
                    if (presenter != null) {
                        presenter.checkIfEmailExist(charSequence);
                    }
                    break;
                case R.id.edt_password:
                    tilPassword.setError(null);
                    break;
            }
        }

    }

    /**
     * State 1 marks checked and 0 unchecked; only needAcceptTermsOfUse sets -1. The error line
     * hides once the box is checked and is left as is on uncheck.
     */
    @OnCheckedChanged(R.id.chx_terms_of_use)
    void termsOfUseChanged(boolean checked) {
        sendTermsCheckEvent(checked);
        if (checked) {
            termsOfUseCheckbox.setState(1);
            termsOfUseErrorTextView.setVisibility(View.INVISIBLE);
        } else {
            termsOfUseCheckbox.setState(0);
        }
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
    public String getTermsOfUseMessage() {
        return termsOfUseTextView.getText().toString();
    }

    @Override
    public void invalidPassword() {
        tilPassword.setError(getResources().getString(R.string.short_password));
    }

    @Override
    public void invalidPassword(String errorMessage) {
        tilPassword.setError(errorMessage);
    }

    @Override
    public void invalidEmail() {
        tilEmail.setError(getResources().getString(R.string.invalid_email));
    }

    @Override
    public void invalidEmail(String errorMessage) {
        tilEmail.setError(errorMessage);
    }

    @Override
    public void emailAlreadyUsed() {
        tilEmail.setError(getResources().getString(R.string.email_already_user));
    }

    @Override
    public boolean areTermsAccepted() {
        return termsOfUseCheckbox.isChecked();
    }

    @Override
    public void hideEmailError() {
        tilEmail.setError(null);
    }

    @Override
    public void hidePasswordError() {
        tilPassword.setError(null);
    }

    @Override
    public void openSignInScreen() {
        Intent intent = AmcSignInMobileActivity.getIntent(getBaseActivity());
        intent.putExtra(ADDITIONAL_EXTRAS, additionalExtras);
        // Starts sign-in through the host activity with request code 50, carrying the same extras
        // flag.
        getBaseActivity().startActivityForResult(intent, 50);
    }

    @Override
    public void openUrlInBrowser(String url, String title) {
        openLegalPage(url, title);
    }

    @Override
    public void needAcceptTermsOfUse() {
        // Puts the checkbox into state -1 and shows the error line until the box is checked.
        termsOfUseCheckbox.setState(-1);
        termsOfUseErrorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void checkIfEmailExist(CharSequence email) {
        // Each call starts its own lookup subscription. Results arrive in onEmailCheckResult, and
        // errors are only printed.
        umViewModel.getUserByEmail(email.toString())
                .toObservable()
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribe((emailExist) -> onEmailCheckResult(email, emailExist), Throwable::printStackTrace);
    }

    private void onEmailCheckResult(CharSequence email, Boolean emailExist) throws Exception {
        // A taken email sets emailTaken and shows the already-used message while emailInvalid is
        // left untouched. A free email is checked locally with Util.isEmailValid, which decides
        // emailInvalid and whether the format error is shown or cleared.
        if (emailExist) {
            emailTaken = true;
            emailAlreadyUsed();
        } else {
            emailTaken = false;
            emailInvalid = false;
            if (Util.isEmailValid(email.toString())) {
                emailInvalid = false;
                hideEmailError();
            }
            else {
                emailInvalid = true;
                invalidEmail();
            }
        }
        Logger.d(TAG, "check if email exist: " + emailExist);
    }

    @Override
    public void noNetworkConnection() {
        // Returns when the fragment is no longer attached, because the dialog needs a context.
        if (getContext() == null)
            return;

        // The OK button closes the dialog; its handler adds nothing else.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.network_check_title)
                .setMessage(R.string.network_error_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onDialogOk(dialog, which))
                .show();
    }

    private static void onDialogOk(DialogInterface dialog, int which) {
    }

    @Override
    public boolean isNetworkAvailable() {
        return Util.isNetworkAvailable();
    }

    @Override
    public boolean isEmailAlreadyUsed() {
        // Reports the last lookup result, not a fresh check.
        return emailTaken;
    }

    @Override
    public boolean isEmailInvalid() {
        return emailInvalid;
    }

    @Override
    public void signUp(String email, String password) {
        // The email event is sent before the request, so failed attempts record it too.
        AnalyticsManager.sendEvent(new Email(email));
        // The presenter showed progress before this call. The failure path hides it in
        // handleConfigError, while the success path does not hide it here.
        umViewModel.createNewUser(email, password)
                .subscribe(() -> onSignUpSuccess(), throwable -> handleConfigError(throwable));
    }

    private void onSignUpSuccess() throws Exception {
        getAnalyticsController().onEvent(FunnelEvent.AccountCreation.INSTANCE);
        AnalyticsManager.sendEvent(new Account.SignUp(getSelectedPost()));
        // When started with additional extras, the caller receives RESULT_OK and the activity
        // finishes; otherwise PurchaseManager closes the activity.
        if (additionalExtras) {
            getBaseActivity().setResult(Activity.RESULT_OK);
            getBaseActivity().finish();
        } else {
            PurchaseManager.finishActivity(getBaseActivity());
        }
    }

    private void handleConfigError(Throwable throwable) throws Exception {
        hideProgress();
        throwable.printStackTrace();
        // An empty message shows the unknown-error text under email. "Attempted to update a
        // duplicate value", in any case, shows the already-used text under email. Any other
        // message is shown as is under the password field.
        if (TextUtils.isEmpty(throwable.getMessage())) {
            invalidEmail(getString(R.string.unknown_error_message));
        }
        else if (throwable.getMessage().equalsIgnoreCase("Attempted to update a duplicate value")) {
            invalidEmail(getString(R.string.email_already_user));
        }
        else {
            invalidPassword(throwable.getMessage());
        }
    }

    @Override
    public void showProgress() {
        getBaseActivity().showLoadingFragment(true);
    }

    @Override
    public void hideProgress() {
        getBaseActivity().showLoadingFragment(false);
    }

    private void refreshSignUpState() {
        // Hides the loading overlay that the presenter shows before sign-up.
        hideProgress();
    }

    private void initInjection() {
        // Builds the component from the application component plus a module given this fragment,
        // then fills the injected presenter field.
        DaggerAmcAuthFragmentsComponent.builder()
                .appComponent(AppClass.get().getAppComponent())
                .amcAuthFragmentsModule(new AmcAuthFragmentsModule(this))
                .build()
                .inject(this);
    }

    private void setupToolbar() {
        getBaseActivity().setSupportActionBar(toolbar);
        // All toolbar setup is skipped if the activity still has no action bar after
        // setSupportActionBar.
        if (getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getBaseActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
            getBaseActivity().setNavigationIconColor();
            toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);
            // The divider keeps its layout color unless a config with a network exists. The
            // branding color string goes through Color.parseColor, which throws on a malformed
            // value.
            if (AppClass.getConfig() != null && AppClass.getConfig().getNetwork() != null) {
                toolbarDivider.setBackgroundColor(Color.parseColor(AppClass.getConfig()
                        .getNetwork().getNetworkBranding().getApplicationControlsColors()
                        .getDividerColor()));
            }
        }
    }

    private void onToolbarNavigationClick(View view) {
        if (getActivity() != null) {
            // Result code 1 is set on the activity before it handles back.
            getActivity().setResult(1);
            getActivity().onBackPressed();
        }
    }

    private void setupTermsText() {
        // Reads the text the layout put in the terms view; the spanned copy built below then
        // replaces it.
        String termsMessage = getTermsOfUseMessage();
        SpannableString messageToSpan = new SpannableString(termsMessage);
        Typeface mediumFont = FontCache.getTypeface(getString(R.string.general_demi), getBaseActivity());

        //Find position of term of use string
        int termsOfUseStartIndex = findStringIndex(termsMessage, R.string.terms_of_use);
        // The end index is exclusive: a 12-character phrase starting at index 15 spans indexes 15
        // to 26. Each phrase must occur in the message, because a missing one gives -1 and setSpan
        // rejects a negative start.
        int termsOfUseEndIndex = termsOfUseStartIndex + getStringLength(R.string.terms_of_use);

        //Set span for position of term of use string
        messageToSpan.setSpan(new CustomClickableSpan(getContext(), this::openTermsOfUse), termsOfUseStartIndex, termsOfUseEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Each phrase gets both a click span and the medium font span over the same range.
        messageToSpan.setSpan(new CustomTypefaceSpan(mediumFont), termsOfUseStartIndex, termsOfUseEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        //Privacy policy
        int privacyPolicyStartIndex = findStringIndex(termsMessage, R.string.privacy_policy);
        int privacyPolicyEndIndex = privacyPolicyStartIndex + getStringLength(R.string.privacy_policy);

        messageToSpan.setSpan(new CustomClickableSpan(getContext(), this::openPrivacyPolicy), privacyPolicyStartIndex, privacyPolicyEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        messageToSpan.setSpan(new CustomTypefaceSpan(mediumFont), privacyPolicyStartIndex, privacyPolicyEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //Cookie policy
        int cookiePolicyStartIndex = findStringIndex(termsMessage, R.string.cookie_policy);
        int cookiePolicyEndIndex = cookiePolicyStartIndex + getStringLength(R.string.cookie_policy);

        messageToSpan.setSpan(new CustomClickableSpan(getContext(), this::openCookiePolicy), cookiePolicyStartIndex, cookiePolicyEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        messageToSpan.setSpan(new CustomTypefaceSpan(mediumFont), cookiePolicyStartIndex, cookiePolicyEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //Span text
        termsOfUseTextView.setText(messageToSpan);
        // LinkMovementMethod lets the click spans receive taps; without it the phrases render but
        // do nothing.
        termsOfUseTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each legal link goes through the presenter, so taps do nothing once the presenter is null.
     */
    private void openTermsOfUse() {
        if (presenter != null) {
            presenter.openUrlInBrowser("https://www.network.example/app_pages/terms-premiere", "Terms of Use");
        }
    }


    private void openPrivacyPolicy() {
        if (presenter != null) {
            presenter.openUrlInBrowser("https://www.network.example/app_pages/privacy-premiere", "Privacy Policy");
        }

    }

    private void openCookiePolicy() {
        if (presenter != null) {
            presenter.openUrlInBrowser("https://www.network.example/app_pages/cookies-mobile-app/", "Cookies");
        }
    }

    private int findStringIndex(String base, int stringId) {
        // Finds only the first occurrence and returns -1 when the resource text is absent from
        // base.
        return base.indexOf(getResources().getString(stringId));
    }

    private int getStringLength(int stringId) {
        return getResources().getString(stringId).length();
    }

    @Override
    protected String getScreenName() {
        return "/account-sign-up";
    }

    protected String getFunnelScreenName() {
        return "account_creation";
    }

    /**
     * Opens the page in the app's web view screen, flagged as a legal page and given the title as
     * its string extra.
     */
    private void openLegalPage(String url, String title) {
        Intent intent = WebViewNavigationMobileActivity.getIntent(getBaseActivity(), url);
        intent.putExtra("extra_open_legal_info_page", true);
        intent.putExtra("extra_string_value", title);
        startActivity(intent);
    }

    private void sendTermsCheckEvent(boolean checked) {
        // Sends a check or uncheck analytics event on each change of the box.
        if (checked)
            AnalyticsManager.sendEvent(new Account.SignUpPage.Check(getSelectedPost()));
        else
            AnalyticsManager.sendEvent(new Account.SignUpPage.Uncheck(getSelectedPost()));
    }

}
