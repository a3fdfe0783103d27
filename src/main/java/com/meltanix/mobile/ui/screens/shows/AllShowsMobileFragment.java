/*
 * Supplies the all-shows details to ShowsMobileFragment: the manifest type, the screen name, the
 * grid title, the module type poster-stack whose content is loaded, and an AllShowsAdapter for the
 * items.
 */
package com.meltanix.mobile.ui.screens.shows;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.R;

import java.util.ArrayList;

public class AllShowsMobileFragment extends ShowsMobileFragment implements BaseShowsAdapter.ShowClickListener {

    @Override
    protected String isPremierStatusDifferent() {
        return "poster-stack";
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenEvent();
    }

    @Override
    public String getManifestType() {
        return "shows";
    }

    @Override
    protected String getScreenName() {
        return "all_shows";
    }

    @Override
    protected String callManifestLoaded() {
        return getString(R.string.all_shows_title);
    }

    @Override
    protected BaseShowsAdapter createAdapter(ArrayList<Post> shows, BaseShowsAdapter.ShowClickListener listener) {
        return new AllShowsAdapter(shows, listener);
    }
}
