/*
 * Converts Container objects to and from JSON objects keyed properties and children, handing each
 * value to a nested adapter taken from the Moshi instance at construction. Reading walks the
 * object once, keeps the last value seen for a repeated key, skips unknown keys and still builds a
 * Container when keys are missing, leaving those fields null. Writing always emits both keys in
 * this fixed order and passes null fields on to the nested adapters.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class ContainerJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Container>() {
  /**
   * Positions here are the indexes fromJson matches on: 0 is properties and 1 is children, so
   * reordering this list swaps the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("properties", "children")

  private val nullableListPropertiesAdapter: JsonAdapter<ListProperties?> =
      moshi.adapter(ListProperties::class.java, emptySet(), "properties")

  /**
   * Requested with a parameterized List<ListItem> type so the element type reaches Moshi despite
   * erasure.
   */
  private val nullableListOfListItemAdapter: JsonAdapter<List<ListItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ListItem::class.java), emptySet(),
      "children")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Container").append(')') }

  override fun fromJson(reader: JsonReader): Container {
    var properties: ListProperties? = null
    var children: List<ListItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key such as "id" that is not in options gives -1 and is dropped together with its value.
      when (reader.selectName(options)) {
        0 -> properties = nullableListPropertiesAdapter.fromJson(reader)
        1 -> children = nullableListOfListItemAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value has to be consumed as well, or the next loop pass would read it where a key
          // is expected.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Container(
        properties = properties,
        children = children
    )
  }

  override fun toJson(writer: JsonWriter, value: Container?) {
    // A null Container is rejected instead of being written as JSON null; wrapping this adapter
    // with nullSafe() is what allows null.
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
