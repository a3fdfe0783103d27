/*
 * Backs a home screen list that mixes featured hero rows and horizontal swim-lane rows in one
 * RecyclerView. Each FeaturedListItem carries its layout resource id as its view type, so
 * onCreateViewHolder inflates that id directly and picks the holder class from it. replaceItems
 * rebuilds the list from posts as featured rows only, which drops any lanes. addSwimLane,
 * updateSwimLane and removeSwimLane then add, fill or remove lanes matched by module id. Clicks
 * from featured rows and from the nested lane adapters go to the one listener given at
 * construction, when it is non-null.
 */
package com.meltanix.mobile.ui.screens.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.auth.AuthEntitlements;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.uiadapters.ColorsAdapter;
import com.meltanix.mobile.ui.screens.recently.ContinueWatchingAdapter;
import com.meltanix.mobile.ui.utils.MutablePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeaturedHeroAdapter extends RecyclerView.Adapter implements BaseSwimLaneAdapter.ContinueWatchingClickListener {

    /**
     * Featured rows hold a post and no lane pair; lane rows hold a module-to-posts pair and no
     * post.
     */
    private List<FeaturedListItem> items = new ArrayList<>();
    private FeaturedViewHolder.FeaturedHeroListener listener;

    /**
     * Read when a featured holder is created, so holders made before setScreenName keep the old
     * value.
     */
    private String screenName = "";
    private AuthEntitlements entitlements;
    private final ColorsAdapter colorsAdapter;

    FeaturedHeroAdapter(AuthEntitlements authEntitlements, FeaturedViewHolder.FeaturedHeroListener listener) {
        this.entitlements = authEntitlements;
        this.listener = listener;
        colorsAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are layout resource ids, so the type itself is inflated as the layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.item_mobile_home_swim_lane) {
            return new SwimLaneViewHolder(view);
        }

        // Any other type gets a featured holder with upsell, compact and details all switched off.
        return new FeaturedViewHolder(view, screenName, false, false, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Lane rows get a fresh nested adapter on each bind; featured rows are bound only when
        // their type is the featured layout.
        if (getItemViewType(position) == R.layout.item_mobile_home_swim_lane) {
            bindSwimLane(items.get(position).getSwimLaneItems(), (SwimLaneViewHolder) holder);
        } else if (items.get(position).getType() == R.layout.item_mobile_featured) {
            Post post = items.get(position).getFeaturedItem();

            ((FeaturedViewHolder) holder).bind(post, entitlements, new FeaturedViewHolder.FeaturedHeroListener() {
                @Override
                public void onShowClicked(Post clickedPost, boolean fromDetailsButton) {
                    if (listener != null) {
                        listener.onShowClicked(clickedPost, fromDetailsButton);
                    }
                }

                @Override
                public void onAmcUpsellClicked(Post clickedPost) {
                    if (listener != null) {
                        listener.onAmcUpsellClicked(clickedPost);
                    }
                }

                @Override
                public void onPlayEpisodeClicked(Post clickedPost) {
                    if (listener != null) {
                        listener.onPlayEpisodeClicked(clickedPost);
                    }
                }

                // Left empty: continue-watching clicks from featured rows are dropped, while lane
                // taps reach the listener through onSwimLaneItemClicked.
                @Override
                public void onContinueWatchingItemClicked(Post clickedPost, boolean playEpisode) {
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebuilds the list as featured rows only, so any lanes added earlier are lost; lanes must be
     * added after this call.
     */
    void replaceItems(List<Post> posts) {
        items.clear();
        items.addAll(toFeaturedItems(posts));
        notifyDataSetChanged();
    }

    /**
     * Appends a lane with an empty post list and sends no notification, so the row appears at the
     * next notify. Repeating an id adds a second lane.
     */
    void addSwimLane(Manifest.Module swimLane) {
        if (swimLane != null) {
            items.add(new FeaturedListItem(R.layout.item_mobile_home_swim_lane, null, new MutablePair<>(swimLane, new ArrayList<>())));
        }
    }

    /**
     * Every lane whose module id matches gets the new posts, but only the last matching index is
     * notified; for example, matches at 1 and 3 notify 3.
     */
    void updateSwimLane(Manifest.Module swimLane, List<Post> posts) {
        if (swimLane == null) {
            return;
        }
        int position = -1;
        // The scan covers every index; featured rows carry no lane pair and are skipped.
        for (int i = 0; i < items.size(); i++) {
            MutablePair<Manifest.Module, List<Post>> pair = items.get(i).getSwimLaneItems();
            if (pair != null) {
                if (pair.getFirst().getId().equals(swimLane.getId())) {
                    pair.setSecond(posts);
                    position = i;
                }
            }
        }
        if (position != -1) {
            notifyItemChanged(position);
            return;
        }
        // With no matching lane, the new lane is appended and reported at its new index; for
        // example, 4 rows before gives index 4.
        FeaturedListItem swimLaneItem = new FeaturedListItem(R.layout.item_mobile_home_swim_lane, null, new MutablePair<>(swimLane, posts));

        items.add(swimLaneItem);

        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes every lane with that module id. The iterator's own remove keeps the loop from
     * failing on concurrent modification, and the full refresh runs even when nothing matched.
     */
    void removeSwimLane(Manifest.Module swimLane) {
        if (swimLane == null) {
            return;
        }
        Iterator<FeaturedListItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            FeaturedListItem item = iterator.next();
            if (item.getSwimLaneItems() == null) {
                continue;
            }
            if (item.getSwimLaneItems().getFirst().getId().equals(swimLane.getId())) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    private void bindSwimLane(MutablePair<Manifest.Module, List<Post>> swimLaneItems, SwimLaneViewHolder holder) {
        RecyclerView swimLaneRecyclerView = holder.recyclerView;
        BaseSwimLaneAdapter swimLaneAdapter;
        // The lane with module id continue-watching gets a ContinueWatchingAdapter and any other
        // lane a SwimLaneAdapter; both are horizontal and report clicks back to this adapter.
        if ("continue-watching".equals(swimLaneItems.getFirst().getId())) {
            swimLaneAdapter = new ContinueWatchingAdapter(true, this);
        } else {
            swimLaneAdapter = new SwimLaneAdapter(true, this);
        }
        swimLaneAdapter.setData(swimLaneItems.getSecond());
        swimLaneRecyclerView.setAdapter(swimLaneAdapter);
        holder.continueWatchingTitle.setText(swimLaneItems.getFirst().getDisplay().getTitle());
        colorsAdapter.setHomeScreenSwimLaneTitle(holder.continueWatchingTitle);
    }

    /**
     * The first post and the rest become identical featured rows; an empty list gives no rows.
     */
    private List<FeaturedListItem> toFeaturedItems(List<Post> posts) {
        List<FeaturedListItem> list = new ArrayList<>();
        if (posts.isEmpty()) {
            return list;
        }
        list.add(new FeaturedListItem(R.layout.item_mobile_featured, posts.get(0), null));
        for (int i = 1; i < posts.size(); i++) {
            list.add(new FeaturedListItem(R.layout.item_mobile_featured, posts.get(i), null));
        }
        return list;
    }

    @Override
    public void onSwimLaneItemClicked(Post item, int position, boolean playEpisode) {
        if (listener != null) {
            listener.onContinueWatchingItemClicked(item, playEpisode);
        }
    }

    void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    static class SwimLaneViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.continue_watching_list)
        RecyclerView recyclerView;
        @BindView(R.id.continue_watching_title)
        TextView continueWatchingTitle;

        SwimLaneViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Each lane holder gets its own horizontal, non-reversed layout manager once, at
            // creation, so rebinding does not replace it.
            LinearLayoutManager horizontalLLM = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLLM);
            recyclerView.setHasFixedSize(true);
        }
    }
}
