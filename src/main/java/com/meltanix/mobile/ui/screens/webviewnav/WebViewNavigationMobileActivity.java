/*
 * Hosts web-view screens. Callers build an Intent through getIntent, which picks the tablet
 * subclass on tablets, and may add boolean and string extras that decide which fragment
 * getMainFragment returns for the post stored under "SELECTED_POST". onCreate copies those extras
 * into fields and getMainFragment reads them; the toolbar is hidden and return navigation is on.
 */
package com.meltanix.mobile.ui.screens.webviewnav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.screens.amcSignUp.view.LegalInfoPageWebViewFragment;
import com.meltanix.mobile.ui.screens.landing_page.view.LearnMoreWebViewFragment;
import com.meltanix.mobile.ui.utils.background.BackgroundConfig;

public class WebViewNavigationMobileActivity extends BaseMobileActivity implements BackgroundConfig {

    public static final String EXTRA_OPEN_LEARN_MORE = "extra_open_learn_more";
    public static final String EXTRA_OPEN_LEGAL_INFO_PAGE = "extra_open_legal_info_page";
    public static final String EXTRA_EXTRA_STRING_VALUE = "extra_string_value";

    private boolean openLearnMore = false;
    private boolean openLegalInfoPage = false;
    private String stringValue = null;

    /**
     * Only chooses the activity class and adds no extras, so the caller supplies the post and any
     * flags.
     */
    public static Intent getIntent(Context context) {
        return MobileAppClass.Companion.isTablet() ? new Intent(context, WebViewNavigationTabletActivity.class) :
                new Intent(context, WebViewNavigationMobileActivity.class);
    }

    /**
     * Wraps a bare URL in a new Post with id 0 whose meta holds only that URL, so the fragments
     * that read a post's URL can open any page; getAmcnFieldUrl on the stored post then returns
     * the given url.
     */
    public static Intent getIntent(Context context, String url) {
        Post post = new Post(0L);
        Post.Meta meta = new Post.Meta();
        meta.setAmcnFieldUrl(url);
        post.setMeta(meta);

        Intent res = getIntent(context);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SELECTED_POST", post);
        res.putExtras(bundle);
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the flags are already set if the base class
        // asks for the main fragment during its own onCreate; when the extras are absent the
        // values are false, false and null.
        openLearnMore = getIntent().getBooleanExtra(EXTRA_OPEN_LEARN_MORE, false);
        openLegalInfoPage = getIntent().getBooleanExtra(EXTRA_OPEN_LEGAL_INFO_PAGE, false);
        stringValue = getIntent().getStringExtra(EXTRA_EXTRA_STRING_VALUE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseFragment getMainFragment(Post selectedPost) {
        // The flags are checked in a fixed order, so when both are true the learn-more page wins
        // and the legal-info flag and string are ignored.
        if (openLearnMore) {
            return LearnMoreWebViewFragment.newInstance(selectedPost);
        }

        if (openLegalInfoPage) {
            return LegalInfoPageWebViewFragment.newInstance(selectedPost, stringValue);
        }

        // With neither flag set, the default fragment loads the post's URL itself.
        return WebViewNavigationMobileFragment.newInstance(selectedPost);
    }


    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected boolean isReturnNavigation() {
        return true;
    }
}
