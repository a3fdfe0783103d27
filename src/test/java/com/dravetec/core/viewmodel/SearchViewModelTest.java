package com.dravetec.core.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.dravetec.core.AmcThrowable;
import com.dravetec.core.CoreTestApp;
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModelImpl;
import com.dravetec.core.model.amcn.feeds.schema.Post;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Video search: the media feed the config names finds the videos, the feeds API gives their posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class SearchViewModelTest {

    @BeforeClass
    public static void startServer() {
        CoreTestApp.startContentServer();
    }

    @Test
    public void searchGivesThePostsOfTheMatchingVideos() {
        // The config names the media feed the search uses, so it is loaded first.
        AmcnFeedsModelImpl.INSTANCE.getConfig().blockingGet();

        // ProcessLifecycleOwner gives a lifecycle without an Activity.
        List<Post> posts = new SearchViewModel(ProcessLifecycleOwner.get().getLifecycle()).search("kitchen rivals").blockingGet();

        List<String> titles = posts.stream().map(Post::getTitle).collect(Collectors.toList());
        assertTrue(titles.toString(), titles.contains("Breakfast Battle"));
        for (Post post : posts) {
            // Every post returned belongs to the matched show, which is given by its slug.
            assertEquals("kitchen-rivals", post.getMeta().getAmcnFieldRelationShowName());
        }
    }

    @Test
    public void searchWithoutMatchesFailsWithNothingFound() {
        AmcnFeedsModelImpl.INSTANCE.getConfig().blockingGet();
        try {
            new SearchViewModel(ProcessLifecycleOwner.get().getLifecycle()).search("no such title").blockingGet();
            fail("a search without matches gave posts");
        } catch (RuntimeException e) {
            // blockingGet wraps the checked AmcThrowable in a RuntimeException, so the message is
            // on the cause.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof AmcThrowable);
            assertEquals("Nothing found", e.getCause().getMessage());
        }
    }
}
