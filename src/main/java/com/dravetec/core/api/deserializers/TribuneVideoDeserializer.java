/*
 * Gson deserializer for TribuneVideo. It binds the whole JSON object with default Gson mapping,
 * then reads the first entry of the nested kv.images.premiere array by hand and stores it as the
 * premiere image URL.
 */
package com.dravetec.core.api.deserializers;

import com.dravetec.core.api.model.TribuneVideo;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.lang.reflect.Type;

public class TribuneVideoDeserializer implements JsonDeserializer<TribuneVideo> {

    @Override
    public TribuneVideo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // Stays empty when any step of the kv, images, premiere path is missing, so the setter
        // always receives a non-null string.
        String premiereImageUrl = "";
        if (jsonObject.has("kv")) {
            JsonObject imageObject = jsonObject.getAsJsonObject("kv");
            if (imageObject.has("images")) {
                imageObject = imageObject.getAsJsonObject("images");
                if (imageObject.has("premiere")) {
                    // Only the first array entry is taken; for example ["a.jpg", "b.jpg"] yields
                    // "a.jpg".
                    premiereImageUrl = imageObject.getAsJsonArray("premiere").get(0).getAsString();
                }
            }
        }
        // A fresh Gson has no custom adapters registered, so binding through it does not call this
        // deserializer again and cannot recurse.
        Gson gson = new Gson();
        // Goes through the New Relic wrapper around Gson's fromJson to bind the full element.
        TribuneVideo video = GsonInstrumentation.fromJson(gson, json, TribuneVideo.class);
        video.setPremiereImageUrl(premiereImageUrl);

        return video;
    }
}
