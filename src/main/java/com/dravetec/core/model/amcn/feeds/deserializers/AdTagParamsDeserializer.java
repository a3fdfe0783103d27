/*
 * Gson deserializer that flattens a JSON object into a string-to-string map and wraps it in
 * AdTagParams; any non-object input, such as an array or null element, yields AdTagParams holding
 * an empty map.
 */
package com.dravetec.core.model.amcn.feeds.deserializers;

import com.dravetec.core.model.amcn.feeds.schema.AdTagParams;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdTagParamsDeserializer implements JsonDeserializer<AdTagParams> {

    @Override
    public AdTagParams deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Map<String, String> params = new HashMap<>();

        if (json.isJsonObject()) {
            Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();

            for (Map.Entry<String, JsonElement> entry : entrySet) {
                String key = entry.getKey();
                JsonElement jsonElement = entry.getValue();
                // Each value must be a JSON primitive; a nested object or JSON null makes
                // getAsString throw, which aborts the whole parse instead of skipping that key.
                params.put(key, jsonElement.getAsString());
            }
        }

        return new AdTagParams(params);
    }
}
