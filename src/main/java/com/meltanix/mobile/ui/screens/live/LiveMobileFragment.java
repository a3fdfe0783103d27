/*
 * Shows a live TV screen made of three parts: an embedded playback fragment, a header for the
 * event airing now, and a list of upcoming events fetched through TribuneViewModel. The schedule
 * is loaded for the feed that matches the device time zone and covers 14 days. It is filtered to
 * events that have not ended and cached in scheduleItems, which survives recreation as
 * Java-serialized bytes in the saved Bundle. An exact alarm at the shown event's end broadcasts
 * ACTION_LIVE_UPDATE, and a receiver that is registered only while resumed re-filters the cache so
 * the next event moves into the header. On tablets, full-screen toggles rewrite the player's
 * ConstraintSet constraints.
 */
package com.meltanix.mobile.ui.screens.live;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.AlarmManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.api.model.LiveFeed;
import com.dravetec.core.api.model.TribuneScheduleItem;
import com.dravetec.core.api.response.TribuneResponse;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.utils.Util;
import com.dravetec.core.viewmodel.TribuneViewModel;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;
import com.meltanix.mobile.ui.basecomponents.playback.PlaybackFullScreenHelper;
import com.meltanix.mobile.ui.screens.live.stream.LivePlaybackMobileFragment;
import com.meltanix.mobile.ui.utils.LiveEventUtils;

import icepick.Icepick;
import icepick.State;

