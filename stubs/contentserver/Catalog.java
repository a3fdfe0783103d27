/*
 * Part of the stand-in content server (see ContentServer): the shows, seasons, episodes, extras, movies, shorts,
 * live stream, menu and settings of data/catalog.json, turned into the feeds' post objects with the ids, names,
 * relations, permalinks, video ids, images and labels that the app reads, and the queries the endpoints run on them.
 */
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Catalog {
    static final String IMAGES = "https://images.media.example/";
    static final String SMIL = "https://link.media.example/s/";
    static final String STREAMS = "https://stream.media.example/";

    /** Request arguments that select posts by a meta field; a post without the field does not match. */
    private static final Map<String, String> RELATION_ARGS = Map.of(
            "show", "amcn_field_relation_show_name",
            "season", "amcn_field_relation_season_name",
            "episode", "amcn_field_relation_episode_name",
            "movie", "amcn_field_post_name",
            "extra", "amcn_field_post_name",
            "genre", "amcn_field_video_genre");

    final JsonObject data;
    final String network;
    final String site;
    final String mediaAccount;
    /** Every post in catalog order. */
    final List<JsonObject> posts = new ArrayList<>();
    /** Posts by "show:", "season:", "episode:", "extra:", "movie:", "short:", "live:", "nav:" or "setting:" and name. */
    final Map<String, JsonObject> byKey = new LinkedHashMap<>();
    private long nextId = 1000;

    Catalog(JsonObject data, String mediaAccount) {
        this.data = data;
        this.network = data.get("network").getAsString();
        this.site = data.get("site").getAsString();
        this.mediaAccount = mediaAccount;
        for (JsonElement e : data.getAsJsonArray("shows")) {
            addShow(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            String name = str(m, "name");
            JsonObject post = video("video_movie", "movie", name, m, null, "/movies/" + name, "movies/" + name);
            meta(post).addProperty("amcn_field_video_genre", str(m, "genre"));
            labels(post, str(m, "title"), null, null, str(m, "description"), minutes(m), null, str(m, "rating"),
                    str(m, "genre"), str(m, "year"), null);
            add("movie:" + name, post);
        }
        int n = 0;
        for (JsonElement e : data.getAsJsonArray("shorts")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject show = byKey.get("show:" + str(s, "show"));
            String name = str(s, "show") + "-short-" + ++n + "-" + slug(str(s, "title"));
            JsonObject post = video("video_extra", "short", name, s, show, "/shorts/" + name, "shorts/" + name);
            labels(post, str(s, "title"), show.get("title").getAsString(), null, str(s, "description"), minutes(s),
                    null, null, null, null, null);
            add("short:" + name, post);
        }
        JsonObject live = data.getAsJsonObject("livestream");
        JsonObject livePost = post("video_livestream", str(live, "title"), str(live, "name"), "/livestream", "live/" + str(live, "name"));
        JsonObject liveMeta = meta(livePost);
        for (String field : new String[]{"amcn_field_video_pid", "amcn_field_video_guid"}) {
            liveMeta.addProperty(field, str(live, "guid"));
        }
        liveMeta.addProperty("amcn_field_video_category", network + "-livestream-auth");
        liveMeta.addProperty("amcn_field_video_type", "livestream");
        liveMeta.addProperty("amcn_field_video_rating", str(live, "rating"));
        labels(livePost, str(live, "title"), null, null, null, null, null, str(live, "rating"), null, null, "Watch Live");
        add("live:" + str(live, "name"), livePost);
        for (JsonElement e : data.getAsJsonArray("navigation")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject post = post("navigation_item", str(item, "title"), str(item, "name"), "/" + str(item, "name"), "menu/" + str(item, "name"));
            meta(post).addProperty("amcn_field_link_type", str(item, "link_type"));
            if (item.has("path")) {
                meta(post).addProperty("amcn_field_url", site + str(item, "path"));
            }
            labels(post, str(item, "title"), null, null, null, null, null, null, null, null, null);
            add("nav:" + str(item, "name"), post);
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            // account rows of the settings list; one with a signed-in form has it under "signed-in:"
            JsonObject item = e.getAsJsonObject();
            byKey.put("account:" + str(item, "name"), account(item, str(item, "type"), item.getAsJsonArray("slots")));
            if (item.has("signed_in")) {
                JsonObject signedIn = item.getAsJsonObject("signed_in");
                byKey.put("signed-in:" + str(item, "name"), account(item, str(signedIn, "type"), signedIn.getAsJsonArray("slots")));
            }
        }
        for (JsonElement e : data.getAsJsonArray("pages")) {
            // marketing pages: one tab a name, with a background in each size the pages pick from
            JsonObject item = e.getAsJsonObject();
            String name = str(item, "name");
            JsonObject page = post("page", str(item, "title"), name, "/landing/" + name, "pages/" + name);
            JsonArray tabs = new JsonArray();
            for (JsonElement t : item.getAsJsonArray("tabs")) {
                JsonObject tab = sizes("pages/" + name + "/" + (tabs.size() + 1), 720, 1280, 1280, 720, 768, 1024, 1024, 768);
                tab.addProperty("id", String.valueOf(tabs.size() + 1));
                tab.add("tab_name", t);
                tabs.add(tab);
            }
            meta(page).add("amcn_field_page_tabs", tabs);
            byKey.put("page:" + name, page);
        }
        for (JsonElement e : data.getAsJsonArray("settings")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject post = post("navigation_item", str(item, "title"), str(item, "name"), str(item, "path"), "settings/" + str(item, "name"));
            meta(post).addProperty("amcn_field_url", site + str(item, "path"));
            meta(post).addProperty("amcn_field_link_type", "internal");
            labels(post, str(item, "title"), null, null, null, null, null, null, null, null, null);
            add("setting:" + str(item, "name"), post);
        }
    }

    private JsonObject account(JsonObject item, String type, JsonArray slots) {
        JsonObject post = post(type, str(item, "title"), str(item, "name"), "/settings/" + str(item, "name"), "settings/" + str(item, "name"));
        for (int i = 0; i < slots.size(); i++) {
            labelSlot(post, "layout_page", "slot_" + (i + 1), slots.get(i).getAsString());
        }
        return post;
    }

    private void addShow(JsonObject show) {
        String name = str(show, "name");
        String title = str(show, "title");
        JsonArray seasons = show.getAsJsonArray("seasons");
        JsonObject showPost = post("show", title, name, "/shows/" + name, "shows/" + name);
        JsonObject meta = meta(showPost);
        relation(meta, "show", name, title, showPost);
        meta.addProperty("amcn_field_show_type", "shows");
        meta.addProperty("amcn_field_show_current_season", String.valueOf(seasons.size()));
        meta.addProperty("amcn_field_video_genre", str(show, "genre"));
        meta.addProperty("amcn_field_video_rating", str(show, "rating"));
        meta.addProperty("amcn_field_show_accent_color", str(show, "color"));
        JsonObject branding = new JsonObject();
        branding.add("logo", image("shows/" + name + "/logo", 400, 120));
        branding.add("background", image("shows/" + name + "/background", 1280, 720));
        branding.addProperty("accent_color", str(show, "color"));
        meta.add("amcn_field_show_branding", branding);
        String seasonCount = seasons.size() + (seasons.size() == 1 ? " Season" : " Seasons");
        labels(showPost, title, null, null, str(show, "description"), null, null, str(show, "rating"), str(show, "genre"),
                null, str(show, "tune_in"));
        labelSlot(showPost, "layout_poster", "slot_2", seasonCount);
        add("show:" + name, showPost);
        int sn = 0;
        for (JsonElement s : seasons) {
            JsonObject season = s.getAsJsonObject();
            sn++;
            String seasonName = name + "-season-" + sn;
            String seasonPath = "/shows/" + name + "/season-" + sn;
            JsonObject seasonPost = post("season", "Season " + sn, seasonName, seasonPath, "shows/" + name + "/season-" + sn);
            relation(meta(seasonPost), "show", name, title, showPost);
            relation(meta(seasonPost), "season", seasonName, "Season " + sn, seasonPost);
            meta(seasonPost).addProperty("amcn_field_relation_season_number", String.valueOf(sn));
            int episodes = season.getAsJsonArray("episodes").size();
            labels(seasonPost, "Season " + sn, title, null, null, null, null, null, null, null, null);
            labelSlot(seasonPost, "layout_poster", "slot_2", episodes + (episodes == 1 ? " Episode" : " Episodes"));
            add("season:" + seasonName, seasonPost);
            int en = 0;
            for (JsonElement e : season.getAsJsonArray("episodes")) {
                JsonObject ep = e.getAsJsonObject();
                en++;
                String epName = name + "-s" + sn + "-e" + en + "-" + slug(str(ep, "title"));
                JsonObject post = video("video_episode", "episode", epName, ep, showPost,
                        seasonPath + "/episode-" + en + "-" + slug(str(ep, "title")), "shows/" + name + "/s" + sn + "e" + en);
                JsonObject m = meta(post);
                relation(m, "season", seasonName, "Season " + sn, seasonPost);
                relation(m, "episode", epName, str(ep, "title"), post);
                m.addProperty("amcn_field_relation_season_number", String.valueOf(sn));
                m.addProperty("amcn_field_relation_episode_number", String.valueOf(en));
                m.addProperty("amcn_field_video_genre", str(show, "genre"));
                m.addProperty("amcn_field_video_rating", str(show, "rating"));
                labels(post, str(ep, "title"), title, "S" + sn + " E" + en, str(ep, "description"), minutes(ep),
                        aired(str(ep, "aired")), str(show, "rating"), str(show, "genre"), null, null);
                add("episode:" + epName, post);
            }
            int xn = 0;
            for (JsonElement e : season.getAsJsonArray("extras")) {
                JsonObject x = e.getAsJsonObject();
                xn++;
                String xName = name + "-s" + sn + "-x" + xn + "-" + slug(str(x, "title"));
                JsonObject post = video("video_extra", "extra", xName, x, showPost,
                        seasonPath + "/extras/" + slug(str(x, "title")), "shows/" + name + "/s" + sn + "x" + xn);
                JsonObject m = meta(post);
                relation(m, "season", seasonName, "Season " + sn, seasonPost);
                m.addProperty("amcn_field_relation_season_number", String.valueOf(sn));
                int episode = x.has("episode") ? x.get("episode").getAsInt() : 0;
                m.addProperty("amcn_field_relation_episode_number", String.valueOf(episode));
                posts.stream().filter(p -> "video_episode".equals(type(p)) && seasonName.equals(field(p, "amcn_field_relation_season_name"))
                                && String.valueOf(episode).equals(field(p, "amcn_field_relation_episode_number")))
                        .findFirst().ifPresent(p -> m.addProperty("amcn_field_relation_episode_name", field(p, "amcn_field_post_name")));
                labels(post, str(x, "title"), title, "S" + sn, str(x, "description"), minutes(x), null, null, null, null, null);
                labelSlot(post, "layout_content_list_item", "slot_2", str(x, "title"));     // an extra's row names it there
                add("extra:" + xName, post);
            }
        }
    }

    private JsonObject post(String type, String title, String name, String permalink, String imageSlug) {
        long id = nextId++;
        JsonObject post = new JsonObject();
        post.addProperty("id", id);
        post.addProperty("post_type", type);
        post.addProperty("title", title);
        JsonObject meta = new JsonObject();
        meta.addProperty("amcn_field_post_id", String.valueOf(id));
        meta.addProperty("amcn_field_post_name", name);
        meta.addProperty("amcn_field_post_title", title);
        meta.addProperty("amcn_field_post_type", type);
        meta.addProperty("amcn_field_network", network);
        meta.addProperty("amcn_field_permalink_relative", permalink);
        meta.addProperty("amcn_field_permalink_full", site + permalink);
        meta.addProperty("amcn_field_permalink", site + permalink);
        post.add("meta", meta);
        JsonObject images = new JsonObject();
        images.add("poster", sizes(imageSlug, 200, 300));
        images.add("square", sizes(imageSlug, 800, 800));
        images.add("wide", sizes(imageSlug, 1280, 720, 800, 450, 427, 240));
        images.add("ultrawide", sizes(imageSlug, 1600, 720));
        images.add("thumbnail", image(imageSlug, 427, 240));
        images.add("background", image(imageSlug, 1280, 720));
        post.add("images", images);
        post.add("labels", new JsonObject());
        return post;
    }

    /** A video post: ids for the media feed and the stream, and its show relation when it has one. */
    private JsonObject video(String type, String kind, String name, JsonObject item, JsonObject show, String permalink, String imageSlug) {
        JsonObject post = post(type, str(item, "title"), name, permalink, imageSlug);
        JsonObject meta = meta(post);
        String pid = network.toUpperCase(Locale.ROOT) + post.get("id").getAsLong();
        meta.addProperty("amcn_field_video_pid", pid);
        meta.addProperty("amcn_field_video_guid", pid);
        meta.addProperty("amcn_field_video_id", post.get("id").getAsString());
        boolean auth = item.has("auth") && item.get("auth").getAsBoolean();
        meta.addProperty("amcn_field_video_category", network + "-" + kind + (auth ? "-auth" : ""));
        meta.addProperty("amcn_field_video_type", kind);
        meta.addProperty("amcn_field_video_downloadable", "0");
        meta.addProperty("amcn_field_video_platform_link", SMIL + mediaAccount + "/media/" + pid);
        if (item.has("rating")) {
            meta.addProperty("amcn_field_video_rating", str(item, "rating"));
        }
        if (item.has("aired")) {
            meta.addProperty("amcn_field_video_premiere_date", str(item, "aired"));
            meta.addProperty("amcn_field_post_date_gmt", str(item, "aired") + " 01:00:00");
        }
        if (show != null) {
            relation(meta, "show", field(show, "amcn_field_post_name"), show.get("title").getAsString(), show);
        }
        post.addProperty("duration", item.get("minutes").getAsInt() * 60);
        return post;
    }

    private static void relation(JsonObject meta, String level, String name, String display, JsonObject target) {
        meta.addProperty("amcn_field_relation_" + level + "_name", name);
        meta.addProperty("amcn_field_relation_" + level + "_display", display);
        meta.addProperty("amcn_field_relation_" + level + "_id", target.get("id").getAsString());
    }

    /** The label slots per layout that the screens read (the module's display layout names the set). */
    private static void labels(JsonObject post, String title, String show, String seasonEpisode, String description,
                               String duration, String aired, String rating, String genre, String year, String action) {
        String detail = join(seasonEpisode, duration);
        slots(post, "layout_poster", title, show);
        slots(post, "layout_video", title, detail != null ? detail : show);
        slots(post, "layout_video_player", show != null ? show : title, show != null ? title : null, detail);
        slots(post, "layout_hero", title, action, description, null, null, action);
        slots(post, "layout_hero_stack", title, join(show, seasonEpisode != null ? seasonEpisode : genre), description);
        slots(post, "layout_content_list", title);
        slots(post, "layout_content_list_item", title, seasonEpisode, description, duration, null, null, aired);
        slots(post, "layout_content_details", title, show, seasonEpisode, description, rating, duration, aired, genre, null, year);
        slots(post, "layout_page", title, description);
    }

    private static void slots(JsonObject post, String layout, String... values) {
        for (int i = 0; i < values.length; i++) {
            labelSlot(post, layout, "slot_" + (i + 1), values[i]);
        }
    }

    private static void labelSlot(JsonObject post, String layout, String slot, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        JsonObject labels = post.getAsJsonObject("labels");
        if (!labels.has(layout)) {
            labels.add(layout, new JsonObject());
        }
        labels.getAsJsonObject(layout).addProperty(slot, value);
    }

    private JsonObject image(String slug, int width, int height) {
        JsonObject image = new JsonObject();
        String relative = network + "/" + slug + "/" + width + "x" + height + ".png";
        image.addProperty("full", IMAGES + relative);
        image.addProperty("relative", "/" + relative);
        image.addProperty("width", width);
        image.addProperty("height", height);
        return image;
    }

    private JsonObject sizes(String slug, int... widthHeight) {
        JsonObject sizes = new JsonObject();
        for (int i = 0; i < widthHeight.length; i += 2) {
            sizes.add(widthHeight[i] + "x" + widthHeight[i + 1], image(slug, widthHeight[i], widthHeight[i + 1]));
        }
        return sizes;
    }

    private void add(String key, JsonObject post) {
        posts.add(post);
        byKey.put(key, post);
    }

    // --- queries ---

    /** Posts of the given types that match every relation, id and text argument, sorted and paged as asked. */
    List<JsonObject> select(List<String> types, Map<String, List<String>> args) {
        List<JsonObject> result = posts.stream()
                .filter(p -> types.contains(type(p)))
                .filter(matches(args))
                .collect(Collectors.toList());
        return page(sort(result, args), args);
    }

    Predicate<JsonObject> matches(Map<String, List<String>> args) {
        return post -> {
            for (Map.Entry<String, String> arg : RELATION_ARGS.entrySet()) {
                String wanted = first(args, arg.getKey());
                if (wanted == null) {
                    continue;
                }
                String value = field(post, arg.getValue());
                boolean seasonNumber = arg.getKey().equals("season") && wanted.equals(field(post, "amcn_field_relation_season_number"));
                if (!wanted.equalsIgnoreCase(value) && !seasonNumber) {
                    return false;
                }
            }
            List<String> ids = values(args, "id", "id[]");
            if (!ids.isEmpty() && !ids.contains(post.get("id").getAsString())) {
                return false;
            }
            List<String> pids = values(args, "pid", "pid[]");
            if (!pids.isEmpty() && !pids.contains(field(post, "amcn_field_video_pid"))) {
                return false;
            }
            String query = first(args, "q");
            return query == null || text(post).contains(query.toLowerCase(Locale.ROOT));
        };
    }

    static String description(JsonObject post) {
        JsonObject page = post.getAsJsonObject("labels").getAsJsonObject("layout_page");
        return page != null && page.has("slot_2") ? page.get("slot_2").getAsString() : "";
    }

    /** Title, show and description of a post in lower case, for text search. */
    static String text(JsonObject post) {
        JsonObject labels = post.getAsJsonObject("labels").getAsJsonObject("layout_content_details");
        StringBuilder text = new StringBuilder(post.get("title").getAsString());
        for (String slot : new String[]{"slot_2", "slot_4", "slot_8"}) {
            if (labels != null && labels.has(slot)) {
                text.append(' ').append(labels.get(slot).getAsString());
            }
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static List<JsonObject> sort(List<JsonObject> posts, Map<String, List<String>> args) {
        String by = first(args, "sort_by");
        if (by == null) {
            return posts;
        }
        Comparator<JsonObject> order;
        if (by.contains("season_number") || by.contains("episode_number")) {
            String level = by.contains("season") ? "season" : "episode";
            order = Comparator.comparingInt(p -> number(field(p, "amcn_field_relation_" + level + "_number")));
        } else if (by.contains("date")) {
            order = Comparator.comparing(p -> String.valueOf(field(p, "amcn_field_post_date_gmt")));
        } else {
            order = Comparator.comparing(p -> p.get("title").getAsString());
        }
        posts.sort("desc".equalsIgnoreCase(first(args, "sort_order")) ? order.reversed() : order);
        return posts;
    }

    /** limit (or per_page) items from offset, or from (page - 1) * limit when a page is given. */
    static <T> List<T> page(List<T> items, Map<String, List<String>> args) {
        String limitArg = first(args, "limit") != null ? first(args, "limit") : first(args, "per_page");
        int limit = limitArg == null ? items.size() : Integer.parseInt(limitArg);
        int offset = first(args, "offset") != null ? Integer.parseInt(first(args, "offset"))
                : first(args, "page") != null ? (Integer.parseInt(first(args, "page")) - 1) * limit : 0;
        return items.subList(Math.min(Math.max(offset, 0), items.size()), Math.min(Math.max(offset, 0) + Math.max(limit, 0), items.size()));
    }

    /** Videos that go with the one named by pid (or by the relation arguments): the rest of its show, or movies of its genre first. */
    List<JsonObject> related(Map<String, List<String>> args) {
        List<String> videoTypes = List.of("video_episode", "video_extra", "video_movie");
        JsonObject anchor = posts.stream().filter(p -> videoTypes.contains(type(p))).filter(matches(args)).findFirst().orElse(null);
        if (anchor == null) {
            return new ArrayList<>();
        }
        String show = field(anchor, "amcn_field_relation_show_name");
        String season = field(anchor, "amcn_field_relation_season_name");
        List<JsonObject> result = posts.stream()
                .filter(p -> p != anchor && type(p).equals(type(anchor))
                        && String.valueOf(field(p, "amcn_field_video_type")).equals(field(anchor, "amcn_field_video_type")))
                .filter(p -> show == null || show.equals(field(p, "amcn_field_relation_show_name")))
                .sorted(Comparator.comparingInt(p -> {
                    boolean near = show == null ? String.valueOf(field(anchor, "amcn_field_video_genre")).equals(field(p, "amcn_field_video_genre"))
                            : String.valueOf(season).equals(field(p, "amcn_field_relation_season_name"));
                    return near ? 0 : 1;
                }))
                .collect(Collectors.toList());
        return page(result, args.containsKey("limit") ? args : Map.of("limit", List.of("10")));
    }

    /** The posts a named collection lists, in its order. */
    List<JsonObject> collection(String name) {
        JsonArray keys = data.getAsJsonObject("collections").getAsJsonArray(name);
        List<JsonObject> result = new ArrayList<>();
        if (keys != null) {
            keys.forEach(k -> result.add(byKey.get(k.getAsString())));
        }
        return result;
    }

    List<JsonObject> ofKind(String keyPrefix) {
        return byKey.entrySet().stream().filter(e -> e.getKey().startsWith(keyPrefix)).map(Map.Entry::getValue).collect(Collectors.toList());
    }

    /** Search suggestions: titles of shows, movies and genres, keyed by kind. */
    JsonObject searchTerms() {
        Map<String, List<String>> terms = new LinkedHashMap<>();
        terms.put("shows", ofKind("show:").stream().map(p -> p.get("title").getAsString()).collect(Collectors.toList()));
        terms.put("movies", ofKind("movie:").stream().map(p -> p.get("title").getAsString()).collect(Collectors.toList()));
        terms.put("genres", posts.stream().map(p -> field(p, "amcn_field_video_genre")).filter(g -> g != null).distinct().collect(Collectors.toList()));
        JsonObject result = new JsonObject();
        terms.forEach((k, v) -> {
            JsonArray array = new JsonArray();
            v.forEach(array::add);
            result.add(k, array);
        });
        return result;
    }

    // --- small helpers ---

    static JsonObject meta(JsonObject post) {
        return post.getAsJsonObject("meta");
    }

    static String type(JsonObject post) {
        return post.get("post_type").getAsString();
    }

    static String field(JsonObject post, String name) {
        JsonElement value = meta(post).get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String first(Map<String, List<String>> args, String name) {
        List<String> values = args.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static List<String> values(Map<String, List<String>> args, String... names) {
        List<String> values = new ArrayList<>();
        for (String name : names) {
            for (String value : args.getOrDefault(name, List.of())) {
                // a list may come as one value "[1,2]" or "1,2"
                for (String part : value.replaceAll("[\\[\\]\"]", "").split(",")) {
                    if (!part.trim().isEmpty()) {
                        values.add(part.trim());
                    }
                }
            }
        }
        return values;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String minutes(JsonObject item) {
        return item.get("minutes").getAsInt() + " min";
    }

    private static String aired(String date) {
        return date == null ? null : LocalDate.parse(date).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
    }

    private static String join(String a, String b) {
        if (a == null || b == null) {
            return a != null ? a : b;
        }
        return a + " | " + b;
    }

    static String slug(String title) {
        return title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    static Map<String, List<String>> args(Map<String, String> single) {
        Map<String, List<String>> args = new HashMap<>();
        single.forEach((k, v) -> args.put(k, List.of(v)));
        return args;
    }
}
