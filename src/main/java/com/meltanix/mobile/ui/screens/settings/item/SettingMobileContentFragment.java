/*
 * Shows one settings entry, either as a web page named by a manifest or, for an "about" entry, as
 * local text with the app version. onCreateView binds the views, reads the secondary-screen flag
 * from the arguments, then sets up the toolbar so that the back arrow and the close icon depend on
 * that flag. When the manifest arrives, title-nav modules set the title, content-frame modules
 * load their source into the web view, and an "about" title switches to the text view. The web
 * view hands mail links and two opt-out links to the app instead of loading them.
 */
package com.meltanix.mobile.ui.screens.settings.item;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.impl.nielsen.NielsenSdkAnalytics;
import com.dravetec.core.extensions.AndroidExtensionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.messaging.MobileDeepLinkHelper;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;

public class SettingMobileContentFragment extends BaseMobileFragment {

  @BindView( com.wetv.WEtviPhoneApp.R.id.toolbar )
  Toolbar toolbar;
  @BindView( R.id.web_view )
  WebView webView;
  @BindView( com.wetv.WEtviPhoneApp.R.id.tv_title )
  TextView tvTitle;
  @BindView( R.id.web_text_container )
  View     webTextContainer;
  @BindView( R.id.web_text )
  TextView webText;
  @BindView( com.wetv.WEtviPhoneApp.R.id.divider )
  View     toolbarDivider;
  @BindView( R.id.img_close )
  ImageView closeView;
  /**
   * Set from the arguments by restoreFromManifest; a secondary screen shows a close icon in place
   * of the back arrow.
   */
  private boolean isSecondaryScreen = false;

  /**
   * Without the flag in the arguments, getBoolean yields false, so this builds a primary screen.
   */
  public static SettingMobileContentFragment newInstance( final Post post ) {
    final Bundle args = new Bundle();
    args.putSerializable( "SELECTED_POST", post );

    final SettingMobileContentFragment fragment = new SettingMobileContentFragment();
    fragment.setArguments( args );
    return fragment;
  }

  public static SettingMobileContentFragment newInstance( final Post post, final boolean hasSecondaryExtras ) {
    final Bundle args = new Bundle();
    args.putSerializable( "SELECTED_POST", post );
    args.putBoolean( "SECONDARY_EXTRAS", hasSecondaryExtras );

    final SettingMobileContentFragment fragment = new SettingMobileContentFragment();
    fragment.setArguments( args );
    return fragment;
  }

  @Override
  public View onCreateView( final LayoutInflater inflater, final ViewGroup container,
                            final Bundle savedInstanceState ) {
    final View view = inflater.inflate( R.layout.fragment_mobile_setting_content, container, false );
    // Binding must come first because both following calls use the bound views, and
    // restoreFromManifest must run before the toolbar setup, which reads isSecondaryScreen.
    ButterKnife.bind( this, view );
    restoreFromManifest();
    isPremierStatusDifferent();
    MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSettingsTitleTextColor( tvTitle );
    MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSettingContentWebText( webText );
    webView.getSettings().setJavaScriptEnabled( true );
    return view;
  }

  @OnClick( R.id.img_close )
  void closeClick() {
    if ( getActivity() != null )
      getActivity().finish();
  }

  /**
   * Installs the bound toolbar as the action bar; all other toolbar styling is skipped if no
   * action bar results.
   */
  private void isPremierStatusDifferent() {
    getBaseActivity().setSupportActionBar( toolbar );
    if ( getBaseActivity().getSupportActionBar() != null ) {

      //hide back button only for secondary screen
      getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled( !isSecondaryScreen );
      getBaseActivity().getSupportActionBar().setDisplayShowTitleEnabled( false );

      //show close icon only for secondary screen
      closeView.setVisibility( isSecondaryScreen ? View.VISIBLE : View.GONE );

      getBaseActivity().setNavigationIconColor();
      MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSettingToolbarColor(toolbar);
      // Toolbar navigation goes through the activity's back handling, so web history is unwound
      // before the screen closes.
      toolbar.setNavigationOnClickListener( this::onBackClick );

      // The divider colour comes from the network branding config as a colour string parsed at
      // runtime.
      toolbarDivider.setBackgroundColor( Color.parseColor( AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationControlsColors().getDividerColor() ) );
    }
  }

  private void onBackClick( final View view ) {
    if ( getActivity() != null )
      getActivity().onBackPressed();
  }

  private void restoreFromManifest() {
    if ( getArguments() != null )
      isSecondaryScreen = getArguments().getBoolean( "SECONDARY_EXTRAS" );
  }

  /**
   * Maps the post name to a manifest type: the measurement post gives "none", a post named
   * "premiere" (the enum constant's name) gives "amc-premiere", and any other name is returned as
   * it is.
   */
  @Override
  public String getManifestType() {
    return "about-nielsen-measurement".equals( getSelectedPost().getMeta().getAmcnFieldPostName() )
        ? "none" :
        MobileDeepLinkHelper.DeepLinkScreenType.premiere.name().equals( getSelectedPost().getMeta().getAmcnFieldPostName() )
            ? "amc-premiere" :
            getSelectedPost().getMeta().getAmcnFieldPostName();
  }

