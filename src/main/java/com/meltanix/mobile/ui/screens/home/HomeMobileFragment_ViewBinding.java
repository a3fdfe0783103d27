/*
 * Binds and unbinds the fragment's featured RecyclerView. The constructor looks it up by id and
 * fails if it is missing or of the wrong type; unbind clears the field and throws on a second
 * call.
 */
package com.meltanix.mobile.ui.screens.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class HomeMobileFragment_ViewBinding implements Unbinder {

    private HomeMobileFragment target;

    public HomeMobileFragment_ViewBinding(HomeMobileFragment target, View view) {
        this.target = target;

        target.rvFeaturedShows = Utils.findRequiredViewAsType(view, R.id.rvFeaturedShows, "field 'rvFeaturedShows'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        HomeMobileFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvFeaturedShows = null;
    }
}
