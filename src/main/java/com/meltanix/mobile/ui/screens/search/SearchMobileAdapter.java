/*
 * Lists search results as rows of thumbnail, title and description, and reports taps to a
 * listener. set replaces the whole list and redraws it. Each bind fills text and colors from
 * configuration and from the post's layout slots, then leaves the description to the search screen
 * adapter.
 */
package com.meltanix.mobile.ui.screens.search;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.uiadapters.ColorsAdapter;
import com.meltanix.mobile.ui.basecomponents.uiadapters.SearchScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchMobileAdapter extends RecyclerView.Adapter<SearchMobileAdapter.ViewHolder> {

    private SearchItemClickListener listener;
    /**
     * Owned by the adapter and changed only through set, so callers keep their own list.
     */
    private List<Post> items = new ArrayList<>();
    private SearchScreenAdapter searchScreenAdapter;
    private final ColorsAdapter colorsAdapter;

    public SearchMobileAdapter(SearchItemClickListener listener) {
        this.listener = listener;
        this.searchScreenAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideSearchScreenAdapter();
        this.colorsAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_search,
                parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Post post = items.get(position);

        loadThumbnail(holder.ivThumb, post);
        this.colorsAdapter.setSearchDescriptionTextColor(holder.tvDescription);
        holder.tvTitle.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        // Every row first takes its title from slot_1. Movies then overwrite it with slot_2 and
        // clear the description before bindDescription runs.
        Util.setTextValue(holder.tvTitle, post, "layout_video_player", "slot_1", "");

        if (post.getPostType().equals("video_movie")) {
            Util.setTextValue(holder.tvTitle, post, "layout_video_player", "slot_2", "");
            holder.tvDescription.setText(null);
        }

        // Runs last, after the movie branch has cleared the description.
        searchScreenAdapter.bindDescription(holder, post, "layout_video_player");
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
    }

    private void onItemClicked(ViewHolder holder, View v) {
        // Reads the position at tap time. NO_POSITION means the row has no current adapter
        // position, for example after its item was removed, so the tap is ignored.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        listener.onSearchItemClicked(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void loadThumbnail(ImageView ivThumb, Post item) {
        ImageExtentionsKt.loadImage(ivThumb, Util.getImageWideUrl(item.getImages(), true), 5);
    }

    public void set(List<Post> items) {
        // Clears and then copies, so later edits to the caller's list don't reach the adapter; an
        // empty list shows no rows. notifyDataSetChanged rebinds every visible row.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public interface SearchItemClickListener {
        void onSearchItemClicked(Post post);
    }

    /**
     * ButterKnife binds the annotated fields in the constructor, so they are set before
     * onBindViewHolder uses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_thumb)
        ImageView ivThumb;
        @BindView(com.wetv.WEtviPhoneApp.R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_description)
        public TextView tvDescription;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
