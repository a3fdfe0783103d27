/*
 * Drives the tabbed home screen's View and reports screen analytics. Pager, tab, page and
 * continue-watching calls go to the View only until onDestroy clears it. Premium status and the
 * home-screen event go straight to static helpers and do not depend on the View.
 */
package com.meltanix.mobile.ui.screens.home.presenter;

import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.meltanix.mobile.ui.screens.home.HomeTabbedContract;

public class HomeTabbedPresenter implements HomeTabbedContract.Presenter {

    private HomeTabbedContract.View mView;

    public HomeTabbedPresenter(HomeTabbedContract.View view) {
        this.mView = view;
    }

    @Override
    public void onDestroy() {
        this.mView = null;
    }

    @Override
    public void fillPager() {
        if (mView != null) {
            mView.fillPager();
            // The home-screen event is sent only when a view was present to fill the pager.
            // Calling sendUserOnHomeScreenEvent separately as well sends it twice.
            sendUserOnHomeScreenEvent();
        }
    }

    @Override
    public void customizeEachTab() {
        if (mView != null) {
            mView.customizeTabs();
            // The saved tab is restored after customization, so the selection lands on tabs that
            // are already styled.
            mView.restoreLastSelectedTab();
        }
    }

    @Override
    public void preparePage(String pageType, Manifest.Module module) {
        if (mView != null && (pageType.equalsIgnoreCase("featured-hero") || pageType.equalsIgnoreCase("hero-stack") || pageType.equalsIgnoreCase("swim-lane"))) {
            mView.preparePageForPager(module);
        }
    }

    @Override
    public void addContinueWatchingTab(String title) {
        if (mView != null) {
            mView.addContinueWatchingTab(title);
        }
    }

    @Override
    public boolean isUserPremiere() {
        // Reads the status from AdobeHelper on each call, with no caching, and works even after
        // onDestroy.
        return AdobeHelper.isPremierUser();
    }

    @Override
    public void sendUserOnHomeScreenEvent() {
        AnalyticsManager.onUserOpenHomeScreen();
    }
}
