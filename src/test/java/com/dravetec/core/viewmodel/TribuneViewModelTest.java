package com.dravetec.core.viewmodel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravetec.core.CoreTestApp;
import com.dravetec.core.api.TribuneConstants;
import com.dravetec.core.api.response.TribuneResponse;

import io.reactivex.observers.DisposableSingleObserver;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The live schedule: the Dagger-built schedule client asks the schedule feed on the host and
 * network path AppClass names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class TribuneViewModelTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class, since the single test here only reads from the running
        // server.
        CoreTestApp.startContentServer();
    }

    @Test
    public void scheduleComesForTheAskedDays() throws Exception {
        Map<String, String> query = new HashMap<>();
        query.put(TribuneConstants.PARAM_TIME_ZONE, "EST");
        // The range covers today and tomorrow by the JVM's default zone, so the feed is asked for
        // two days of schedule.
        query.put(TribuneConstants.PARAM_FROM_DATE, LocalDate.now().toString());
        query.put(TribuneConstants.PARAM_TO_DATE, LocalDate.now().plusDays(1).toString());
        // Capacity 1: only one callback is expected to run. add() would throw
        // IllegalStateException if a second result arrived.
        BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);

        new TribuneViewModel(RuntimeEnvironment.getApplication()).loadSchedule(TribuneConstants.VALUE_FEED_LIVE_STREAM, query,
                new DisposableSingleObserver<TribuneResponse>() {
                    @Override
                    public void onSuccess(TribuneResponse response) {
                        result.add(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error goes into the queue as well, so the assert below prints it at
                        // once instead of waiting out the timeout.
                        result.add(e);
                    }
                });

        // Returns null after 30 s if neither callback ran. The instanceof check then fails with
        // "null" as its message.
        Object answer = result.poll(30, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer), answer instanceof TribuneResponse);
        TribuneResponse schedule = (TribuneResponse) answer;
        assertFalse(schedule.getScheduleItem().isEmpty());
        assertFalse(schedule.getScheduleItem().get(0).getVideo().getTitle().isEmpty());
    }
}
