/*
 * Binds the account card's seven views into the holder's fields and attaches debounced click
 * listeners that call joinClick, learnMoreClick and signInClick on the holder. ButterKnife.bind in
 * the holder's constructor creates this binding. The three clickable views are kept in fields so
 * unbind can detach their listeners after clearing the holder's fields, and unbind may run only
 * once.
 */
package com.meltanix.mobile.ui.screens.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class AmcAccountViewHolder_ViewBinding implements Unbinder {
    private AmcAccountViewHolder target;

    /**
     * Kept only so unbind can remove the listeners, each of which captures the holder.
     */
    private View signInView;
    private View learnMoreView;
    private View joinView;

    public AmcAccountViewHolder_ViewBinding(final AmcAccountViewHolder target, View source) {
        this.target = target;

        View view;
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
        // Each clickable view is looked up once, then cast, stored on the holder and given its
        // listener.
        view = Utils.findRequiredView(source, R.id.tv_join_today, "field 'joinTextView' and method 'joinClick'");
        target.joinTextView = Utils.castView(view, R.id.tv_join_today, "field 'joinTextView'", TextView.class);
        joinView = view;
        // DebouncingOnClickListener lets a rapid double tap trigger the action once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.joinClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_learn_more, "field 'learnMoreTextView' and method 'learnMoreClick'");
        target.learnMoreTextView = Utils.castView(view, R.id.tv_learn_more, "field 'learnMoreTextView'", TextView.class);
        learnMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.learnMoreClick();
            }
        });
        // Bound with no click handler, so tapping the have-account text does nothing.
        target.haveAccountTextView = Utils.findRequiredViewAsType(source, R.id.tv_have_an_account, "field 'haveAccountTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_sign_in, "field 'signInTextView' and method 'signInClick'");
        target.signInTextView = Utils.castView(view, R.id.tv_sign_in, "field 'signInTextView'", TextView.class);
        signInView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.signInClick();
            }
        });
        target.subsInfoTextView = Utils.findRequiredViewAsType(source, R.id.tv_subs_info, "field 'subsInfoTextView'", TextView.class);
        target.premiereImageView = Utils.findRequiredViewAsType(source, R.id.image_premiere_image, "field 'premiereImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        AmcAccountViewHolder target = this.target;
        // A second unbind fails fast instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.joinTextView = null;
        target.learnMoreTextView = null;
        target.haveAccountTextView = null;
        target.signInTextView = null;
        target.subsInfoTextView = null;
        target.premiereImageView = null;

        // Removing the listeners releases their references to the holder along with the views.
        joinView.setOnClickListener(null);
        joinView = null;
        learnMoreView.setOnClickListener(null);
        learnMoreView = null;
        signInView.setOnClickListener(null);
        signInView = null;
    }
}
