/*
 * Shows the learn-more web page with a join button. The post passed to newInstance travels in the
 * fragment arguments. Once views are bound, the button is hidden on Kindle devices. A click logs
 * two analytics events and starts the purchase flow, and activity results are sent back to
 * PurchaseManager.
 */
package com.meltanix.mobile.ui.screens.landing_page.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.dravetec.core.CoreAppClass;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.AmcpJoinClickEventInput;
import com.dravetec.core.analytics.events.FunnelEvent;
import com.dravetec.core.analytics.events.Join;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.PurchaseManager;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileFragment;

public class LearnMoreWebViewFragment extends WebViewNavigationMobileFragment {

    @BindView(R.id.join_today)
    TextView joinTodayTextView;

    /**
     * Read once, when the fragment is constructed, and used only to decide the join button's
     * visibility.
     */
    private boolean isKindle = CoreAppClass.Companion.isKindleDevice();
    public static LearnMoreWebViewFragment newInstance(Post post) {
        Bundle bundle = new Bundle();
        // The post is stored as a Serializable under "SELECTED_POST" so it survives fragment
        // recreation through the arguments bundle.
        bundle.putSerializable("SELECTED_POST", post);
        LearnMoreWebViewFragment fragment = new LearnMoreWebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_learn_more_mobile;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setWebViewNavigationToolbarColor(toolbar);
    }

    @Override
    public void onViewBinded() {
        super.onViewBinded();
        // Runs after super so the view binding has already set joinTodayTextView.
        joinTodayTextView.setVisibility(isKindle ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.join_today)
    public void onJoinTodayClicked() {
        // Logs the join click with "faq" as the source, then logs a learn-more event for the
        // selected post.
        getAnalyticsController().onEvent(new FunnelEvent.AmcpJoinClick(new AmcpJoinClickEventInput("faq")));
        AnalyticsManager.sendEvent(new Join.LearnMore(getSelectedPost()));
        // Clears the finished flag before starting, so an earlier completed purchase does not
        // count for this new flow.
        PurchaseManager.setWasPurchaseFinished(false);
        PurchaseManager.proceedPurchaseFlow(getBaseActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the parent fragment handles the result before the purchase handling
        // below.
        super.onActivityResult(requestCode, resultCode, data);

        // This request code closes every purchase screen. All other results go to PurchaseManager
        // with the request and result codes.
        if (requestCode == 61) {
            PurchaseManager.closeAllScreens(getBaseActivity());
        } else {
            PurchaseManager.onActivityResult(getBaseActivity(), requestCode, resultCode);
        }
    }
}
