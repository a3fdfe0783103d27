/*
 * Turns a JSON object into Post.Meta by using its own Gson with adapters for AmcnFieldShowBranding
 * and AmcnFieldExtrasTile. Before mapping, it drops an empty amcn_field_restricted_fields array.
 * The supplied context is not used, so adapters registered on the calling Gson do not apply to the
 * fields mapped here.
 */
package com.dravetec.core.model.amcn.feeds.deserializers

import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class PostMetaDataDeserializer: JsonDeserializer<Post.Meta> {
    @Throws(JsonParseException::class)
    override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
    ): Post.Meta {
        val jsonObject = json.asJsonObject
        val gson = GsonBuilder().apply {
            registerTypeAdapter(AmcnFieldShowBranding::class.java,AmcnFieldShowBrandingResponseDeserializer())
            registerTypeAdapter(Post.Meta.AmcnFieldExtrasTile::class.java,ExtrasTileDeserializer())
        }.create()
        // Only an empty array under this key is dropped, which leaves the field at its default. A
        // non-empty array or any other value passes through to Gson unchanged.
        if ((jsonObject.get("amcn_field_restricted_fields") != null) && ((
                        jsonObject.get("amcn_field_restricted_fields").toString().equals("[]")
                                ) ||
                        (jsonObject.get("amcn_field_restricted_fields").toString().equals(
                                "[ ]"
                        )))
        ) {
            // This changes the JsonObject the caller passed in, not a copy.
            jsonObject.remove("amcn_field_restricted_fields")
        }
        return gson.fromJson(jsonObject, Post.Meta::class.java)
    }
}
