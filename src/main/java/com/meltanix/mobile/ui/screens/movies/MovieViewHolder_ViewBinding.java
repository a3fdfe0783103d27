/*
 * View binding for MovieViewHolder. The constructor looks up the image and title views inside the
 * row and assigns them to the holder's fields; unbind clears those fields once.
 */
package com.meltanix.mobile.ui.screens.movies;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class MovieViewHolder_ViewBinding implements Unbinder {

    private MovieViewHolder mttarget;

    public MovieViewHolder_ViewBinding(MovieViewHolder target, View source) {
        this.mttarget = target;

        // findRequiredViewAsType fails if the layout lacks the id or the view has a different
        // type, so the row layout must keep both ids with these view classes.
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
        target.tvMovieName = Utils.findRequiredViewAsType(source, R.id.tv_movie_name, "field 'tvMovieName'", TextView.class);
    }

    @Override
    public void unbind() {
        MovieViewHolder target = this.mttarget;
        // A second unbind throws, because mttarget is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.mttarget = null;

        target.ivImage = null;
        target.tvMovieName = null;
    }
}
