/*
 * Supplies rows of post cards to a RecyclerView in either a horizontal or a vertical card layout.
 * setData wraps each incoming post, replaces the backing list and redraws everything, while
 * getItemCount shows at most twelve of the wrapped posts. Binding a row fills three text views
 * from numbered label slots of the post, colors them from the network branding and the colors
 * adapter, and loads a wide image. The click listener and item list are protected so subclasses
 * can reach them.
 */
package com.meltanix.mobile.ui.screens.home;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.customViews.WatchedProgressView;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.uiadapters.ColorsAdapter;
import com.meltanix.mobile.ui.screens.recently.AdapterPostWrapper;

import java.util.ArrayList;
import java.util.List;

public class BaseSwimLaneAdapter extends RecyclerView.Adapter<BaseSwimLaneAdapter.ViewHolder> {

    /**
     * Fixed at construction; it decides which row layout every holder inflates.
     */
    private boolean horizontal;

    protected ContinueWatchingClickListener clickListener;
    /**
     * Never reassigned here; setData clears and refills it in place.
     */
    protected List<AdapterPostWrapper> items = new ArrayList<>();
    private final ColorsAdapter colorsAdapter;

    public BaseSwimLaneAdapter(boolean horizontal, ContinueWatchingClickListener clickListener) {
        this.horizontal = horizontal;
        this.clickListener = clickListener;
        colorsAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        int res = horizontal ? R.layout.item_mobile_continue_watching_horizontal : R.layout.item_mobile_continue_watching_vertical;
        View view = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Positions past the list are skipped, leaving the row's earlier content untouched.
        if (position >= items.size()) {
            return;
        }
        Post post = items.get(position).getPost();
        // Color.parseColor throws IllegalArgumentException when the configured primary color
        // string is not in a format it accepts.
        holder.showName.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        // Show name, episode name and episode detail take slots 1, 2 and 3 of the post's
        // layout_video_player labels.
        Util.setTextValue(holder.showName, post, "layout_video_player", "slot_1", "");
        holder.episodeName.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        Util.setTextValue(holder.episodeName, post, "layout_video_player", "slot_2", "");
        colorsAdapter.setContinueWatchingItemEpisodeDetail(holder.episodeDetail);
        Util.setTextValue(holder.episodeDetail, post, "layout_video_player", "slot_3", "");

        String imageUrl = Util.getImageWideUrl(post.getImages(), true);
        // The final argument 5 fills the same parameter that FeaturedViewHolder sets from
        // getCornerRadius.
        ImageExtentionsKt.loadImage(holder.episodeImage, imageUrl, 5);
    }


    @Override
    public int getItemCount() {
        final int list = items == null ? 0 : items.size();
        // Caps the rows at 12: 20 posts give 12 rows, 7 posts give 7, and a null list gives 0.
        // Posts past the twelfth stay stored but are never shown.
        return list > 12 ? 12 : list;
    }

    /**
     * The list is cleared before wrapping, so a null argument throws only after the old items are
     * gone, and no notify happens.
     */
    public void setData(List<Post> items) {
        this.items.clear();
        this.items.addAll(toPostWrappers(items));
        notifyDataSetChanged();
    }

    /**
     * Wraps posts one to one in their original order, each with the flag false.
     */
    private List<AdapterPostWrapper> toPostWrappers(List<Post> items) {
        List<AdapterPostWrapper> list = new ArrayList<>();
        for (Post post : items) {
            list.add(new AdapterPostWrapper(post, false));
        }
        return list;
    }


    /**
     * Holds one row's views; ButterKnife assigns the annotated fields from the row view when the
     * constructor runs.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.episode_image)
        public ImageView episodeImage;
        @BindView(R.id.watchedProgressView)
        public WatchedProgressView watchedProgressView;
        @BindView(R.id.play)
        public ImageButton playBtn;
        @BindView(R.id.show_name)
        public TextView showName;
        @BindView(R.id.episode_detail)
        public TextView episodeDetail;
        @BindView(R.id.episode_name)
        public TextView episodeName;
        @BindView(R.id.ll_continue_watching_options)
        public ViewGroup continueWatchingOptions;
        @BindView(R.id.btn_resume)
        public CustomTextView btnResume;
        @BindView(R.id.btn_restart)
        public CustomTextView btnRestart;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface ContinueWatchingClickListener {
        void onSwimLaneItemClicked(Post item, int position, boolean playEpisode);
    }
}
