/*
 * Part of the stand-in content server (see ContentServer): the content-compiler gateway's pages,
 * api/v2/content/amcn/{network}/{pageType}[/{id}], built from the same manifests and catalog as the feeds API (a
 * page's modules become header, promo-hero, list, continue-watching-list, detail, video-player and footer modules,
 * each filled with cards for its posts), and the Android TV catalog feed.
 */
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ContentCompiler {
    /** The page type of the page that shows a post, by post type. */
    private static final Map<String, String> PAGE_OF_POST = Map.of(
            "show", "show", "season", "show", "video_episode", "episode", "video_movie", "video_movie", "video_extra", "video_extra");

    private final Catalog catalog;
    private final JsonObject manifests;
    private final Routes routes;

    ContentCompiler(Catalog catalog, JsonObject manifests, Routes routes) {
        this.catalog = catalog;
        this.manifests = manifests;
        this.routes = routes;
    }

    Routes.Reply page(String path) {
        String[] parts = path.split("/");
        if (parts.length < 6 || !path.startsWith("api/v2/content/amcn/")) {
            return Routes.json(404, Routes.failure(404, "Unknown page: /" + path));
        }
        String pageType = parts[5];
        JsonObject post = null;
        Map<String, List<String>> args = new HashMap<>();
        if (parts.length > 6) {
            post = catalog.posts.stream().filter(p -> p.get("id").getAsString().equals(parts[6])
                    || parts[6].equals(Catalog.field(p, "amcn_field_post_name"))).findFirst().orElse(null);
            if (post == null || !pageType.equals(PAGE_OF_POST.get(Catalog.type(post)))) {
                return Routes.json(404, Routes.failure(404, "No " + pageType + " page for " + parts[6]));
            }
            args = relationArgs(post);
        }
        JsonArray modules = manifests.getAsJsonArray(pageType);
        if (modules == null || pageType.equals("every_page") || pageType.equals("setting_page")) {
            return Routes.json(404, Routes.failure(404, "Unknown page type: " + pageType));
        }
        JsonArray children = new JsonArray();
        children.add(links("header", "topNav", "nav:", "name", "amcn_field_permalink_relative", "internal"));
        for (JsonElement m : modules) {
            JsonObject feedModule = m.getAsJsonObject();
            JsonObject module = convert(feedModule, args, post);
            if (module != null) {
                children.add(module);
            }
            if (module != null && module.get("type").getAsString().equals("video-player")) {
                // the player's page also shows the video's details and, from the swim-lane endpoint, what goes with it
                JsonObject detail = new JsonObject();
                detail.addProperty("type", "detail");
                detail.add("properties", card(post).get("properties"));
                children.add(detail);
                JsonObject customFields = feedModule.getAsJsonObject("custom_fields");
                if (customFields != null && customFields.has("swimlane_endpoint")) {
                    JsonObject related = new JsonObject();
                    related.addProperty("type", "list");
                    related.add("request", new JsonObject());
                    related.getAsJsonObject("request").add("endpoint", customFields.get("swimlane_endpoint"));
                    related.getAsJsonObject("request").add("args", new JsonObject());
                    related.add("display", new JsonObject());
                    related.getAsJsonObject("display").addProperty("title", "More Like This");
                    children.add(convert(related, args, post));
                }
            }
        }
        children.add(links("footer", "links", "setting:", "id", "amcn_field_url", "external"));
        JsonObject page = new JsonObject();
        page.addProperty("type", "page");
        page.addProperty("url", post == null ? "/" + pageType : Catalog.field(post, "amcn_field_permalink_relative"));
        page.addProperty("schemaType", pageType);
        page.add("properties", display(pageType, post));
        page.add("children", children);
        return Routes.json(200, Routes.success(200, page));
    }

    /** The arguments a post hands on to the requests of its page, as the app's own next-request arguments do. */
    private static Map<String, List<String>> relationArgs(JsonObject post) {
        Map<String, List<String>> args = new HashMap<>();
        String type = Catalog.type(post);
        if (type.equals("video_movie")) {
            args.put("movie", List.of(Catalog.field(post, "amcn_field_post_name")));
            return args;
        }
        for (String level : new String[]{"show", "season", "episode"}) {
            String name = Catalog.field(post, "amcn_field_relation_" + level + "_name");
            if (name != null && !(type.equals("show") && !level.equals("show")) && !(type.equals("season") && level.equals("episode"))) {
                args.put(level, List.of(name));
            }
        }
        if (type.equals("video_extra")) {
            args.remove("episode");
            args.put("extra", List.of(Catalog.field(post, "amcn_field_post_name")));
        }
        return args;
    }

    private JsonObject convert(JsonObject feedModule, Map<String, List<String>> pageArgs, JsonObject post) {
        String type = feedModule.get("type").getAsString();
        JsonObject module = new JsonObject();
        JsonObject properties = new JsonObject();
        JsonObject display = feedModule.getAsJsonObject("display");
        switch (type) {
            case "video-player":
            case "show-hero": {
                if (post == null) {
                    return null;
                }
                module.addProperty("type", type.equals("video-player") ? "video-player" : "detail");
                JsonObject card = card(post).getAsJsonObject("properties");
                if (type.equals("video-player")) {
                    properties.addProperty("contentType", Catalog.type(post));
                    properties.addProperty("type", "video");
                    properties.add("currentVideo", card.get("cardData"));
                    module.add("properties", properties);
                } else {
                    module.add("properties", card);
                }
                return module;
            }
            case "top-nav":
            case "title-nav":
            case "content-frame":
            case "program-schedule":
                return null;
            default:
                break;
        }
        String id = feedModule.has("id") ? feedModule.get("id").getAsString() : "";
        module.addProperty("type", type.equals("hero-stack") ? "promo-hero" : id.equals("continue-watching") ? "continue-watching-list" : "list");
        properties.addProperty("title", display == null || !display.has("title") ? "" : display.get("title").getAsString());
        properties.addProperty("columns", "vertical".equals(display == null || !display.has("view") ? null : display.get("view").getAsString()) ? 2 : 1);
        properties.addProperty("mode", display == null || !display.has("view") ? "horizontal" : display.get("view").getAsString());
        module.add("properties", properties);
        JsonArray children = new JsonArray();
        if (!id.equals("continue-watching") && feedModule.has("request")) {
            JsonObject request = feedModule.getAsJsonObject("request");
            String endpoint = request.get("endpoint").getAsString();
            Map<String, List<String>> args = new HashMap<>(pageArgs);
            request.getAsJsonObject("args").entrySet().forEach(e -> args.put(e.getKey(), List.of(e.getValue().getAsString())));
            List<JsonObject> posts = routes.contentPosts(endpoint.substring(endpoint.lastIndexOf('/') + 1), args);
            if (posts != null) {
                posts.forEach(p -> children.add(card(p)));
            }
        }
        module.add("children", children);
        return module;
    }

    private JsonObject card(JsonObject post) {
        JsonObject labels = post.getAsJsonObject("labels").getAsJsonObject("layout_content_details");
        JsonObject text = new JsonObject();
        text.addProperty("title", post.get("title").getAsString());
        String[][] slots = {{"showTitle", "slot_2"}, {"seasonEpisodeNumber", "slot_3"}, {"description", "slot_4"},
                {"tvContentRating", "slot_5"}, {"rating", "slot_5"}, {"originalAirDate", "slot_7"}};
        for (String[] slot : slots) {
            if (labels != null && labels.has(slot[1])) {
                text.add(slot[0], labels.get(slot[1]));
            }
        }
        if (post.has("duration")) {
            text.addProperty("runtime", post.get("duration").getAsLong());
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("nid", post.get("id").getAsInt());
        meta.addProperty("title", post.get("title").getAsString());
        meta.addProperty("alt", post.get("title").getAsString());
        meta.addProperty("permalink", Catalog.field(post, "amcn_field_permalink_relative"));
        meta.addProperty("videoPid", Catalog.field(post, "amcn_field_video_pid"));
        meta.addProperty("releasePid", Catalog.field(post, "amcn_field_video_pid"));
        meta.addProperty("videoCategory", Catalog.field(post, "amcn_field_video_category"));
        meta.addProperty("tvContentRating", Catalog.field(post, "amcn_field_video_rating"));
        JsonObject images = new JsonObject();
        images.add("default", post.getAsJsonObject("images").getAsJsonObject("wide").getAsJsonObject("800x450").get("full"));
        images.add("desktop", post.getAsJsonObject("images").getAsJsonObject("wide").getAsJsonObject("1280x720").get("full"));
        JsonObject cardData = new JsonObject();
        cardData.add("images", images);
        cardData.add("text", text);
        cardData.add("meta", meta);
        JsonObject properties = new JsonObject();
        properties.addProperty("contentType", Catalog.type(post));
        properties.addProperty("type", "title-card");
        properties.add("cardData", cardData);
        JsonObject item = new JsonObject();
        item.addProperty("type", "title-card");
        item.add("properties", properties);
        return item;
    }

    /** The header (a link per menu item) or the footer (a link per settings page). */
    private JsonObject links(String type, String listName, String kind, String idName, String urlField, String linkType) {
        JsonArray links = new JsonArray();
        for (JsonObject item : catalog.ofKind(kind)) {
            JsonObject link = new JsonObject();
            link.addProperty(idName, Catalog.field(item, "amcn_field_post_name"));
            link.addProperty("title", item.get("title").getAsString());
            link.addProperty("permalink", Catalog.field(item, urlField));
            link.addProperty("linkType", linkType);
            links.add(link);
        }
        JsonObject properties = new JsonObject();
        properties.add(listName, links);
        if (type.equals("footer")) {
            properties.add("extraLinks", new JsonArray());
        }
        JsonObject module = new JsonObject();
        module.addProperty("type", type);
        module.add("properties", properties);
        return module;
    }

    private static JsonObject display(String pageType, JsonObject post) {
        JsonObject display = new JsonObject();
        display.addProperty("pageType", pageType);
        display.addProperty("schemaType", pageType);
        display.addProperty("title", post == null ? pageType : post.get("title").getAsString());
        display.addProperty("pageTitle", post == null ? pageType : post.get("title").getAsString());
        if (post != null) {
            display.addProperty("videoPid", Catalog.field(post, "amcn_field_video_pid"));
            display.addProperty("videoCategory", Catalog.field(post, "amcn_field_video_category"));
            display.addProperty("showName", Catalog.field(post, "amcn_field_relation_show_name"));
            display.addProperty("seasonName", Catalog.field(post, "amcn_field_relation_season_name"));
            display.addProperty("episodeName", Catalog.field(post, "amcn_field_relation_episode_name"));
            for (String level : new String[]{"season", "episode"}) {
                String number = Catalog.field(post, "amcn_field_relation_" + level + "_number");
                if (number != null) {
                    display.addProperty(level + "Number", Integer.parseInt(number));
                }
            }
            display.addProperty("imageDesktop", post.getAsJsonObject("images").getAsJsonObject("wide").getAsJsonObject("1280x720").get("full").getAsString());
        }
        return display;
    }

    /** The Android TV catalog: every show, episode and movie as a catalog element. */
    static JsonObject tvCatalog(Catalog catalog) {
        JsonArray elements = new JsonArray();
        for (JsonObject post : catalog.posts) {
            String type = Catalog.type(post);
            String kind = type.equals("show") ? "TVSeries" : type.equals("video_episode") ? "TVEpisode" : type.equals("video_movie") ? "Movie" : null;
            if (kind == null) {
                continue;
            }
            JsonObject element = new JsonObject();
            element.addProperty("@id", Catalog.field(post, "amcn_field_permalink_full"));
            element.addProperty("type", kind);
            element.addProperty("name", post.get("title").getAsString());
            element.addProperty("description", Catalog.description(post));
            element.addProperty("url", Catalog.field(post, "amcn_field_permalink_full"));
            element.addProperty("post_id", post.get("id").getAsString());
            if (post.has("duration")) {
                element.addProperty("duration", "PT" + post.get("duration").getAsInt() / 60 + "M");
            }
            JsonObject image = new JsonObject();
            image.add("16x9", post.getAsJsonObject("images").getAsJsonObject("wide").getAsJsonObject("1280x720").get("full"));
            element.add("image", image);
            String year = Catalog.field(post, "amcn_field_video_premiere_date");
            JsonObject details = post.getAsJsonObject("labels").getAsJsonObject("layout_content_details");
            if (details != null && details.has("slot_10")) {
                year = details.get("slot_10").getAsString();
            }
            element.addProperty("year", year == null ? null : year.substring(0, 4));
            elements.add(element);
        }
        JsonObject feed = new JsonObject();
        feed.add("dataFeedElement", elements);
        return feed;
    }
}
