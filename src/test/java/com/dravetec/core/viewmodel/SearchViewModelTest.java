package com.dravetec.core.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.dravetec.core.AmcThrowable;
import com.dravetec.core.CoreTestApp;
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModelImpl;
import com.dravetec.core.model.amcn.feeds.schema.Post;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Video search: the media feed finds the videos, the feeds API gives their posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class SearchViewModelTest {

    @BeforeClass
    public static void startServer() {
        CoreTestApp.startContentServer();
    }

    @Test
    public void searchGivesThePostsOfTheVideosFound() {
        AmcnFeedsModelImpl.INSTANCE.getConfig().blockingGet();
        LifecycleOwner owner = () -> null;
        SearchViewModel search = new SearchViewModel(new LifecycleRegistry(owner));

        List<Post> posts = search.search("lantern").blockingGet();
        assertFalse(posts.isEmpty());
        assertTrue(posts.get(0).getMeta().getAmcnFieldPostTitle().contains("Lantern"));
        try {
            search.search("no such words").blockingGet();
            fail("found something");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof AmcThrowable);
            assertEquals("Nothing found", expected.getCause().getMessage());
        }
    }
}
