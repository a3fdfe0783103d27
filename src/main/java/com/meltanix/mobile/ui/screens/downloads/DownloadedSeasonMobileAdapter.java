/*
 * Shows the downloaded episodes of one season as rows. setData replaces the backing list and
 * rebinds everything, and onBindViewHolder fills a row from the episode's post and size and sets
 * the play icon from the download button's state. Clicks pass the episode captured at bind time to
 * the listener, and getItemAtPosition lets callers read an item by index.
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

public class DownloadedSeasonMobileAdapter extends RecyclerView.Adapter<DownloadedSeasonMobileAdapter.ViewHolder> {

    private List<DownloadedEpisode> episodes = new ArrayList<>();
    /**
     * May be null, and clicks are then ignored.
     */
    private final DownloadedEpisodeListener listener;

    public DownloadedSeasonMobileAdapter(DownloadedEpisodeListener listener) {
        this.listener = listener;
    }

    @NonNull @Override
    public DownloadedSeasonMobileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_downloaded_episode, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Each bind resets colors, visibility, texts, the play icon and listeners, because the holder
     * may have shown another episode before.
     */
    @Override public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final DownloadedEpisode downloadedEpisode = episodes.get(position);
        // Colors come from the network branding config: primary for the name and size, secondary
        // for the season/episode line.
        Util.setTextColor(holder.episodeName, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(holder.contentSize, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(holder.episodeInfo, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getSecondaryTextColor());
        Post post = downloadedEpisode.getPost();
        String episodeNumber = post.getMeta().getAmcnFieldRelationEpisodeNumber();
        String seasonNumber = post.getMeta().getAmcnFieldRelationSeasonNumber();
        // Movies have no season or episode, so the info line is hidden and the title used.
        // Episodes make it visible again, so a recycled movie row shows it for later episodes.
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

        // Only the downloaded size is passed here, with no expected size.
        holder.contentSize.setText(DownloadUtils.readableFileSize(downloadedEpisode.getContentSize()));

        holder.watchedProgressView.showProgressIfNeeded(post);
        // The state read below comes after setPost, so it is read once the button holds this
        // episode's post.
        holder.downloadButton.setPost(post);
        loadPoster(downloadedEpisode, holder.episodePoster);
        // The play icon is visible only when the button's state is 2, and gone for any other
        // state.
        boolean paused = holder.downloadButton.getState() == 2;
        holder.playIcon.setVisibility(paused ? View.VISIBLE : View.GONE);
        // Unlike the queue adapter, these listeners capture the episode at bind time instead of
        // looking it up by position on click.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, downloadedEpisode, v));
        holder.downloadButton.setOnClickListener(v -> onDownloadClicked(holder, downloadedEpisode, v));
    }

    private void onItemClicked(ViewHolder holder, DownloadedEpisode episode, View v) {
        // NO_POSITION means the row is being removed or is not yet laid out, so the click is
        // dropped even though an episode was captured.
        if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) listener.onDownloadedEpisodeClicked(episode);
    }

    private void onDownloadClicked(ViewHolder holder, DownloadedEpisode episode, View v) {
        if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) listener.onDownloadIconClicked(episode);
    }

    private void loadPoster(DownloadedEpisode downloadedEpisode, ImageView imageView) {
        // A null image set and an empty wide URL both fall back to the placeholder URL.
        String imageUrl =
                downloadedEpisode.getPost()
                        .getImages() != null ? Util.getImageWideUrl(downloadedEpisode.getPost().getImages(), true) : "";
        if (imageUrl.isEmpty()) {
            imageUrl = ImageExtentionsKt.getWidePlaceHolderUrl();
        }

        // DiskCacheStrategy.ALL keeps both the fetched image and its resized form in Glide's disk
        // cache.
        Glide.with(imageView.getContext()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    @Override public int getItemCount() {
        return episodes.size();
    }

    /**
     * Returns null on an empty list. For a non-empty list, an index outside 0 to size minus 1
     * throws IndexOutOfBoundsException.
     */
    public DownloadedEpisode getItemAtPosition(int position) {
        return episodes.size() > 0 ? episodes.get(position) : null;
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's
     * collection do not show. Every row is then rebound.
     */
    public void setData(Collection<DownloadedEpisode> episodes) {
        this.episodes.clear();
        this.episodes.addAll(episodes);
        notifyDataSetChanged();
    }

    /**
     * ButterKnife fills the fields through the matching generated binding class when the holder is
     * constructed.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.episode_poster) ImageView episodePoster;
        @BindView(R.id.episode_info) TextView episodeInfo;
        @BindView(R.id.episode_name) TextView episodeName;
        @BindView(R.id.content_size) TextView contentSize;
        @BindView(R.id.watched_progress_view) WatchedProgressView watchedProgressView;
        @BindView(R.id.episode_download) DownloadImageButton downloadButton;
        @BindView(R.id.play_icon) ImageView playIcon;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Implemented by the host, and each callback gets the episode bound to the clicked row.
     */
    public interface DownloadedEpisodeListener {
        void onDownloadedEpisodeClicked(DownloadedEpisode episode);

        void onDownloadIconClicked(DownloadedEpisode episode);
    }
}
