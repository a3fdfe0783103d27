/*
 * Flattens a list of schedule items into RecyclerView rows, with a day header before the first
 * item and wherever two consecutive items start on different days. onCreateViewHolder and
 * onBindViewHolder pick the header or event layout from each row's stored view type. Event rows
 * expand or collapse on tap with a constraint-layout transition. The expanded flag lives in the
 * row's AdapterItem, so it survives holder recycling. The sticky-header methods let
 * HeaderItemDecoration search back to the nearest header row and bind it into its own header view.
 */
package com.meltanix.mobile.ui.screens.live;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.LivestreamSchedule;
import com.dravetec.core.api.model.TribuneScheduleItem;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.uiadapters.ColorsAdapter;
import com.meltanix.mobile.ui.utils.LiveEventUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveMobileAdapter extends Adapter implements HeaderItemDecoration.StickyHeaderInterface {

    /**
     * Position in this list is the adapter position. A header row holds the same schedule item as
     * the first event row of its day, because the header takes its date from that item.
     */
    private List<AdapterItem> items = new ArrayList<>();
    /**
     * Fetched once at construction and used for start-time and header colours.
     */
    private ColorsAdapter colorsAdapter;

    public LiveMobileAdapter() {
        this.colorsAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Any view type other than the header type gets the event layout.
        if (viewType == VIEW_TYPE_HEADER) {
            View itemView = layoutInflater.inflate(R.layout.item_mobile_live_header, parent, false);
            return new HeaderViewHolder(itemView);
        } else {
            View itemView = layoutInflater.inflate(R.layout.item_mobile_live_event, parent, false);
            return new EventViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder built the holder from this same view type.
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            bindHeader((HeaderViewHolder) holder, items.get(position).getScheduleItem());
        } else {
            bindEvent((EventViewHolder) holder, items.get(position));
        }
    }

    private void bindEvent(@NonNull EventViewHolder vh, @NonNull AdapterItem item) {
        TribuneScheduleItem scheduleItem = item.getScheduleItem();
        Context context = vh.itemView.getContext();

        vh.liveStatus.setVisibility(LiveEventUtils.Companion.isLiveNow(scheduleItem) ? View.VISIBLE : View.GONE);

        Date eventStartDate = LiveEventUtils.Companion.getEventStartDate(scheduleItem);
        // The start time is written only when a start date can be derived from the item.
        if (eventStartDate != null) {
            colorsAdapter.setLiveEventTimeColors(vh.startTime);
            vh.startTime.setText(LiveEventUtils.Companion.formatTime(eventStartDate));
        }
        // Color.parseColor throws IllegalArgumentException if the configured primary text colour
        // string cannot be parsed.
        vh.showName.setTextColor(Color.parseColor(AppClass.getConfig()
                                                          .getNetwork()
                                                          .getNetworkBranding()
                                                          .getApplicationTextColors()
                                                          .getPrimaryTextColor()));
        vh.showName.setText(scheduleItem.getVideo().getTitle());

        int season = scheduleItem.getVideo().getEpisodeSeason();
        int episodeNumber = scheduleItem.getVideo().getEpisodeNumber();

        String tvRating = scheduleItem.getVideo().getTvRating();

        // For example, season 2 episode 5 fills the episode pattern with (2, 5). Season 0 with
        // rating "TV-14" and sub rating "D|L" strips the pipes to "DL" and fills the rating
        // pattern. A sub rating of "|" strips to empty, so only "TV-14" is shown. Season 0 with no
        // rating leaves null, which clears the text.
        String episodeNumberText = null;
        if (season != 0) {
            episodeNumberText = context.getString(R.string.live_tv_mobile_episode_number_pattern, season, episodeNumber);
        } else if (!TextUtils.isEmpty(tvRating)) {
            // The sub rating is read only in this branch, where the rating is known to be
            // non-empty.
            String subRating = scheduleItem.getVideo().getTvSubRating().replaceAll("\\|", "");
            if (TextUtils.isEmpty(subRating)) {
                episodeNumberText = tvRating;
            } else {
                episodeNumberText = context.getString(R.string.live_tv_mobile_tv_rating_pattern, tvRating, subRating);
            }
        }

        // This colours adapter is fetched from the provider on every bind rather than taken from
        // the field.
        MobileAppClass.Companion.getUiAdaptersProvider()
                                .provideColorsAdapter()
                                .setLiveScheduleItemColors(vh.eventRoot, vh.episodeNumber, vh.episodeDetails, vh.liveStatus);
        vh.episodeNumber.setText(episodeNumberText);

        String episodeTitle = scheduleItem.getVideo().getEpisodeTitle();
        vh.episodeTitle.setTextColor(Color.parseColor(AppClass.getConfig()
                                                              .getNetwork()
                                                              .getNetworkBranding()
                                                              .getApplicationTextColors()
                                                              .getPrimaryTextColor()));
        vh.episodeTitle.setText(episodeTitle);
        vh.episodeDetails.setText(scheduleItem.getVideo().getDescription());

        // The title shows only when the row is expanded and the title has text. Details show
        // whenever the row is expanded.
        vh.episodeTitle.setVisibility(!TextUtils.isEmpty(episodeTitle) && item.isExpanded() ? View.VISIBLE : View.GONE);
        vh.episodeDetails.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);

        // This reads back the texts just set. The arrow is hidden when there is nothing to reveal.
        if (TextUtils.isEmpty(vh.episodeTitle.getText()) && TextUtils.isEmpty(vh.episodeDetails.getText())) {
            vh.expand.setVisibility(View.GONE);
        } else {
            vh.expand.setVisibility(View.VISIBLE);
        }

        bindItemClick(vh, item);
    }

    private void bindItemClick(@NonNull EventViewHolder vh, @NonNull AdapterItem item) {
        // Holders are recycled, so the arrow angle is restored from the row's own state: 180
        // degrees means expanded, 0 means collapsed.
        vh.expand.setRotation(item.isExpanded() ? 180F : 0F);
        // The listener is replaced on each bind, so it always captures the item currently shown in
        // this holder.
        vh.itemView.setOnClickListener(view -> toggleExpanded(vh, item, view));
    }

    private static void toggleExpanded(@NonNull EventViewHolder vh, @NonNull AdapterItem item, View view) {
        // Finishing any running transition first makes the cloned constraints reflect the final
        // layout, not a half-animated one.
        TransitionManager.endTransitions((ViewGroup) vh.itemView);

        ConstraintSet constraintSet = new ConstraintSet();
        // The item root must be a ConstraintLayout, otherwise this cast throws ClassCastException.
        constraintSet.clone((ConstraintLayout) vh.itemView);

        // The title's visibility is toggled only when it has text, so an empty title stays gone
        // after expanding.
        if (!TextUtils.isEmpty(item.getScheduleItem().getVideo().getEpisodeTitle())) {
            constraintSet.setVisibility(R.id.event_episode_title, item.isExpanded() ? View.GONE : View.VISIBLE);
        }
        constraintSet.setVisibility(R.id.event_episode_details, !item.isExpanded() ? View.VISIBLE : View.GONE);

        // This branches on the state before the toggle. A collapsed row expands with a 300 ms
        // ChangeBounds, turns the arrow to 180, logs a schedule analytics event and lifts the show
        // name's line limit. An expanded row collapses with a 300 ms fade-out, turns the arrow
        // back to 0 and restores the line limit from resources.
        if (!item.isExpanded()) {
            Transition rotationTransition = new ChangeBounds();
            rotationTransition.setDuration(300);

            vh.expand.animate()
                      .setDuration(rotationTransition.getDuration())
                      .setInterpolator(new AccelerateDecelerateInterpolator())
                      .rotation(180F)
                      .start();

            // beginDelayedTransition must run before applyTo so that the constraint change is
            // captured and animated.
            TransitionManager.beginDelayedTransition((ViewGroup) vh.itemView, rotationTransition);

            AnalyticsManager.sendEvent(new LivestreamSchedule(null));
            vh.showName.setMaxLines(Integer.MAX_VALUE);
        } else {
            Transition rotationTransition = new Fade(Fade.OUT);
            rotationTransition.setDuration(300);

            vh.expand.animate()
                      .setDuration(rotationTransition.getDuration())
                      .setInterpolator(new AccelerateDecelerateInterpolator())
                      .rotation(0F)
                      .start();

            TransitionManager.beginDelayedTransition((ViewGroup) vh.itemView, rotationTransition);

            vh.showName.setMaxLines(vh.showName.getResources().getInteger(R.integer.live_tv_schedule_show_name_max_lines));
        }

        constraintSet.applyTo((ConstraintLayout) vh.itemView);

        // The flag is flipped last because every step above reads the old value.
        item.setExpanded(!item.isExpanded());
    }

    /**
     * If no start date can be derived, the header's texts and colours are left untouched.
     */
    private void bindHeader(@NonNull HeaderViewHolder headerViewHolder, TribuneScheduleItem scheduleItem) {
        Date eventStartDate = LiveEventUtils.Companion.getEventStartDate(scheduleItem);
        if (eventStartDate != null) {
            colorsAdapter.setLiveItemHeaderColors(eventStartDate, headerViewHolder.headerRoot, headerViewHolder.day);
            headerViewHolder.day.setText(LiveEventUtils.Companion.getFormattedDay(headerViewHolder.itemView.getContext(), eventStartDate,
                                                                                  MobileAppClass.Companion.getUiAdaptersProvider()
                                                                                                          .provideLiveScreenAdapter()
                                                                                                          .getScheduleDayFormat()));
            colorsAdapter.setLiveFullDayTextColor(headerViewHolder.dayFull);
            headerViewHolder.dayFull.setText(LiveEventUtils.Companion.getFormattedFullDay(eventStartDate));
        }
    }

    public void clear() {
        items.clear();
    }

    /**
     * Example: items A(Mon), B(Mon), C(Tue) give [header(A), A, B, header(C), C]. An empty list
     * adds nothing. Rows are appended after existing ones, so each call starts with its own
     * header, whatever day the previous last row had.
     */
    public void addAll(List<TribuneScheduleItem> scheduleItemList) {
        for (int i = 0; i < scheduleItemList.size(); i++) {
            TribuneScheduleItem scheduleItem = scheduleItemList.get(i);
            if (i == 0) {
                items.add(new AdapterItem(scheduleItem, VIEW_TYPE_HEADER));
            }
            items.add(new AdapterItem(scheduleItem, VIEW_TYPE_ITEM));
            // Check if we have next item and it should have own header
            if (i != scheduleItemList.size() - 1) {
                TribuneScheduleItem nextScheduleItem = scheduleItemList.get(i + 1);
                Date currentItemDate = LiveEventUtils.Companion.getEventStartDate(scheduleItem);
                Date nextItemDate = LiveEventUtils.Companion.getEventStartDate(nextScheduleItem);
                if (!LiveEventUtils.Companion.isSameDay(currentItemDate, nextItemDate)) {
                    items.add(new AdapterItem(nextScheduleItem, VIEW_TYPE_HEADER));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getHeaderPositionForItem(int i) {
        // This walks back from i to the nearest header. For [H, A, B, H, C], position 2 gives 0
        // and position 4 gives 3. If no header is found, for example when i is negative, the
        // result is 0.
        int headerPosition = 0;
        while (i >= 0) {
            if (getItemViewType(i) == VIEW_TYPE_HEADER) {
                headerPosition = i;
                break;
            }
            i--;
        }
        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // If the position is not a header, the decoration's header view is left as it was.
        if (items.get(headerPosition).getViewType() == VIEW_TYPE_HEADER) {
            // A fresh holder wraps the decoration's own header view, so its fields are bound again
            // on every call.
            bindHeader(new HeaderViewHolder(header), items.get(headerPosition).getScheduleItem());
        }
    }

    @Override
    public boolean isHeader(int i) {
        return getItemViewType(i) == VIEW_TYPE_HEADER;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // All headers share one layout whatever their position.
        return R.layout.item_mobile_live_header;
    }

    /**
     * These values are the RecyclerView view types and are stored in each AdapterItem.
     */
    private final static int VIEW_TYPE_HEADER = 0;
    private final static int VIEW_TYPE_ITEM = 1;

    /**
     * The annotated fields are filled by ButterKnife.bind through the binding class that connects
     * this holder to its layout.
     */
    static final class EventViewHolder extends ViewHolder {

        @BindView(R.id.event_root)
        ViewGroup eventRoot;

        @BindView(R.id.event_live_status)
        TextView liveStatus;

        @BindView(R.id.event_start_time)
        TextView startTime;

        @BindView(R.id.event_show_name)
        TextView showName;

        @BindView(R.id.event_episode_number)
        TextView episodeNumber;

        @BindView(R.id.event_episode_title)
        TextView episodeTitle;

        @BindView(R.id.event_episode_details)
        TextView episodeDetails;

        @BindView(R.id.expand)
        ImageView expand;

        EventViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind runs in the constructor, so every view field is set before the
            // holder is bound to data.
            ButterKnife.bind(this, itemView);
        }
    }

    static final class HeaderViewHolder extends ViewHolder {
        @BindView(R.id.header_root)
        ViewGroup headerRoot;

        @BindView(R.id.day)
        TextView day;

        @BindView(R.id.day_full)
        TextView dayFull;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * viewType and scheduleItem are fixed per row. expanded is per-row UI state that starts false
     * and is flipped only by toggleExpanded. A header and the first event of its day are separate
     * AdapterItems sharing one schedule item.
     */
    private class AdapterItem {
        private final int viewType;
        private final TribuneScheduleItem scheduleItem;
        private boolean expanded;

        AdapterItem(TribuneScheduleItem scheduleItem, int viewType) {
            this.scheduleItem = scheduleItem;
            this.viewType = viewType;
        }

        int getViewType() {
            return viewType;
        }

        TribuneScheduleItem getScheduleItem() {
            return scheduleItem;
        }

        boolean isExpanded() {
            return expanded;
        }

        void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }
}
