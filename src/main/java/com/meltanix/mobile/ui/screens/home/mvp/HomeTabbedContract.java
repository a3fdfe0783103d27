/*
 * Declares the two sides of the tabbed home screen. View carries out pager and tab changes, and
 * Presenter receives screen events and decides which View calls to make, so each side knows the
 * other only through these interfaces.
 */
package com.meltanix.mobile.ui.screens.home.mvp;

import com.dravetec.core.model.amcn.feeds.schema.Manifest;

public interface HomeTabbedContract {

    interface View {
        void fillPager();

        void removeContinueWatchingTab();

        void changeTabTitleFont();

        void addSpacingToEachTab();

        void preparePageForPager(Manifest.Module module);

        void addContinueWatchingTab(String tabTitle);

        void restoreLastSelectedTab();

        boolean isPagesListValid();
    }

    interface Presenter {
        void onDestroy();

        void fillPager();

        void customizeEachTab();

        void preparePage(String pageType, Manifest.Module module);

        void addContinueWatchingTab(String tabTitle);

        void removeContinueWatchingTab();
    }

}
