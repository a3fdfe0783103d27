/*
 * Builds the networking stack for the Tribune API as a chain of unscoped bindings: a Gson with a
 * custom TribuneVideo deserializer, a logging interceptor set to log nothing, an OkHttpClient with
 * ten-second read and connect timeouts using that interceptor, a Retrofit that combines them, the
 * TribuneService it creates, and a TribunePresenter wrapping that service. The base URL and
 * network parameter are read from AppClass when the module is constructed.
 */
package com.dravetec.core.di.modules;

import com.dravetec.core.AppClass;
import com.dravetec.core.api.TribuneService;
import com.dravetec.core.api.deserializers.TribuneVideoDeserializer;
import com.dravetec.core.api.model.TribuneVideo;
import com.dravetec.core.viewmodel.TribunePresenter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Provides;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class TribuneModule {

    private long readTimeoutSeconds = 10;
    private long connectTimeoutSeconds = 10;
    /**
     * Read once per module instance during field initialisation, so later changes in AppClass do
     * not reach this module.
     */
    private String baseUrl = AppClass.getTribuneBaseURL();
    private String networkParam = AppClass.getTribuneNetworkParam();

    @Provides
    Gson provideGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(TribuneVideo.class, new TribuneVideoDeserializer());
        return gsonBuilder.create();
    }

    @Provides
    HttpLoggingInterceptor provideHttpLoggingInterceptor() {
        // Level NONE keeps the interceptor in the chain but logs nothing.
        return new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
    }

    @Provides
    OkHttpClient provideOkHttpClient(HttpLoggingInterceptor httpLoggingInterceptor) {
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .build();

        return okHttpClient;
    }

    @Provides
    Retrofit provideRetrofit(Gson gson, OkHttpClient okHttpClient) {
        // Retrofit requires its base URL to end in a slash, so the base URL joined with the
        // network parameter must end with one.
        return new Retrofit.Builder()
                .baseUrl(baseUrl + networkParam)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @Provides
    TribuneService provideWebService(Retrofit retrofit) {
        return retrofit.create(TribuneService.class);
    }

    @Provides
    TribunePresenter provideTribunePresenter(TribuneService service) {
        return new TribunePresenter(service);
    }
}
