/*
 * Picks which MetaData subtype a metadata object represents from the keys it holds, then parses it
 * with a Gson that routes Images, SelfRequest, LabelsRaw and Post.Meta through their own
 * deserializers. Checks run in order: an empty object or a posts array gives a reflectively parsed
 * PostsMetaData; uuid gives AmcUser; a posts object gives PostsMetaData with search terms; a
 * receipt object gives PurchaseMetaData. Any other shape returns null.
 */
package com.dravetec.core.model.amcn.feeds.deserializers;

import com.dravetec.core.model.amcn.feeds.schema.Images;
import com.dravetec.core.model.amcn.feeds.schema.LabelsRaw;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.PostsMetaData;
import com.dravetec.core.model.amcn.feeds.schema.SelfRequest;
import com.dravetec.core.model.amcn.um.schema.AmcUser;
import com.dravetec.core.model.amcn.um.schema.PurchaseMetaData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetaDataDeserializer implements JsonDeserializer<MetaData> {

    @Override
    public MetaData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A new Gson is built on each call; this class is not registered on it, so nested parses
        // do not recurse here.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Images.class, new ImagesResponseDeserializer())
                .registerTypeAdapter(SelfRequest.class, new RequestDeserializer())
                .registerTypeAdapter(LabelsRaw.class, new LabelsDeserializer())
                .registerTypeAdapter(Post.Meta.class, new PostMetaDataDeserializer())
                .create();

        JsonObject metaData = json.getAsJsonObject();
        // An empty object {} still yields a PostsMetaData, not null.
        if (isJsonObjectEmpty(metaData) || (metaData.get("posts") != null && metaData.get("posts").isJsonArray())) {
            return gson.fromJson(json, PostsMetaData.class);
        } else {
            // The kind of metadata is picked from which keys are present
            if (metaData.get("uuid") != null) {
                AmcUser amcUser = gson.fromJson(json, AmcUser.class);
                return amcUser;
            } else if (metaData.get("posts") != null && metaData.get("posts").isJsonObject()) {
                PostsMetaData postsMetaData = new PostsMetaData();
                // The request goes through RequestDeserializer; when the request key is absent,
                // Gson returns null for the null element.
                postsMetaData.setRequest(gson.fromJson(metaData.get("request"), SelfRequest.class));
                Set<Map.Entry<String, JsonElement>> entrySet = metaData.get("posts").getAsJsonObject().entrySet();
                HashMap<String, ArrayList<String>> searchTerms = new HashMap<>();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    String key = entry.getKey();
                    JsonElement jsonElement = entry.getValue();
                    // The raw ArrayList gets Gson's default element types, so strings stay strings
                    // and numbers become Double. For example, {"posts":{"shows":["a","b"]}} maps
                    // shows to [a, b]. A value that is not an array throws.
                    searchTerms.put(key, gson.fromJson(jsonElement, ArrayList.class));
                }

                postsMetaData.setSearchTerms(searchTerms);
                return postsMetaData;
            } else if (metaData.get("receipt") != null && metaData.get("receipt").isJsonObject()) {
                // Only the receipt member is parsed; the other top-level keys are ignored.
                PurchaseMetaData purchaseMetaData = gson.fromJson(metaData.get("receipt"), PurchaseMetaData.class);
                return purchaseMetaData;
            }
        }

        return null;
    }

    private boolean isJsonObjectEmpty(JsonObject jsonObject) {
        // True when there is no object or it has no members.
        return jsonObject == null || jsonObject.isJsonNull() || jsonObject.entrySet().isEmpty();
    }
}
