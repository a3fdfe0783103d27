/*
 * Shows a flat list of posts in a RecyclerView and picks one of three row layouts from each post's
 * type: episode, season and video_episode posts get a download-capable row, inform_message posts
 * get a message row, and any other type gets a trailer row. Callers fill the list through clear,
 * add and addAll, which never notify, so they must call notifyDataSetChanged themselves. Episode
 * and trailer rows pass clicks to the EpisodeClickListener given at construction. Episode clicks
 * also send a show_lane_click analytics event. The same list of downloading ids is handed to every
 * download row holder this adapter creates.
 */
package com.meltanix.mobile.ui.screens.show;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.analytics.base.BaseAnalyticsController;
import com.dravetec.core.analytics.events.ShowLaneEvent;
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.auth.AuthEntitlements;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;
import org.koin.core.Koin;
import org.koin.core.KoinComponent;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;

public class EpisodesMobileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements KoinComponent {
    private List<Post> posts = new ArrayList<>();
    /**
     * Holds stream ids; this class only removes one id or clears all, and the same list instance
     * goes to each DownloadEpisodesViewHolder built in onCreateViewHolder.
     */
    private List<String> downloadingEpisodeIds = new ArrayList<>();
    private EpisodeClickListener episodeClickListener;
    private AuthEntitlements entitlements;
    private AmcnFieldShowBranding branding;
    private String layoutKey;
    private InformMessageClickListener informMessageClickListener;
    /**
     * Resolved from Koin on first getValue, which happens on the first episode click rather than
     * at construction.
     */
    private Lazy<BaseAnalyticsController> analyticsController = KoinJavaComponent.inject(BaseAnalyticsController.class);

    public EpisodesMobileAdapter(AmcnFieldShowBranding branding, AuthEntitlements entitlements, String layoutKey, EpisodeClickListener episodeClickListener) {
        // Passes a null inform listener, so taps on message rows do nothing for adapters built
        // this way.
        this(branding, entitlements, layoutKey, episodeClickListener, null);
    }

    public EpisodesMobileAdapter(AmcnFieldShowBranding branding, AuthEntitlements entitlements, String layoutKey, EpisodeClickListener episodeClickListener, InformMessageClickListener informMessageClickListener) {
        this.branding = branding;
        this.entitlements = entitlements;
        this.layoutKey = layoutKey;
        this.episodeClickListener = episodeClickListener;
        this.informMessageClickListener = informMessageClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        // These numbers must match getItemViewType: 0 for episode-like posts, 2 for
        // inform_message, and anything else, which is 1 there, inflates the trailer row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_episode, parent, false);
            vh = new DownloadEpisodesViewHolder(view, downloadingEpisodeIds, layoutKey, branding);

        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_list_message, parent, false);
            vh = new InformListMessageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_trailer, parent, false);
            vh = new ExtraViewHolder(view, layoutKey);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Skips binding when the position is past the current list, for example after clear
        // without a notify, leaving the holder's previous content in place.
        if (position >= posts.size())
            return;

        Post post = posts.get(position);

        if (getItemViewType(position) == 0) {
            ((DownloadEpisodesViewHolder) holder).bind(post, entitlements, new EpisodeClickListener() {
                @Override
                public void onEpisodeClicked(Post post) {
                    // The position is read at click time, not bind time, so it reflects later
                    // moves; RecyclerView gives -1 if the row is pending removal.
                    sendShowLaneClickEvent(post, holder.getAdapterPosition());
                    episodeClickListener.onEpisodeClicked(post);
                }

                @Override
                public void onDownloadEpisodeClicked(Post post, DownloadImageButton button) {
                    episodeClickListener.onDownloadEpisodeClicked(post, button);
                }
            });
        } else if (getItemViewType(position) == 2) {
            ((InformListMessageViewHolder) holder).bind(post, entitlements, (InformMessageClickListener) () -> notifyInformMessageClicked());
        } else {
            ((ExtraViewHolder) holder).bind(post, entitlements, new EpisodeClickListener() {
                @Override
                public void onEpisodeClicked(Post post) {
                    // Trailer rows forward clicks with no analytics event, unlike episode rows.
                    episodeClickListener.onEpisodeClicked(post);
                }

                @Override
                public void onDownloadEpisodeClicked(Post post, DownloadImageButton button) {
                    episodeClickListener.onDownloadEpisodeClicked(post, button);
                }
            });
        }
    }

    /**
     * Needed because the four-argument constructor leaves this listener null.
     */
    private void notifyInformMessageClicked() {
        if (informMessageClickListener != null) {
            informMessageClickListener.onInformMessageClick();
        }
    }

    @Override
    public int getItemCount() {
        return posts == null ? 0 : posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The literals are on the left of equals, so a post with a null type falls through to 1,
        // the trailer row.
        if ("episode".equals(posts.get(position).getPostType()) || "season".equals(posts.get(position).getPostType()) || "video_episode".equals(posts.get(position).getPostType())) {
            return 0;
        } else if ("inform_message".equals(posts.get(position).getPostType())) {
            return 2;
        } else {
            return 1;
        }
    }


    /**
     * Does not notify the RecyclerView; the caller must call notifyDataSetChanged after changing
     * the list.
     */
    public void clear() {
        posts.clear();
    }

    public void addAll(@NonNull List<Post> newPosts) {
        posts.addAll(newPosts);
    }

    public void add(@NonNull Post post) {
        posts.add(post);
    }

    /**
     * Removes the first matching id, and an unknown id changes nothing; no notify is sent, so rows
     * redraw only when the caller notifies.
     */
    public void clearEpisodeFromDownloadProcessing(@NotNull String streamId) {
        downloadingEpisodeIds.remove(streamId);
    }

    public void clearDownloadingStatuses() {
        downloadingEpisodeIds.clear();
    }

    private void sendShowLaneClickEvent(Post post, int itemPosition) {
        // The position comes from the click handler and is the row's adapter position at the
        // moment of the tap.
        analyticsController.getValue().onEvent(new ShowLaneEvent("show_lane_click", post, itemPosition));
    }

    /**
     * Uses the global Koin instance, so Koin must be started before this adapter is created, since
     * the analytics field is initialised with it.
     */
    @Override
    public Koin getKoin() {
        return GlobalContext.get().getKoin();
    }
}
