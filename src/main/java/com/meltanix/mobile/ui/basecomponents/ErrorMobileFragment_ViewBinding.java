/*
 * Binds ErrorMobileFragment's message text view from a given root view and clears that field on
 * unbind. A missing view fails at bind time, and a second unbind throws.
 */
package com.meltanix.mobile.ui.basecomponents;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class ErrorMobileFragment_ViewBinding implements Unbinder {
    private ErrorMobileFragment fragment;

    public ErrorMobileFragment_ViewBinding(ErrorMobileFragment fragment, View view) {
        this.fragment = fragment;

        fragment.tvErrorMessage = Utils.findRequiredViewAsType(view, R.id.tv_error_message, "field 'tvErrorMessage'", TextView.class);
    }

    @Override
    public void unbind() {
        ErrorMobileFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled first so that a repeated unbind hits the exception above.
        this.fragment = null;

        fragment.tvErrorMessage = null;
    }
}
