package com.dravetec.core.model.amcn.content_compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravetec.core.CoreTestApp;
import com.dravetec.core.model.amcn.content_compiler.schema.ContentCompilerResponse;
import com.dravetec.core.model.amcn.content_compiler.schema.FooterModule;
import com.dravetec.core.model.amcn.content_compiler.schema.HeaderModule;
import com.dravetec.core.model.amcn.content_compiler.schema.ListModule;
import com.dravetec.core.model.amcn.content_compiler.schema.Module;
import com.dravetec.core.model.amcn.content_compiler.schema.ModuleType;
import com.dravetec.core.model.amcn.content_compiler.schema.Page;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A content-compiler page through the repository: Moshi picks each Data and Module subtype by its
 * "type".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ContentCompilerRepositoryTest {

    @BeforeClass
    public static void startServer() {
        CoreTestApp.startContentServer();
    }

    @Test
    public void homePageComesAsTypedModules() {
        ContentCompilerResponse response = ContentCompilerRepositoryImpl.INSTANCE.getManifest("home").blockingGet();
        assertTrue(response.getSuccess());
        // The cast holds only if the data's "type" chose Page; any other subtype fails here.
        Page page = (Page) response.getData();
        List<Module> modules = page.getModules();
        // Header first and footer last, in the order the page lists them.
        assertTrue(modules.get(0) instanceof HeaderModule);
        assertTrue(modules.get(modules.size() - 1) instanceof FooterModule);
        // get() fails the test if no list module was parsed.
        ListModule list = (ListModule) modules.stream().filter(m -> m instanceof ListModule).findFirst().get();
        assertEquals(ModuleType.LIST, list.getType());
        assertFalse(list.getChildren().isEmpty());
        // This goes down through the child's properties to the card's title, so every nested level
        // must be parsed, not just the module.
        assertNotNull(list.getChildren().get(0).getProperties().getCardData().getText().getTitle());
    }
}
