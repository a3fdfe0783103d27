package com.dravetec.core.model.amcn.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.CoreTestApp;
import com.dravetec.core.model.amcn.Environment;
import com.dravetec.core.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The feeds API client against the stand-in server: its address, the v1/v2 endpoint choice with
 * the config's hard-coded endpoints, and the default query arguments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AmcnFeedsModelTest {

    @BeforeClass
    public static void startServer() {
        CoreTestApp.startContentServer();
    }

    @After
    public void backToV1() {
        // The feeds flag, the environment and the auth model are process-wide. Each test puts them
        // back so the next one starts at v1 and prod.
        CoreAppClass.Companion.setV2FeedsEnabled(false);
        CoreAppClass.Companion.setEnvironment(Environment.prod);
        CoreTestApp.auth.reset();
    }

    @Test
    public void baseUrlNamesTheChannelAndTheEnvironment() {
        // The host names the channel; prod adds no prefix.
        assertEquals("https://wetv-api-br.svc.ds.example/", AmcnFeedsModelImplKtKt.getBaseUrl());
        CoreAppClass.Companion.setEnvironment(Environment.stage);
        // The environment is read on each call, so the change shows at once.
        assertEquals("https://stage-wetv-api-br.svc.ds.example/", AmcnFeedsModelImplKtKt.getBaseUrl());
    }

    /** v2 asks the config's hard-coded playlist; an empty one, or v1, asks the v1 related feed. */
    @Test
    public void relatedVideosFollowTheHardcodedEndpointOnlyUnderV2() {
        String pid = AmcnFeedsModelImpl.INSTANCE.getContent("video_episodes", null).blockingGet()
                .getMetaData().getFirstPostOrNull().getMeta().getAmcnFieldVideoPid();
        // Under v1 this endpoint is ignored, so related posts still come.
        useConfig("{\"api\":{\"hardcoded_endpoints\":{\"playlist\":\"v9/public/nowhere\"}}}");
        assertFalse(AmcnFeedsModelImpl.INSTANCE.getRelated(pid).blockingGet().getMetaData().getPosts().isEmpty());

        CoreAppClass.Companion.setV2FeedsEnabled(true);
        try {
            // Under v2 the request goes to v9/public/nowhere, which the server answers with 404;
            // the error message carries that status.
            AmcnFeedsModelImpl.INSTANCE.getRelated(pid).blockingGet();
            fail("the hard-coded endpoint was not asked");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
        }

        // An empty endpoint falls back to the v1 related feed, even with v2 on.
        useConfig("{\"api\":{\"hardcoded_endpoints\":{\"playlist\":\"\"}}}");
        assertFalse(AmcnFeedsModelImpl.INSTANCE.getRelated(pid).blockingGet().getMetaData().getPosts().isEmpty());
    }

    /** The search terms endpoint is the last segment of the config's URL; the answer is a map. */
    @Test
    public void searchTermsComeAsListsPerKind() {
        // The search terms address comes from the config, so the config is loaded first.
        AmcnFeedsModelImpl.INSTANCE.getConfig().blockingGet();
        HashMap<String, ArrayList<String>> terms = AmcnFeedsModelImpl.INSTANCE.getSearchTerms(false).blockingGet();
        assertTrue(terms.keySet().containsAll(java.util.Arrays.asList("shows", "movies", "genres")));
        assertFalse(terms.get("shows").isEmpty());
    }

    /** device, restricted and publish_state are written last, over the caller's values. */
    @Test
    public void defaultArgumentsFollowThePremierState() {
        Map<String, String> extra = new HashMap<>();
        extra.put("device", "tv");
        extra.put("publish_state", "public");
        extra.put("show", "a");

        // true is the premier state: device becomes "android" and publish_state becomes
        // "restricted", while the caller's other keys, such as "show", are kept.
        Map<String, String> premier = Util.INSTANCE.getDefaultArguments(extra, true);
        assertEquals("android", premier.get("device"));
        assertEquals("true", premier.get("restricted"));
        assertEquals("restricted", premier.get("publish_state"));
        assertEquals("a", premier.get("show"));
        // Outside the premier state publish_state is "public"; a null map of extra arguments is
        // accepted.
        assertEquals("public", Util.INSTANCE.getDefaultArguments(null, false).get("publish_state"));
    }

    private static void useConfig(String json) {
        // Replaces the whole app config; only the fields present in this JSON are set.
        AppClass.get().setConfig(new Gson().fromJson(json,
                com.dravetec.core.model.amcn.feeds.schema.config.Config.class));
    }
}
