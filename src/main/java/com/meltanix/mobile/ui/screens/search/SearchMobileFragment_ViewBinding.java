/*
 * Binds the search fragment's views by id into its fields and routes a debounced tap on the clear
 * button to clearSearchField, and unbind undoes both. Each required lookup fails if the view is
 * absent or of the wrong type, while rvSuggestions and suggestedSearchTitle are optional and stay
 * null when the layout lacks them. The clear button view is kept in a field so unbind can detach
 * its listener, and unbind may run only once per binding.
 */
package com.meltanix.mobile.ui.screens.search;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravetec.core.ui.fonts.CustomTextView;
import com.google.android.material.tabs.TabLayout;
import com.wetv.WEtviPhoneApp.R;

public class SearchMobileFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind nulls it and uses that to detect a second call.
     */
    private SearchMobileFragment target;

    /**
     * Held only so unbind can remove the click listener, which captures the target fragment.
     */
    private View clearButtonView;

    public SearchMobileFragment_ViewBinding(final SearchMobileFragment target, View source) {
        this.target = target;

        View view;
        // The toolbar and tab layout ids resolve through the imported R class, while the other
        // views use the fully qualified com.meltanix.mobile.R.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.etSearch = Utils.findRequiredViewAsType(source, com.meltanix.mobile.R.id.et_search, "field 'etSearch'", EditText.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.searchResultsContainer = Utils.findRequiredViewAsType(source, com.meltanix.mobile.R.id.ll_search_results_container, "field 'searchResultsContainer'", LinearLayout.class);
        target.tvEmptyState = Utils.findRequiredViewAsType(source, com.meltanix.mobile.R.id.tv_empty_state, "field 'tvEmptyState'", TextView.class);
        // One lookup serves both the btnClear field and the click handler, so the same view is
        // cast, stored and given a listener.
        view = Utils.findRequiredView(source, com.meltanix.mobile.R.id.btn_clear, "field 'btnClear' and method 'clearSearchField'");
        target.btnClear = Utils.castView(view, com.meltanix.mobile.R.id.btn_clear, "field 'btnClear'", Button.class);
        clearButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clearSearchField();
            }
        });
        target.resultsPager = Utils.findRequiredViewAsType(source, com.meltanix.mobile.R.id.vp_results, "field 'resultsPager'", ViewPager.class);
        // Unlike the lookups above, a missing view here leaves the field null instead of throwing,
        // so the fragment must null-check these two.
        target.rvSuggestions = Utils.findOptionalViewAsType(source, com.meltanix.mobile.R.id.rvSuggestions, "field 'rvSuggestions'", RecyclerView.class);
        target.suggestedSearchTitle = Utils.findOptionalViewAsType(source, com.meltanix.mobile.R.id.tv_suggested_search_title, "field 'suggestedSearchTitle'", CustomTextView.class);
    }

    @Override
    public void unbind() {
        SearchMobileFragment target = this.target;
        // A second unbind fails fast instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.etSearch = null;
        target.tabLayout = null;
        target.searchResultsContainer = null;
        target.tvEmptyState = null;
        target.btnClear = null;
        target.resultsPager = null;
        target.rvSuggestions = null;
        target.suggestedSearchTitle = null;

        // Detaching the listener drops the anonymous listener's hold on the fragment, so a
        // released fragment is not kept reachable through the button.
        clearButtonView.setOnClickListener(null);
        clearButtonView = null;
    }
}
