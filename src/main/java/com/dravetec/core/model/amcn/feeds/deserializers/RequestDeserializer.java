/*
 * Parses a request object into SelfRequest. When params is an object holding "id" or "pid", the
 * request is built by hand from its type and a one-entry map for that key. In every other case the
 * whole object goes through a plain reflective Gson parse.
 */
package com.dravetec.core.model.amcn.feeds.deserializers;

import com.dravetec.core.model.amcn.feeds.schema.SelfRequest;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RequestDeserializer implements JsonDeserializer<SelfRequest> {

  @Override
  public SelfRequest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    JsonObject request = json.getAsJsonObject();
    // The request must carry a params member, because the check below reads it directly.
    JsonElement paramsJSON = request.get("params");

    if (!paramsJSON.isJsonArray()) {
      JsonObject params = paramsJSON.getAsJsonObject();
      String paramKey = "pid";

      // "id" takes precedence over "pid" when both are present
      if (params.has(paramKey) || paramsJSON.getAsJsonObject().has("id")) {
        if (paramsJSON.getAsJsonObject().has("id")) {
          paramKey = "id";
        }

        JsonObject innerParams = paramsJSON.getAsJsonObject();
        SelfRequest selfRequest = new SelfRequest();
        // The type member must be present and must be a primitive.
        selfRequest.setType(json.getAsJsonObject().get("type").getAsString());
        Map<String, String> paramsMap = new HashMap<>();

        // An array value is kept as its JSON text, so {"id":[1,2]} stores "[1,2]", while
        // {"pid":42} stores "42". All other params keys are dropped.
        if (innerParams.get(paramKey).isJsonArray()) {
          paramsMap.put(paramKey, innerParams.get(paramKey).getAsJsonArray().toString());
        } else {
          paramsMap.put(paramKey, innerParams.get(paramKey).getAsString());
        }

        selfRequest.setParams(paramsMap);
        return selfRequest;
      }
    }

    Gson gson = new Gson();
    return gson.fromJson(json, SelfRequest.class);
  }
}
