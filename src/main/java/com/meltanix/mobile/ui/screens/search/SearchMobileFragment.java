/*
 * Runs the search screen: text typed in the field is trimmed, debounced and sent to the search
 * view model, and the results fill a tabbed pager or, on failure, an empty-state message. A
 * feature flag decides whether suggestion tiles from the "search" manifest appear beneath the
 * field and whether the black styling and search fonts are applied. Views are bound and the query
 * subject is created in onCreateView, the flag view model is created in onActivityCreated, and
 * onStart subscribes to the subject and replays any saved query. The results list, the
 * searchActive flag and the chosen tab are saved into the state bundle and restored in onCreate.
 */
package com.meltanix.mobile.ui.screens.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.Search;
import com.dravetec.core.analytics.events.SearchFocus;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.optimizely.Feature;
import com.dravetec.core.styling.StylingManager;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.ui.fonts.FontCache;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.dravetec.core.viewmodel.OptimizelyViewModel;
import com.dravetec.core.viewmodel.SearchViewModel;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;
import com.meltanix.mobile.ui.basecomponents.GridSpacingItemDecoration;
import com.meltanix.mobile.ui.screens.search.suggestions.SuggestionsSearchAdapter;
import com.meltanix.mobile.ui.utils.CustomClickableSpan;
import com.meltanix.mobile.ui.utils.MobileUtils;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.Unit;

import org.koin.java.KoinJavaComponent;

public class SearchMobileFragment extends BaseMobileFragment implements SearchMobileAdapter.SearchItemClickListener {

    /**
     * Bundle keys for the saved state; errorKey holds the searchActive flag, not an error.
     */
    private String resultsKey = "SEARCH_RESULTS";
    private String errorKey = "ERROR_KEY";
    private String selectedTabKey = "SELECTED_TAB_KEY";

    @BindView(R.id.tv_suggested_search_title)
    CustomTextView suggestedSearchTitle;

    @BindView(R.id.et_search)
    EditText etSearch;

    @BindView(R.id.vp_results)
    ViewPager resultsPager;

    @BindView(R.id.btn_clear)
    Button btnClear;

    @BindView(R.id.ll_search_results_container)
    LinearLayout searchResultsContainer;

    @BindView(R.id.tv_empty_state)
    TextView tvEmptyState;

    @BindView(R.id.rvSuggestions)
    RecyclerView rvSuggestions;

    @BindView(com.wetv.WEtviPhoneApp.R.id.toolbar)
    Toolbar toolbar;

    @BindView(com.wetv.WEtviPhoneApp.R.id.tab_layout)
    TabLayout tabLayout;

    private SearchViewModel searchViewModel;
    private OptimizelyViewModel optimizelyViewModel;

    private PublishSubject<String> querySubject;

    private SearchPagerAdapter searchPagerAdapter;
    private boolean suggestionsLoaded;

    /**
     * Kept as the inverse of empty-state visibility by setEmptyStateVisible; when false on start,
     * onStart shows the empty state instead of results.
     */
    private boolean searchActive = true;

    /**
     * Stays -1 until a tab is selected; a restored state with no stored index falls back to 0.
     */
    private int selectedTabIndex = -1;

    private List<Post> searchResults = new ArrayList<>();
    private SuggestionsSearchAdapter suggestionsAdapter;

    /**
     * Resolved through Koin on the first getValue call, which happens only when suggestions are
     * set up or titled.
     */
    private Lazy<StylingManager> stylingManager = KoinJavaComponent.inject(StylingManager.class);

