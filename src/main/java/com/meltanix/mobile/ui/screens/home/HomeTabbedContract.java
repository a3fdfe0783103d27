/*
 * Declares the view and presenter roles of the tabbed home screen. Presenter steps such as
 * preparing pages, adding the continue-watching tab and filling the pager are paired with matching
 * view operations.
 */
package com.meltanix.mobile.ui.screens.home;

import com.dravetec.core.model.amcn.feeds.schema.Manifest;

public interface HomeTabbedContract {
    interface View {
        void customizeTabs();
        void preparePageForPager(Manifest.Module module);

        void addContinueWatchingTab(String title);

        void restoreLastSelectedTab();

        void fillPager();

        boolean isPagesListValid();
    }

    interface Presenter {
        void preparePage(String tabTitle, Manifest.Module module);

        void addContinueWatchingTab(String title);

        void sendUserOnHomeScreenEvent();

        void customizeEachTab();

        void onDestroy();

        boolean isUserPremiere();

        void fillPager();
    }
}
