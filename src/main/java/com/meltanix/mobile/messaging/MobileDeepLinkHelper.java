/*
 * Turns incoming deep links into a Post that describes the target screen, and then into the
 * intents that open it. handleFirebaseDeepLink wraps the Firebase Dynamic Links lookup in a
 * Single. The resolved link, or the intent's own URI as a fallback, goes through parseDeepLinkUri,
 * which reads either campaign query parameters or path segments into a post type plus an args map.
 * emitDeepLinkPost stores the post and completes the Single, and createDeepLinkIntents maps the
 * post type to a list of intents. Static helpers build an intent from AppsFlyer attribution data
 * by pulling out its af_dp deep link.
 */
package com.meltanix.mobile.messaging;

import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.DeepLinkHelper;
import com.dravetec.core.utils.Logger;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.NavigationHelper;
import com.meltanix.mobile.ui.NavigationHelperImpl;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.google.android.gms.common.util.Strings;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileDeepLinkHelper extends DeepLinkHelper {

    /**
     * Id given to every Post that parseCampaignUri and parseScreenPath create.
     */
    public static final long DEEP_LINK_POST_ID = 0;

    private NavigationHelper navigationHelper = new NavigationHelperImpl();

    /**
     * Maps the post type to an ordered list of intents. For nested screens the home intent comes
     * first, then the show or settings intent, then the post's own intent. Types the switch does
     * not list open only the home screen.
     */
    @Override
    protected List<Intent> createDeepLinkIntents(Post deepLinkPost) {
        Logger.d("DeepLinkHelper", "deepLinkPost: " + deepLinkPost.toString());
        List<Intent> intents = new ArrayList<>();
        AppClass appClass = MobileAppClass.get();
        switch (deepLinkPost.getPostType()) {
            case "show":
            case "type_about_show":
                intents.add(HomeMobileActivity.getIntent(appClass));
                intents.add(navigationHelper.getIntentForPost(deepLinkPost, "show"));
                break;
            case "episode":
            case "video_extra":
                intents.add(HomeMobileActivity.getIntent(appClass));
                intents.add(navigationHelper.getIntentForPost(deepLinkPost, "show"));
                intents.add(navigationHelper.getIntentForPost(deepLinkPost));
                break;
            case "live":
            case "shorts":
            case "shows":
            case "schedule":
                intents.add(navigationHelper.getIntentForPost(deepLinkPost));
                break;
            case "movies":
                intents.add(navigationHelper.getIntentForPost(deepLinkPost));
                // With a null or empty args map no movie was named, so only the first intent is
                // kept.
                if (deepLinkPost.getNextRequestedArgs() == null || deepLinkPost.getNextRequestedArgs().isEmpty()) {
                    // ALL MOVIES screen case
                    break;
                }
                // This changes the caller's own post, so its type reads video_movie afterwards.
                // The first intent was built while the type was still movies.
                deepLinkPost.setPostType("video_movie");
                intents.add(navigationHelper.getIntentForPost(deepLinkPost));
                break;
            case "navigation_item":
                intents.add(HomeMobileActivity.getIntent(appClass));
                intents.add(navigationHelper.getIntentForPost(deepLinkPost, "settings"));
                intents.add(navigationHelper.getIntentForPost(deepLinkPost));
                break;
            case "search":
                Intent searchIntent = HomeMobileActivity.getIntent(appClass);
                searchIntent.putExtra("search", true);
                intents.add(searchIntent);
                break;
            case "landing":
                Intent intent = HomeMobileActivity.getIntent(appClass);
                // The page defaults to 1, and only a non-empty, all-digit pageNumber arg replaces
                // it. For example, "3" gives 3, while "3a" keeps 1. A digit string beyond int
                // range makes parseInt throw, and that is not caught here.
                int pageNumber = 1;
                if (deepLinkPost.getNextRequestedArgs() != null) {
                    String pageNumberArg = (String) deepLinkPost.getNextRequestedArgs().get("pageNumber");
                    if (!TextUtils.isEmpty(pageNumberArg) && TextUtils.isDigitsOnly(pageNumberArg)) {
                        pageNumber = Integer.parseInt(pageNumberArg);
                    }
                }
                intent.putExtra("landing", pageNumber);
                intents.add(intent);
                break;
            case "purchase":
                Intent purchaseIntent = HomeMobileActivity.getIntent(appClass);
                purchaseIntent.putExtra("purchase", true);
                intents.add(purchaseIntent);
                break;
            default:
                intents.add(HomeMobileActivity.getIntent(appClass));
                break;
        }
        return intents;
    }


    /**
     * setIsGeneratingLink(true) runs when this method is called, not at subscription. The Firebase
     * lookup starts only when the returned Single is subscribed, once per subscription.
     */
    @Override
    public Single<Post> handleFirebaseDeepLink(Intent intent) {
        setIsGeneratingLink(true);
        return Single.create(emitter -> subscribeToFirebaseLink(intent, emitter));
    }

    /**
     * Both listeners pass their outcome to emitDeepLinkPost, which ends the Single with either a
     * post or an error.
     */
    private void subscribeToFirebaseLink(Intent intent, SingleEmitter emitter) throws Exception {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(data -> handleFirebaseLinkData(intent, emitter, data))
                .addOnFailureListener(exception -> handleFirebaseLinkFailure(intent, emitter, exception));
    }

    /**
     * The Firebase link wins over the intent's URI. If neither exists, deepLink stays null,
     * parseDeepLinkUri returns null, and the Single errors.
     */
    private void handleFirebaseLinkData(Intent intent, SingleEmitter emitter, PendingDynamicLinkData data) {
        Uri deepLink = null;

        if (data != null) {
            deepLink = data.getLink();
            Logger.d("DeepLinkHelper", "FireBase deepLink: " + deepLink.toString());
        } else if (intent.getData() != null) {
            deepLink = intent.getData();
            Logger.d("DeepLinkHelper", "deepLink from url: " + deepLink);
        }

        Post deepLinkPost = parseDeepLinkUri(deepLink);
        emitDeepLinkPost(emitter, deepLinkPost);
    }

    /**
     * A failed lookup still tries the intent's own URI, so a plain app link is parsed without
     * Firebase data. With no URI the post stays null and the Single errors.
     */
    private void handleFirebaseLinkFailure(Intent intent, SingleEmitter emitter, Exception e) {
        Logger.w("DeepLinkHelper", "getFireBaseDynamicLink:onFailure", e);
        Post deepLinkPost = null;
        if (intent.getData() != null) {
            deepLinkPost = parseDeepLinkUri(intent.getData());
            Logger.d("DeepLinkHelper", "deepLink from url: " + intent.getData().toString());
        }
        emitDeepLinkPost(emitter, deepLinkPost);
    }

    /**
     * A null or disposed emitter receives nothing, but notifyLinkGenerated runs on every path,
     * including error and disposal. setDeepLinkPost stores the post before onSuccess, so
     * subscribers reacting to success already find it set.
     */
    private void emitDeepLinkPost(SingleEmitter<Post> emitter, Post deepLinkPost) {
        if (emitter != null && !emitter.isDisposed()) {
            if (deepLinkPost == null) {
                emitter.onError(new Exception("Failed creating deeplink post"));
            } else {
                Logger.d("DeepLinkHelper", "emitDeepLinkPost: " + deepLinkPost.toString());
                setDeepLinkPost(deepLinkPost);
                emitter.onSuccess(deepLinkPost);
            }
        }
        notifyLinkGenerated();
    }

    /**
     * Campaign-scheme URIs are read from their query parameters and all others from their path
     * segments. Any exception from either parser, such as a season value without a dash reaching
     * formatSeason, is logged and yields null. A non-null post gets a Meta, created if absent,
     * that holds the URI path as the relative permalink and the whole URI string as the full one.
     * For path "/shows/foo" the relative value is "/shows/foo".
     */
    private static Post parseDeepLinkUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        Post result = null;
        try {
            if (isCampaignScheme(uri)) {
                result = parseCampaignUri(uri);
            } else {
                result = parseScreenPath(uri.getPathSegments());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("DeepLinkHelper", "can't parse deep link url");
        }

        if (result != null) {
            if (result.getMeta() == null) {
                result.setMeta(new Post.Meta());
            }
            result.getMeta().setAmcnFieldPermalinkRelative(uri.getPath());
            result.getMeta().setAmcnFieldPermalinkFull(uri.toString());
        }

        if (result != null && result.getNextRequestedArgs() != null) {
            Logger.i("DeepLinkHelper", "deep link args: " + result.getNextRequestedArgs().toString());
        }

        return result;
    }

    /**
     * Reads the type parameter, plus utm_campaign as the show, utm_term as the season and
     * utm_content as the video title. A blank type, or a field missing that the matched branch
     * requires, gives null. An unrecognised type is only logged, and the post is returned with
     * that raw type and no args, so createDeepLinkIntents handles it by that raw type.
     */
    private static Post parseCampaignUri(Uri uri) {
        String type = uri.getQueryParameter("type");
        if (Strings.isEmptyOrWhitespace(type)) {
            Logger.w("DeepLinkHelper", "Empty deep link type: " + type);
            return null;
        }
        Post result = new Post(DEEP_LINK_POST_ID);
        result.setPostType(type);

        String showName = uri.getQueryParameter("utm_campaign");
        String legacySeason = uri.getQueryParameter("utm_term");
        String videoTitle = uri.getQueryParameter("utm_content");
        // For example, type=show, utm_campaign=foo and utm_term=season-02 give a show post with
        // args show=foo and season=season-2. The season is optional here.
        if ("show".equals(type)) {
            if (Strings.isEmptyOrWhitespace(showName)) {
                Logger.w("DeepLinkHelper", "Missed required field for " + type);
                return null;
            }
            result.setPostType("show");
            HashMap<String, String> args = new HashMap<>();
            args.put("show", showName);
            if (!Strings.isEmptyOrWhitespace(legacySeason)) {
                args.put("season", formatSeason(legacySeason));
            }
            result.setNextRequestedArgs(args);
        } else if (Strings.isEmptyOrWhitespace(showName) && ("movie".equals(type) || "video".equals(type))) {
            if (Strings.isEmptyOrWhitespace(videoTitle)) {
                Logger.w("DeepLinkHelper", "Missed required field for " + type);
                return null;
            }
            result.setPostType("movies");
            HashMap<String, String> args = new HashMap<>();
            args.put("movie", videoTitle);
            args.put("auto_play", Boolean.TRUE.toString());
            result.setNextRequestedArgs(args);
        } else if ("episode".equals(type) || "video".equals(type)) {
            if (Strings.isEmptyOrWhitespace(showName) ||
                    Strings.isEmptyOrWhitespace(videoTitle) ||
                    Strings.isEmptyOrWhitespace(legacySeason)) {
                Logger.w("DeepLinkHelper", "Missed required fields for " + type);
                return null;
            }
            result.setPostType("episode");
            HashMap<String, String> args = new HashMap<>();
            args.put("show", showName);
            args.put("season", formatSeason(legacySeason));
            args.put("episode", videoTitle);
            result.setNextRequestedArgs(args);
        } else {
            Logger.w("DeepLinkHelper", "Unknown deep link type: " + type);
        }

        return result;
    }

    /**
     * Returns null unless at least one path segment equals a DeepLinkScreenType name. When several
     * screen names appear, the first matching branch wins, in this order: shows, movies,
     * livestream, schedule, shorts, search, landing, then the settings names. A path whose only
     * screen name is purchase passes this check but matches no branch, so it ends as null.
     */
    private static Post parseScreenPath(List<String> pathSegments) {
        if (Collections.disjoint(pathSegments, DeepLinkScreenType.getScreenNames())) {
            return null;
        }
        Post result = new Post(DEEP_LINK_POST_ID);
        if (pathSegments.contains(DeepLinkScreenType.shows.name())) {
            result = fillPostFromShowPath(result, pathSegments);
        } else if (pathSegments.contains(DeepLinkScreenType.movies.name())) {
            result.setPostType("movies");
            // A movie is named only when movies is the second-to-last segment. [movies, foo] gives
            // movie=foo with autoplay, while [movies] or [movies, foo, bar] give the bare movies
            // post with no args.
            if (pathSegments.indexOf(DeepLinkScreenType.movies.name()) == (pathSegments.size() - 2)) {
                HashMap<String, String> args = new HashMap<>();
                args.put("movie", pathSegments.get(pathSegments.size() - 1));
                args.put("auto_play", Boolean.TRUE.toString());
                result.setNextRequestedArgs(args);
            }
        } else if (pathSegments.contains(DeepLinkScreenType.livestream.name())) {
            result.setPostType("live");
        } else if (pathSegments.contains(DeepLinkScreenType.schedule.name())) {
            result.setPostType("schedule");
        } else if (pathSegments.contains(DeepLinkScreenType.shorts.name())) {
            result.setPostType("shorts");
        } else if (pathSegments.contains(DeepLinkScreenType.search.name())) {
            result.setPostType("search");
        }else if (pathSegments.contains(DeepLinkScreenType.landing.name())) {
            result.setPostType("landing");
            // The last segment becomes pageNumber only if it is all digits. [landing, 2] gives
            // pageNumber=2, while [landing] alone skips this, and the landing intent then defaults
            // to page 1.
            if (pathSegments.size() > 1) {
                String pageNumber = pathSegments.get(pathSegments.size() - 1);
                if (TextUtils.isDigitsOnly(pageNumber)) {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("pageNumber", pageNumber);
                    result.setNextRequestedArgs(args);
                }
            }
        } else if (!Collections.disjoint(pathSegments, DeepLinkScreenType.getSettingsScreenNames())) {
            // The last segment becomes both the post name and the title, whichever settings name
            // matched. For example, [faq, general] gives general.
            result.setPostType("navigation_item");
            Post.Meta meta = new Post.Meta();
            meta.setAmcnFieldPostName(pathSegments.get(pathSegments.size() - 1));
            meta.setAmcnFieldPostTitle(pathSegments.get(pathSegments.size() - 1));
            result.setMeta(meta);

        } else {
            Logger.w("DeepLinkHelper", "can't parse deep link url");
            result = null;
        }

        return result;
    }

    /**
     * Decides the post type and args from how far the first shows segment sits from the end of the
     * path, together with marker segments. For example, [shows] gives shows, [shows, foo] gives
     * show=foo, [shows, foo, season-01] gives show=foo and season=season-1, and [shows, foo,
     * about] gives type_about_show. Any other layout sets no type here.
     */
    private static Post fillPostFromShowPath(Post result, List<String> pathSegments) {
        HashMap<String, String> args = new HashMap<>();

        if (pathSegments.indexOf(DeepLinkScreenType.shows.name()) == pathSegments.size() - 1) {
            result.setPostType("shows");
        } else if (pathSegments.indexOf(DeepLinkScreenType.shows.name()) == pathSegments.size() - 2) {
            result.setPostType("show");
            args.put("show", pathSegments.get(pathSegments.size() - 1));
        } else if (pathSegments.indexOf(DeepLinkScreenType.shows.name()) == pathSegments.size() - 3) {
            args.put("show", pathSegments.get(pathSegments.size() - 2));
            // contains checks the whole path, so an about segment anywhere selects the about page.
            if (pathSegments.contains("about")) {
                result.setPostType("type_about_show");
            } else {
                result.setPostType("show");
                args.put("season", formatSeason(pathSegments.get(pathSegments.size() - 1)));
            }
        } else if (pathSegments.indexOf(DeepLinkScreenType.shows.name()) == pathSegments.size() - 4 &&
                pathSegments.contains("video-extras")) {
            result.setPostType("video_extra");
            args.put("show", pathSegments.get(pathSegments.size() - 3));
            args.put("extra", pathSegments.get(pathSegments.size() - 1));
        } else if (pathSegments.indexOf(DeepLinkScreenType.shows.name()) == pathSegments.size() - 4) {
            args.put("season", formatSeason(pathSegments.get(pathSegments.size() - 2)));
            args.put("show", pathSegments.get(pathSegments.size() - 3));
            if (pathSegments.get(pathSegments.size() - 1).equals("extras")) {
                args.put("extras", "extras");
                result.setPostType("show");
            } else {
                args.put("episode", pathSegments.get(pathSegments.size() - 1));
                result.setPostType("episode");
            }
        } else if (pathSegments.indexOf(DeepLinkScreenType.shows.name()) == pathSegments.size() - 5 &&
                pathSegments.contains("video-extras")) {
            result.setPostType("video_extra");
            args.put("show", pathSegments.get(pathSegments.size() - 4));
            args.put("season", formatSeason(pathSegments.get(pathSegments.size() - 2)));
            args.put("extra", pathSegments.get(pathSegments.size() - 1));
        } else if (pathSegments.indexOf(DeepLinkScreenType.shows.name()) == pathSegments.size() - 5 &&
                pathSegments.contains("full-episodes")) {
            args.put("season", formatSeason(pathSegments.get(pathSegments.size() - 2)));
            args.put("show", pathSegments.get(pathSegments.size() - 4));
            args.put("episode", pathSegments.get(pathSegments.size() - 1));
            result.setPostType("episode");
        } else if (pathSegments.indexOf(DeepLinkScreenType.shows.name()) == pathSegments.size() - 5) {
            args.put("season",  formatSeason(pathSegments.get(pathSegments.size() - 3)));
            args.put("show", pathSegments.get(pathSegments.size() - 4));
            args.put("episode", pathSegments.get(pathSegments.size() - 2)
                    + "-" + pathSegments.get(pathSegments.size() - 1));
            result.setPostType("episode");
        } else if (pathSegments.indexOf(DeepLinkScreenType.shows.name()) == pathSegments.size() - 6 &&
                pathSegments.contains("full-episodes")) {
            args.put("season", formatSeason(pathSegments.get(pathSegments.size() - 3)));
            args.put("show", pathSegments.get(pathSegments.size() - 5));
            args.put("episode", pathSegments.get(pathSegments.size() - 2)
                    + "-" + pathSegments.get(pathSegments.size() - 1));
            result.setPostType("episode");
        } else if (pathSegments.indexOf(DeepLinkScreenType.shows.name()) == pathSegments.size() - 6 &&
                pathSegments.contains("video-extras")) {
            result.setPostType("video_extra");
            args.put("show", pathSegments.get(pathSegments.size() - 5));
            args.put("season", formatSeason(pathSegments.get(pathSegments.size() - 3)));
            args.put("extra", pathSegments.get(pathSegments.size() - 1));
        }

        // The map is attached even when no branch filled it, so callers get an empty map rather
        // than null.
        result.setNextRequestedArgs(args);
        return result;
    }

    // Strips leading zeros from the number after the first dash, e.g. "season-01" -> "season-1"
    private static String formatSeason(String season) {
        // Only the parts around the first dash are kept, so "season-01-b" gives "season-1". The
        // lookahead keeps a lone zero, so "season-00" gives "season-0". A string with no dash
        // throws ArrayIndexOutOfBoundsException.
        return season.split("-")[0] + "-" + season.split("-")[1].replaceFirst("^0+(?!$)", "");
    }

    /**
     * True for any string that contains onelink.me anywhere, including inside a query parameter.
     */
    public static boolean isAppsFlyerLink(String deepLink) {
        return deepLink.contains("onelink.me");
    }

    /**
     * An af_dp entry in the map is used directly. Otherwise af_dp is read from the query of the
     * map's link entry. The resulting intent carries the URI as its data and has no action.
     */
    public static Intent parseMapToIntent(Map<String, String> campaignData) {
        Intent intent;
        if (hasAppsFlyerDeepLink(campaignData)) {
            intent = new Intent(null, Uri.parse(campaignData.get("af_dp")));
        } else {
            String afDp = getAppsFlyerDeepLink(campaignData.get("link"));
            intent = new Intent(null, Uri.parse(afDp));
        }
        return intent;
    }

    private static String getAppsFlyerDeepLink(String deepLink) {
        return getUrlParameter(deepLink, "af_dp");
    }

    /**
     * Allowing unregistered parameters lets the sanitizer return a value for a name it was never
     * told about in advance. getValue gives null when the parameter is absent.
     */
    private static String getUrlParameter(String url, String parameter) {
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(url);
        return sanitizer.getValue(parameter);
    }

    private static boolean hasAppsFlyerDeepLink(Map<String, String> data) {
        return data != null &&
                !data.isEmpty() &&
                data.containsKey("af_dp");
    }

    /**
     * The configured campaign scheme matches the URI's scheme regardless of case. A URI with no
     * scheme never matches.
     */
    private static boolean isCampaignScheme(Uri deepLink) {
        AppClass appClass = AppClass.get();
        String campaignScheme = appClass.getString(R.string.campaign_scheme);
        return campaignScheme.equalsIgnoreCase(deepLink.getScheme());
    }

    /**
     * Constant names are compared verbatim against path segments, so renaming a constant changes
     * which paths parseScreenPath recognises.
     */
    public enum DeepLinkScreenType {
        shows, movies, livestream, schedule, shorts, search, about,
        faq, privacy, cookies, terms, premiere, landing, purchase;

        /**
         * Returns all constant names in declaration order, including the settings names and
         * purchase. The list is collected through a blocking Observable, so it is built
         * synchronously.
         */
        private static List<String> getScreenNames() {
            return Observable.fromArray(values())
                    .collectInto(new ArrayList<String>(), (list, type) -> list.add(type.name()))
                    .blockingGet();
        }

        /**
         * Returns the six names that parseScreenPath routes to navigation_item.
         */
        private static List<String> getSettingsScreenNames() {
            List<String> list = new ArrayList<>();
            list.add(about.name());
            list.add(faq.name());
            list.add(privacy.name());
            list.add(cookies.name());
            list.add(terms.name());
            list.add(premiere.name());
            return list;
        }
    }
}
