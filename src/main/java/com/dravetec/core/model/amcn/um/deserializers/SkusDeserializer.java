/*
 * Turns a JSON object with a boolean success flag and a data object into a Skus value. Each key of
 * data maps to a list of Sku parsed from that key's array, and a TreeMap keeps the keys in sorted
 * order.
 */
package com.dravetec.core.model.amcn.um.deserializers;

import com.dravetec.core.model.amcn.um.schema.Sku;
import com.dravetec.core.model.amcn.um.schema.Skus;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SkusDeserializer implements JsonDeserializer<Skus> {

    public SkusDeserializer() {
    }

    @Override
    public Skus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // A fresh Gson is used instead of the context, so adapters registered on the outer Gson do
        // not apply to the nested Sku lists.
        Gson gson = new Gson();
        Skus skus = new Skus();
        // A missing success or data member makes get return null, and the chained call then
        // throws.
        skus.setSuccess(json.getAsJsonObject().get("success").getAsBoolean());

        Map<String,List<Sku>> skuMap = new TreeMap<>();
        JsonObject data = json.getAsJsonObject().get("data").getAsJsonObject();

        // TypeToken keeps the generic List<Sku> type, so Gson builds Sku elements rather than
        // plain maps.
        java.lang.reflect.Type listType = new TypeToken<List<Sku>>() {}.getType();
        for (String key : data.keySet()){
            JsonElement rawArray = data.get(key);
            List<Sku> skuList = gson.fromJson(rawArray, listType);
            skuMap.put(key, skuList);
        }
        skus.setSkuMap(skuMap);


        return skus;
    }

}
