/*
 * Adds two read-only, nullable IDs to the mutable IRS preference IDs.
 */
package com.dravetec.core.data.prefs

interface AmcnPrefs : IrsPrefs {
    val amcnUuid: String?
    val gaUuid: String?
}
