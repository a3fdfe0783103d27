/*
 * Shows an unavailability message for the signed-in TV provider. Creating the view logs an
 * analytics event. A config error starts one lookup that loads the provider logo, fetches
 * eligibility messages and fills in the provider name and message. The got-it button and back
 * navigation both finish the host activity with RESULT_OK. errorHandled is the only state kept
 * between calls, and it limits the lookup to one per fragment instance.
 */
package com.meltanix.mobile.ui.screens.exceptions;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.AmcpUnavailable;
import com.dravetec.core.model.amcn.feeds.schema.EligibilityMessagesResponse;
import com.dravetec.core.model.amcn.feeds.schema.ExceptionMessages;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.Mvpd;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;

public class ExceptionsMobileFragment extends BaseMobileFragment {

  @BindView(R.id.img_provider_logo)
  ImageView providerLogoImageView;

  @BindView(R.id.tv_provider_name)
  TextView providerNameTextView;

  @BindView(R.id.tv_exception_message)
  TextView exceptionMessageTextView;

  private boolean errorHandled;

  public static ExceptionsMobileFragment newInstance() {
    return new ExceptionsMobileFragment();
  }

  @Override
  public String getManifestType() {
    return "none";
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_exceptions_mobile, container, false);
    ButterKnife.bind(this, view);
    // The event is sent on each view creation and carries the post selected in the host.
    AnalyticsManager.sendEvent(new AmcpUnavailable(getSelectedPost()));
    return view;
  }

  @OnClick(R.id.tv_got_it)
  void gotItClick() {
    getBaseActivity().setResult(Activity.RESULT_OK);
    getBaseActivity().finish();
  }

  /**
   * The result is set and the activity finished before the base handling runs, and the base return
   * value is passed on.
   */
  @Override
  public boolean onBackPressed() {
    getBaseActivity().setResult(Activity.RESULT_OK);
    getBaseActivity().finish();
    return super.onBackPressed();
  }

  @Override
  protected void handleConfigError(Throwable throwable) {
    // Only the first config error starts a lookup; later errors on the same instance are ignored.
    if (!errorHandled) {
      errorHandled = true;
      isPremierStatusDifferent();
    }
  }

  private void isPremierStatusDifferent() {
    // The loading screen stays up while the logo loads and eligibility is fetched; the success and
    // failure handlers both hide it.
    showLoadingScreen(true);
    callManifestLoaded();

    feedsViewModel
            .getEligibilityMessages(AppClass.getDeviceType())
            .subscribe(this::onEligibilityLoaded, this::callManifestFailed);
  }


  private void onEligibilityLoaded(EligibilityMessagesResponse eligibility) throws Exception {
    showMessages(
            resolveProviderName(eligibility),
            resolveMessage(eligibility)
    );
    showLoadingScreen(false);
  }

  /**
   * On failure the text views keep their layout defaults; only the loading screen is hidden.
   */
  private void callManifestFailed(Throwable throwable) throws Exception {
    showLoadingScreen(false);
  }

  private void showMessages(String providerName, String message) {
    providerNameTextView.setText(providerName);
    exceptionMessageTextView.setText(message);
  }

  /**
   * DiskCacheStrategy.ALL keeps both the source image and resized results on disk.
   */
  private void loadProviderLogo(ImageView imageView, String logoUrl) {
    Glide.with(getBaseActivity())
        .load(logoUrl)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(imageView);
  }

  /**
   * Custom messages are keyed by an MVPD id, and a key matches when it contains the provider short
   * name, ignoring case; short name abc matches key ABC_East. With several matches, the last one
   * in HashMap iteration order wins, and that order is unspecified. If no match gives a title, the
   * default partner title is used with {provider} replaced by the display name; otherwise the
   * result is empty.
   */
  private String resolveProviderName(EligibilityMessagesResponse eligibility) {
    String provider = "";
    if (eligibility.getDataMessages() != null) {
      HashMap<String, ExceptionMessages> customMessages =
              eligibility.getDataMessages().getCustomExceptionMessages();
      for (String mvpdId : customMessages.keySet()) {
        if (mvpdId.toLowerCase().contains(AdobeHelper.getMvpdShortName().toLowerCase())) {
          provider = customMessages.get(mvpdId).getPartner().getTitle();
        }
      }
    }

    if (TextUtils.isEmpty(provider)) {
      if (eligibility.getDataMessages() != null &&
              eligibility.getDataMessages().getDefaultExceptionMessages() != null &&
              eligibility.getDataMessages().getDefaultExceptionMessages().getPartner() != null &&
              eligibility.getDataMessages().getDefaultExceptionMessages().getPartner().getTitle() != null) {
        provider = eligibility.getDataMessages().getDefaultExceptionMessages().getPartner().getTitle().replace("{provider}", AdobeHelper.getMvpdDisplayName());
      }
    }

    return provider;
  }

  /**
   * Same matching and fallback as resolveProviderName, applied to the partner message text instead
   * of the title.
   */
  private String resolveMessage(EligibilityMessagesResponse eligibility) {
    String message = "";
    if (eligibility.getDataMessages() != null) {
      HashMap<String, ExceptionMessages> customMessages =
              eligibility.getDataMessages().getCustomExceptionMessages();
      for (String mvpdId : customMessages.keySet()) {
        if (mvpdId.toLowerCase().contains(AdobeHelper.getMvpdShortName().toLowerCase())) {
          message = customMessages.get(mvpdId).getPartner().getMessage();
        }
      }
    }

    if (TextUtils.isEmpty(message)) {
      if (eligibility.getDataMessages() != null &&
              eligibility.getDataMessages().getDefaultExceptionMessages() != null &&
              eligibility.getDataMessages().getDefaultExceptionMessages().getPartner() != null &&
              eligibility.getDataMessages().getDefaultExceptionMessages().getPartner().getMessage() != null) {
        message = eligibility.getDataMessages().getDefaultExceptionMessages().getPartner().getMessage().replace("{provider}", AdobeHelper.getMvpdDisplayName());
      }
    }

    return message;
  }

  /**
   * Manifest results are not used by this screen.
   */
  @Override
  protected void onManifestLoaded2(Manifest manifest) {

  }

  /**
   * Prefers the 120px white-background logo, then the 80px one; if neither exists, an empty URL is
   * passed to Glide.
   */
  private void callManifestLoaded() {
    String providerLogoUrl = "";

    Mvpd.Logo logo = AdobeHelper.getMvpdLogo();
    if (logo != null && logo.getBackgroundWhite() != null) {
      if (logo.getBackgroundWhite().getHeight_120px() != null) {
        providerLogoUrl = logo.getBackgroundWhite().getHeight_120px();
      } else if (logo.getBackgroundWhite().getHeight_80px() != null) {
        providerLogoUrl = logo.getBackgroundWhite().getHeight_80px();
      }
    }

    loadProviderLogo(providerLogoImageView, providerLogoUrl);
  }
}