import io.reactivex.observers.DisposableSingleObserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class LiveMobileFragment extends BaseMobileFragment implements LivePlaybackMobileFragment.FullScreenListener {

    /**
     * Static, so every instance shares one list; unregisterConnectivityReceiver replaces it on
     * each onCreate, and restoreFromManifest and registerConnectivityReceiver read it.
     */
    private static List<LiveFeed> liveFeeds;
    @Nullable
    @BindView(R.id.rvEvents)
    RecyclerView rvEvents;
    @Nullable
    @BindView(R.id.event_live_status)
    TextView liveStatus;
    @Nullable
    @BindView(R.id.event_start_time)
    TextView startTime;
    @Nullable
    @BindView(R.id.event_show_name)
    TextView showName;
    @Nullable
    @BindView(R.id.event_episode_number)
    TextView episodeNumber;
    @Nullable
    @BindView(R.id.event_episode_title)
    TextView episodeTitle;
    @Nullable
    @BindView(R.id.event_episode_details)
    TextView episodeDetails;
    @Nullable
    @BindView(R.id.title)
    TextView title;
    /**
     * Required binding; the full-screen layout methods cast its parent to ConstraintLayout and
     * rewrite its constraints.
     */
    @BindView(R.id.include_layout_mobile_live_player)
    ViewGroup playerContainer;
    @Nullable
    @BindView(R.id.scheduleStates)
    ViewFlipper scheduleStates;

    /**
     * Created in callManifestLoaded only on tablets or outside full screen, the same condition
     * that guards its use in updateSchedule and registerConnectivityReceiver.
     */
    private LiveMobileAdapter adapter;
    private LiveFeed currentFeed;
    /**
     * Formats the from and to query dates; Locale.US keeps the digits ASCII, and the device's
     * default time zone applies.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private PlaybackFullScreenHelper fullScreenHelper;
    private TribuneViewModel viewModel;
    /**
     * Events that have not ended yet, with the first one shown in the header; null means nothing
     * is loaded, which makes registerConnectivityReceiver request it.
     */
    private ArrayList<TribuneScheduleItem> scheduleItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached schedule is read before Icepick restores toggleFullScreen; a missing or
        // undecodable byte array leaves scheduleItems null, so a fresh request is made later.
        if (savedInstanceState != null) {
            byte[] data = savedInstanceState.getByteArray("events");
            if (data != null) {
                scheduleItems = deserializeSchedule(data);
            }
        }
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Must be set here because onCreateView, onResume and the layout methods all read it.
        fullScreenHelper = PlaybackFullScreenHelper.get();
        // Rebuilds the static liveFeeds list that is used to pick a feed by time zone.
        unregisterConnectivityReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when nothing is cached or serialization failed; then no "events" entry is written
        // and the next onCreate starts without a cache.
        byte[] data = serializeSchedule();
        if (data != null) {
            outState.putByteArray("events", data);
        }
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-filtering the cached schedule drops events that ended while the fragment was paused.
        if (scheduleItems != null) {
            updateSchedule(scheduleItems);
        }
        // The drawer stays locked while the player is full screen.
        getBaseActivity().lockDrawer(fullScreenHelper.isFullScreen());
        IntentFilter filter = new IntentFilter("ACTION_LIVE_UPDATE");
        // Registered only while resumed and unregistered in onPause; an alarm that fires while
        // paused is not handled, but this onResume refresh covers the gap.
        getBaseActivity().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getBaseActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Applies the helper's current mode to the activity before the view is inflated.
        fullScreenHelper.changeFullScreenMode(getBaseActivity());

        View view = inflater.inflate(R.layout.fragment_mobile_live, container, false);
        ButterKnife.bind(this, view);

        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setLiveTitleTextColor(title);
        Util.setTextColor(showName, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(episodeTitle, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());

        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setLiveScheduleItemColors(null,episodeNumber,episodeDetails,liveStatus );

        // Sets up the event list only when the schedule area is in use (tablet, or not full
        // screen).
        isPremierStatusDifferent();

        return view;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoadingScreen(false);

        // A toggle recorded in portrait by onToggleFullScreen is applied once the new view exists,
        // then cleared so later view creations don't apply it again.
        if (toggleFullScreen) {
            if (fullScreenHelper.isFullScreen()) {
                onNetworkAvailable();
            } else {
                exitFullScreenLayout();
            }

            toggleFullScreen = false;
        }


    }

    private void isPremierStatusDifferent () {
        if (MobileAppClass.Companion.isTablet() || !fullScreenHelper.isFullScreen()) {

            callManifestLoaded();
        }
    }

    private void callManifestLoaded(){


        // Vertical divider between rows, tinted with the network's branding divider color.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider_live_tv);
        Util.setColorToDrawable(divider, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationControlsColors().getDividerColor());
        itemDecoration.setDrawable(divider);
        rvEvents.addItemDecoration(itemDecoration);

        adapter = new LiveMobileAdapter();
        // HeaderItemDecoration is given the same adapter that backs the list.
        rvEvents.addItemDecoration(new HeaderItemDecoration(adapter));
        rvEvents.setAdapter(adapter);

    }

    @Override
    protected void onManifestLoaded2(Manifest manifest) {

    }

    private LiveFeed restoreFromManifest() {
        // get current tz
        TimeZone tz = TimeZone.getDefault();
        // The short name loses its second character when it is longer than two, e.g. EST or EDT
        // becomes ET and PST becomes PT, matching the two-letter zones in liveFeeds.
        // useDaylightTime only asks whether the zone observes daylight time at all, so such a zone
        // yields the D form all year.
        StringBuilder timeZone = new StringBuilder(tz.getDisplayName(tz.useDaylightTime(), TimeZone.SHORT, Locale.US));
        if (timeZone.length() > 2) {
            timeZone.deleteCharAt(1);
        }

        // compare with the known feeds
        for (LiveFeed feed : liveFeeds) {
            if (feed.getTimeZone().equalsIgnoreCase(timeZone.toString())) {
                return feed;
            }
        }
        return null;
    }

    private void registerConnectivityReceiver() {

        // Phones in full screen skip the schedule entirely, which also keeps adapter from being
        // used before it exists.
        if (MobileAppClass.Companion.isTablet() || !fullScreenHelper.isFullScreen()){

            // Falls back to the first entry of liveFeeds when the device zone matches none of
            // them.
            if (currentFeed == null) {
                currentFeed = restoreFromManifest();
                if (currentFeed == null) {
                    currentFeed = liveFeeds.get(0);
                }
            }

            adapter.clear();

            // Query window runs from today to 14 days later, both as yyyy-MM-dd in the device
            // zone.
            Calendar calendar = Calendar.getInstance();
            String from = dateFormat.format(calendar.getTime());
            calendar.add(Calendar.DATE, 14);
            String to = dateFormat.format(calendar.getTime());
            // Any feed name other than OnAir (case-insensitive) requests the LiveStream source.
            String source = currentFeed.getFeed().equalsIgnoreCase("OnAir") ? "OnAir" : "LiveStream";

            // Only a missing cache triggers a request; a restored or earlier result is reused as
            // is.
            if (scheduleItems == null) {
                Map<String, String> query = new HashMap<>();
                query.put("tz", currentFeed.getTimeZone());
                query.put("from", from);
                query.put("to", to);

                // child 1: loading
                setScheduleState(1);
                // The response's items go through updateSchedule, which filters them and stores
                // them in scheduleItems.
                addDisposable(viewModel.loadSchedule(source, query, new DisposableSingleObserver<TribuneResponse>() {
                    @Override
                    public void onSuccess(@NonNull TribuneResponse tribuneResponse) {
                        onScheduleResponse(tribuneResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // child 2: error
                        setScheduleState(2);
                    }

                    public void onScheduleResponse(TribuneResponse response) {
                        // child 0: content
                        setScheduleState(0);
                        updateSchedule(response.getScheduleItem());
                    }
                }));
            } else {
                updateSchedule(scheduleItems);
            }
        }

    }

    private void setScheduleState(int state) {
        // A layout without the flipper ignores state changes.
        if (scheduleStates != null) {
            scheduleStates.setDisplayedChild(state);
        }
    }

    private void updateSchedule(List<TribuneScheduleItem> items) {

        if (MobileAppClass.Companion.isTablet() || !fullScreenHelper.isFullScreen()){

            // Current + upcoming list
            scheduleItems = filterUpcoming(items);

            adapter.clear();

            // With three items and a header present, item 0 fills the header and items 1 and 2 go
            // to the list. With one item, or with no header, the whole list is added, so a single
            // item appears in both places. An empty result only clears the adapter and leaves the
            // header as it was.
            if (scheduleItems.size() > 0) {
                showScheduleItem(scheduleItems.get(0));
                if (liveStatus != null && scheduleItems.size() > 1) {
                    adapter.addAll(scheduleItems.subList(1, scheduleItems.size()));
                } else {
                    adapter.addAll(scheduleItems);
                }
            }

            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Keeps items whose end time is at or after now and drops those with a null end date; input
     * order is kept.
     */
    private ArrayList<TribuneScheduleItem> filterUpcoming(final List<TribuneScheduleItem> items) {
        ArrayList<TribuneScheduleItem> list = new ArrayList<>();
        Date now = new Date();

        for (TribuneScheduleItem item : items) {
            Date eventEndDate = LiveEventUtils.Companion.getEventEndDate(item);
            if (eventEndDate != null) {
                if (!eventEndDate.before(now)) {
                    list.add(item);
                }
            }
        }
        return list;
    }


    private void showScheduleItem(TribuneScheduleItem scheduleItem) {

        if (scheduleItem == null)
            return;

        // The background image is set whether or not the event is live; the text fields are filled
        // only when a header exists and the event is on air now.
        boolean playableNow = LiveEventUtils.Companion.isLiveNow(scheduleItem);
        String showImageUrl = scheduleItem.getVideo().getThumbnail();

        LivePlaybackMobileFragment live_playback_fragment = (LivePlaybackMobileFragment) getChildFragmentManager().findFragmentById(R.id.live_playback_fragment);
        if (live_playback_fragment != null) {
            live_playback_fragment.setBackgroundImage(showImageUrl);
        }

        if (liveStatus != null && playableNow) {
            ButterKnife.bind(liveStatus);

            Date startDate = LiveEventUtils.Companion.getEventStartDate(scheduleItem);
            if (startDate != null) {
                MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setLiveEventTimeColors(startTime);
                startTime.setText(LiveEventUtils.Companion.formatTime(startDate));
            }

            String itemTitle = scheduleItem.getVideo().getTitle();

            if(!TextUtils.isEmpty(itemTitle)){
                // The title is shown in lower case; a null or empty title is passed through
                // unchanged.
                itemTitle = itemTitle.toLowerCase();
            }

            showName.setText(itemTitle);

            String episodeNumberText = null;
            String episodeTitleText = null;
            String episodeDetailsText = null;

            int episodeSeason = scheduleItem.getVideo().getEpisodeSeason();
            int episodeNumberInt = scheduleItem.getVideo().getEpisodeNumber();
            String tvRating = scheduleItem.getVideo().getTvRating();

            // A nonzero season gives the episode pattern with season and episode number. Otherwise
            // the TV rating is used, with every pipe removed from the sub-rating: a sub-rating D|L
            // becomes DL and is combined through the rating pattern, while an empty remainder
            // shows the rating alone. Season 0 with no rating clears the text.
            if (episodeSeason != 0) {
                episodeNumberText = getString(R.string.live_tv_mobile_episode_number_pattern, episodeSeason, episodeNumberInt);
            } else if(!TextUtils.isEmpty(tvRating)) {
                String subTvRating = scheduleItem.getVideo().getTvSubRating();
                subTvRating = subTvRating.replaceAll("\\|", "");
                episodeNumberText = TextUtils.isEmpty(subTvRating) ? tvRating : getString(R.string.live_tv_mobile_tv_rating_pattern, tvRating, subTvRating);
            }

            episodeNumber.setText(episodeNumberText);

            episodeTitleText = scheduleItem.getVideo().getEpisodeTitle();

            episodeTitle.setText(episodeTitleText);
            // Empty episode title and description rows are collapsed with GONE rather than left
            // blank.
            episodeTitle.setVisibility(!TextUtils.isEmpty(episodeTitleText) ? View.VISIBLE : View.GONE);

            episodeDetailsText = scheduleItem.getVideo().getDescription();
            episodeDetails.setText(episodeDetailsText);
            episodeDetails.setVisibility(!TextUtils.isEmpty(episodeDetailsText) ? View.VISIBLE : View.GONE);

        }
        // The alarm is set at the end time of every item shown, live or not.
        scheduleAlarm(scheduleItem);
    }

    private void scheduleAlarm(TribuneScheduleItem scheduleItem) {
        Date dateEnd = LiveEventUtils.Companion.getEventEndDate(scheduleItem);
        Intent intent = new Intent();
        intent.setAction("ACTION_LIVE_UPDATE");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action, so
        // each new alarm replaces the previous one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP with an exact time fires at the event's wall-clock end even if the device
            // is asleep.
            AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, dateEnd.getTime(), pendingIntent);
        }
    }

    /**
     * The alarm fires this receiver. Re-running updateSchedule on the cache drops the ended event
     * and promotes the next one to the header, which in turn sets the next alarm; an empty cache
     * is ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (scheduleItems != null && scheduleItems.size() > 0) {
                updateSchedule(scheduleItems);
            }
        }
    };

    @Override
    public void updateUIOnSignOut() {
        // Sign-in state is forwarded to the embedded player when it is attached; both handlers do
        // nothing without it.
        LivePlaybackMobileFragment live_playback_fragment = (LivePlaybackMobileFragment) getChildFragmentManager().findFragmentById(R.id.live_playback_fragment);
        if (live_playback_fragment != null) {
            live_playback_fragment.onSignOut();
        }
    }

    @Override
    public void updateUIOnSignIn() {
        LivePlaybackMobileFragment live_playback_fragment = (LivePlaybackMobileFragment) getChildFragmentManager().findFragmentById(R.id.live_playback_fragment);
        if (live_playback_fragment != null) {
            live_playback_fragment.onSignIn();
        }
    }

    @Override
    protected void handleConfigError(Throwable error) {
        // Obtains the schedule view model that registerConnectivityReceiver needs, so the schedule
        // load starts from here.
        viewModel = ViewModelProviders.of(this).get(TribuneViewModel.class);

        // Skipped when the fragment is no longer attached, since loading needs its context and
        // views.
        if (isAdded()) {
            registerConnectivityReceiver();
        }
    }

    private void unregisterConnectivityReceiver() {
        // Eight feeds: each of two feed names in each of four zones. A new list replaces the
        // static one on every call.
        liveFeeds = new ArrayList<>();
        liveFeeds.add(new LiveFeed("Live Stream", "ET"));
        liveFeeds.add(new LiveFeed("Live Stream", "CT"));
        liveFeeds.add(new LiveFeed("Live Stream", "MT"));
        liveFeeds.add(new LiveFeed("Live Stream", "PT"));
        liveFeeds.add(new LiveFeed("OnAir", "ET"));
        liveFeeds.add(new LiveFeed("OnAir", "CT"));
        liveFeeds.add(new LiveFeed("OnAir", "MT"));
        liveFeeds.add(new LiveFeed("OnAir", "PT"));
    }

    @Override
    public String getManifestType() {
        return "none";
    }

    @Override
    public boolean allowOrientationChange() {
        return true;
    }

    /**
     * Only tablets switch layouts here. In portrait the flag is only recorded, and onViewCreated
     * applies the layout for the current mode after the view is next created.
     */
    @Override
    public void onToggleFullScreen() {

        if (!MobileAppClass.Companion.isTablet()) {
            return;
        }

        // Captured before the helper is flipped, so it holds the mode being entered.
        boolean isNextFullScreen = !fullScreenHelper.isFullScreen();

        // The mode is flipped even in portrait, so onViewCreated later reads the new mode when it
        // applies the layout.
        fullScreenHelper.forceEnableFullscreen(!fullScreenHelper.isFullScreen());

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            toggleFullScreen = true;

            return;
        }

        if (isNextFullScreen) {
            onNetworkAvailable();
        } else {
            exitFullScreenLayout();
        }

        // After the layout change, the activity is updated and the drawer is locked only while in
        // full screen.
        fullScreenHelper.changeFullScreenMode(getBaseActivity());
        getBaseActivity().lockDrawer(fullScreenHelper.isFullScreen());
    }

    /**
     * Pins the player to the parent's top, bottom and right on a black background. The old top and
     * bottom constraints are cleared first so the new connections replace them.
     */
    private void onNetworkAvailable() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(((ConstraintLayout) playerContainer.getParent()));
        constraintSet.clear(R.id.include_layout_mobile_live_player, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.include_layout_mobile_live_player, ConstraintSet.TOP);
        constraintSet.connect(R.id.include_layout_mobile_live_player, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.include_layout_mobile_live_player, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.include_layout_mobile_live_player, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        playerContainer.setBackgroundColor(Color.BLACK);
        if (getPlaybackFragment() != null) {
            getPlaybackFragment().updateFullScreenIconState();
        }
        constraintSet.applyTo(((ConstraintLayout) playerContainer.getParent()));
    }

    /**
     * Places the player between the bottom of the title and the top of the guideline on a
     * transparent background, again clearing the old top and bottom constraints first.
     */
    private void exitFullScreenLayout() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(((ConstraintLayout) playerContainer.getParent()));
        constraintSet.clear(R.id.include_layout_mobile_live_player, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.include_layout_mobile_live_player, ConstraintSet.TOP);
        constraintSet.connect(R.id.include_layout_mobile_live_player, ConstraintSet.TOP, R.id.title, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.include_layout_mobile_live_player, ConstraintSet.BOTTOM, R.id.guideline, ConstraintSet.TOP);

        playerContainer.setBackgroundColor(Color.TRANSPARENT);
        if (getPlaybackFragment() != null) {
            getPlaybackFragment().updateFullScreenIconState();
        }
        constraintSet.applyTo(((ConstraintLayout) playerContainer.getParent()));
    }

    /**
     * Saved and restored by the Icepick helper class; true means a tablet toggle happened in
     * portrait and its layout still has to be applied.
     */
    @State
    boolean toggleFullScreen = false;

    private LivePlaybackMobileFragment getPlaybackFragment() {
        return (LivePlaybackMobileFragment) getChildFragmentManager().findFragmentById(R.id.live_playback_fragment);
    }

    /**
     * Java-serializes the whole list, so each TribuneScheduleItem must be serializable. Otherwise
     * the IOException is logged and null is returned, and nothing is saved.
     */
    private byte[] serializeSchedule() {
        byte[] data = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            if (scheduleItems != null) {
                bos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(bos);
                oos.writeObject(scheduleItems);
                oos.flush();
                data = bos.toByteArray();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The streams are closed only if they were created; a close failure is logged and the
            // already-built data is still returned.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Returns null on any read or class failure, which onCreate treats as having no cache.
     */
    private ArrayList<TribuneScheduleItem> deserializeSchedule(byte[] data) {
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        ArrayList<TribuneScheduleItem> schedule = null;
        try {
            bis = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(bis);
            schedule = (ArrayList<TribuneScheduleItem>) ois.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return schedule;
    }

}
