/*
 * Lists downloaded seasons in a RecyclerView and picks a row layout for each item from its post
 * type. Movies get an episode-style row, and every other type gets a season row with episode count
 * and total size. Click listeners are set again on every bind, so they always capture the item
 * currently shown. Taps go to a DownloadedSeasonListener, which may be null, and setSeasons
 * replaces the whole list and redraws it.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.text.TextUtils;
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
import com.meltanix.mobile.model.downloads.DownloadedSeason;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;
import com.meltanix.mobile.ui.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class DownloadsMobileAdapter extends RecyclerView.Adapter {

    /**
     * Holder for season rows (view type 0); its fields are bound in the constructor.
     */
    static class ShowViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.season_poster)
        ImageView seasonPoster;
        @BindView(R.id.show_name)
        TextView showName;
        @BindView(R.id.season_name)
        TextView seasonName;
        @BindView(R.id.episodes_count)
        TextView episodesCount;
        @BindView(R.id.content_size)
        TextView contentSize;

        ShowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for movie rows (view type 1), with progress and download controls in addition to the
     * poster and texts.
     */
    static class MovieViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.episode_poster)
        ImageView episodePoster;
        @BindView(R.id.episode_info)
        TextView episodeInfo;
        @BindView(R.id.episode_name)
        TextView episodeName;
        @BindView(R.id.content_size)
        TextView contentSize;
        @BindView(R.id.watched_progress_view)
        WatchedProgressView watchedProgressView;
        @BindView(R.id.episode_download)
        DownloadImageButton downloadButton;

        MovieViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Backing list owned by the adapter; setSeasons copies into it rather than keeping the
     * caller's collection.
     */
    private List<DownloadedSeason> seasons = new ArrayList<>();

    private DownloadedSeasonListener listener;

    public DownloadsMobileAdapter(DownloadedSeasonListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) { // 0 it is SHOW
            View view = inflater.inflate(R.layout.item_mobile_downloaded_season, parent, false);
            return new ShowViewHolder(view);
        } else { // 1 it is MOVIE
            View view = inflater.inflate(R.layout.item_mobile_downloaded_episode, parent, false);
            return new MovieViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final DownloadedSeason season = seasons.get(position);
        // Uses the same type check as onCreateViewHolder, so each cast matches the holder created
        // for that position.
        if (getItemViewType(position) == 0) {
            bindShowViewHolder(((ShowViewHolder) holder), season);
        } else {
            bindMovieViewHolder(((MovieViewHolder) holder), season);
        }
    }

    private void bindShowViewHolder(ShowViewHolder holder, DownloadedSeason season) {
        // Text colors come from the network branding and are applied again on every bind.
        Util.setTextColor(holder.showName, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(holder.seasonName, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(holder.episodesCount, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(holder.contentSize, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());

        holder.showName.setText(season.getShowName());

        // Visibility is set in both branches because a recycled holder may still carry GONE from
        // an earlier season with no name.
        final String seasonName = season.getSeason();
        if (TextUtils.isEmpty(seasonName)) {
            holder.seasonName.setVisibility(View.GONE);
        } else {
            holder.seasonName.setVisibility(View.VISIBLE);
            holder.seasonName.setText(seasonName);
        }
        // The count picks the plural form and also fills the placeholder; e.g. in English, 1 gives
        // the singular form and 3 the plural.
        holder.episodesCount.setText(
                holder.itemView.getResources().getQuantityString(
                        R.plurals.downloaded_episodes_count,
                        season.getEpisodesCount().intValue(),
                        season.getEpisodesCount()
                )
        );
        // The total size is formatted by readableFileSize and then inserted into the size pattern.
        holder.contentSize.setText(
                holder.itemView.getResources().getString(
                        R.string.downloads_content_size_pattern,
                        DownloadUtils.readableFileSize(season.getContentSize().longValue())
                )
        );

        loadPoster(season, holder.seasonPoster);

        // The lambda captures this bind's season, so a recycled row reports the item it currently
        // shows.
        holder.itemView.setOnClickListener(v -> notifySeasonClicked(season, v));
    }

    private void notifySeasonClicked(DownloadedSeason season, View v) {
        if (listener != null) {
            listener.onDownloadedSeasonClicked(season);
        }
    }

    private void bindMovieViewHolder(MovieViewHolder holder, DownloadedSeason season) {
        Util.setTextColor(holder.episodeName, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(holder.contentSize, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(holder.episodeInfo, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getSecondaryTextColor());

        final Post post = season.getPost();
        final String episodeNumber = post.getMeta().getAmcnFieldRelationEpisodeNumber();
        final String seasonNumber = post.getMeta().getAmcnFieldRelationSeasonNumber();

        // Movies hide the season/episode line and show the post title. Other types show the season
        // and episode numbers plus the episode display name.
        if ("video_movie".equalsIgnoreCase(post.getPostType())) {
            holder.episodeInfo.setVisibility(View.GONE);
            holder.episodeName.setText(post.getMeta().getAmcnFieldPostTitle());
        } else {
            holder.episodeInfo.setText(
                    holder.itemView.getResources().getString(
                            R.string.downloaded_episode_info_pattern,
                            seasonNumber,
                            episodeNumber
                    )
            );
            holder.episodeName.setText(post.getMeta().getAmcnFieldRelationEpisodeDisplay());
        }
        // Unlike the season row, the size here is shown without the size pattern.
        holder.contentSize.setText(DownloadUtils.readableFileSize(season.getContentSize().longValue()));

        // Both the watched progress and the download button state are driven from the post.
        holder.watchedProgressView.showProgressIfNeeded(post);
        holder.downloadButton.setPost(post);

        loadPoster(season, holder.episodePoster);

        holder.itemView.setOnClickListener(v -> notifyEpisodeClicked(holder, season, v));
        holder.downloadButton.setOnClickListener(v -> notifyDownloadIconClicked(holder, season, v));
    }

    private void notifyEpisodeClicked(MovieViewHolder holder, DownloadedSeason season, View v) {
        // Taps are ignored when the holder has no adapter position, e.g. while it is being
        // removed.
        if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onDownloadedEpisodeClicked(season);
        }
    }

    private void notifyDownloadIconClicked(MovieViewHolder holder, DownloadedSeason season, View v) {
        if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onDownloadIconClicked(season);
        }
    }

    /**
     * Loads the item's image URL into the given view; both row types use it.
     */
    private void loadPoster(DownloadedSeason season, ImageView imageView) {
        ImageExtentionsKt.loadImage(imageView, season.getUrl(), 5);
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for posts whose type equals video_movie in any casing, e.g. VIDEO_MOVIE; 0 for
        // every other post type.
        return "video_movie".equalsIgnoreCase(seasons.get(position).getPost().getPostType()) ? 1 : 0;
    }

    /**
     * Replaces all items and redraws everything; an empty collection leaves the list empty.
     */
    public void setSeasons(Collection<DownloadedSeason> seasons) {
        this.seasons.clear();
        this.seasons.addAll(seasons);
        notifyDataSetChanged();
    }

    /**
     * Callbacks for row taps; episode and icon taps also receive the DownloadedSeason item.
     */
    public interface DownloadedSeasonListener {
        void onDownloadedSeasonClicked(DownloadedSeason season);
        void onDownloadedEpisodeClicked(DownloadedSeason season);
        void onDownloadIconClicked(DownloadedSeason season);
    }
}
