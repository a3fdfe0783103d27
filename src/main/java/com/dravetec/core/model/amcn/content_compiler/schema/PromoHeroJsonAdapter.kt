/*
 * Converts PromoHero to and from a JSON object with the keys "properties" and "children". The
 * object's nested values go to a ListProperties adapter and a List<ListItem> adapter built from
 * the given Moshi. Reading fills locals and builds the object once the closing brace is consumed.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PromoHeroJsonAdapter(moshi: Moshi) : JsonAdapter<PromoHero>() {
    /**
     * Index 0 is properties and index 1 is children, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("properties", "children")

    private val nullableListPropertiesAdapter: JsonAdapter<ListProperties?> =
        moshi.adapter(ListProperties::class.java, emptySet(), "properties")

    private val nullableListOfListItemAdapter: JsonAdapter<List<ListItem>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ListItem::class.java), emptySet(),
                "children")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("PromoHero").append(')')
    }

    override fun fromJson(reader: JsonReader): PromoHero {
        var properties: ListProperties? = null
        var children: List<ListItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Absent keys leave null, and a repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> properties = nullableListPropertiesAdapter.fromJson(reader)
                1 -> children = nullableListOfListItemAdapter.fromJson(reader)
                -1 -> {
                    // An unrecognised key is skipped along with its whole value, including nested
                    // objects or arrays.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PromoHero(
            properties = properties,
            children = children
        )
    }

    override fun toJson(writer: JsonWriter, value: PromoHero?) {
        // The adapter does not accept null values itself.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("properties")
        nullableListPropertiesAdapter.toJson(writer, value.properties)
        writer.name("children")
        nullableListOfListItemAdapter.toJson(writer, value.children)
        writer.endObject()
    }
}
