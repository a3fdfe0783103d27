/*
 * Genre picker screen. newInstance packs the genre list, the selected genre and a layout key into
 * the fragment arguments. createAdapter builds a GenresMobileAdapter with this fragment as its
 * item-click listener.
 */
package com.meltanix.mobile.ui.screens.movies;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.meltanix.mobile.ui.basecomponents.overlay.BaseMobilePickerFragment;

import java.util.ArrayList;
import java.util.List;

public class GenresMobilePickerFragment extends BaseMobilePickerFragment<Genre> {

    /**
     * Takes an ArrayList rather than a List because putSerializable needs a Serializable value,
     * and the List interface is not one.
     */
    public static GenresMobilePickerFragment newInstance(ArrayList<Genre> list, Genre selectedItem, String id) {
        Bundle args = new Bundle();
        args.putSerializable("list", list);
        args.putSerializable("current_item", selectedItem);
        args.putString("layout_key", id);

        GenresMobilePickerFragment fragment = new GenresMobilePickerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<Genre> list, Genre selectedItem, String id) {
        return new GenresMobileAdapter(list, selectedItem, id, this);
    }
}
