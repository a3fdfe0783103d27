package com.briridor.virtuososdk.backplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.util.Base64;

import com.briridor.virtuososdk.SdkHost;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;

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
        host.virtuoso.startup(new URL(backplane.url()), "user-1", "device-1", PUBLIC_KEY, PRIVATE_KEY, null);
        await("/Analytics/client/register");
        BackplaneSettings settings = BackplaneSettings.getInstance(host.context, SdkHost.AUTHORITY);
        // requests other than register and validate wait for the clock, which the heartbeat's Date header sets
        for (int i = 0; i < 400 && backplane.request("/Analytics/client/sync") == null; i++) {
            if (i % 40 == 0 && settings.getBackplaneAuthenticationStatus() >= 1) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
                host.virtuoso.getBackplane().sync();
            }
            SdkHost.idle();
            Thread.sleep(25);
        }
        assertNotNull(backplane.request("/Subscriptions/client/heartbeat"));
        assertNotNull(backplane.request("/Analytics/client/sync"));
        for (int i = 0; i < 200 && settings.getBackplaneAuthenticationStatus() != 3; i++) {
            SdkHost.idle();
            Thread.sleep(25);
        }
        // the stand-in issues no licence: authenticated with an invalid licence, no valid session
        assertEquals(3, settings.getBackplaneAuthenticationStatus());
        assertFalse(settings.hasValidSession());
    }
}
