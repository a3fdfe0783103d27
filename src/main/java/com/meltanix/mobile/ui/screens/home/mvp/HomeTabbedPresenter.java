/*
 * Forwards tab-screen requests from the home screen to its View. It keeps one View reference from
 * construction until onDestroy, and every call checks that reference so late calls become no-ops.
 * preparePage also filters by page type before anything reaches the View.
 */
package com.meltanix.mobile.ui.screens.home.mvp;

import com.dravetec.core.model.amcn.feeds.schema.Manifest;

public class HomeTabbedPresenter implements HomeTabbedContract.Presenter {

    private HomeTabbedContract.View mView;

    public HomeTabbedPresenter(HomeTabbedContract.View view) {
        this.mView = view;
    }

    @Override
    public void onDestroy() {
        // After this call, every other method skips its View call, so events arriving after
        // teardown never reach the released view.
        this.mView = null;
    }

    @Override
    public void fillPager() {
        if (mView != null) {
            mView.fillPager();
        }
    }

    @Override
    public void customizeEachTab() {
        if (mView != null) {
            // The font is changed before spacing is added, so the View applies spacing to tabs
            // that already have their final font.
            mView.changeTabTitleFont();
            mView.addSpacingToEachTab();
        }
    }

    @Override
    public void preparePage(String pageType, Manifest.Module module) {
        // Only three page types, matched ignoring case, become pager pages: "Swim-Lane" passes,
        // and any other type is dropped. pageType must be non-null while a view is attached, since
        // equalsIgnoreCase is called on it.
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
    public void removeContinueWatchingTab() {
        if (mView != null) {
            mView.removeContinueWatchingTab();
        }
    }
}
