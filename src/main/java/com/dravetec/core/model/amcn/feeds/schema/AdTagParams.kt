/*
 * Wraps a string-to-string map of ad tag parameters and defaults to an empty map.
 */
package com.dravetec.core.model.amcn.feeds.schema

data class AdTagParams(val params: Map<String, String> = mutableMapOf())
