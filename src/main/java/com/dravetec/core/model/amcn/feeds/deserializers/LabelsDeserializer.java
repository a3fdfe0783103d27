/*
 * Parses one labels object twice: once into a nested map of group to key to string, and once into
 * the typed Labels class. Both results are stored on LabelsRaw, so callers can look labels up by
 * name or through the typed fields.
 */
package com.dravetec.core.model.amcn.feeds.deserializers;

import com.dravetec.core.model.amcn.feeds.schema.Labels;
import com.dravetec.core.model.amcn.feeds.schema.LabelsRaw;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class LabelsDeserializer implements JsonDeserializer<LabelsRaw> {

  @Override
  public LabelsRaw deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    JsonObject labels = json.getAsJsonObject();
    LabelsRaw labelsRaw = new LabelsRaw();
    Gson gson = new Gson();
    // The TypeToken keeps the generic map type at runtime. For example, {"menu":{"home":"Home"}}
    // gives menu mapped to {home: Home}. A top-level value that is not an object of strings makes
    // this throw.
    labelsRaw.setLabelsMap(gson.fromJson(labels.toString(), new TypeToken<Map<String, Map<String, String>>>() {
    }.getType()));
    labelsRaw.setLabels(gson.fromJson(labels.toString(), Labels.class));
    return labelsRaw;
  }
}
