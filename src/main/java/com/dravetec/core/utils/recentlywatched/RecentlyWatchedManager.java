package com.dravetec.core.utils.recentlywatched;

import android.content.SharedPreferences;

import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds recently watched items keyed by pid, oldest first, persisted as a JSON array in
 * SharedPreferences under "recently_watched".
 */
public class RecentlyWatchedManager {

    private final static String tag = RecentlyWatchedManager.class.getSimpleName();
    public static final String NEED_TO_RESUME = "need_to_resume";
    public static final String WAS_RESTARTED = "was_restarted";

    private final Map<String, RecWatchedItem> recentlyWatchedMap;
    private static RecentlyWatchedManager instance;
    private SharedPreferences preferences;
    private Gson gson = new Gson();

    private Type itemType = new TypeToken<LinkedHashSet<RecWatchedItem>>() {
    }.getType();

    /**
     * sp is used only on the first call. Later calls return the existing instance whatever
     * preferences are passed.
     */
    public static RecentlyWatchedManager getInstance(SharedPreferences sp) {
        if (instance == null) {
            instance = new RecentlyWatchedManager(sp);
        }
        return instance;
    }

    protected RecentlyWatchedManager(SharedPreferences sp) {

        preferences = sp;
        // An empty string means nothing has been stored yet. When loading, array order becomes map
        // order, and a repeated pid keeps its first position but takes the later value.
        String json = preferences.getString("recently_watched", "");
        Map<String, RecWatchedItem> test = json.isEmpty()
                ? new LinkedHashMap<>()
                : toLinkedMap(gson.fromJson(json, itemType));

        // Wrapped so that single map calls from different threads do not interleave.
        recentlyWatchedMap = Collections.synchronizedMap(test);

        Logger.d(tag, "Recently watched set " + recentlyWatchedMap.values().toString());
    }

    /**
     * Determines whether user has recently watched something.
     *
     * @return 'true' if user has recently watched something.
     */
    public boolean isSomethingToContinueWatch() {
        return !getRecentlyWatched().isEmpty();
    }

    /**
     * Extracting the keyset from map and reversing it.
     *
     * @return pin list of resently watched items
     */
    public List<String> getRecentlyWatched() {

        // The map is oldest first, so reversing gives newest first. The list is cut to 10 before
        // empty pins are removed, so it can hold fewer than 10. With 12 keys, the 10 newest
        // remain.
        List<String> pinList = new ArrayList<>(recentlyWatchedMap.keySet());
        Collections.reverse(pinList);

        if (pinList.size() > 10) {

            pinList = pinList.subList(0, 10);
        }
        pinList.removeAll(Collections.singleton(""));
        return pinList;
    }

    /**
     * Puts the post into recently watched and persist it.
     *
     * @param recentlyWatched item representing recently watched
     */
    public synchronized void addRecentlyWatched(RecWatchedItem recentlyWatched) {
        // Removing first matters: putting an existing key keeps its old place in a LinkedHashMap,
        // so without the removal a rewatched item would not move to the newest end.
        recentlyWatchedMap.remove(recentlyWatched.getPid());
        recentlyWatchedMap.put(recentlyWatched.getPid(), recentlyWatched);

        // Only store 50 items
        if (recentlyWatchedMap.size() > 50) {
            String key = recentlyWatchedMap.keySet().iterator().next();
            recentlyWatchedMap.remove(key);
        }
        persist();
    }

    public void addRecentlyWatched(RecWatchedItem recentlyWatchedItem, Runnable onVideoAdded) {
        // The callback runs before the item is stored.
        onVideoAdded.run();
        addRecentlyWatched(recentlyWatchedItem);
    }


    /**
     * @param postPid the post that to be removed from recently watched
     */

    public synchronized void removeFromRecentlyWatched(String postPid) {

        // Persists and logs only when the pid was actually present.
        if (recentlyWatchedMap.remove(postPid) != null) {
            persist();
            Logger.d(tag, "Removed from recently watched " + postPid);
        }
    }

    public void removeFromRecentlyWatched(Post post, Runnable onVideoRemoved) {
        // A null post is ignored and the callback is not run.
        if (post != null) {
            onVideoRemoved.run();
            removeFromRecentlyWatched(ExtensionsKt.getPostPid(post));
        }
    }

    /**
     * @param postPin the pin of the post to be retrieved
     * @return post whose data kept in recently watched
     */

    public RecWatchedItem getRecentlyWatchedByPid(String postPin) {

        return recentlyWatchedMap.get(postPin);
    }

    /**
     * Sorts the param item list based on the index of the pin
     * in the list of recentley watched
     *
     * @param items the items to be sorted
     * @return sorted param item list
     */

    public List<Post> sortRecentlyWatchedVideos(List<Post> items) {

        final List<String> pinList = getRecentlyWatched();

        // Sorts the given list in place and returns that same list. Posts outside the 10 newest
        // get index -1 and sort before all recent ones. Recent ones follow newest first. The sort
        // is stable, so unmatched posts keep their relative order.
        Collections.sort(items, (l, r) -> comparePostsByRecency(pinList, l, r));

        return items;
    }

    /**
     * Key function for sorting comparator. Positions within recently watched pin list are concrete
     * values for Integer.compare. Strategy enforces ordering of items according to expected result.
     *
     * @param pinList pins of posts in order for recently watched
     * @param l       lhs param to be compared
     * @param r       rhs param to be compared
     * @return indicates less than (-1), equals(0), greater than(1) relation
     */

    private static int comparePostsByRecency(List<String> pinList, Post l, Post r) {

        int lPosition = pinList.indexOf(ExtensionsKt.getPostPid(l));
        int rPosition = pinList.indexOf(ExtensionsKt.getPostPid(r));

        return Integer.compare(lPosition, rPosition);
    }

    /**
     * Wipes out watching progress.
     * Useful for when the user wants to explicitly start over a video.
     * Also for repair of watching history if something goes off in progression.
     */
    public void clearHistory() {
        recentlyWatchedMap.clear();
        Logger.d(tag, "Viewing history cleared");

        // commit() writes synchronously, so the empty list is stored before this returns.
        String json = gson.toJson(recentlyWatchedMap.values(), itemType);
        preferences.edit().putString(getPreferenceKey(), json).commit();
    }

    private Map<String, RecWatchedItem> toLinkedMap(Set<RecWatchedItem> set) {

        Observable<RecWatchedItem> observable = Observable.fromIterable(set);

        return observable
                .<LinkedHashMap<String, RecWatchedItem>>collectInto(new LinkedHashMap<>(), (initMap, initItem)
                        -> initMap.put(initItem.getPid(), initItem))
                .blockingGet();

    }

    /**
     * Persists the contents of list
     */

    private void persist() {
        // Values are written in map order, oldest first, so reloading restores the same recency
        // order. apply() writes asynchronously.
        String json = gson.toJson(recentlyWatchedMap.values(), itemType);

        preferences.edit().putString("recently_watched", json).apply();
    }

    /**
     * Returns "recently_watched" by default; subclasses may override it.
     */
    protected String getPreferenceKey() {
        return "recently_watched";
    }
}
