package com.dravetec.core.model.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreTestApp;
import com.dravetec.core.adobe.BaseAdobeHelper;
import com.dravetec.core.adobe.PremierStatus;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.um.schema.AmcUser;
import com.dravetec.core.utils.Util;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the user is entitled to: the entitlement the sign-in state maps to, premier status, the
 * account's voyager rules, and the playback window a post is open in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CoreTestApp.class)
public class EntitlementRulesTest {

    /**
     * The test app's auth model is process-wide, so it is reset after each test.
     */
    private final CoreTestApp.TestAuthModel auth = CoreTestApp.auth;

    @After
    public void signOut() {
        auth.reset();
    }

    /** A sign-in needs a provider or voyager session; voyager wins over the other premiere kinds. */
    @Test
    public void entitlementFollowsTheSignInAndPremierState() {
        assertEquals(AuthEntitlements.amc_unauth, auth.getEntitlements());
        auth.setSignedIn(true);
        auth.setPremiere(true);
        // Premiere without a provider session stays unauthorized.
        assertEquals(AuthEntitlements.amc_unauth, auth.getEntitlements());
        auth.setPremiere(false);
        auth.setAdobeSignedIn(true);
        // A provider sign-in gives the TV-everywhere entitlement.
        assertEquals(AuthEntitlements.amc_tve, auth.getEntitlements());
        auth.setPremiere(true);
        // Premiere through the provider.
        assertEquals(AuthEntitlements.amc_premiere_mvpd, auth.getEntitlements());
        auth.setAmcnPremiere(true);
        // AMCN premiere outranks provider premiere.
        assertEquals(AuthEntitlements.amc_premiere_amcn, auth.getEntitlements());
        auth.setVoyager(true);
        // Voyager outranks both.
        assertEquals(AuthEntitlements.amc_premiere_amcn_voyager, auth.getEntitlements());
    }

    @Test
    public void voyagerRulesReadTheAccountSubscriptions() {
        List<AmcUser.Subscription> active = subscriptions("amc_premiere_amcn_voyager", "active");
        List<AmcUser.Subscription> lapsed = subscriptions("amc_premiere_amcn_voyager", "cancelled");
        List<AmcUser.Subscription> premiere = subscriptions("amc_premiere_amcn", "active");

        assertTrue(AmcUser.Companion.isVoyager(active));
        assertFalse(AmcUser.Companion.isVoyager(lapsed));
        // An account with no subscriptions is eligible for voyager.
        assertTrue(AmcUser.Companion.isVoyagerEligible(null));
        // A lapsed voyager subscription makes the account eligible again, but not AMC eligible; an
        // active premiere subscription rules voyager out.
        assertTrue(AmcUser.Companion.isVoyagerEligible(lapsed));
        assertFalse(AmcUser.Companion.isVoyagerEligible(premiere));
        assertFalse(AmcUser.Companion.isAmcEligible(lapsed));
        assertTrue(AmcUser.Companion.isAmcEligible(premiere));
        // A round trip through JSON keeps the entitlement id.
        assertEquals(active.get(0).getEntitlementId(),
                AmcUser.Companion.subscriptionsFromJson(AmcUser.Companion.subscriptionsToJson(active)).get(0).getEntitlementId());
    }

    /** Premier means the config's ad-free resource (nested or top level) is among the authorized ones. */
    @Test
    public void premierMeansTheAdFreeResourceIsAuthorized() {
        // The ad-free resource is read here from app_keys.adobe in the config.
        AppClass.get().setConfig(new Gson().fromJson(
                "{\"app\":{\"app_keys\":{\"adobe\":{\"resource_adfree\":\"WETV-ADFREE\"}}}}", Config.class));
        assertTrue(new PremierStatus(Arrays.asList("WETV", "WETV-ADFREE")).isPremierUser());
        assertFalse(new PremierStatus(Arrays.asList("WETV")).isPremierUser());
        // A null resource list is simply not premier.
        assertFalse(new PremierStatus(null).isPremierUser());
        // Equality ignores the order of resources but not their number.
        assertEquals(new PremierStatus(Arrays.asList("A", "B")), new PremierStatus(Arrays.asList("B", "A")));
        assertNotEquals(new PremierStatus(Arrays.asList("A")), new PremierStatus(Arrays.asList("A", "B")));
        // An unknown code such as 99 falls back to unauth.
        assertEquals(BaseAdobeHelper.AuthState.unauth, BaseAdobeHelper.AuthState.findAuthState(99));
        assertTrue(BaseAdobeHelper.AuthState.premiere_timed_out.isPremierState());
        assertFalse(BaseAdobeHelper.AuthState.potpremiere.isPremierState());
    }

    /** Both bounds are exclusive epoch seconds; a missing end never closes; no attached post never plays. */
    @Test
    public void postPlaysOnlyInsideItsPlaybackWindow() {
        // In seconds, because the window fields are epoch seconds.
        long now = System.currentTimeMillis() / 1000;
        // An empty end means the window never closes.
        assertTrue(playable(now - 100, ""));
        assertTrue(playable(now - 100, String.valueOf(now + 100)));
        // An end in the past closes the window.
        assertFalse(playable(now - 100, String.valueOf(now - 10)));
        // A start in the future has not opened yet.
        assertFalse(playable(now + 100, ""));
        // A post with no attached part never plays.
        assertFalse(Util.isPostPlayableForCurrentUserState(new Gson().fromJson("{}", Post.class), AuthEntitlements.amc_tve));
    }

    private static boolean playable(long start, String end) {
        // The bounds go in as strings, the way the feed carries them.
        Post post = new Gson().fromJson("{\"attached\":{\"meta\":{\"amcn_field_playback_states_windows_start\":\"" + start
                + "\",\"amcn_field_playback_states_windows_end\":\"" + end + "\"}}}", Post.class);
        return Util.isPostPlayableForCurrentUserState(post, AuthEntitlements.amc_tve);
    }

    private static List<AmcUser.Subscription> subscriptions(String entitlement, String status) {
        return AmcUser.Companion.subscriptionsFromJson("[{\"entitlementId\":\"" + entitlement + "\",\"status\":\"" + status + "\"}]");
    }
}
