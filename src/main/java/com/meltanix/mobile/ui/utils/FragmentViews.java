package com.meltanix.mobile.ui.utils;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

/**
 * Looks a view up in a fragment's layout, as the Kotlin fragments read their views by id; null
 * while the fragment has no view.
 */
public final class FragmentViews {

    private FragmentViews() {
    }

    public static <T extends View> T find(Fragment fragment, @IdRes int id) {
        View view = fragment.getView();
        return view == null ? null : view.findViewById(id);
    }
}
