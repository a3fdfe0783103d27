/*
 * Parses an extras tile into Post.Meta.AmcnFieldExtrasTile and turns a JSON array into null, both
 * for the tile itself and for its Image. The outer method builds a Gson with the nested
 * ImageDeserializer registered, so the same array check runs on the image during reflective
 * parsing of the tile.
 */
package com.dravetec.core.model.amcn.feeds.deserializers;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ExtrasTileDeserializer implements JsonDeserializer<Post.Meta.AmcnFieldExtrasTile> {

  @Override
  public Post.Meta.AmcnFieldExtrasTile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    if (json.isJsonArray()) {
      return null;
    }
    GsonBuilder gsonBuilder = new GsonBuilder();
    // This Gson does not register the outer deserializer, so parsing the tile here does not loop
    // back into this method.
    gsonBuilder.registerTypeAdapter(Post.Meta.AmcnFieldExtrasTile.Image.class, new ImageDeserializer());
    Gson gson = gsonBuilder.create();
    return gson.fromJson(json, Post.Meta.AmcnFieldExtrasTile.class);
  }

  private static class ImageDeserializer implements JsonDeserializer<Post.Meta.AmcnFieldExtrasTile.Image> {

    @Override
    public Post.Meta.AmcnFieldExtrasTile.Image deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      // An array where the image object is expected leaves the tile's image null instead of
      // failing.
      if (json.isJsonArray()) {
        return null;
      }
      Gson gson = new Gson();
      // The plain Gson has no Image adapter, so this parse does not re-enter this method.
      return gson.fromJson(json, Post.Meta.AmcnFieldExtrasTile.Image.class);
    }
  }

}
