/*
 * Shows downloaded and downloading items as rows. setData replaces the backing list and triggers a
 * full rebind, and onBindViewHolder fills each row from the item's post and sizes. Clicks on a row
 * or on its download button pass the item at the row's current position to the listener. Posters
 * load through Glide, with a placeholder when the post has no wide image.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.customViews.WatchedProgressView;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.model.downloads.DownloadedEpisode;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;
import com.meltanix.mobile.ui.utils.DownloadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadQueueMobileAdapter extends RecyclerView.Adapter<DownloadQueueMobileAdapter.ViewHolder> {

    /**
     * Owned by the adapter, and its contents are replaced only through setData. Positions from the
     * RecyclerView index into it.
     */
    private List<DownloadedEpisode> episodes = new ArrayList<>();
    /**
     * May be null, and both click handlers then do nothing.
     */
    private final DownloadQueueListener listener;

    public DownloadQueueMobileAdapter(DownloadQueueListener listener) {
        this.listener = listener;
    }

    @NonNull @Override
    public DownloadQueueMobileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_download_queue, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Every bind resets colors, visibility, texts and click listeners, because the holder may be
     * recycled from another item.
     */
    @Override public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final DownloadedEpisode downloadedEpisode = episodes.get(position);
        // Text colors come from the network branding config on each bind: primary for the name and
        // size, secondary for the season/episode line.
        Util.setTextColor(holder.episodeName, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(holder.contentSize, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(holder.episodeInfo, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getSecondaryTextColor());
        Post post = downloadedEpisode.getPost();
        String episodeNumber = post.getMeta().getAmcnFieldRelationEpisodeNumber();
        String seasonNumber = post.getMeta().getAmcnFieldRelationSeasonNumber();

        // Movies have no season or episode, so the info line is hidden and the post title is shown
        // instead. Episodes make it visible again, so a recycled movie row shows it when rebound
        // for an episode.
        if ("video_movie".equalsIgnoreCase(post.getPostType())) {
            holder.episodeInfo.setVisibility(View.GONE);
            holder.episodeName.setText(post.getMeta().getAmcnFieldPostTitle());
        } else {
            holder.episodeInfo.setVisibility(View.VISIBLE);
            holder.episodeInfo.setText(
                    holder.itemView.getResources()
                            .getString(R.string.downloaded_episode_info_pattern, seasonNumber, episodeNumber));
            holder.episodeName.setText(post.getMeta().getAmcnFieldRelationEpisodeDisplay());
        }

        // Unlike the season list, this passes the expected size as well as the size downloaded so
        // far.
        holder.contentSize
                .setText(DownloadUtils.readableFileSize(downloadedEpisode.getContentSize(), downloadedEpisode.getExpectedSize()));

        holder.watchedProgressView.showProgressIfNeeded(post);
        holder.downloadButton.setPost(post);
        loadPoster(downloadedEpisode, holder.episodePoster);
        // Listeners are set again on each bind and read the holder's position only when clicked,
        // so a row that moved after binding reports the item now at its position.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
        holder.downloadButton.setOnClickListener(v -> onDownloadClicked(holder, v));
    }

    private void onItemClicked(ViewHolder holder, View v) {
        // A row that is being removed or is not yet laid out has NO_POSITION, which is not a valid
        // index into the list, so the click is dropped.
        if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) listener.onDownloadedEpisodeClicked(episodes.get(holder.getAdapterPosition()));
    }

    private void onDownloadClicked(ViewHolder holder, View v) {
        if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) listener.onDownloadIconClicked(episodes.get(holder.getAdapterPosition()));
    }

    private void loadPoster(DownloadedEpisode downloadedEpisode, ImageView imageView) {
        // A null image set and an empty wide URL both fall back to the placeholder URL.
        String imageUrl =
                downloadedEpisode.getPost()
                        .getImages() != null ? Util.getImageWideUrl(downloadedEpisode.getPost().getImages(), true) : "";
        if (imageUrl.isEmpty()) {
            imageUrl = ImageExtentionsKt.getWidePlaceHolderUrl();
        }
        // DiskCacheStrategy.ALL has Glide keep both the fetched image and its resized form on
        // disk.
        Glide.with(imageView.getContext()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    @Override public int getItemCount() {
        return episodes.size();
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's
     * collection do not show. The whole list is then redrawn, with no per-item change animation.
     */
    public void setData(Collection<DownloadedEpisode> episodes) {
        this.episodes.clear();
        this.episodes.addAll(episodes);
        notifyDataSetChanged();
    }

    /**
     * ButterKnife fills the fields through the matching generated binding class when the holder is
     * created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.episode_poster) ImageView episodePoster;
        @BindView(R.id.episode_info) TextView episodeInfo;
        @BindView(R.id.episode_name) TextView episodeName;
        @BindView(R.id.content_size) TextView contentSize;
        @BindView(R.id.watched_progress_view) WatchedProgressView watchedProgressView;
        @BindView(R.id.episode_download) DownloadImageButton downloadButton;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Implemented by the host screen, and each callback gets the item of the clicked row.
     */
    public interface DownloadQueueListener {
        void onDownloadedEpisodeClicked(DownloadedEpisode episode);

        void onDownloadIconClicked(DownloadedEpisode episode);
    }
}
