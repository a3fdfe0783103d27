package com.meltanix.mobile.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages reach Leanplum's handler only when they carry lp_version. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The same bundle is sent twice, and the only change between the two sends is the added
     * lp_version.
     */
    @Test
    public void onlyLeanplumMessagesBecomeNotifications() {
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        data.putString("lp_message", "New episode tonight");
        // The notification is posted on the channel this JSON describes, which is why its id
        // "news" is checked below.
        data.putString("lp_channel", "{\"id\":\"news\",\"name\":\"News\",\"importance\":3}");

        service.onMessageReceived(new RemoteMessage(data));
        // Without lp_version, nothing is posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        data.putString("lp_version", "1");
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("news", notification.getChannelId());
        assertEquals("New episode tonight", shadowOf(notification).getContentText().toString());
    }
}
