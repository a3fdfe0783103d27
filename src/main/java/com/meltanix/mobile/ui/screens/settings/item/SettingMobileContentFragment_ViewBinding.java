/*
 * Connects the fragment's annotated fields to the views in its inflated layout and wires the close
 * icon's click to closeClick, then undoes all of it on unbind.
 */
package com.meltanix.mobile.ui.screens.settings.item;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wetv.WEtviPhoneApp.R;

public class SettingMobileContentFragment_ViewBinding implements Unbinder {

  private SettingMobileContentFragment boundFragment;
  private View                         closeClickView;

  public SettingMobileContentFragment_ViewBinding( final SettingMobileContentFragment target, final View source ) {

    this.boundFragment = target;
    // Each lookup throws at once, naming the field, if the view is absent or of the wrong type;
    // the toolbar, title and divider ids come from the imported R class, and the others from the
    // mobile module's R.
    target.toolbar = Utils.findRequiredViewAsType( source, R.id.toolbar, "field 'toolbar'",
            Toolbar.class );
    target.webView = Utils.findRequiredViewAsType( source, com.meltanix.mobile.R.id.web_view, "field 'webView'", WebView.class );
    target.tvTitle = Utils.findRequiredViewAsType( source, R.id.tv_title, "field 'tvTitle'", TextView.class );
    target.webTextContainer = Utils.findRequiredView( source, com.meltanix.mobile.R.id.web_text_container, "field 'webTextContainer'" );
    target.webText = Utils.findRequiredViewAsType( source, com.meltanix.mobile.R.id.web_text, "field 'webText'", TextView.class );
    target.toolbarDivider = Utils.findRequiredView( source, R.id.divider, "field 'toolbarDivider'" );
    final View view = Utils.findRequiredView( source, com.meltanix.mobile.R.id.img_close, "field 'closeView' and method 'closeClick'" );
    target.closeView = Utils.castView( view, com.meltanix.mobile.R.id.img_close, "field 'closeView'", ImageView.class );
    // Kept so unbind can remove the click listener later.
    closeClickView = view;
    // The debouncing listener suppresses repeat taps that arrive together, so closeClick runs once
    // per tap.
    view.setOnClickListener( new DebouncingOnClickListener() {
      @Override
      public void doClick( final View clickedView ) {
        target.closeClick();
      }
    } );
  }

  @Override
  public void unbind( ) {

    final SettingMobileContentFragment target = boundFragment;
    // A second unbind throws rather than passing silently.
    if ( target == null )
      throw new IllegalStateException( "Bindings already cleared." );
    // Clearing every field means the fragment keeps no reference to views it no longer owns.
    boundFragment = null;
    target.toolbar = null;
    target.webView = null;
    target.tvTitle = null;
    target.webTextContainer = null;
    target.webText = null;
    target.toolbarDivider = null;
    target.closeView = null;

    closeClickView.setOnClickListener( null );
    closeClickView = null;
  }
}
