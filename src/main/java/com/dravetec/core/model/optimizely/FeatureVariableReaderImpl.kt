/*
 * Fixes a feature, user id and attribute map at construction, then answers each typed getter by
 * passing those values with the variable key to the Optimizely client and returning its nullable
 * result as is.
 */
package com.dravetec.core.model.optimizely

import com.optimizely.ab.android.sdk.OptimizelyClient

class FeatureVariableReaderImpl(
    private val client: OptimizelyClient,
    private val feature: Feature,
    private val userId: String,
    private val userAttrs: Map<String, String>,
) : FeatureVariableReader {

    /**
     * The attributes are the ones given at construction, so a reader keeps them as they were then.
     */
    override fun getBoolean(variableKey: String): Boolean? =
        client.getFeatureVariableBoolean(feature.id, variableKey, userId, userAttrs)

    override fun getString(variableKey: String): String? =
        client.getFeatureVariableString(feature.id, variableKey, userId, userAttrs)

    override fun getInt(variableKey: String): Int? =
        client.getFeatureVariableInteger(feature.id, variableKey, userId, userAttrs)

    override fun getDouble(variableKey: String): Double? =
        client.getFeatureVariableDouble(feature.id, variableKey, userId, userAttrs)
}
