/*
 * Maps ContinueWatchingList to and from a JSON object with the keys properties and children, using
 * nested adapters obtained from Moshi once at construction. fromJson reads the keys in any order,
 * lets a repeated key overwrite the earlier value, ignores unknown keys, and returns a
 * ContinueWatchingList even when a key is absent, with that field null. toJson writes properties
 * then children every time, even when either field is null.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class ContinueWatchingListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContinueWatchingList>() {
  /**
   * The order fixes the indexes matched in fromJson, with properties as 0 and children as 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("properties", "children")

  private val nullableListPropertiesAdapter: JsonAdapter<ListProperties?> =
      moshi.adapter(ListProperties::class.java, emptySet(), "properties")

  /**
   * The parameterized List<ListItem> type lets Moshi pick the element adapter even though generics
   * are erased at runtime.
   */
  private val nullableListOfListItemAdapter: JsonAdapter<List<ListItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ListItem::class.java), emptySet(),
      "children")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ContinueWatchingList").append(')') }

  override fun fromJson(reader: JsonReader): ContinueWatchingList {
    var properties: ListProperties? = null
    var children: List<ListItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys absent from options, for example "title", return -1 and fall to the skipping branch.
      when (reader.selectName(options)) {
        0 -> properties = nullableListPropertiesAdapter.fromJson(reader)
        1 -> children = nullableListOfListItemAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping only the name would leave its value as the next token, which the loop would
          // then misread as a key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ContinueWatchingList(
        properties = properties,
        children = children
    )
  }

  override fun toJson(writer: JsonWriter, value: ContinueWatchingList?) {
    // Null input throws here; callers that need JSON null must use the nullSafe() wrapper.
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
