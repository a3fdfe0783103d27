/*
 * Offline variant of the content detail fragment that shows the selected post without loading
 * remote data. Config errors, logout, manifest loading and manifest updates are turned into no-ops
 * and the manifest type is reported as none. onStart binds the selected post straight away and
 * opens the player with an empty list, then hides the loading screen.
 */
package com.meltanix.mobile.ui.screens.content_detail;

import android.os.Bundle;

import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.Post;

import java.util.ArrayList;

public class OfflineContentDetailMobileFragment extends ContentDetailMobileFragment {

    @Override
    protected void handleConfigError(Throwable t) {
        //do nothing
    }

    @Override
    public void onStart() {
        super.onStart();
        // The episode is taken from the fragment's own selected post, not fetched, and must be set
        // before it is bound and played.
        episodePost = getSelectedPost();
        // Fixed player layout key, since no manifest is loaded to supply one.
        layoutKey = "layout_video_player";
        bindPostDetails(episodePost);
        // An empty list is passed because no related items are loaded offline.
        showPlayerFor(episodePost, new ArrayList<>(), true);
        // Hidden last, after binding and player setup, as no load completes to hide it otherwise.
        showLoadingScreen(false);
    }

    public static OfflineContentDetailMobileFragment newInstance(AmcnFieldShowBranding branding, Post selectedPost) {
        Bundle args = new Bundle();
        args.putSerializable("branding", branding);
        args.putSerializable("show_post", selectedPost);
        OfflineContentDetailMobileFragment fragment = new OfflineContentDetailMobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void logoutPremierUser() {
        //do nothing
    }

    @Override
    protected void onManifestLoaded2(Manifest manifest) {
        //do nothing
    }

    @Override
    public String getManifestType() {
        // Reports no manifest type, matching the manifest hooks above that do nothing.
        return "none";
    }

    @Override
    public void initUpdateManifest() {
        //do nothing
    }
}
