/*
 * Converts ListModule to and from JSON, handling only the properties and children keys and passing
 * each value to a nullable adapter obtained from the given Moshi. fromJson walks the object once,
 * matching each key against a prebuilt options table. toJson always writes both keys in that
 * order. The type key is neither read nor written.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Generated-style adapter reading and writing the `properties` and `children` fields of [ListModule].
 */
class ListModuleJsonAdapter(moshi: Moshi) : JsonAdapter<ListModule>() {
    /**
     * Order matters: selectName returns 0 for properties and 1 for children, which matches the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("properties", "children")

    private val nullableListPropertiesAdapter: JsonAdapter<ListProperties?> =
        moshi.adapter(ListProperties::class.java, emptySet(), "properties")

    private val nullableListOfListItemAdapter: JsonAdapter<List<ListItem>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ListItem::class.java),
            emptySet(),
            "children",
        )

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ListModule").append(')')
    }

    override fun fromJson(reader: JsonReader): ListModule {
        var properties: ListProperties? = null
        var children: List<ListItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the key is not in options, for example "type", so the key and
            // its value are skipped.
            when (reader.selectName(options)) {
                0 -> properties = nullableListPropertiesAdapter.fromJson(reader)
                1 -> children = nullableListOfListItemAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key leaves its field null, so an empty object yields ListModule(null, null).
        return ListModule(properties = properties, children = children)
    }

    override fun toJson(writer: JsonWriter, value: ListModule?) {
        // A null module is rejected rather than written as a JSON null.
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
