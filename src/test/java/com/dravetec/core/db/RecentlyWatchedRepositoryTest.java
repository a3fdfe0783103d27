package com.dravetec.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravetec.core.CoreTestApp;
import com.dravetec.core.utils.recentlywatched.RecWatchedItem;

import java.util.Arrays;
import java.util.concurrent.Callable;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Recently watched videos in the app's Room database, through the repository the app binds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class RecentlyWatchedRepositoryTest {

    @BeforeClass
    public static void mainThreadResultsOnTheCaller() {
        // Work observed on the main-thread scheduler runs on the calling thread instead, so
        // blocking calls get their results without the main Looper running.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    private final RecentlyWatchedRepository repository = KoinJavaComponent.get(RecentlyWatchedRepository.class);

    /** One row per pid, updated in place; newest first; removal only clears the flag. */
    @Test
    public void watchedVideosAreKeptOncePerPidNewestFirst() throws Exception {
        repository.add(item("WETV1", 1, 10, 100));
        await(() -> repository.getCount().blockingGet() == 1);
        // The 5 ms gaps give each write a later watch time, which the newest-first order relies
        // on.
        Thread.sleep(5);
        repository.add(item("WETV2", 2, 20, 200));
        await(() -> repository.getCount().blockingGet() == 2);

        Thread.sleep(5);
        // The same pid again updates the row in place: the count stays 2, and the stored duration
        // of 100 is kept over the 0 given here.
        repository.add(item("WETV1", 1, 50, 0));
        await(() -> repository.getRecentlyWatched("WETV1").blockingGet().getWatchedPosition() == 50);
        PostProgram first = repository.getRecentlyWatched("WETV1").blockingGet();
        assertEquals(100, first.getDuration());
        assertEquals(Integer.valueOf(2), repository.getCount().blockingGet());
        // WETV1 comes first because it was watched last.
        assertEquals(Arrays.asList("WETV1", "WETV2"), repository.getRecWatchedPidsFromDb().blockingGet());

        repository.delete("WETV1");
        await(() -> repository.getCount().blockingGet() == 1);
        // The row is still there; only its recently-watched flag is cleared.
        assertFalse(repository.getRecentlyWatched("WETV1").blockingGet().isRecentlyWatched());
        assertEquals(Arrays.asList("WETV2"), repository.getRecWatchedPidsFromDb().blockingGet());
    }

    private static RecWatchedItem item(String pid, long postId, long position, long duration) {
        RecWatchedItem item = new RecWatchedItem();
        item.setPid(pid);
        item.setPostId(postId);
        item.setWatchedPosition(position);
        item.setDuration(duration);
        return item;
    }

    /** The repository writes on Rx's io threads; this waits for the write to show. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Waits at most five seconds, checking every 10 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            // Fails the test if the write has not shown by then.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
