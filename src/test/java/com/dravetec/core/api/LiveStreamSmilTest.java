package com.dravetec.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravetec.core.api.model.Smil;

import contentserver.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * The live stream's SMIL step, through the app's SmilService and Smil on the host the code names (the stand-in
 * server answers it through the hosts file and trust store that pom.xml gives the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamSmilTest {

    private static SmilService smilService;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
        // built as LiveStreamPresenter.createSmilService builds it
        smilService = new Retrofit.Builder()
                .baseUrl("https://link.theplatform.com/s/")
                .client(new OkHttpClient())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build()
                .create(SmilService.class);
    }

    @Test
    public void authorizedLiveStreamGivesItsStreamAddress() {
        Smil smil = smilService.getNonDrmLiveStreamSmil("wetvacct", "wetv-live-east", "smil", "m3u,mpeg-dash,mpeg4", "token")
                .blockingFirst();

        assertFalse(smil.isLivestreamException());
        assertEquals("https://stream.media.example/wetv-live-east/master.m3u8", smil.getVideoUrl());
    }

    @Test
    public void liveStreamWithoutTokenIsAnException() {
        Smil smil = smilService.getNonDrmLiveStreamSmil("wetvacct", "wetv-live-east", "smil", "m3u,mpeg-dash,mpeg4", "")
                .blockingFirst();

        assertTrue(smil.isLivestreamException());
        assertTrue(smil.getLivestreamErrorMessage().contains("LicenseNotGranted"));
    }
}
