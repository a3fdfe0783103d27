/*
 * A ViewPager adapter where each page is a grid RecyclerView backed by its own
 * EpisodesMobileAdapter, built from the matching page's layout key and posts. This class is the
 * click listener of every episodes adapter it builds and forwards clicks to the
 * ShowEpisodeClickListener if one is set. Each adapter made in instantiateItem is kept in
 * episodeAdapters, so download-state clears and refreshes reach every page built so far.
 * destroyItem only removes the view from the container.
 */
package com.meltanix.mobile.ui.screens.show;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.auth.AuthEntitlements;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.GridSpacingItemDecoration;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ShowMobilePagerAdapter extends PagerAdapter implements EpisodeClickListener {

    private ShowEpisodeClickListener showEpisodeClickListener;

    public interface ShowEpisodeClickListener {
        void onEpisodeClicked(Post episode);

        void onDownloadEpisodeClicked(Post episode, DownloadImageButton downloadButton);
    }

    private List<ShowMobilePage> pages = new ArrayList<>();
    /**
     * Entries are added in instantiateItem and this class never removes them, so the broadcast
     * methods below also reach adapters of pages already destroyed.
     */
    private List<EpisodesMobileAdapter> episodeAdapters = new ArrayList<>();
    private AuthEntitlements entitlements;
    private AmcnFieldShowBranding branding;

    public ShowMobilePagerAdapter(AmcnFieldShowBranding branding, AuthEntitlements entitlements, ShowEpisodeClickListener showEpisodeClickListener) {
        this.branding = branding;
        this.entitlements = entitlements;
        this.showEpisodeClickListener = showEpisodeClickListener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_mobile_show_page, container, false);
        // The span count and spacing come from resources, so the grid can differ per device
        // configuration.
        int spanCount = container.getContext().getResources().getInteger(R.integer.show_details_span_count);
        int spacing = container.getContext().getResources().getDimensionPixelSize(R.dimen.mobile_show_details_item_spacing);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));

        // Passing this class as the listener sends every row click through onEpisodeClicked and
        // onDownloadEpisodeClicked below.
        EpisodesMobileAdapter episodesMobileAdapter = new EpisodesMobileAdapter(branding, entitlements, pages.get(position).getLayoutKey(), this);
        episodeAdapters.add(episodesMobileAdapter);
        recyclerView.setAdapter(episodesMobileAdapter);
        // addAll does not notify, so the explicit notifyDataSetChanged on the next line is what
        // makes the rows appear.
        episodesMobileAdapter.addAll(pages.get(position).getPosts());
        episodesMobileAdapter.notifyDataSetChanged();
        container.addView(recyclerView);
        return recyclerView;
    }

    /**
     * Each adapter drops the id and is then notified, so rows redraw without it.
     */
    public void clearEpisodeFromDownloadProcessing(@NotNull String streamId) {
        for(EpisodesMobileAdapter episodesMobileAdapter : episodeAdapters) {
            episodesMobileAdapter.clearEpisodeFromDownloadProcessing(streamId);
            episodesMobileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the per-id clear, this sends no notify; call notifyEpisodesChanged afterwards to
     * redraw.
     */
    public void clearDownloadingStatuses() {
        for(EpisodesMobileAdapter episodesMobileAdapter : episodeAdapters) {
            episodesMobileAdapter.clearDownloadingStatuses();
        }
    }

    public void notifyEpisodesChanged() {
        for(EpisodesMobileAdapter episodesMobileAdapter : episodeAdapters) {
            episodesMobileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * getItemPosition is not overridden, so the PagerAdapter default keeps pages already built,
     * and this notify does not rebuild their lists.
     */
    public void setPages(List<ShowMobilePage> showPages) {
        pages.clear();
        pages.addAll(showPages);
        notifyDataSetChanged();
    }

    public void clearPages() {
        if (null != pages)
            pages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public CharSequence getPageTitle(int position) {
        String title = pages.get(position).getTitle();
        // With exactly one page and a non-empty subtitle, the subtitle replaces the title; for
        // example, a single page with title "Season 1" and subtitle "Episodes" shows "Episodes".
        if (getCount() == 1 && !TextUtils.isEmpty(pages.get(position).getSubtitle())) {
            title = pages.get(position).getSubtitle();
        }
        return title;
    }

    @Override
    public void onEpisodeClicked(Post episode) {
        if (showEpisodeClickListener != null) {
            showEpisodeClickListener.onEpisodeClicked(episode);
        }
    }

    @Override
    public void onDownloadEpisodeClicked(Post episode, DownloadImageButton downloadButton) {
        if (showEpisodeClickListener != null) {
            showEpisodeClickListener.onDownloadEpisodeClicked(episode, downloadButton);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the RecyclerView itself, so the page view and its key object are
        // the same instance.
        return view == o;
    }
}
