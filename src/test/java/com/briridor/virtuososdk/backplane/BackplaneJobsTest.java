package com.briridor.virtuososdk.backplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.briridor.virtuososdk.SdkHost;
import com.briridor.virtuososdk.client.SubscriptionObserver;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.RecordedRequest;
import sdkservers.BackplaneServer;

/** Registering the device with the backplane stand-in, and how each request is signed. */
@RunWith(RobolectricTestRunner.class)
public class BackplaneJobsTest {

    private static final String PUBLIC_KEY = "public-key-1";
    private static final String PRIVATE_KEY = "private-key-1";

    private BackplaneServer backplane;
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        backplane = new BackplaneServer().start();
        host = new SdkHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
        backplane.stop();
    }

    private RecordedRequest await(String name) throws InterruptedException {
        for (int i = 0; i < 400 && backplane.request(name) == null; i++) {
            SdkHost.idle();
            Thread.sleep(25);
        }
        return backplane.request(name);
    }

    private static String hmacHex(String key, String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test(timeout = 60000)
    public void startupRegistersTheDeviceWithSignedRequests() throws Exception {
        // Virtuoso.startup hands its arguments on as (url, user, external device id, public key, private key)
        host.virtuoso.startup(new URL(backplane.url()), "user-1", "device-1", PUBLIC_KEY, PRIVATE_KEY, null);
        RecordedRequest validate = await("/Subscriptions/client/validate");
        RecordedRequest register = await("/Analytics/client/register");
        assertNotNull(validate);
        assertNotNull(register);

        String body = register.getBody().readUtf8();
        JSONObject header = new JSONObject(body).getJSONObject("request_header");
        assertEquals(Base64.encodeToString(PUBLIC_KEY.getBytes(), Base64.NO_WRAP), header.getString("key"));
        assertEquals("register", new JSONObject(body).getString("action"));

        // sig = hex(HMAC-SHA256(private key, "POST\nhost\nurl\nbody\n" + base64(private key)))
        String url = "http://" + register.getHeader("Host") + register.getPath().substring(0, register.getPath().indexOf('?'));
        String base = "POST\n" + register.getHeader("Host") + "\n" + url + "\n" + body + "\n"
                + Base64.encodeToString(PRIVATE_KEY.getBytes(), Base64.NO_WRAP);
        assertEquals(hmacHex(PRIVATE_KEY, base), register.getRequestUrl().queryParameter("sig"));
    }

    @Test(timeout = 90000)
    public void aSyncWithoutALicenceLeavesTheSessionInvalid() throws Exception {
        host.startUp(backplane, PUBLIC_KEY, PRIVATE_KEY);
        BackplaneSettings settings = BackplaneSettings.getInstance(host.context, SdkHost.AUTHORITY);
        // the clock is trusted from the heartbeat's Date header
        assertNotNull(backplane.request("/Subscriptions/client/heartbeat"));
        host.virtuoso.getBackplane().sync();
        assertNotNull(await("/Analytics/client/sync"));
        for (int i = 0; i < 200 && settings.getBackplaneAuthenticationStatus() != 3; i++) {
            SdkHost.idle();
            Thread.sleep(25);
        }
        // the stand-in issues no licence: authenticated with an invalid licence, no valid session
        assertEquals(3, settings.getBackplaneAuthenticationStatus());
        assertFalse(settings.hasValidSession());
    }

    @Test(timeout = 90000)
    public void aSyncPushWithoutExtrasSyncsTheDevice() throws Exception {
        host.startUp(backplane, PUBLIC_KEY, PRIVATE_KEY);
        assertNull(backplane.request("/Analytics/client/sync"));
        host.service.onStartCommand(new Intent("virtuoso.intent.action.BACKPLANE_SYNC_DEVICE"), 0, 2);
        assertNotNull(await("/Analytics/client/sync"));
    }

    @Test(timeout = 90000)
    public void subscribingToAFeedIsSentKeptAndReported() throws Exception {
        host.startUp(backplane, PUBLIC_KEY, PRIVATE_KEY);
        final List<String> results = new CopyOnWriteArrayList<String>();
        host.virtuoso.addObserver(new SubscriptionObserver() {
            @Override public void onSubscribe(int result, String feed) { results.add(result + ":" + feed); }
        });
        host.virtuoso.subscribe("feed-1", 5, true, -1, false);

        JSONObject body = new JSONObject(await("/Subscriptions/client/subscribe").getBody().readUtf8());
        assertEquals("feed-1", body.getString("feed"));
        assertEquals(5, body.getInt("max_assets"));
        assertTrue(body.getBoolean("auto_delete"));
        // no limit is sent as the largest int
        assertEquals(Integer.MAX_VALUE, body.getLong("max_bitrate"));
        Assets.Feeds feeds = ((Assets) host.virtuoso.getAssetManager()).getFeeds();
        for (int i = 0; i < 200 && (results.isEmpty() || feeds.get("feed-1").isNew()); i++) {
            SdkHost.idle();
            Thread.sleep(25);
        }
        assertEquals("[0:feed-1]", results.toString());
        assertEquals(5, feeds.get("feed-1").getMaxItems());
        assertTrue(feeds.hasSubscriptions());
    }

    @Test(timeout = 90000)
    public void theEventsSentAreDroppedFromTheStore() throws Exception {
        host.startUp(backplane, PUBLIC_KEY, PRIVATE_KEY);
        EventInstance store = new EventInstance(host.context, SdkHost.AUTHORITY);
        assertTrue(store.getEvents().stream().anyMatch(event -> "reset".equals(event.name())));

        new LogEvents(host.context, SdkHost.AUTHORITY).executeToJson(host.context, new Bundle());
        assertTrue(store.getEvents().stream().noneMatch(event -> "reset".equals(event.name())));
    }

    /**
     * The stored events go up with LogEvents after a sync the licence allows, and when the device
     * unregisters, which needs no licence: that is the path taken here.
     */
    @Test(timeout = 90000)
    public void theStoredEventsAreUploadedWhenTheDeviceUnregisters() throws Exception {
        host.startUp(backplane, PUBLIC_KEY, PRIVATE_KEY);
        host.virtuoso.getBackplane().unregister();

        JSONArray events = new JSONObject(await("/Analytics/client/logevents").getBody().readUtf8()).getJSONArray("events");
        JSONObject reset = null;
        for (int i = 0; i < events.length(); i++) {
            if ("reset".equals(events.getJSONObject(i).getString("event_name"))) reset = events.getJSONObject(i);
        }
        // registering a fresh install logged it
        assertNotNull(events.toString(), reset);
        assertEquals("install", reset.getJSONObject("event_data").getString("sData"));
        RecordedRequest deregister = null;
        for (int i = 0; i < 200 && deregister == null; i++) {
            for (RecordedRequest r : backplane.requests()) {
                if (r.getPath().contains("/Analytics/client/register") && r.getBody().clone().readUtf8().contains("\"deregister\"")) deregister = r;
            }
            SdkHost.idle();
            Thread.sleep(25);
        }
        assertNotNull(deregister);
    }
}
