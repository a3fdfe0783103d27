/*
 * Shows a single web page taken from the post passed in the fragment arguments. onCreateView lets
 * the base fragment build the view and then loads the post's URL. setupToolbar colors the toolbar
 * and fills the optional logo, and onResume reports a screen event whose name getScreenName
 * derives from the post title.
 */
package com.meltanix.mobile.ui.screens.webviewnav;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.WebViewFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class WebViewNavigationMobileFragment extends WebViewFragment {
    private final String pageTitle;

    @BindView(R.id.iv_logo)
    ImageView logo;

    public WebViewNavigationMobileFragment() {
        pageTitle = "On Air Schedule";
    }

    public static WebViewNavigationMobileFragment newInstance(Post post) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("SELECTED_POST", post);
        WebViewNavigationMobileFragment fragment = new WebViewNavigationMobileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        // Nothing is loaded when the post, its meta or the URL is missing or empty, so the web
        // view stays blank instead of throwing.
        if (getSelectedPost() != null && getSelectedPost().getMeta() != null &&
                !TextUtils.isEmpty(getSelectedPost().getMeta().getAmcnFieldUrl())) {
            loadUrl(getSelectedPost().getMeta().getAmcnFieldUrl());
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_view_navigation_mobile;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setWebViewNavigationToolbarColor(toolbar);
        // The logo binding is optional, so a layout without iv_logo leaves it null and skips the
        // image load.
        if (logo != null) {
            // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, so
            // the branding logo is not downloaded again each time the toolbar is set up.
            Glide.with(getContext())
                    .load(AppClass.getConfig().getNetwork().getNetworkBranding().getImageLogo())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(logo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // "none" skips the analytics event; any other name, including the schedule name below, is
        // sent on every resume.
        if (!getScreenName().equals("none"))
            sendScreenEvent();
    }

    @Override
    protected String getScreenName() {
        Post selectedPost = getSelectedPost();

        // The title match is exact and case-sensitive, so a post titled "on air schedule" falls
        // through to the base class name.
        if ((selectedPost != null) &&
                (selectedPost.getMeta() != null) &&
                (selectedPost.getMeta().getAmcnFieldPostTitle() != null) &&
                (selectedPost.getMeta().getAmcnFieldPostTitle().equals("On Air Schedule"))
        ) {
            return "livestream_schedule";
        }
        return super.getScreenName();
    }
}
