/*
 * Typed reads of a feature's variables by key, each result nullable.
 */
package com.dravetec.core.model.optimizely

interface FeatureVariableReader {
    fun getBoolean(variableKey: String): Boolean?

    fun getString(variableKey: String): String?

    fun getInt(variableKey: String): Int?

    fun getDouble(variableKey: String): Double?
}
