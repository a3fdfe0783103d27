/*
 * Reads and writes Page as a JSON object keyed url, properties, children and schemaType, handing
 * each value to a nested adapter taken from the given Moshi. fromJson gathers fields into locals
 * while walking the object and builds Page only after endObject. toJson writes the four keys in a
 * fixed order.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PageJsonAdapter(moshi: Moshi) : JsonAdapter<Page>() {
    /**
     * The order fixes the indexes that fromJson switches on: url 0, properties 1, children 2,
     * schemaType 3. selectName gives -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "properties", "children",
            "schemaType")

    /**
     * A single String adapter serves both url and schemaType.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "url")

    private val nullableDisplayAdapter: JsonAdapter<Display?> = moshi.adapter(Display::class.java,
            emptySet(), "display")

    /**
     * Builds the List<Module> type so that each element goes through Moshi's Module adapter.
     */
    private val nullableListOfModuleAdapter: JsonAdapter<List<Module>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            Module::class.java), emptySet(), "modules")

    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Page").append(')')
    }

    override fun fromJson(reader: JsonReader): Page {
        var url: String? = null
        var display: Display? = null
        var modules: List<Module>? = null
        var schemaType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value wins. If a key is absent, its local stays null, so
            // Page gets null for it.
            when (reader.selectName(options)) {
                0 -> url = nullableStringAdapter.fromJson(reader)
                1 -> display = nullableDisplayAdapter.fromJson(reader)
                2 -> modules = nullableListOfModuleAdapter.fromJson(reader)
                3 -> schemaType = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Both the name and the value of an unknown key are consumed, so the next
                    // hasNext and selectName start at the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Page(
            url = url,
            display = display,
            modules = modules,
            schemaType = schemaType
        )
    }

    override fun toJson(writer: JsonWriter, value: Page?) {
        // A null Page is rejected here rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("properties")
        nullableDisplayAdapter.toJson(writer, value.display)
        writer.name("children")
        nullableListOfModuleAdapter.toJson(writer, value.modules)
        writer.name("schemaType")
        nullableStringAdapter.toJson(writer, value.schemaType)
        writer.endObject()
    }
}