  /**
   * The loading screen is hidden first; the web view's own progress callback hides it again after
   * a page finishes.
   */
  @Override
  protected void onManifestLoaded( final Manifest manifest ){

    //we need to check all modules and extract "ABOUT" feed.
    //All content after "ABOUT" is not needed.
    showLoadingScreen(false);
    for ( int i = 0; i < manifest.getConfigs().getModules().size(); i++ ) {

      final Manifest.Module module = manifest.getConfigs().getModules().get(i);

      // Each title-nav module overwrites the title, so the last one seen before any break is the
      // title shown.
      if (module.getType().equals("title-nav")) {
        final String title = module.getDisplay().getTitle();
        tvTitle.setText(title);
        // The match ignores case, so "About" and "ABOUT" both switch to local text and end the
        // scan.
        if ("about".equalsIgnoreCase(title)) {
          callManifestLoaded();
          break; // we don't need any other content after "ABOUT" feed
        }
      } else if (module.getType().equals("content-frame")) {

        // Every content-frame module met before the break points the web view at its source, each
        // call replacing the clients and starting a new load.
        loadManifest(module.getCustomFields().getSource());

      }
    }
  }

  /**
   * Sets fresh chrome and view clients on every call, then loads the link on the UI thread.
   */
  private void loadManifest(String link){
        webView.setWebChromeClient( new WebChromeClient() {
          @Override
          public void onProgressChanged( final WebView view, final int newProgress ) {
            // Progress 100 means the page has fully loaded, so the loading screen is removed.
            if ( newProgress == 100 )
              showLoadingScreen( false );
          }
        } );
        webView.setWebViewClient( new WebViewClient() {
          @Override
          public void onReceivedError( final WebView view, final int errorCode, final String description,
                                       final String failingUrl ) {
            // Any load error swaps the content for the error fragment.
            showErrorFragment( new Throwable() );
          }

          // Returning true stops the web view from loading the link itself: mail links open an
          // email app, and the two exact opt-out links are passed to
          // NielsenSdkAnalytics.userOptOut unchanged.
          @Override
          public boolean shouldOverrideUrlLoading( final WebView view, final WebResourceRequest request ) {
            final String url = request.getUrl().toString();
            if ( url.startsWith( "mailto:" ) ) {
              openMailto( request.getUrl() );
              return true;
            } else if ( ( "nielsenappsdk://1".equals( url ) ) || ( "nielsenappsdk://0".equals( url ) ) ) {
              NielsenSdkAnalytics.userOptOut( url );
              return true;
            } else {
              return super.shouldOverrideUrlLoading( view, request );
            }
          }

          // The older string-based callback repeats the same routing, so devices that call only
          // this overload behave the same way.
          @SuppressWarnings( "deprecation" )
          @Override
          public boolean shouldOverrideUrlLoading( final WebView view, final String url ) {
            if ( url.startsWith( "mailto:" ) ) {
              openMailto( Uri.parse( url ) );
              return true;
            } else if ( ( "nielsenappsdk://1".equals( url ) ) || ( "nielsenappsdk://0".equals( url ) ) ) {
              NielsenSdkAnalytics.userOptOut( url );
              return true;
            } else {
              return super.shouldOverrideUrlLoading( view, url );
            }
          }
        } );

        loadUrlOnMainThread( link );
  }

  /**
   * WebView calls must happen on the main thread; from another thread the load is posted through
   * the activity, and it is dropped if the fragment is detached.
   */
  private void loadUrlOnMainThread( final String link ) {
    if ( Looper.myLooper() == Looper.getMainLooper() )
      webView.loadUrl( link );
    else if ( getActivity() != null )
      getActivity().runOnUiThread( () -> loadUrl( link ) );
  }

  private void loadUrl( final String link ) {
    webView.loadUrl( link );
  }

  /**
   * For the "none" manifest type, a config failure falls back to showing the post title and
   * loading the opt-out page from NielsenSdkAnalytics, when that page exists.
   */
  @Override
  protected void handleConfigError( final Throwable error ) {
    if ( ( getManifestType().equals( "none" ) ) && ( NielsenSdkAnalytics.getOptOutUrl() != null ) ) {
      showLoadingScreen( false );
      tvTitle.setText( getSelectedPost().getMeta().getAmcnFieldPostTitle() );
      loadManifest( NielsenSdkAnalytics.getOptOutUrl() );
    } else {
      showErrorFragment( error );
    }
  }

  /**
   * Web history is unwound page by page before the screen itself handles back.
   */
  @Override
  public boolean onBackPressed() {
    if ( webView.canGoBack() ) {
      webView.goBack();
      return true;
    } else
      return super.onBackPressed();
  }

  /**
   * ACTION_SENDTO with a mailto URI targets email apps only; with none installed the tap does
   * nothing.
   */
  private void openMailto( final Uri emailURI ) {
    final Intent emailIntent = new Intent( Intent.ACTION_SENDTO, emailURI );
    try {
      startActivity( emailIntent );
    } catch ( final ActivityNotFoundException ignored ) {
      // No app can handle the mail link; the tap is ignored.
    }
  }

  private void callManifestLoaded(){

    final String aboutTitle = getString( R.string.about_text );
    // The version line appears only when settings support is not allowed and the fragment is
    // attached; otherwise an empty string fills the pattern's slot.
    final String versionNumber =
        ( !AppClass.getChannelConfiguration().isSettingsSupportAllowed() && ( getActivity() != null ) )
            ? getString( R.string.settings_version_pattern,
                AndroidExtensionsKt.getVersion( getActivity().getPackageManager() ) )
            : "";

    // Hides the web view and shows the text container, so the about text takes its place.
    webView.setVisibility( View.GONE );
    webTextContainer.setVisibility( View.VISIBLE );

    webText.setText( getString( R.string.about_text_pattern, aboutTitle, versionNumber ) );
  }

  @Override
  public String getNielsenSection() {
    // Spaces in the post title become hyphens, so "Privacy Policy" gives "Privacy-Policy" in the
    // section name.
    return getString( R.string.nielsen_static_section_settings_content,
            getSelectedPost().getMeta().getAmcnFieldPostTitle().replace( " ",
                    "-" ) );
  }
}
