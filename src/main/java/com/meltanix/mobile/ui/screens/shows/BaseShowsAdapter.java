/*
 * RecyclerView adapter for a grid of show posters. It holds the same list instance that the owning
 * fragment fills, so the fragment calls notifyDataSetChanged after changing it. Each bind loads
 * the poster image, lets the subclass's bindShowItem fill the text, and installs a click handler.
 * That handler resolves the clicked post from the holder's current position and passes it to the
 * listener.
 */
package com.meltanix.mobile.ui.screens.shows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.uiadapters.AllShowsScreenAdapter;

import java.util.ArrayList;

public abstract class BaseShowsAdapter extends RecyclerView.Adapter<BaseShowsAdapter.ViewHolder> {

    /**
     * Set by setLayoutKey once the manifest module is known; until then bindShowItem receives
     * null.
     */
    private String layoutKey;
    private ArrayList<Post> shows;
    private ShowClickListener listener;

    /**
     * Supplies the image URL for each poster in loadPoster.
     */
    private final AllShowsScreenAdapter screenAdapter;

    protected BaseShowsAdapter(ArrayList<Post> shows, ShowClickListener listener) {
        this.shows = shows;
        this.listener = listener;
        screenAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideAllShowsScreenAdapter();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mobile_all_show, parent, false);

        // Return a new holder instance
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Post show = shows.get(position);

        // A null entry is skipped, which leaves the recycled holder showing whatever it showed
        // before.
        if(show != null) {
            ImageView imgPoster = holder.poster;
            loadPoster(show, imgPoster);
            bindShowItem(holder, show, layoutKey);
            // The position is looked up at click time rather than captured here, so a click after
            // items have moved still resolves to the current post.
            holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
        }
    }

    private void onItemClicked(ViewHolder holder, View view) {
        if(listener != null) {
            // getAdapterPosition can be NO_POSITION (-1) while a layout is pending, and such a
            // click is ignored.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onShowClicked(shows.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return shows.size();
    }

    private void loadPoster(@NonNull Post item, ImageView poster){
        // getItemImageUrl returns a pair whose first element is the URL passed to loadImage.
        ImageExtentionsKt.loadImage(poster, screenAdapter.getItemImageUrl(poster.getContext(), item).first, 5);
    }

    void setLayoutKey(String layoutKey) {
        this.layoutKey = layoutKey;
    }

    protected abstract void bindShowItem(ViewHolder holder, Post post, String layoutKey);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        public TextView showName;
        public TextView showSubTitle;
        ViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(com.wetv.WEtviPhoneApp.R.id.ivPoster);
            showName = itemView.findViewById(R.id.showName);
            showSubTitle = itemView.findViewById(R.id.showSubTitle);
        }
    }

    /**
     * Implemented by ShowsMobileFragment, which opens the clicked show.
     */
    public interface ShowClickListener {
        void onShowClicked(Post show);
    }
}
