/*
 * Applies to a TextView in a CoordinatorLayout and runs each time a sibling AppBarLayout moves. It
 * sets the title's Y from the app bar's offset and total scroll range. It also sets the alpha of
 * the view with id content_to_hide, found inside the app bar and cached after the first successful
 * lookup.
 */
package com.meltanix.mobile.ui.screens.show;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.meltanix.mobile.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Moves the title along with the app bar and fades out the app bar's content as it collapses.
 */
public class ShowTitleLayoutBehaviour extends CoordinatorLayout.Behavior<TextView> {
    private View contentToHide;

    public ShowTitleLayoutBehaviour() {
    }

    /**
     * CoordinatorLayout needs this two-argument constructor to create the behavior when it is
     * declared in layout XML.
     */
    @SuppressWarnings("unused")
    public ShowTitleLayoutBehaviour(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull TextView child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout; // - as in expected AppBarLayout
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull TextView child, @NonNull View dependency) {
        int dependencyVisibleHeight = ((AppBarLayout) dependency).getTotalScrollRange();
        // With a scroll range of 300: when expanded, the app bar Y is 0, so the title sits at -300
        // off screen; when fully collapsed, the app bar Y is -300, so the title sits at 0.
        child.setY(-dependencyVisibleHeight - dependency.getY());

        // The fraction collapsed: an app bar Y of -150 with a range of 300 gives 0.5.
        float progress = Math.abs(dependency.getY() / (float) dependencyVisibleHeight);

        View contentView = findContentToHide((AppBarLayout) dependency);
        if (contentView != null) {
            // The progress is clamped to 0..1 before the alpha is set, so in the example above the
            // content ends up at alpha 0.5, and overscroll cannot push alpha outside its range.
            contentView.setAlpha(1f - Math.min(1f, Math.max(0f, progress)));
        }
        return super.onDependentViewChanged(parent, child, dependency);
    }

    private View findContentToHide(ViewGroup parent) {
        // If the id is not found, the field stays null and the lookup is tried again on the next
        // change.
        if (contentToHide == null) {
            contentToHide = parent.findViewById(R.id.content_to_hide);
        }
        return contentToHide;
    }
}
