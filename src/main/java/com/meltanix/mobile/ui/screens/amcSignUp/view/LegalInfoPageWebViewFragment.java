package com.meltanix.mobile.ui.screens.amcSignUp.view;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileFragment;

/**
 * Legal page (terms of use, privacy or cookie policy) opened from the account screens; the post
 * carries its URL and the toolbar shows the given title.
 */
public class LegalInfoPageWebViewFragment extends WebViewNavigationMobileFragment {

    private static final String KEY_TITLE = "title";

    public static LegalInfoPageWebViewFragment newInstance(Post post, String title) {
        Bundle bundle = new Bundle();
        // "SELECTED_POST" is the key WebViewFragment.onCreate reads to set the selected post.
        bundle.putSerializable("SELECTED_POST", post);
        bundle.putString(KEY_TITLE, title);
        LegalInfoPageWebViewFragment fragment = new LegalInfoPageWebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        String title = getArguments() != null ? getArguments().getString(KEY_TITLE) : null;
        // With no title or no support action bar, the toolbar title stays as the earlier setup
        // left it.
        if (title != null && getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setTitle(title);
        }
    }
}
