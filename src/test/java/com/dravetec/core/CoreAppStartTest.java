package com.dravetec.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.dravetec.core.analytics.base.BaseAnalyticsController;
import com.dravetec.core.analytics.base.DefAttributesProvider;
import com.dravetec.core.analytics.mparticle.MParticleAnalytics;
import com.dravetec.core.analytics.mparticle.MParticleWrapper;
import com.dravetec.core.configurations.CoreChannelConfiguration;
import com.dravetec.core.data.prefs.AmcnPrefs;
import com.dravetec.core.db.AmcnDatabase;
import com.dravetec.core.db.RecentlyWatchedRepository;
import com.dravetec.core.extensions.models.AndroidExtensionsModel;
import com.dravetec.core.model.amcn.content_compiler.ContentCompilerRepository;
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModel;

import com.dravetec.core.model.auth.SharedAuthModel;
import com.dravetec.core.model.databuf.DataBufModel;
import com.dravetec.core.model.irs.IRSModel;
import com.dravetec.core.model.optimizely.OptimizelyModel;
import com.dravetec.core.viewmodel.PlaybackPresenter;
import com.dravetec.core.viewmodel.TribuneViewModel;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The core's start: the Application's onCreate builds the Koin graph, AppClass the Dagger one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CoreAppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        CoreTestApp.startContentServer();
    }

    /** As the splash screen does, the config is loaded first; the models built from it follow. */
    @Test
    public void startLoadsTheConfigAndResolvesTheKoinAndDaggerGraphs() {
        CoreTestApp app = (CoreTestApp) RuntimeEnvironment.getApplication();
        assertSame(app, AppClass.get());
        com.dravetec.core.model.amcn.feeds.schema.config.Config config = KoinJavaComponent.get(AmcnFeedsModel.class).getConfig().blockingGet();
        assertSame(config, AppClass.getConfig());
        assertTrue(AppClass.isLoadedConfig());
        assertEquals(Arrays.asList("WETV-ADFREE", "WETV"), AppClass.getResourceIds());

        assertSame(app, KoinJavaComponent.get(CoreAppClass.class));
        for (Class<?> type : new Class<?>[]{DataBufModel.class, IRSModel.class, OptimizelyModel.class,
                AmcnFeedsModel.class, DefAttributesProvider.class, MParticleAnalytics.class,
                BaseAnalyticsController.class, MParticleWrapper.class, ContentCompilerRepository.class,
                RecentlyWatchedRepository.class, AndroidExtensionsModel.class, AmcnDatabase.class, AmcnPrefs.class}) {
            assertNotNull(type.getSimpleName(), KoinJavaComponent.get(type));
        }
        assertSame(CoreTestApp.auth, KoinJavaComponent.get(SharedAuthModel.class));
        assertSame(app.getChannelConfig(), KoinJavaComponent.get(CoreChannelConfiguration.class));
        assertSame(AppClass.getChannelConfiguration(), app.getChannelConfig());

        SharedPreferences prefs = KoinJavaComponent.get(SharedPreferences.class);
        assertSame(app, app.getAppComponent().application());
        assertSame(prefs, app.getAppComponent().sharedPreferences());
        assertSame(prefs, new PlaybackPresenter(app).getSharedPreferences());
        assertNotNull(app.getDataComponent());
        assertNotNull(new TribuneViewModel(app));
        assertEquals("android", AppClass.getDeviceType());
    }
}
