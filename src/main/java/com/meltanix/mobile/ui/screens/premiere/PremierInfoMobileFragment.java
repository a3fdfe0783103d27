/*
 * Web-view navigation fragment that receives its Post under the SELECTED_POST argument key and
 * returns a fixed section string from resources.
 */
package com.meltanix.mobile.ui.screens.premiere;

import android.os.Bundle;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileFragment;

public class PremierInfoMobileFragment extends WebViewNavigationMobileFragment {

    public static PremierInfoMobileFragment newInstance(Post post) {
        Bundle args = new Bundle();
        // Kept in the fragment arguments, so the post is restored along with the fragment when it
        // is recreated.
        args.putSerializable("SELECTED_POST", post);

        PremierInfoMobileFragment fragment = new PremierInfoMobileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getNielsenSection() {
        return getString(R.string.nielsen_static_section_pre_gold);
    }
}
