/*
 * A season picker dialog. newInstance stores the season list, the current season and the layout
 * key in the fragment arguments under "list", "current_item" and "layout_key". createAdapter
 * builds a SeasonsMobileAdapter with this fragment as the click listener. Each pick runs the base
 * click handling first and then sends a SeasonDropdownSelected analytics event.
 */
package com.meltanix.mobile.ui.screens.show;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.SeasonDropdownSelected;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.ui.basecomponents.overlay.BaseMobilePickerFragment;

import java.util.ArrayList;
import java.util.List;

public class SeasonsMobileDialogFragment extends BaseMobilePickerFragment<Post> {

    public static SeasonsMobileDialogFragment newInstance(ArrayList<Post> list, Post selected, String key) {

        Bundle args = new Bundle();
        // Stored with putSerializable, so the list and its Post items must be serializable to
        // survive argument saving.
        args.putSerializable("list", list);
        args.putSerializable("current_item", selected);
        args.putString("layout_key", key);
        SeasonsMobileDialogFragment fragment = new SeasonsMobileDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<Post> list, Post selected, String key) {
        return new SeasonsMobileAdapter(list, selected, key, this);
    }

    @Override
    public void onItemClicked(Post season) {
        // The base handling runs first, and only then is the analytics event for the chosen season
        // sent.
        super.onItemClicked(season);
        AnalyticsManager.sendEvent(new SeasonDropdownSelected(season));
    }
}
