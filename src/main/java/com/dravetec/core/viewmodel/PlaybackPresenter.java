/*
 * Fetches video thumbnail data as a Single. loadThumbnails builds a fresh Retrofit service for the
 * given URL, runs the request on a new thread and delivers the parsed VideoThumbnailsResponse on
 * the Android main thread. Construction injects SharedPreferences through the application's Dagger
 * component.
 */
package com.dravetec.core.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravetec.core.AppClass;
import com.dravetec.core.api.VideoThumbnailsService;
import com.dravetec.core.api.response.VideoThumbnailsResponse;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlaybackPresenter {

    @Inject
    SharedPreferences sharedPreferences;

    public PlaybackPresenter(Context context) {
        ((AppClass) context.getApplicationContext()).getAppComponent().inject(this);

    }

    public Single<VideoThumbnailsResponse> loadThumbnails(String url) {
        // The same url serves as the Retrofit base URL, with a slash appended, and as the argument
        // to getImages.
        return createThumbnailsService(url).getImages(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    private VideoThumbnailsService createThumbnailsService(String url) {

        // Each call builds its own OkHttpClient with no response cache. A host that does not
        // connect or send data within 10 seconds fails the Single with a timeout error.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .cache(null)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build();

        return retrofit.create(VideoThumbnailsService.class);
    }
}
