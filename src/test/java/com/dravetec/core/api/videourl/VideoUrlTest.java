package com.dravetec.core.api.videourl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravetec.core.CoreTestApp;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModelImpl;
import com.dravetec.core.model.amcn.feeds.schema.Post;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A free episode's stream: media feed, SMIL and ad tag give the address the player opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class VideoUrlTest {

    @BeforeClass
    public static void startServer() {
        CoreTestApp.startContentServer();
    }

    @Test
    public void freeEpisodeGetsItsStream() {
        // The config is loaded before any content call; the stream lookup below runs after it.
        AmcnFeedsModelImpl.INSTANCE.getConfig().blockingGet();
        // Takes the first post that needs no sign-in, so no provider session is required; get()
        // fails the test if the feed has none.
        Post free = AmcnFeedsModelImpl.INSTANCE.getContent("video_episodes", null).blockingGet().getMetaData().getPosts()
                .stream().filter(post -> !ExtensionsKt.isMediaRequireAuth(post)).findFirst().get();

        VideoStreamData stream = new VideoUrl().getStreamPlayableUrlObservable(free).blockingFirst();
        // The message shows the address that came back when the prefix does not match.
        assertTrue(stream.getStreamUrl(), stream.getStreamUrl().startsWith("https://stream.media.example/"));
        assertNotNull(stream.getSignature());
    }
}
