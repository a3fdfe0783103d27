/*
 * Connects SignInMobileFragment's view fields and click handlers to its layout. Most views are
 * looked up as optional, so layouts that omit them still bind, and a listener is attached only
 * when its view exists; title is the one required view. Each view that gets a listener is stored
 * in a field so unbind can detach it. unbind also nulls every fragment field and refuses a second
 * call.
 */
package com.meltanix.mobile.ui.screens.signin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;
import com.google.android.material.appbar.AppBarLayout;

public class SignInMobileFragment_ViewBinding implements Unbinder {
  private SignInMobileFragment target;

  /**
   * These views are kept only so unbind can remove their listeners; each stays null when its view
   * is absent from the layout.
   */
  private View toggleProvidersView;

  private View needHelpView;

  private View closeButtonView;

  /**
   * The same watcher instance is kept because removeTextChangedListener removes only the exact
   * object that was added.
   */
  private TextWatcher filterProviderTextWatcher;

  private View filterProviderView;

  private View learnMoreView;

  private View subscriberSignInView;

  private View amcPremiereSignInView;

  public SignInMobileFragment_ViewBinding(final SignInMobileFragment target, View source) {
    this.target = target;

    // findOptionalViewAsType returns null when the id is missing but throws when the view has the
    // wrong type.
    target.root = Utils.findOptionalViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.providers = Utils.findOptionalViewAsType(source, R.id.providers, "field 'providers'", RecyclerView.class);
    target.allProviders = Utils.findOptionalViewAsType(source, R.id.rcv_all_providers, "field 'allProviders'", RecyclerView.class);
    target.preferredProviders = Utils.findOptionalViewAsType(source, R.id.rcv_preferred_providers, "field 'preferredProviders'", RecyclerView.class);
    View view;
    view = source.findViewById(R.id.more_providers);
    // castView passes null through and checks only the type, so toggleProviders stays null and no
    // click handler is set when more_providers is missing.
    target.toggleProviders = Utils.castView(view, R.id.more_providers, "field 'toggleProviders'", TextView.class);
    if (view != null) {
      toggleProvidersView = view;
      // DebouncingOnClickListener ignores further clicks on any debounced view until the first
      // click's handling is posted back, so a double tap does not toggle twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onToggleProvidersClicked();
        }
      });
    }
    view = source.findViewById(R.id.tv_need_help);
    target.needHelpTextView = Utils.castView(view, R.id.tv_need_help, "field 'needHelpTextView'", TextView.class);
    if (view != null) {
      needHelpView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.needHelpClick();
        }
      });
    }
    // Required: binding throws if the layout has no TextView with the title id.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.logo = Utils.findOptionalViewAsType(source, R.id.iv_logo, "field 'logo'", ImageView.class);
    // The toolbar and divider ids come from a different R class than the rest of the layout.
    target.toolbar = Utils.findOptionalViewAsType(source, com.wetv.WEtviPhoneApp.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // A plain findViewById, so the divider may be any View type and is null when absent.
    target.toolbarDivider = source.findViewById(com.wetv.WEtviPhoneApp.R.id.divider);
    view = source.findViewById(R.id.img_close);
    target.closeButton = Utils.castView(view, R.id.img_close, "field 'closeButton'", ImageView.class);
    if (view != null) {
      closeButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.closeButtonClick();
        }
      });
    }
    target.appbarLayout = Utils.findOptionalViewAsType(source, R.id.appBar, "field 'appbarLayout'", AppBarLayout.class);
    view = source.findViewById(R.id.edt_filter_providers);
    target.filterProviderEditText = Utils.castView(view, R.id.edt_filter_providers, "field 'filterProviderEditText'", EditText.class);
    if (view != null) {
      filterProviderView = view;
      ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // The fragment's doneClick result is returned as is, telling the EditText whether the
          // editor action was consumed.
          return target.doneClick();
        }
      });
      filterProviderTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Every text change, including deletions, re-runs queryProviders with the field's full
          // current text.
          target.queryProviders(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
      };
      ((TextView) view).addTextChangedListener(filterProviderTextWatcher);
    }
    // The footer containers are optional plain Views with no listeners.
    target.mvpdFotter = source.findViewById(R.id.mvpd_picker_voyager_footer);
    target.mvpdFotterButtons = source.findViewById(R.id.mvpd_picker_voyager_footer_buttons);
    view = source.findViewById(R.id.mvpd_picker_voyager_upsell_subscribe_now);
    target.mvpdFooterLearnMore = view;
    if (view != null) {
      learnMoreView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMvpdVoyagerLearnMore();
        }
      });
    }
    target.mvpdFooterButtonSpace = source.findViewById(R.id.mvpd_picker_voyager_upsell_space);
    view = source.findViewById(R.id.mvpd_picker_voyager_upsell_subscriber_sign_in);
    target.mvpdFooterSubscriberSignIn = view;
    if (view != null) {
      subscriberSignInView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMvpdVoyagerSignIn();
        }
      });
    }
    view = source.findViewById(R.id.mvpd_picker_voyager_upsell_amc_premiere_sign_in);
    target.mvpdFooterAmcPremiereSignIn = view;
    if (view != null) {
      amcPremiereSignInView = view;
      // Both the subscriber sign-in button and this one route to onMvpdVoyagerSignIn.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMvpdVoyagerSignIn();
        }
      });
    }
  }

  @Override
  public void unbind() {
    SignInMobileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind throws rather than running again.
    this.target = null;

    target.root = null;
    target.providers = null;
    target.allProviders = null;
    target.preferredProviders = null;
    target.toggleProviders = null;
    target.needHelpTextView = null;
    target.title = null;
    target.logo = null;
    target.toolbar = null;
    target.toolbarDivider = null;
    target.closeButton = null;
    target.appbarLayout = null;
    target.filterProviderEditText = null;
    target.mvpdFotter = null;
    target.mvpdFotterButtons = null;
    target.mvpdFooterLearnMore = null;
    target.mvpdFooterButtonSpace = null;
    target.mvpdFooterSubscriberSignIn = null;
    target.mvpdFooterAmcPremiereSignIn = null;

    // Detaching the listeners means the stored views no longer reference the fragment after
    // unbind.
    if (toggleProvidersView != null) {
      toggleProvidersView.setOnClickListener(null);
      toggleProvidersView = null;
    }
    if (needHelpView != null) {
      needHelpView.setOnClickListener(null);
      needHelpView = null;
    }
    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }
    // The editor-action listener and the saved watcher are both removed before the references are
    // dropped.
    if (filterProviderView != null) {
      ((TextView) filterProviderView).setOnEditorActionListener(null);
      ((TextView) filterProviderView).removeTextChangedListener(filterProviderTextWatcher);
      filterProviderTextWatcher = null;
      filterProviderView = null;
    }
    if (learnMoreView != null) {
      learnMoreView.setOnClickListener(null);
      learnMoreView = null;
    }
    if (subscriberSignInView != null) {
      subscriberSignInView.setOnClickListener(null);
      subscriberSignInView = null;
    }
    if (amcPremiereSignInView != null) {
      amcPremiereSignInView.setOnClickListener(null);
      amcPremiereSignInView = null;
    }
  }
}
