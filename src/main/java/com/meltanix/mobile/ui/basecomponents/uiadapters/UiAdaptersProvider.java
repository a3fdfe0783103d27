/*
 * Supplies the concrete screen adapters for this app by overriding eight factory methods of
 * BaseUiAdaptersProvider so that each returns a Wetv-specific subclass of the matching adapter
 * type. Every call builds a new instance, so this provider holds no state and callers that need
 * one shared adapter must keep the returned object themselves.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

public class UiAdaptersProvider extends BaseUiAdaptersProvider {

    @Override
    public HomeScreenAdapter provideHomeScreenAdapter() {
        return new WetvHomeScreenAdapter();
    }

    @Override
    public AllShowsScreenAdapter provideAllShowsScreenAdapter() {
        return new WetvAllShowsScreenAdapter();
    }

    @Override
    public ColorsAdapter provideColorsAdapter() {
        return new WetvColorsAdapter();
    }

    @Override
    public ShowScreenAdapter provideShowsScreenAdapter() {
        return new WetvShowScreenAdapter();
    }

    @Override
    public ContentDetailsScreenAdapter provideContentDetailsScreenAdapter() {
        return new WetvContentDetailsScreenAdapter();
    }

    @Override
    public SearchScreenAdapter provideSearchScreenAdapter() {
        return new WetvSearchScreenAdapter();
    }

    @Override
    public LiveScreenAdapter provideLiveScreenAdapter() {
        return new WetvLiveScreenAdapter();
    }

    @Override
    public PlayerScreenAdapter providePlayerScreenAdapter() {
        return new WetvPlayerScreenAdapter();
    }
}
