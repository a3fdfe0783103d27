package com.npaw.youbora.lib6.persistence;

import static org.junit.Assert.assertEquals;

import com.npaw.youbora.lib6.persistence.dao.EventDAOImpl;
import com.npaw.youbora.lib6.persistence.entity.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDAOImplTest {

    @Test
    public void offlineEventsAreKeptPerViewUntilThatViewIsDeleted() {
        // The database must be initialised before the DAO instance is taken.
        AppDatabaseSingleton.init(RuntimeEnvironment.getApplication());
        EventDAOImpl dao = EventDAOImpl.getInstance();

        // The last argument is the offline view the event belongs to: two events for view 7 and
        // one for view 8.
        dao.insertNewEvent(new Event(0, "[{\"request\":\"start\"}]", 0, 7));
        dao.insertNewEvent(new Event(0, "[{\"request\":\"stop\"}]", 0, 7));
        dao.insertNewEvent(new Event(0, "[{\"request\":\"start\"}]", 0, 8));

        List<String> view7 = new ArrayList<>();
        for (Event event : dao.getByOfflineId(7)) {
            view7.add(event.getJsonEvents());
        }
        // A view's events come back in the order they were inserted.
        assertEquals(List.of("[{\"request\":\"start\"}]", "[{\"request\":\"stop\"}]"), view7);
        // The first and last ids are the lowest and highest views still held.
        assertEquals(7, dao.getFirstId());
        assertEquals(8, dao.getLastId());

        // Returns the count removed: view 7's two events. View 8's event stays and becomes the
        // first.
        assertEquals(2, dao.deleteEvents(7));
        assertEquals(1, dao.getAll().size());
        assertEquals(8, dao.getFirstId());
    }
}
