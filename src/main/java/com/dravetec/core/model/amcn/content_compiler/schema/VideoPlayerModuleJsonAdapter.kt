/*
 * Reads and writes a VideoPlayerModule as a JSON object with the single key properties, and hands
 * that key's value to Moshi's adapter for VideoProperties. fromJson scans the keys, keeps
 * properties, skips every other key, and then builds the module. toJson always writes the
 * properties name before it delegates the value.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * ```
 * GENERATED CODE - DO NOT MODIFY BY HAND
 * ```
 */
public class VideoPlayerModuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoPlayerModule>() {
  /**
   * selectName returns 0 for "properties" and -1 for any other name, which the when in fromJson
   * relies on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("properties")

  private val nullableVideoPropertiesAdapter: JsonAdapter<VideoProperties?> =
      moshi.adapter(VideoProperties::class.java, emptySet(), "properties")


  override fun fromJson(reader: JsonReader): VideoPlayerModule {
    var properties: VideoProperties? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If the key repeats, the last value wins. If the key is missing, properties stays null.
        0 -> properties = nullableVideoPropertiesAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName and then skipValue consume the whole unknown entry, so the reader stays
          // aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VideoPlayerModule(
        properties = properties
    )
  }

  override fun toJson(writer: JsonWriter, value: VideoPlayerModule?) {
    // This adapter does not accept null values; callers that need them must wrap it with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("properties")
    nullableVideoPropertiesAdapter.toJson(writer, value.properties)

    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("VideoPlayerModule").append(')') }
}
