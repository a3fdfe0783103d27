/*
 * Saves a per-content playback position into the recently watched store while a video plays.
 * startBookmarkSaver turns a stream of positions into at most one save per 20-second window,
 * delivered on the main thread. manageBookmark decides between saving and clearing the entry, and
 * stopBookmarkSaver disposes the subscription and can remove the entry. The content id is fixed
 * per instance, and a null id makes every save and clear a no-op.
 */
package com.dravetec.core.ui.videoplayer;

import android.preference.PreferenceManager;

import com.dravetec.core.AppClass;
import com.dravetec.core.utils.recentlywatched.RecWatchedItem;
import com.dravetec.core.utils.recentlywatched.RecentlyWatchedManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlaybackBookmarkManager {

    /**
     * The duration is read on each emitted position and again when a save runs, so it may change
     * while the saver is active.
     */
    public interface DurationCallback{
        long getDuration();
    }

    private String contentPid;
    private Disposable bookmarkSubscription;

    public PlaybackBookmarkManager(String contentPid){
        this.contentPid = contentPid;
    }

    public void startBookmarkSaver(Observable<Long> savePositionObservable, DurationCallback durationCallback){
        // Positions outside the open range between 0 and the duration are dropped, and the rest
        // are grouped into 20-second windows. Empty windows are skipped, and only the last
        // position of each window is saved; for example, positions 1000, 1100 up to 20900 in one
        // window save only 20900. An error is printed and ends the subscription.
        bookmarkSubscription = savePositionObservable
                .filter(v -> shouldBookmark(durationCallback, v))
                .buffer(20, TimeUnit.SECONDS)
                .filter(PlaybackBookmarkManager::hasItems)
                .map(PlaybackBookmarkManager::lastItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onBookmarkTick(durationCallback, v), Throwable::printStackTrace);
    }

    private static boolean hasItems(List v) throws Exception {
        return !v.isEmpty();
    }

    private static Long lastItem(List v) throws Exception {
        return (Long) v.get(v.size() - 1);
    }

    private boolean shouldBookmark(DurationCallback durationCallback, Long v) throws Exception {
        return isInProgress(v, durationCallback.getDuration());
    }

    private void onBookmarkTick(DurationCallback durationCallback, Long position) throws Exception {
        manageBookmark(position, durationCallback.getDuration());
    }

    public void stopBookmarkSaver(boolean removeCurrentBookmark){
        if (bookmarkSubscription != null && !bookmarkSubscription.isDisposed())
            bookmarkSubscription.dispose();
        if (removeCurrentBookmark){
            if (contentPid != null)
                RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(AppClass.get())).removeFromRecentlyWatched(contentPid);
        }
    }

    /**
     * Saves when the position is above 0 and below the duration, and clears only when the position
     * equals the duration exactly. A position of 0, or one past the duration, leaves the stored
     * entry untouched.
     */
    public void manageBookmark(long currentPosition, long duration) {
        if (contentPid == null)
            return;

        if (isInProgress(currentPosition, duration)) {
            saveBookmark(currentPosition, duration);
        } else if (currentPosition == duration) {
            clearBookmark();
        }
    }

    private void saveBookmark(long currentPosition, long duration) {
        RecWatchedItem item = new RecWatchedItem();
        item.setPid(contentPid);
        item.setDuration(duration);
        item.setWatchedPosition(currentPosition);
        RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(AppClass.get())).addRecentlyWatched(item);
    }

    private void clearBookmark() {
        RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(AppClass.get())).removeFromRecentlyWatched(contentPid);
    }

    /**
     * With a duration of 0 or less, no position qualifies.
     */
    private boolean isInProgress(long position, long duration) {
        return position > 0 && position < duration;
    }

}
