/*
 * Builds an Images object from a JSON object of named image variants, each parsed by a plain Gson
 * into its own schema type only when the key maps to an object. Ultrawide holds several variants,
 * and only the first one with a non-empty full value is kept. Any exception is logged and the
 * partly filled Images is returned, so a failure leaves the variants after it unset rather than
 * failing the enclosing parse. The result is never null.
 */
package com.dravetec.core.model.amcn.feeds.deserializers;

import android.text.TextUtils;

import com.dravetec.core.model.amcn.feeds.schema.Images;
import com.dravetec.core.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class ImagesResponseDeserializer implements JsonDeserializer<Images> {

  private static final String TAG = ImagesResponseDeserializer.class.getSimpleName();

  @Override
  public Images deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    Gson gson = new Gson();
    Images images = new Images();

    try {
      // Non-object input throws here and is caught below, giving an empty Images.
      JsonObject response = json.getAsJsonObject();
      Images.PremiereBanner amcnFieldPageBranding;
      Images.PremiereBanner amcnFieldPageUpsell;
      Images.Image thumbnail;
      Images.Image background;

      if (response.has("poster") && response.get("poster").isJsonObject()) {
        images.setPoster(gson.fromJson(response.get("poster").toString(), Images.Poster.class));
      }

      if (response.has("square") && response.get("square").isJsonObject()) {
        images.setSquare(gson.fromJson(response.get("square").toString(), Images.Square.class));
      }

      if (response.has("wide") && response.get("wide").isJsonObject()) {
        images.setWide(gson.fromJson(response.get("wide").toString(), Images.Wide.class));
      }

      // Use the first ultrawide variant that has a full image
      if (response.has("ultrawide") && response.get("ultrawide").isJsonObject()) {
        Images.Image ultrawide = null;

        // Variants are tried in the JSON's member order. For example,
        // {"a":{"full":""},"b":{"full":"x"}} skips a and keeps b. If no variant has a full value,
        // ultraWide stays unset.
        for (Map.Entry<String, JsonElement> entry : response.getAsJsonObject("ultrawide").entrySet()) {
          // Non-object variants such as strings or arrays are passed over instead of breaking the
          // loop.
          if (!entry.getValue().isJsonObject()) {
            continue;
          }
          ultrawide = gson.fromJson(entry.getValue().toString(), Images.Image.class);

          // An empty full value means the variant is not usable, so the loop moves on.
          if (ultrawide != null && !TextUtils.isEmpty(ultrawide.getFull())) {
            images.setUltraWide(ultrawide);
            break;
          }
        }
      }

      if (response.has("amcn_field_page_branding") && response.get("amcn_field_page_branding").isJsonObject()) {
        amcnFieldPageBranding = gson.fromJson(response.get("amcn_field_page_branding").toString(), Images.PremiereBanner.class);
        images.setAmcnFieldPageBranding(amcnFieldPageBranding);
      }

      if (response.has("amcn_field_page_upsell") && response.get("amcn_field_page_upsell").isJsonObject()) {
        amcnFieldPageUpsell = gson.fromJson(response.get("amcn_field_page_upsell").toString(), Images.PremiereBanner.class);
        images.setAmcnFieldPageUpsell(amcnFieldPageUpsell);
      }

      if (response.has("standard") && response
        .get("standard").isJsonObject()) {
        images.setStandard(gson.fromJson(response.get("standard").toString(), Images.Standard.class));
      }

      if (response.has("long") && response
        .get("long").isJsonObject()) {
        // The JSON key "long" maps to the LongImage type through setLongImage.
        images.setLongImage(gson.fromJson(response.get("long").toString(), Images.LongImage.class));
      }

      if (response.has("wide_poster") && response
        .get("wide_poster").isJsonObject()) {
        images.setWidePoster(gson.fromJson(response.get("wide_poster").toString(), Images.WidePoster.class));
      }

      if (response.has("thumbnail") && response.get("thumbnail").isJsonObject()) {
        thumbnail = gson.fromJson(response.get("thumbnail").toString(), Images.Image.class);
        images.setThumbnail(thumbnail);
      }

      if (response.has("background") && response.get("background").isJsonObject()) {
        background = gson.fromJson(response.get("background").toString(), Images.Image.class);
        // Thumbnail and background both use the generic Images.Image type, unlike the other
        // variants.
        images.setBackground(background);
      }

    } catch (Exception e) {
      // Variants set before the failing one stay on the returned object.
      Logger.e(TAG, "deserialize: ", e);
    }

    return images;
  }
}
