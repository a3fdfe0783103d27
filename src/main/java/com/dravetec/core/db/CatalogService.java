/*
 * A JobIntentService that handles each enqueued intent by loading a fixed catalog URL through
 * CatalogViewModel. The post passes only if its data feed is non-null and non-empty. Its elements
 * are then flattened one by one and converted to GlobalSearchVideo entries collected into a list.
 * The chain blocks the worker thread until it finishes, and any error is printed and replaced with
 * an empty list.
 */
package com.dravetec.core.db;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.dravetec.core.model.catalog.schema.AmcnCatalogPost;
import com.dravetec.core.model.catalog.schema.CatalogElement;
import com.dravetec.core.viewmodel.CatalogViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the Android TV catalog and maps its elements to
 * {@link GlobalSearchVideo} entries.
 */
public class CatalogService extends JobIntentService {

    public static void enqueueWork(final Context context, final Intent work) {
        // Every enqueue uses job id 1. JobIntentService needs one constant id per service class.
        enqueueWork(context, CatalogService.class, 1, work);
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        // onHandleWork runs on a background thread, which is why blockingGet below may block.
        fetchCatalog();
    }

    private void fetchCatalog() {
        // When hasDataFeed rejects the post, no elements flow and the list stays empty. One
        // element that throws in toSearchVideo fails the whole chain. For example, a year of "n/a"
        // gives a NumberFormatException, which is printed and turned into an empty list for every
        // element.
        final List<GlobalSearchVideo> searchVideos = new CatalogViewModel()
                .getCatalog("https://catalog.example/prod/channel/"
                        + "google/androidtv-catalog.json")
                .filter(CatalogService::hasDataFeed)
                .flatMapObservable(CatalogService::dataFeedSource)
                .flatMap(Observable::fromIterable)
                .map(CatalogService::toSearchVideo)
                .collectInto(new ArrayList<GlobalSearchVideo>(), List::add)
                .doOnError(Throwable::printStackTrace)
                .onErrorReturnItem(new ArrayList<>())
                .blockingGet();

    }

    private static boolean hasDataFeed(final AmcnCatalogPost post) throws Exception {
        return post != null
                && post.getDataFeed() != null
                && post.getDataFeed().size() != 0;
    }

    /**
     * Emits the feed as a single list. The following flatMap(Observable::fromIterable) splits it
     * into separate elements.
     */
    private static ObservableSource<List<CatalogElement>> dataFeedSource(final AmcnCatalogPost post) throws Exception {
        return Observable.just(post.getDataFeed());
    }

    private static GlobalSearchVideo toSearchVideo(final CatalogElement catalogElement)
            throws Exception {
        String description = catalogElement.getDescription();
        // A missing year becomes -1 and a missing duration 0; "2019" parses to 2019. A non-numeric
        // value throws rather than defaulting.
        Integer year = catalogElement.getYear() == null
                ? -1 : Integer.parseInt(catalogElement.getYear());
        Long duration = catalogElement.getDuration() == null
                ? 0 : Long.parseLong(catalogElement.getDuration());
        String thumbnailUri = catalogElement.getId();
        String deeplinkUri = catalogElement.getUrl();
        // A missing post id becomes -1, and a non-numeric one throws NumberFormatException.
        Integer id = catalogElement.getPostId() != null
                ? Integer.parseInt(catalogElement.getPostId()) : -1;
        String title = catalogElement.getName();
        String type = catalogElement.getType();
        String contentInfo = deeplinkUri.split("channel.example/")[1];

        String imageUri = null;

        // imageUri stays null unless the element has an image element with a 16x9 image.
        if (catalogElement.getImageElement() != null
                && catalogElement.getImageElement().getImage16x9() != null) {
            imageUri = catalogElement.getImageElement().getImage16x9();
        }

        // Every entry gets the same fixed "video/mp4" string, and contentInfo takes the position
        // after duration.
        return new GlobalSearchVideo(title, "video/mp4", description, duration,
                contentInfo, imageUri, year);
    }

}
