/*
 * Builds AmcnFieldShowBranding member by member from a JSON object: accent_color is read as a
 * string, while logo and background are each parsed by a plain Gson into Logo and Background.
 * Absent keys leave the matching field unset, and logo or background values that are not objects
 * are skipped rather than failing.
 */
package com.dravetec.core.model.amcn.feeds.deserializers;

import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.Background;
import com.dravetec.core.model.amcn.feeds.schema.Logo;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AmcnFieldShowBrandingResponseDeserializer implements JsonDeserializer<AmcnFieldShowBranding> {

  @Override
  public AmcnFieldShowBranding deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    Gson gson = new Gson();
    // Input that is not an object throws here, so an array or primitive aborts the parse.
    JsonObject response = json.getAsJsonObject();
    AmcnFieldShowBranding amcnFieldShowBranding = new AmcnFieldShowBranding();

    if (response.has("accent_color")) {
      // has() is also true for an explicit JSON null, and getAsString then throws.
      amcnFieldShowBranding.setAccentColor(response.get("accent_color").getAsString());
    }

    if (response.has("logo") && response.get("logo").isJsonObject()) {
      // Parsing through a plain Gson means adapters registered on the caller's Gson do not apply
      // to Logo or Background.
      amcnFieldShowBranding.setLogo(gson.fromJson(response.get("logo").toString(), Logo.class));
    }

    if (response.has("background") && response.get("background").isJsonObject()) {
      amcnFieldShowBranding.setBackground(gson.fromJson(response.get("background").toString(), Background.class));
    }

    return amcnFieldShowBranding;
  }
}
