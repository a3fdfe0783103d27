/*
 * Contract for a mutable current screen name and a per-event default attribute map.
 */
package com.dravetec.core.analytics.base

interface DefAttributesProvider {
    var currentScreenName: String

    fun getDefAttributes(): HashMap<String, String>
}
