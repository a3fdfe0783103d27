/*
 * Binds the row's three views into the holder's fields and attaches a debounced click on the auth
 * text that calls mvpdAuthClick; unbind clears the fields and detaches the listener, and may run
 * only once.
 */
package com.meltanix.mobile.ui.screens.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class MvpdAccountViewHolder_ViewBinding implements Unbinder {
    private MvpdAccountViewHolder target;

    /**
     * Kept only so unbind can remove the listener, which captures the holder.
     */
    private View mvpdAuthView;

    public MvpdAccountViewHolder_ViewBinding(final MvpdAccountViewHolder target, View source) {
        this.target = target;

        View view;
        target.mvpdTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_mvpd_title, "field 'mvpdTitleTextView'", TextView.class);
        target.mvpdLogoImageView = Utils.findRequiredViewAsType(source, R.id.img_mvpd_logo, "field 'mvpdLogoImageView'", ImageView.class);
        // The auth view is looked up once, then cast, stored and given its listener.
        view = Utils.findRequiredView(source, R.id.tv_mvpd_auth, "field 'mvpdAuthTextView' and method 'mvpdAuthClick'");
        target.mvpdAuthTextView = Utils.castView(view, R.id.tv_mvpd_auth, "field 'mvpdAuthTextView'", TextView.class);
        mvpdAuthView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.mvpdAuthClick();
            }
        });
    }

    @Override
    public void unbind() {
        MvpdAccountViewHolder target = this.target;
        // A second unbind fails fast instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mvpdTitleTextView = null;
        target.mvpdLogoImageView = null;
        target.mvpdAuthTextView = null;

        // Removing the listener drops its reference to the holder.
        mvpdAuthView.setOnClickListener(null);
        mvpdAuthView = null;
    }
}
