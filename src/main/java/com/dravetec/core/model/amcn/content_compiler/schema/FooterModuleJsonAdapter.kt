/*
 * Converts FooterModule to and from a JSON object whose only recognised key is properties, and
 * hands that value to a FooterProperties adapter obtained from Moshi. fromJson scans the object
 * and skips every other key. toJson always writes the properties name, and the Module type is
 * neither read nor written here.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter that reads and writes the `properties` field of [FooterModule].
 */
internal class FooterModuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FooterModule>() {
  /**
   * selectName returns 0 for properties and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("properties")

  private val nullableFooterPropertiesAdapter: JsonAdapter<FooterProperties?> =
      moshi.adapter(FooterProperties::class.java, emptySet(), "properties")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("FooterModule").append(')')
  }

  override fun fromJson(reader: JsonReader): FooterModule {
    var _reader: JsonReader = reader
    // Stays null when the key is absent, and if properties repeats, the last value wins.
    var properties: FooterProperties? = null
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        0 -> properties = nullableFooterPropertiesAdapter.fromJson(_reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    return FooterModule(
        properties = properties
    )
  }

  override fun toJson(writer: JsonWriter, value: FooterModule?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("properties")
    nullableFooterPropertiesAdapter.toJson(writer, value.properties)
    writer.endObject()
  }
}
