/*
 * Genre rows for the picker. Each row shows the genre name, plus the count followed by a plural
 * label from resources, such as "3" and the plural form for three. A row is marked current when
 * its genre string equals the selected item's.
 */
package com.meltanix.mobile.ui.screens.movies;

import android.content.Context;

import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.overlay.BaseMobilePickerAdapter;

import java.util.List;

public class GenresMobileAdapter extends BaseMobilePickerAdapter<Genre> {

    public GenresMobileAdapter(List<Genre> list, Genre selectedItem, String id, OnItemClickListener<Genre> onItemClickListener) {
        super(list, selectedItem, id, onItemClickListener);
    }

    @Override
    public void bindInfo(ViewHolder holder, Genre item) {
        holder.name.setText(item.getGenre());
        String moviesCountText = item.getMoviesCount() + " " + getMoviesCountLabel(holder.itemView.getContext(), item.getMoviesCount());
        holder.info.setText(moviesCountText);
    }

    @Override
    public boolean isCurrentItem(Genre item) {
        // Matches on the genre name only, and two null names count as equal; selectedItem must be
        // non-null or getGenre throws here.
        String genre = selectedItem.getGenre();
        String itemGenre = item.getGenre();
        return (genre != null ? genre.equals(itemGenre) : itemGenre == null);
    }

    private String getMoviesCountLabel(Context context, int count) {
        // getQuantityString picks the plural form for the count (for example 1 versus 5) using the
        // device locale's plural rules.
        return context.getResources().getQuantityString(R.plurals.movies_count, count);
    }
}
