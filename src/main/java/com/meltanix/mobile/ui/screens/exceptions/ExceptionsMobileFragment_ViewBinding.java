/*
 * Connects ExceptionsMobileFragment to its inflated layout. The constructor finds the logo,
 * provider name and message views by id, stores them in the fragment's fields and sends debounced
 * got-it clicks to gotItClick. unbind clears those fields and the click listener.
 */
package com.meltanix.mobile.ui.screens.exceptions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class ExceptionsMobileFragment_ViewBinding implements Unbinder {
  private ExceptionsMobileFragment target;

  private View gotItView;

  public ExceptionsMobileFragment_ViewBinding(final ExceptionsMobileFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the field in that error.
    target.providerLogoImageView = Utils.findRequiredViewAsType(source, R.id.img_provider_logo, "field 'providerLogoImageView'", ImageView.class);
    target.providerNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_provider_name, "field 'providerNameTextView'", TextView.class);
    target.exceptionMessageTextView = Utils.findRequiredViewAsType(source, R.id.tv_exception_message, "field 'exceptionMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_got_it, "method 'gotItClick'");
    gotItView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.gotItClick();
      }
    });
  }

  @Override
  public void unbind() {
    ExceptionsMobileFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing anything
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.providerLogoImageView = null;
    target.providerNameTextView = null;
    target.exceptionMessageTextView = null;

    gotItView.setOnClickListener(null);
    gotItView = null;
  }
}
