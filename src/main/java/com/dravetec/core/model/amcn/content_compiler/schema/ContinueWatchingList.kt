/*
 * Describes a continue-watching module: optional list properties and optional child items, read
 * and written by ContinueWatchingListJsonAdapter.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContinueWatchingList(
    @Json(name = "properties")
    val properties: ListProperties?,

    @Json(name = "children")
    val children: List<ListItem>?
) : Module(type = ModuleType.CONTINUE_WATCHING_LIST)
