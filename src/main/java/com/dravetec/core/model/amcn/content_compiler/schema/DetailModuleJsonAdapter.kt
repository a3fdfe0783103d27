/*
 * Converts a DetailModule to and from a JSON object whose single known key is properties,
 * delegating that value to a nested Properties adapter. Reading ignores every other key and yields
 * null properties when the key is absent; writing always emits the properties key.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class DetailModuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DetailModule>() {
  /**
   * Index 0 here is the only index fromJson treats as properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("properties")

  private val nullablePropertiesAdapter: JsonAdapter<Properties?> =
      moshi.adapter(Properties::class.java, emptySet(), "properties")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("DetailModule").append(')') }

  override fun fromJson(reader: JsonReader): DetailModule {
    var properties: Properties? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Any key but properties gives -1; a repeated properties key replaces the earlier value.
      when (reader.selectName(options)) {
        0 -> properties = nullablePropertiesAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value keeps the reader aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DetailModule(
        properties = properties
    )
  }

  override fun toJson(writer: JsonWriter, value: DetailModule?) {
    // Throws instead of writing JSON null; nullSafe() is the way to allow null values.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("properties")
    nullablePropertiesAdapter.toJson(writer, value.properties)
    writer.endObject()
  }
}
