/*
 * Hands out the screen helper objects used by the UI. Each provide method builds and returns a new
 * instance on every call, with no caching, so two calls give two separate objects and this class
 * keeps no reference to any of them.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

public class BaseUiAdaptersProvider {

    public HomeScreenAdapter provideHomeScreenAdapter() {
        return new HomeScreenAdapter();
    }

    public AllShowsScreenAdapter provideAllShowsScreenAdapter() {
        return new AllShowsScreenAdapter();
    }

    public ShowScreenAdapter provideShowsScreenAdapter() {
        return new ShowScreenAdapter();
    }

    public ColorsAdapter provideColorsAdapter() { return new ColorsAdapter(); }

    public ContentDetailsScreenAdapter provideContentDetailsScreenAdapter() {
        return new ContentDetailsScreenAdapter();
    }

    public LiveScreenAdapter provideLiveScreenAdapter() {
        return new LiveScreenAdapter();
    }

    public PlayerScreenAdapter providePlayerScreenAdapter() {
        return new PlayerScreenAdapter();
    }

    public SearchScreenAdapter provideSearchScreenAdapter() {
        return new SearchScreenAdapter();
    }
}
