/*
 * Part of the stand-in content server (see ContentServer): answers each request by host and path, computing the
 * answer from the request (ids, names, query terms, types, paging) and the data files. The feeds API, the content
 * compiler, the media feed, the stream SMIL, the schedule feed and the server time are worked replacements; user
 * management (sign-in), ads, DRM licences and analytics get plain stand-ins.
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
final class Routes {
    private static final ZoneId EASTERN = ZoneId.of("America/New_York");
    private static final List<String> VIDEOS = List.of("video_episode", "video_extra", "video_movie", "video_livestream");

    private final Catalog catalog;
    private final JsonObject config;
    private final JsonObject manifests;
    private final JsonObject services;
    private final Gson gson = new Gson();
    /** User-management stand-in: accounts created while the server runs, by e-mail. */
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    Routes(JsonObject config, JsonObject manifests, JsonObject services, JsonObject catalog) {
        this.config = config;
        this.manifests = manifests;
        this.services = services;
        this.catalog = new Catalog(catalog, config.getAsJsonObject("app").getAsJsonObject("app_keys").get("mpx_account").getAsString());
        services.getAsJsonArray("users").forEach(u -> {
            JsonObject user = u.getAsJsonObject().deepCopy();
            String email = Catalog.str(user, "primaryEmailAddress").toLowerCase();
            user.addProperty("uuid", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString());
            user.add("subscriptions", new JsonArray());
            users.put(email, user);
        });
    }

    /**
     * The answer to a request for target (path and query) on host, with the request's method and body, and the
     * app's AMCN-User-State header (its TV-provider sign-in) or null.
     */
    Reply dispatch(String method, String hostHeader, String target, byte[] body, String userState) {
        String host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
        int question = target.indexOf('?');
        String path = (question < 0 ? target : target.substring(0, question)).replaceAll("/{2,}", "/");
        Map<String, List<String>> args = new LinkedHashMap<>();
        if (question >= 0) {
            for (String pair : target.substring(question + 1).split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    args.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                            .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        try {
            String route = path.substring(1).replaceAll("/$", "");
            return route.matches("v[12]/public/feed/(settings|getSettings)") ? posts("settings", args, settings(userState))
                    : route(host, route, args, method, body);
        } catch (RuntimeException e) {
            return json(500, failure(500, e.toString()));
        }
    }

    private Reply route(String host, String path, Map<String, List<String>> args, String method, byte[] body) {
        if (host.startsWith("images.")) {
            return image(path);
        } else if (host.startsWith("time.")) {
            JsonObject data = new JsonObject();
            data.addProperty("ET", ZonedDateTime.now(EASTERN).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            data.addProperty("timestamp", System.currentTimeMillis());
            return json(200, success(200, data));
        } else if (host.startsWith("link.")) {
            return smil(path, args);
        } else if (host.startsWith("feed.") || host.startsWith("dummy.")) {
            return mediaFeed(path, args);
        } else if (host.startsWith("stream.")) {
            return stream(path);
        } else if (host.equals("tribune.example")) {
            return schedule(path, args);
        } else if (host.startsWith("content-delivery-gw.") || host.contains("-content-delivery-gw.")) {
            return new ContentCompiler(catalog, manifests, this).page(path);
        } else if (host.startsWith("widevine.")) {
            return json(403, failure(403, "LicenseNotGranted: licences are not issued by this stand-in"));
        } else if (host.startsWith("databuf.")) {
            JsonObject data = new JsonObject();
            data.addProperty("unixtime", System.currentTimeMillis() / 1000);
            data.addProperty("ip", "127.0.0.1");
            return json(200, success(200, data));
        } else if (path.startsWith("irs/api/")) {
            JsonObject data = new JsonObject();
            String[] parts = path.split("/");
            data.addProperty("requestId", parts.length > 4 ? parts[4] : UUID.randomUUID().toString());
            data.addProperty("biid", "bi-" + UUID.nameUUIDFromBytes(body));
            data.addProperty("lrid", "lr-0");
            return json(200, success(200, data));
        } else if (host.endsWith("krxd.net") && path.startsWith("consent/set/")) {
            // the consent now stored for the device: the flags the request sets
            JsonObject consent = new JsonObject();
            for (String flag : new String[] {"dc", "al", "tg", "cd", "sh", "re"}) {
                consent.addProperty(flag, Boolean.parseBoolean(Catalog.first(args, flag)));
            }
            return json(200, success(200, consent));
        } else if (host.endsWith("krxd.net")) {
            return host.startsWith("beacon.") ? new Reply(204, null, "")
                    : json(200, gson.fromJson("{\"success\":1,\"body\":{\"code\":\"200\",\"segments\":[],\"kuid\":\"\"}}", JsonObject.class));
        } else if (host.startsWith("streams.")) {
            // concurrency monitoring: every session is allowed
            return path.endsWith("metadata") ? json(200, new JsonArray())
                    : new Reply(method.equals("POST") && path.split("/").length == 4 ? 201 : 200, null, "")
                    .header("Location", "https://" + host + "/" + path + "/" + UUID.randomUUID())
                    .header("Expires", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneId.of("GMT")).plusMinutes(1)))
                    .header("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneId.of("GMT"))));
        } else if (host.startsWith("sp.auth") && path.startsWith("api/v1/config/")) {
            // the sign-in service's requestor configuration: the providers of the app's MVPD list
            JsonArray mvpds = new JsonArray();
            services.getAsJsonArray("mvpds").forEach(m -> {
                JsonObject mvpd = new JsonObject();
                mvpd.add("id", m.getAsJsonObject().get("shortname"));
                mvpd.add("displayName", m.getAsJsonObject().get("display_name"));
                mvpds.add(mvpd);
            });
            JsonObject data = new JsonObject();
            data.addProperty("requestor", path.substring("api/v1/config/".length()));
            data.add("mvpds", mvpds);
            return json(200, data);
        } else if (host.startsWith("sp.auth") && path.equals("api/v1/authenticate")) {
            // a provider's login page is not served here
            return new Reply(200, "text/html; charset=utf-8", "<html><body><h1>" + Catalog.first(args, "mso_id")
                    + "</h1><p>This provider's sign-in page is not served here.</p></body></html>");
        } else if (host.startsWith("sp.auth")) {
            // TV-provider sign-in registration: a client id and a token for any software statement
            JsonObject data = gson.fromJson("{\"client_id\":\"local-client\",\"client_secret\":\"local-secret\",\"access_token\":\"local-token\","
                    + "\"token_type\":\"bearer\",\"expires_in\":86400}", JsonObject.class);
            return json(200, data);
        } else if (host.startsWith("www.")) {
            return new Reply(200, "text/html; charset=utf-8", "<html><body><h1>" + path + "</h1></body></html>");
        } else if (host.equals("catalog.example")) {
            return json(200, ContentCompiler.tvCatalog(catalog));
        } else if (path.matches("v[12]/(user|receipts|skus|entitlements)(/.*)?")) {
            return userManagement(path, args, method, new String(body, StandardCharsets.UTF_8));
        }
        return feeds(host, path, args);
    }

    // --- feeds API ---

    private Reply feeds(String host, String path, Map<String, List<String>> args) {
        switch (path) {
            case "v1/public/feed/getConfig":
            case "v2/public/feed/config": {
                String api = "https://" + host + "/";
                JsonObject data = new JsonObject();
                JsonArray configs = new JsonArray();
                configs.add(gson.fromJson(gson.toJson(config).replace("{api}", api), JsonObject.class));
                data.add("config", configs);
                return json(200, success(200, data));
            }
            case "v1/public/feed/getManifest":
            case "v2/public/feed/manifest":
                return manifest(Catalog.first(args, "type"));
            case "v1/public/mvpd/getMvpd":
            case "v2/public/mvpd/mvpd": {
                String id = Catalog.first(args, "id");
                JsonArray mvpds = new JsonArray();
                services.getAsJsonArray("mvpds").forEach(m -> {
                    String name = m.getAsJsonObject().get("shortname").getAsString();
                    if (id == null || id.equals(name)) {
                        JsonObject mvpd = m.getAsJsonObject().deepCopy();
                        // logos on light and dark backgrounds, at the heights the provider picker asks for
                        JsonObject logo = new JsonObject();
                        for (String background : new String[]{"bg_white", "bg_dark", "nav"}) {
                            JsonObject sizes = new JsonObject();
                            for (int height : new int[]{40, 60, 80, 120}) {
                                sizes.addProperty("height_" + height + "px", Catalog.IMAGES + catalog.network + "/mvpd/" + name + "-"
                                        + background + "/" + height * 4 + "x" + height + ".png");
                            }
                            logo.add(background, sizes);
                        }
                        mvpd.add("logo", logo);
                        mvpds.add(mvpd);
                    }
                });
                return json(200, success(200, mvpds));
            }
            case "v1/public/mvpd/getErrors": {
                JsonObject data = new JsonObject();
                data.addProperty("success", true);
                data.add("data", services.get("authz_errors"));
                return json(200, success(200, data));
            }
            case "v2/public/mvpd/eligibility_messages":
                return json(200, success(200, services.get("eligibility_messages")));
            case "v1/public/analytics/getCustomDimensions": {
                JsonObject data = new JsonObject();
                data.addProperty("accountId", "00000000");
                data.add("webPropertyId", config.getAsJsonObject("app").getAsJsonObject("app_keys").get("google_analytics"));
                data.add("customDimensions", services.get("custom_dimensions"));
                return json(200, success(200, data));
            }
            case "v1/public/related/getRelated":
                return posts("related", args, contentPosts("related", args));
            case "v1/public/ads/getAdTag":
                return adTag(args);
            default:
                if (path.matches("v[12]/public/feed/[A-Za-z_]+")) {
                    return content(path.substring(path.lastIndexOf('/') + 1), args);
                }
                return json(404, failure(404, "Unknown endpoint: /" + path));
        }
    }

    /** The settings list: the account rows, the TV-provider one as the user state names its provider, then the pages. */
    private List<JsonObject> settings(String userState) {
        JsonElement mvpd = userState == null ? null : gson.fromJson(userState, JsonObject.class).get("mvpd");
        String provider = mvpd == null || mvpd.isJsonNull() ? "" : mvpd.getAsString();
        String name = null;
        for (JsonElement m : services.getAsJsonArray("mvpds")) {
            if (provider.equals(Catalog.str(m.getAsJsonObject(), "shortname"))) {
                name = Catalog.str(m.getAsJsonObject(), "display_name");
            }
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject account : catalog.ofKind("account:")) {
            JsonObject signedIn = catalog.byKey.get("signed-in:" + Catalog.field(account, "amcn_field_post_name"));
            result.add(name != null && signedIn != null ? gson.fromJson(gson.toJson(signedIn).replace("{provider}", name), JsonObject.class) : account);
        }
        result.addAll(catalog.ofKind("setting:"));
        return result;
    }

    private Reply manifest(String type) {
        JsonArray modules = new JsonArray();
        JsonArray page = type == null ? null : manifests.getAsJsonArray(type);
        JsonObject setting = type == null ? null : catalog.byKey.get("setting:" + type);
        if (page == null && setting != null) {
            // a settings page: the page template with the item's title and web address
            String template = gson.toJson(manifests.get("setting_page"))
                    .replace("{title}", setting.get("title").getAsString())
                    .replace("{url}", Catalog.field(setting, "amcn_field_url"));
            page = gson.fromJson(template, JsonArray.class);
        }
        if (page == null || type.equals("every_page") || type.equals("setting_page")) {
            return json(404, failure(404, "No manifest of type " + type));
        }
        modules.addAll(manifests.getAsJsonArray("every_page"));
        modules.addAll(page);
        JsonObject data = new JsonObject();
        data.add("modules", modules);
        data.add("request", request("manifest", Catalog.args(Map.of("type", type))));
        return json(200, success(200, data));
    }

    /** Module content: v1/public/feed/{name} and v2/public/feed/{name}, by the endpoint's v1 or v2 name. */
    private Reply content(String name, Map<String, List<String>> args) {
        if (name.equals("search_terms") || name.equals("getSearchTerms")) {
            JsonObject data = new JsonObject();
            data.add("posts", catalog.searchTerms());
            data.add("request", request(name, args));
            return json(200, success(200, data));
        }
        if ((name.equals("collections") || name.equals("getCollection"))
                && !catalog.data.getAsJsonObject("collections").has(String.valueOf(Catalog.first(args, "name")))) {
            return json(404, failure(404, "No collection named " + Catalog.first(args, "name")));
        }
        List<JsonObject> result = contentPosts(name, args);
        return result == null ? json(404, failure(404, "No content at " + name + " for " + args)) : posts(name, args, result);
    }

    /** The posts an endpoint name answers with for these arguments, or null for a name that has none. */
    List<JsonObject> contentPosts(String name, Map<String, List<String>> args) {
        List<JsonObject> result;
        switch (name) {
            case "shows":
            case "getShows":
                result = catalog.select(List.of("show"), args);
                break;
            case "seasons":
            case "getSeasons":
                result = catalog.select(List.of("season"), args);
                break;
            case "episodes":
            case "getEpisodes":
                // episode posts, each with its video attached when asked (attached=1)
                result = catalog.select(List.of("video_episode"), args).stream().map(video -> {
                    JsonObject episode = video.deepCopy();
                    episode.addProperty("post_type", "episode");
                    Catalog.meta(episode).addProperty("amcn_field_post_type", "episode");
                    if ("1".equals(Catalog.first(args, "attached"))) {
                        episode.add("attached", video);
                    }
                    return episode;
                }).collect(Collectors.toList());
                break;
            case "video_episodes":
            case "getVideoEpisodes":
                result = catalog.select(List.of("video_episode"), args);
                break;
            case "video_movies":
            case "movies":
            case "getMovies":
                result = catalog.select(List.of("video_movie"), args);
                break;
            case "video_extras":
            case "extras":
            case "getVideoExtras":
                result = catalog.select(List.of("video_extra"), args).stream()
                        .filter(p -> !"short".equals(Catalog.field(p, "amcn_field_video_type"))).collect(Collectors.toList());
                break;
            case "shorts":
            case "getShorts":
                result = Catalog.page(catalog.ofKind("short:").stream().filter(catalog.matches(args)).collect(Collectors.toList()), args);
                break;
            case "videos":
            case "getVideosByIds":
                result = args.containsKey("pid[]") || args.containsKey("pid") ? catalog.select(VIDEOS, args) : List.of();
                break;
            case "posts":
            case "getPostById":
                result = args.containsKey("id[]") || args.containsKey("id") ? catalog.select(postTypes(), args) : List.of();
                break;
            case "collections":
            case "getCollection":
                result = Catalog.page(catalog.collection(String.valueOf(Catalog.first(args, "name"))), args);
                break;
            case "video_livestream":
            case "getLivestream":
                result = catalog.ofKind("live:");
                break;
            case "program_schedule":
                result = Catalog.page(programSchedule(Catalog.first(args, "tz")), args);
                break;
            case "navigation":
            case "getNavigation":
                result = catalog.ofKind("nav:");
                break;
            case "settings":
                result = catalog.ofKind("setting:");
                break;
            case "related":
            case "getRelated":
                result = catalog.related(args);
                break;
            case "pages":
            case "getPage":
                JsonObject page = catalog.byKey.get("page:" + Catalog.first(args, "page"));
                return page == null ? null : List.of(page);
            default:
                return null;
        }
        return result;
    }

    private List<String> postTypes() {
        return catalog.posts.stream().map(Catalog::type).distinct().collect(Collectors.toList());
    }

    /** What airs now and next on the live stream, as posts with start and end times in epoch seconds. */
    private List<JsonObject> programSchedule(String tz) {
        ZonedDateTime now = ZonedDateTime.now(EASTERN);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject slot : airings(now.toLocalDate().minusDays(1), now.toLocalDate().plusDays(1), tz)) {
            if (slot.get("end").getAsLong() > now.toEpochSecond()) {
                JsonObject post = slot.getAsJsonObject("post").deepCopy();
                post.addProperty("post_type", "schedule");
                Catalog.meta(post).addProperty("amcn_field_start_time", slot.get("start").getAsLong());
                Catalog.meta(post).addProperty("amcn_field_end_time", slot.get("end").getAsLong());
                result.add(post);
            }
        }
        return result;
    }

    /**
     * The daily line-up of the schedule data, from the first day to the last, in Eastern time. A coast's feed (tz
     * CT, MT or PT, or CST, MST, PST) airs the line-up one, two or three hours later.
     */
    private List<JsonObject> airings(LocalDate from, LocalDate to, String tz) {
        int delay = tz == null || tz.isEmpty() ? 0 : Math.max(0, "ECMP".indexOf(Character.toUpperCase(tz.charAt(0))));
        List<JsonObject> result = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            for (JsonElement e : catalog.data.getAsJsonArray("schedule")) {
                JsonObject slot = e.getAsJsonObject();
                ZonedDateTime start = day.atTime(LocalTime.parse(slot.get("time").getAsString())).atZone(EASTERN).plusHours(delay);
                if (slot.get("time").getAsString().compareTo("06:00") < 0) {
                    start = start.plusDays(1);      // the overnight block belongs to the day before
                }
                JsonObject airing = new JsonObject();
                airing.addProperty("start", start.toEpochSecond());
                airing.addProperty("end", start.plusMinutes(slot.get("minutes").getAsInt()).toEpochSecond());
                boolean movie = slot.has("movie");
                airing.add("post", catalog.byKey.get(movie ? "movie:" + slot.get("movie").getAsString() : "show:" + slot.get("show").getAsString()));
                airing.addProperty("new", slot.has("new") && slot.get("new").getAsBoolean());
                result.add(airing);
            }
        }
        result.sort((a, b) -> Long.compare(a.get("start").getAsLong(), b.get("start").getAsLong()));
        return result;
    }

    /** The schedule feed: {feed}/JSON?tz=&from=yyyy-MM-dd&to=yyyy-MM-dd, dates and times in Eastern time. */
    private Reply schedule(String path, Map<String, List<String>> args) {
        if (!path.endsWith("/JSON")) {
            return json(404, failure(404, "Unknown schedule feed: /" + path));
        }
        LocalDate from = LocalDate.parse(Catalog.first(args, "from") != null ? Catalog.first(args, "from") : LocalDate.now(EASTERN).toString());
        LocalDate to = Catalog.first(args, "to") != null ? LocalDate.parse(Catalog.first(args, "to")) : from.plusDays(1);
        DateTimeFormatter date = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm:ss");
        JsonArray items = new JsonArray();
        for (JsonObject airing : airings(from.minusDays(1), to, Catalog.first(args, "tz"))) {
            ZonedDateTime start = Instant.ofEpochSecond(airing.get("start").getAsLong()).atZone(EASTERN);
            ZonedDateTime end = Instant.ofEpochSecond(airing.get("end").getAsLong()).atZone(EASTERN);
            if (start.toLocalDate().isAfter(to) || start.toLocalDate().isBefore(from)) {
                continue;
            }
            JsonObject post = airing.getAsJsonObject("post");
            JsonObject video = new JsonObject();
            video.addProperty("Title", post.get("title").getAsString());
            video.addProperty("Description", Catalog.description(post));
            video.addProperty("TribuneId", "SH" + post.get("id").getAsString());
            video.addProperty("TvRating", Catalog.field(post, "amcn_field_video_rating"));
            video.addProperty("TvSubRating", "");
            video.addProperty("EpisodeSeason", 0);      // the line-up names shows, not episodes: no season or number
            video.addProperty("EpisodeNumber", 0);
            video.addProperty("New", airing.get("new").getAsBoolean() ? "New" : "");
            video.addProperty("Link", Catalog.field(post, "amcn_field_permalink_full"));
            video.addProperty("Thumbnail", post.getAsJsonObject("images").getAsJsonObject("thumbnail").get("full").getAsString());
            JsonArray genre = new JsonArray();
            genre.add(Catalog.field(post, "amcn_field_video_genre"));
            video.add("Genre", genre);
            JsonObject item = new JsonObject();
            item.addProperty("StartDate", start.format(date));
            item.addProperty("StartTime", start.format(time));
            item.addProperty("EndDate", end.format(date));
            item.addProperty("EndTime", end.format(time));
            item.add("Video", video);
            items.add(item);
        }
        JsonObject response = new JsonObject();
        response.addProperty("StartDate", from.format(date));
        response.addProperty("EndDate", to.format(date));
        response.add("ScheduleItem", items);
        return json(200, response);
    }

    private Reply adTag(Map<String, List<String>> args) {
        StringBuilder custom = new StringBuilder();
        for (String key : new String[]{"show", "season", "episode", "videoCategory", "mvpd", "apptype"}) {
            String value = Catalog.first(args, key);
            if (value != null && !value.isEmpty()) {
                custom.append(custom.length() == 0 ? "" : "&").append(key).append('=').append(value);
            }
        }
        String tag = "https://ads.media.example/gampad/ads?iu=%2F0000%2F" + catalog.network + "%2Fapp&sz=640x480&vid="
                + Catalog.first(args, "id") + "&cmsid=0000&cust_params=" + URLEncoder.encode(custom.toString(), StandardCharsets.UTF_8)
                + "&mvpd=" + (Catalog.first(args, "mvpd") == null ? "" : Catalog.first(args, "mvpd"));
        JsonObject data = new JsonObject();
        data.addProperty("ad_tag", tag);
        data.addProperty("ad_holiday_duration", 0);
        data.addProperty("preroll", !"true".equals(Catalog.first(args, "restrictedAds")));
        data.add("ad_tag_params", new JsonObject());
        return json(200, success(200, data));
    }

    // --- media feed and streams ---

    /** The media feed: ?bypid=<pid> for one video, ?q=<terms> to search, else every video; range=first-last pages. */
    private Reply mediaFeed(String path, Map<String, List<String>> args) {
        List<JsonObject> videos;
        String pid = Catalog.first(args, "bypid");
        String query = Catalog.first(args, "q");
        if (pid != null) {
            videos = catalog.select(VIDEOS, Catalog.args(Map.of("pid", pid)));
        } else if (query != null) {
            List<String> words = List.of(query.toLowerCase().split("[\\s+]+"));
            videos = catalog.posts.stream().filter(p -> VIDEOS.contains(Catalog.type(p)) && !Catalog.type(p).equals("video_livestream"))
                    .filter(p -> words.stream().allMatch(Catalog.text(p)::contains)).collect(Collectors.toList());
        } else {
            videos = catalog.select(VIDEOS, Map.of());
        }
        String range = Catalog.first(args, "range");
        int first = 1;
        if (range != null && range.matches("\\d+-\\d+")) {
            first = Integer.parseInt(range.split("-")[0]);
            int last = Integer.parseInt(range.split("-")[1]);
            videos = videos.subList(Math.min(first - 1, videos.size()), Math.min(last, videos.size()));
        }
        JsonObject namespaces = new JsonObject();
        for (String ns : new String[]{"dcterms", "media", "pl", "pla", "plmedia", "plfile", "plrelease"}) {
            namespaces.addProperty(ns, "http://xml.media.example/" + ns);
        }
        namespaces.addProperty(catalog.network, "http://xml.media.example/" + catalog.network);
        JsonObject response = new JsonObject();
        response.add("$xmlns", namespaces);
        response.addProperty("startIndex", first);
        response.addProperty("itemsPerPage", videos.size());
        response.addProperty("entryCount", videos.size());
        response.addProperty("title", path.replaceAll("/$", "").substring(path.replaceAll("/$", "").lastIndexOf('/') + 1));
        JsonArray entries = new JsonArray();
        videos.forEach(v -> entries.add(mediaEntry(v)));
        response.add("entries", entries);
        return json(200, response);
    }

    private JsonObject mediaEntry(JsonObject post) {
        String pid = Catalog.field(post, "amcn_field_video_pid");
        String n = catalog.network + "$";
        JsonObject entry = new JsonObject();
        entry.addProperty("id", "http://data.media.example/media/data/Media/" + post.get("id").getAsString());
        entry.addProperty("guid", pid);
        entry.addProperty("title", post.get("title").getAsString());
        entry.addProperty("description", Catalog.description(post));
        entry.addProperty("plmedia$pid", pid);
        entry.addProperty("plmedia$publicUrl", Catalog.SMIL + catalog.mediaAccount + "/media/" + pid);
        entry.addProperty("plmedia$defaultThumbnailUrl", post.getAsJsonObject("images").getAsJsonObject("thumbnail").get("full").getAsString());
        entry.addProperty("pubDate", System.currentTimeMillis());
        entry.addProperty("media$availableDate", 0);
        entry.addProperty("media$expirationDate", 0);
        entry.addProperty(n + "show", Catalog.field(post, "amcn_field_relation_show_display"));
        entry.addProperty(n + "season", Catalog.field(post, "amcn_field_relation_season_number"));
        entry.addProperty(n + "episode", Catalog.field(post, "amcn_field_relation_episode_number"));
        entry.addProperty(n + "genre", Catalog.field(post, "amcn_field_video_genre"));
        entry.addProperty(n + "videoCategory", Catalog.field(post, "amcn_field_video_category"));
        entry.addProperty(n + "videoType", Catalog.field(post, "amcn_field_video_type"));
        JsonObject content = new JsonObject();
        content.addProperty("plfile$url", Catalog.STREAMS + pid + "/master.m3u8");
        content.addProperty("plfile$format", "M3U");
        content.addProperty("plfile$contentType", "video");
        content.addProperty("plfile$duration", post.has("duration") ? post.get("duration").getAsFloat() : 0f);
        JsonObject release = new JsonObject();
        release.addProperty("plrelease$pid", pid);
        JsonArray releases = new JsonArray();
        releases.add(release);
        content.add("plfile$releases", releases);
        JsonArray contents = new JsonArray();
        contents.add(content);
        entry.add("media$content", contents);
        JsonArray thumbnails = new JsonArray();
        for (Map.Entry<String, JsonElement> size : post.getAsJsonObject("images").getAsJsonObject("wide").entrySet()) {
            JsonObject image = size.getValue().getAsJsonObject();
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("plfile$url", image.get("full").getAsString());
            thumbnail.add("plfile$width", image.get("width"));
            thumbnail.add("plfile$height", image.get("height"));
            thumbnails.add(thumbnail);
        }
        entry.add("media$thumbnails", thumbnails);
        JsonObject rating = new JsonObject();
        rating.addProperty("scheme", "urn:v-chip");
        rating.addProperty("rating", String.valueOf(Catalog.field(post, "amcn_field_video_rating")).toLowerCase());
        JsonArray ratings = new JsonArray();
        ratings.add(rating);
        entry.add("media$ratings", ratings);
        return entry;
    }

    /**
     * Stream SMIL for /s/{account}/media/{pid}: the stream's address, or an error reference when the video is unknown
     * (NoStreamingUrl) or needs a TV-provider token that the request lacks (LicenseNotGranted).
     */
    private Reply smil(String path, Map<String, List<String>> args) {
        String[] parts = path.split("/");
        String pid = parts[parts.length - 1];
        JsonObject video = catalog.select(VIDEOS, Catalog.args(Map.of("pid", pid))).stream().findFirst().orElse(null);
        String token = Catalog.first(args, "auth");
        String formats = String.valueOf(Catalog.first(args, "formats")) + Catalog.first(args, "assetTypes");
        String error = video == null ? "NoStreamingUrl"
                : String.valueOf(Catalog.field(video, "amcn_field_video_category")).contains("-auth") && (token == null || token.isEmpty())
                ? "LicenseNotGranted" : null;
        String body;
        if (error != null) {
            body = "<seq><ref src=\"\" title=\"Unavailable\" abstract=\"This video is not available: " + error + "\">"
                    + "<param name=\"isException\" value=\"true\"/><param name=\"exception\" value=\"" + error + "\"/></ref></seq>";
        } else {
            String stream = Catalog.STREAMS + pid + (formats.contains("DASH") && !formats.contains("m3u") ? "/manifest.mpd" : "/master.m3u8");
            body = "<seq><switch><video src=\"" + stream + "\" title=\"" + video.get("title").getAsString() + "\" type=\"application/x-mpegURL\"/>"
                    + "<ref src=\"" + stream + "\" title=\"" + video.get("title").getAsString() + "\"><param name=\"trackingData\" value=\"pid=" + pid
                    + "\"/></ref></switch></seq>";
        }
        return new Reply(200, "application/smil+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><smil xmlns=\"http://www.w3.org/2005/SMIL21/Language\"><head/><body>"
                        + body + "</body></smil>");
    }

    /**
     * The streams, /{pid}/master.m3u8 and its segments /{pid}/{n}.aac: a video's playlist runs its duration in 10 s
     * segments of silent audio. The live stream's master.m3u8 is a master playlist with captions, as the network's live
     * streams have: its audio (audio.m3u8) and its WebVTT captions (captions.m3u8, segments /{pid}/{n}.vtt with one cue
     * over the segment's 10 s) slide with the clock (the last three segments, no end).
     */
    private Reply stream(String path) {
        String[] parts = path.split("/");
        JsonObject video = catalog.select(VIDEOS, Catalog.args(Map.of("pid", parts[0]))).stream().findFirst().orElse(null);
        if (video == null || parts.length < 2) {
            return json(404, failure(404, "No stream at /" + path));
        }
        boolean live = Catalog.type(video).equals("video_livestream");
        if (parts[1].endsWith(".aac")) {
            // ADTS frames of 1024 samples at 8 kHz, mono, each carrying a silent AAC frame (the header gives its 13 bytes);
            // a live segment starts, as packed audio does, with an ID3 tag (v2.4 of 63 bytes: a PRIV frame of 53) giving its
            // start, n * 10 s, on the 90 kHz MPEG-TS clock that the captions share
            byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x6C, 0x40, 0x01, (byte) 0xBF, (byte) 0xFC, 0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};
            byte[] id3 = "ID3\4\0\0\0\0\0\77PRIV\0\0\0\65\0\0com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.ISO_8859_1);
            ByteBuffer segment = ByteBuffer.allocate((live ? id3.length + 8 : 0) + frame.length * 78);
            if (live) {
                segment.put(id3).putLong(Long.parseLong(parts[1].replace(".aac", "")) * 900_000);
            }
            for (int i = 0; i < 78; i++) {
                segment.put(frame);
            }
            return new Reply(200, "audio/aac", segment.array());
        }
        if (parts[1].endsWith(".vtt")) {
            // the cue's 0 s is the segment's start, n * 10 s on the audio's MPEG-TS clock
            return new Reply(200, "text/vtt", "WEBVTT\nX-TIMESTAMP-MAP=MPEGTS:" + Long.parseLong(parts[1].replace(".vtt", "")) * 900_000
                    + ",LOCAL:00:00:00.000\n\n00:00:00.000 --> 00:00:10.000\n[silence]\n");
        }
        if (live && parts[1].equals("master.m3u8")) {
            return new Reply(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"cc\",NAME=\"English\","
                    + "LANGUAGE=\"en\",DEFAULT=YES,AUTOSELECT=YES,URI=\"captions.m3u8\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\",SUBTITLES=\"cc\"\naudio.m3u8\n");
        }
        long first = live ? System.currentTimeMillis() / 10_000 - 2 : 0;
        long count = live ? 3 : Math.max(1, (video.get("duration").getAsLong() + 9) / 10);
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        playlist.append(live ? "" : "#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = first; n < first + count; n++) {
            playlist.append("#EXTINF:10.0,\n").append(n).append(parts[1].equals("captions.m3u8") ? ".vtt\n" : ".aac\n");
        }
        playlist.append(live ? "" : "#EXT-X-ENDLIST\n");
        return new Reply(200, "application/vnd.apple.mpegurl", playlist.toString());
    }

    /** A plain placeholder image, /{network}/{kind}/{name}/{W}x{H}.png: one solid colour per item and a band. */
    private Reply image(String path) {
        byte[] png = images.computeIfAbsent(path, p -> {
            java.util.regex.Matcher size = java.util.regex.Pattern.compile("(\\d+)x(\\d+)\\.png$").matcher(p);
            boolean sized = size.find();
            int width = sized ? Math.min(Integer.parseInt(size.group(1)), 1600) : 320;
            int height = sized ? Math.min(Integer.parseInt(size.group(2)), 1600) : 180;
            String item = p.contains("/") ? p.substring(0, p.lastIndexOf('/')) : p;
            Color color = Color.getHSBColor((item.hashCode() & 0xffff) / 65536f, 0.55f, 0.75f);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, width, height);
            g.setColor(color.darker().darker());
            g.fillRect(0, height * 3 / 4, width, height / 4);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
        return new Reply(200, "image/png", png);
    }

    // --- user management (sign-in): a plain stand-in ---

    private Reply userManagement(String path, Map<String, List<String>> args, String method, String body) {
        if (path.equals("v1/user/auth") || (path.equals("v1/user") && method.equals("POST"))) {
            JsonObject form = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
            String email = Catalog.str(form, "primaryEmailAddress") != null ? Catalog.str(form, "primaryEmailAddress") : Catalog.str(form, "email");
            if (email == null) {
                return json(400, failure(400, "An e-mail address is required"));
            }
            if (path.endsWith("auth")) {
                JsonObject user = users.get(email.toLowerCase());
                if (user == null || !String.valueOf(Catalog.str(form, "password")).equals(Catalog.str(user, "password"))) {
                    return json(401, failure(401, "Incorrect e-mail address or password"));
                }
                return user.has("password_reset_required") ? json(403, failure(403, "Password reset required"))
                        : json(200, success(200, publicUser(user)));
            }
            if (users.containsKey(email.toLowerCase())) {
                return json(409, failure(409, "An account with this e-mail address exists"));
            }
            JsonObject user = form.deepCopy();
            user.addProperty("primaryEmailAddress", email);
            user.addProperty("uuid", UUID.nameUUIDFromBytes(email.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString());
            user.add("subscriptions", new JsonArray());
            users.put(email.toLowerCase(), user);
            return json(200, success(200, publicUser(user)));
        }
        if (path.equals("v1/user")) {
            // by e-mail address, or by the TV-provider sign-in's user id
            String email = Catalog.first(args, "primaryEmailAddress");
            String adobeId = Catalog.first(args, "adobeId");
            JsonObject user = email != null ? users.get(email.toLowerCase()) : users.values().stream()
                    .filter(u -> adobeId != null && adobeId.equals(Catalog.str(u, "adobeId"))).findFirst().orElse(null);
            // an e-mail address with no account is answered as such; an unknown provider user id is not found
            return user != null ? json(200, success(200, publicUser(user)))
                    : email != null ? json(200, success(200, new JsonObject())) : json(404, failure(404, "No such user"));
        }
        if (path.startsWith("v1/user/")) {
            String id = path.split("/")[2];
            JsonObject user = users.values().stream().filter(u -> id.equals(Catalog.str(u, "uuid"))).findFirst().orElse(null);
            if (user == null) {
                return json(404, failure(404, "No such user"));
            }
            if (method.equals("PUT") && !body.isEmpty() && !path.contains("/subscription")) {
                gson.fromJson(body, JsonObject.class).entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
            }
            return path.contains("/subscription") ? json(404, failure(404, "No subscription")) : json(200, success(200, publicUser(user)));
        }
        if (path.contains("entitlements")) {
            return json(200, success(200, new JsonArray()));        // no paid entitlements
        }
        if (path.startsWith("v2/receipts/sync/")) {
            return json(200, success(200, new JsonArray()));        // nothing bought here, so nothing to sync
        }
        if (path.startsWith("v2/skus")) {
            return json(200, success(200, new JsonObject()));
        }
        return json(404, failure(404, "No receipt"));                   // billing answers unpaid
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    // --- shared shapes ---

    Reply posts(String name, Map<String, List<String>> args, List<JsonObject> posts) {
        JsonObject data = new JsonObject();
        JsonArray array = new JsonArray();
        posts.forEach(array::add);
        data.add("posts", array);
        data.add("request", request(name, args));
        return json(200, success(200, data));
    }

    private static JsonObject request(String type, Map<String, List<String>> args) {
        JsonObject request = new JsonObject();
        request.addProperty("type", type);
        JsonObject params = new JsonObject();
        args.forEach((k, v) -> params.addProperty(k, String.join(",", v)));
        request.add("params", params);
        return request;
    }

    static JsonObject success(int status, JsonElement data) {
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.addProperty("status", status);
        response.add("data", data);
        return response;
    }

    static JsonObject failure(int status, String error) {
        JsonObject response = new JsonObject();
        response.addProperty("success", false);
        response.addProperty("status", status);
        response.addProperty("error", error);
        return response;
    }

    static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString());
    }

    /** A response: status, headers and body. */
    static final class Reply {
        final int code;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.body = body;
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
        }

        Reply(int code, String contentType, String body) {
            this(code, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