    /**
     * Stores the query under "query", the same key onStart reads and setQueryArgument rewrites, so
     * the latest query survives fragment recreation.
     */
    public static SearchMobileFragment newInstance(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        SearchMobileFragment shows = new SearchMobileFragment();
        shows.setArguments(bundle);
        return shows;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the navigation drawer closed and unswipeable while search is shown.
        getBaseActivity().getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        View view = inflater.inflate(R.layout.fragment_search_mobile, container, false);
        ButterKnife.bind(this, view);

        tvEmptyState.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getSecondaryTextColor()));

        setupToolbar();
        setupPager();
        setupTabListener();
        // Must follow setupPager and precede onStart, since it creates the query subject that
        // onStart subscribes to.
        setupSearchInput();

        if (AppClass.getChannelConfiguration().shouldUseRedesignedSearch()) {
            applySearchSpans();
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Restores only if results were saved; serializeResults returns null on failure, and then
        // none of these three values are read back.
        if (savedInstanceState != null && savedInstanceState.containsKey(resultsKey)) {
            byte[] array = savedInstanceState.getByteArray(resultsKey);
            if (array != null)
                searchResults = deserializeResults(array);

            searchActive = savedInstanceState.getBoolean(errorKey, true);
            selectedTabIndex = savedInstanceState.getInt(selectedTabKey, 0);
        }
        // The search view model is created before super.onCreate, so it exists before any
        // base-class setup runs.
        searchViewModel = new SearchViewModel(getLifecycle());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getLoadManifestType dereferences this view model, so it throws NullPointerException if
        // called before this line runs.
        optimizelyViewModel = new OptimizelyViewModel(getLifecycle());
            this.addDisposable(optimizelyViewModel.isFeatureEnabled(Feature.SEARCH_SUGGESTIONS).subscribe(result -> {
                if (result) {
                    setToolbarBlack();
                    setRootBlack();
                    applyFonts();
                }
            }, throwable -> {
                showLoadingScreen(false);
                Logger.e(screenTag, "Suggested shows FF error: " + throwable.getMessage());
            }));

        // Only the redesigned search focuses the field and forces the soft keyboard open on entry.
        if (AppClass.getChannelConfiguration().shouldUseRedesignedSearch()) {
            etSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing before setText matters: setText fires the TextWatcher, which pushes the
        // query into the subject, and an emission with no subscriber would be lost.
        subscribeToQuery();
        String queryString = getArguments().getString("query");
        if (searchActive) {
            // A query is replayed only when no restored results exist, so a restored screen shows
            // its saved results without searching again.
            if (!TextUtils.isEmpty(queryString) && searchResults.isEmpty()) {
                etSearch.setText(queryString);
                etSearch.setSelection(queryString.length());
            }
            if (!searchResults.isEmpty()) {
                hideSuggestionsTitle();
                showSearchResults();
                // getTabAt returns null for an index out of range, such as -1, so selection is
                // skipped then.
                TabLayout.Tab tab = tabLayout.getTabAt(selectedTabIndex);
                if (tab != null)
                    tab.select();
                showLoadingScreen(false);
            }
            if (suggestionsLoaded) {
                showLoadingScreen(false);
            }
        } else {
            setEmptyStateVisible(true);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard(etSearch);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Results are kept across recreation as a serialized list
        byte[] resultBytes = serializeResults();
        if (resultBytes != null) {
            outState.putByteArray(resultsKey, resultBytes);
        }
        outState.putBoolean(errorKey, searchActive);
        outState.putInt(selectedTabKey, selectedTabIndex);
    }

    @Override protected void onManifestLoaded2(Manifest manifest) {
        // If the flag is on, the first module whose id is "suggestions" is loaded, and its title,
        // layout and posts fill the suggestions grid. Without the flag, only the loading screen is
        // dismissed.
        this.addDisposable(optimizelyViewModel.isFeatureEnabled(Feature.SEARCH_SUGGESTIONS).subscribe(result -> {
            if (result) {
                setupSuggestions();
                for (Manifest.Module module : manifest.getConfigs().getModules()) {
                    if (module.getId().equals("suggestions")) {
                        loadContent(module)
                                .subscribe((MetaData metaData) -> {
                                    setSuggestionsTitle(module.getDisplay().getTitle());
                                    updateSuggestions(module.getDisplay().getLayout(), metaData.getPosts());
                                    showLoadingScreen(false);
                                    suggestionsLoaded = true;
                                }, throwable -> {
                                    showLoadingScreen(false);
                                    Logger.e(screenTag, "Can not load content: " + throwable.getMessage());
                                });
                        // Stops at the first matching module, so only one suggestions block is
                        // ever loaded per manifest.
                        break;
                    }
                }
            } else {
                showLoadingScreen(false);
            }
        }, throwable -> {
            showLoadingScreen(false);
            Logger.e(screenTag, "Suggested shows FF error: " + throwable.getMessage());
        }));

    }

    /**
     * The flag picks the "search" manifest; when it is off or the flag lookup fails, the base
     * class's manifest type is used instead.
     */
    @Override public Single<String> getLoadManifestType() {
            return optimizelyViewModel.isFeatureEnabled(Feature.SEARCH_SUGGESTIONS)
                    .flatMap(result -> {
                        if (result) {
                            return Single.just("search");
                        } else {
                            return super.getLoadManifestType();
                        }
                    })
                    .onErrorResumeNext(super.getLoadManifestType());
    }

    /**
     * Config errors are swallowed here, so the base class's handling is skipped and the screen
     * stays as it is.
     */
    @Override
    protected void handleConfigError(Throwable e) {
        // do nothing
    }

    @Override
    protected void showTransparentLoading(boolean show) {
        super.showTransparentLoading(show);
        if (tvEmptyState != null && show) {
            setEmptyStateVisible(false);
            searchResultsContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public String getNielsenSection() {
        return getString(R.string.nielsen_static_section_search);
    }

    /**
     * Enlarges the first 17 characters of the empty-state text by 1.7 times and turns the words
     * "shows" and "movies" into links. LinkMovementMethod is required for the clickable spans to
     * receive taps.
     */
    private void applySearchSpans() {
        String emptyStateText = tvEmptyState.getText().toString();
        SpannableString spanText = new SpannableString(emptyStateText);
        spanText.setSpan(new RelativeSizeSpan(1.7f), 0, 17, 0);
        int startShows = emptyStateText.indexOf("shows");
        spanText.setSpan(new CustomClickableSpan(getContext(), true, this::onShowsClicked), startShows, startShows + 5, 0);
        int startMovies = emptyStateText.indexOf("movies");
        spanText.setSpan(new CustomClickableSpan(getContext(), true, this::onMoviesClicked), startMovies, startMovies + 6, 0);
        tvEmptyState.setText(spanText);
        tvEmptyState.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onShowsClicked() {
        setResultAndFinish(false);
    }

    private void onMoviesClicked() {
        setResultAndFinish(true);
    }

    /**
     * Returns RESULT_OK with a boolean extra, true for movies and false for shows, and closes the
     * activity so the caller can choose the screen to open.
     */
    private void setResultAndFinish(boolean result) {
        if (getActivity() != null) {
            Intent data = new Intent();
            data.putExtra(SearchMobileActivity.SCREEN_TO_NAVIGATE_KEY, result);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    private void updateSuggestions(String displayLayout, List<Post> posts) {
        // The adapter exists only after setupSuggestions ran under the flag, so suggestions are
        // ignored otherwise.
        if (suggestionsAdapter != null) {
            suggestionsAdapter.setLayoutKey(displayLayout);
            suggestionsAdapter.setSuggestedShows(posts);
        }
    }

    private void setupToolbar() {
        if (getBaseActivity() != null) {
            getBaseActivity().setSupportActionBar(toolbar);
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSearchToolbarColor(toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    /**
     * Hides the keyboard before delegating to the activity's back handling, so it does not linger
     * over the previous screen.
     */
    private void onBackClicked(View view) {
        if (getActivity() != null) {
            hideKeyboard(etSearch);
            getActivity().onBackPressed();
        }
    }

    private void setupPager() {
        searchPagerAdapter = new SearchPagerAdapter(getContext(), tabLayout, this);
        resultsPager.setAdapter(searchPagerAdapter);
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSearchSelectedTabIndicatorColor(tabLayout);
        // Ties the tabs to the pager, so tab titles come from the pager adapter and selecting a
        // tab changes the page.
        tabLayout.setupWithViewPager(resultsPager);
    }

    private void setupSuggestions() {
        if (rvSuggestions != null) {
            // Column count is a resource, so it can vary by device configuration. The 16 dp gap is
            // converted to pixels for the decoration; at a density of 2.0 it becomes 32 px.
            int spanCount = getContext().getResources().getInteger(R.integer.search_span_count);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            int spacingDP = 16;
            int spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDP, getContext().getResources().getDisplayMetrics());
            rvSuggestions.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacingPx, true));
            rvSuggestions.setLayoutManager(gridLayoutManager);
            suggestionsAdapter = new SuggestionsSearchAdapter(stylingManager.getValue(), this::navigateToPost);
            rvSuggestions.setAdapter(suggestionsAdapter);
        }
    }

    /**
     * Returns Unit.INSTANCE so the method reference fits the Kotlin-style callback the suggestions
     * adapter takes.
     */
    private Unit navigateToPost(Post post) {
        if (getBaseActivity() != null) {
            hideKeyboard(etSearch);
            getBaseActivity().navigateToActivity(post);
        }

        return Unit.INSTANCE;
    }

    private void applyFonts() {
        etSearch.setTypeface(FontCache.getTypeface(getString(R.string.font_search_input), getContext()));
        etSearch.setBackgroundResource(R.drawable.selector_search_bar_underline);
        btnClear.setBackgroundResource(R.drawable.ic_nav_search_close);
    }

    private void setRootBlack() {
        // Colours the root of the whole view hierarchy, not just this fragment's layout.
        if (getView() != null && getView().getRootView() != null) {
            getView().getRootView().setBackgroundColor(getResources().getColor(android.R.color.black));
        }
    }

    private void setToolbarBlack() {
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.black));
    }

    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The index is stored so onSaveInstanceState can save it and onStart can reselect
                // the tab.
                selectedTabIndex = tab.getPosition();
                // The analytics event carries the current query text and the title of the tab just
                // selected.
                AnalyticsManager.sendEvent(new Search.SearchTabClick(etSearch.getText().toString(), searchPagerAdapter.getTabTitle(tab.getPosition()), getSelectedPost()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupSearchInput() {
        etSearch.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        MobileUtils.setCursorDrawableColor(etSearch, Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor()));

        createQuerySubject();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke is pushed into the subject; subscribeToQuery trims, debounces
                // and deduplicates them before any search runs.
                querySubject.onNext(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text.
                btnClear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        etSearch.setOnEditorActionListener(this::onEditorAction);

        etSearch.setOnFocusChangeListener(this::onFocusChanged);
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The keyboard's search action pushes the text at once, though it still passes the
        // debounce and the duplicate filter; clearing focus triggers onFocusChanged, which hides
        // the keyboard. Returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            querySubject.onNext(textView.getText().toString());
            etSearch.clearFocus();
            return true;
        }
        return false;
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            hideKeyboard(view);
        } else {
            AnalyticsManager.sendEvent(new SearchFocus(getSelectedPost()));
        }
    }

    private void hideKeyboard(View view) {
        Util.hideKeyboard(getContext(), view);
    }

    @OnClick(R.id.btn_clear)
    protected void clearSearchField() {
        // Setting empty text emits an empty string, which the pipeline filters out, so no search
        // starts; the stored query is also cleared so onStart will not replay it.
        etSearch.setText("");
        searchResultsContainer.setVisibility(View.GONE);
        setEmptyStateVisible(false);
        setQueryArgument("");
    }

    private void showEmptyState() {
        searchResultsContainer.setVisibility(View.GONE);
        setEmptyStateVisible(true);
        searchActive = false;
        showTransparentLoading(false);
    }

    private void showSearchResults() {
        searchPagerAdapter.updateResults(searchResults);
        searchResultsContainer.setVisibility(View.VISIBLE);
        setEmptyStateVisible(false);
    }

    private void setEmptyStateVisible(boolean visible) {
        tvEmptyState.setVisibility(visible ? View.VISIBLE : View.GONE);
        // searchActive always mirrors the inverse of empty-state visibility, so every caller that
        // shows or hides the empty state also changes what onStart restores.
        searchActive = !visible;
    }

    private void setQueryArgument(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        setArguments(bundle);
    }

    private void subscribeToQuery() {
        // Input is trimmed and blanks are dropped, then a search starts 300 ms after typing stops,
        // and only if the text differs from the last one searched; for example, "cats " then
        // "cats" yields one search. switchMapSingle drops a running search when a newer query
        // arrives.
        addDisposable(querySubject
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .debounce(300L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onQueryStarted)
                .switchMapSingle(this::searchSingle)
                .subscribe(this::setSearchResults, this::onSearchError));
    }

    private void onQueryStarted(String query) {
        // Saves the query into the arguments, hides old output behind the loader and empties the
        // list, so a save made during the search stores no stale results.
        setQueryArgument(query);
        showTransparentLoading(true);
        searchResults.clear();
    }

    private SingleSource<List<Post>> searchSingle(String s) {
        return searchViewModel.search(s);
    }

    private void setSearchResults(List<Post> posts) {
        clearSuggestions();
        // Copies the posts into a new list this fragment owns, which onQueryStarted later clears
        // in place.
        searchResults = new ArrayList<>(posts);
        showSearchResults();
        showTransparentLoading(false);
    }

    private void onSearchError(Throwable throwable) {
        // An error ends the RxJava chain, so resetSuggestions builds a new subject and subscribes
        // again; the TextWatcher reads the querySubject field on each keystroke, so later typing
        // reaches the new subject.
        clearSuggestions();
        resetSuggestions();
        showEmptyState();
    }

    private void resetSuggestions() {
        createQuerySubject();
        subscribeToQuery();
    }

    /**
     * Suggestions are emptied and hidden as soon as a search completes or fails, so only results
     * or the empty state remain.
     */
    private void clearSuggestions() {
        if (suggestionsAdapter != null) {
            suggestionsAdapter.clear();
        }
        hideSuggestionsTitle();
        if (rvSuggestions != null) {
            rvSuggestions.setVisibility(View.GONE);
        }
    }

    private void hideSuggestionsTitle () {
        if (suggestedSearchTitle != null) {
            suggestedSearchTitle.setVisibility(View.GONE);
        }
    }


    private void setSuggestionsTitle (String title) {
        if (suggestedSearchTitle != null) {
            // Applies the "button-sm" style from the styling manager before setting the module's
            // title.
            stylingManager.getValue().applyStyle(suggestedSearchTitle, "button-sm");
            suggestedSearchTitle.setText(title);
        }
    }

    @Override
    public void onSearchItemClicked(Post post) {
        hideKeyboard(etSearch);
        // Sends the query text and the clicked post's name to analytics before opening the post.
        AnalyticsManager.sendEvent(new Search.SearchClick(etSearch.getText().toString(), post.getMeta().getAmcnFieldPostName(), getSelectedPost()));
        if (getBaseActivity() != null) {
            getBaseActivity().navigateToActivity(post);
        }
    }

    @SuppressWarnings("unchecked")
    private void createQuerySubject() {
        querySubject = PublishSubject.create();
    }

    private byte[] serializeResults() {
        // Returns null when the list is null or writing fails; otherwise it returns the whole list
        // as Java-serialized bytes.
        byte[] resultBytes = null;
        if (searchResults != null) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            ObjectOutputStream objectOutputStream = null;

            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

                objectOutputStream.writeObject(searchResults);

                // Flushing pushes the buffered object data into the byte array before it is read.
                objectOutputStream.flush();
                resultBytes = byteArrayOutputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (byteArrayOutputStream != null)
                        byteArrayOutputStream.close();

                    if (objectOutputStream != null)
                        objectOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }
        return resultBytes;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Post> deserializeResults(byte[] data) {
        // Starts as an empty list, so on any read or class error the caller gets no results and
        // onStart treats the screen as having none.
        ArrayList<Post> posts = new ArrayList<>();
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;

        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);

            posts = (ArrayList<Post>) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteArrayInputStream != null)
                    byteArrayInputStream.close();

                if (objectInputStream != null)
                    objectInputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return posts;
    }
}
