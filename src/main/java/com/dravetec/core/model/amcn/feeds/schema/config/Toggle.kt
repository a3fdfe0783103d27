/*
 * Carries feature switches that arrive in JSON as strings and exposes them as booleans.
 */
package com.dravetec.core.model.amcn.feeds.schema.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Toggle(
    @SerializedName("amazon_aps")
    val amazonAps: String = "",

    @SerializedName("profile_toggle")
    val profileToggle: String = "",
): Serializable {
    /**
     * String.toBoolean() is true only for "true" in any case, so the empty default and any other
     * text read as false.
     */
    val isAPSEnabled: Boolean
        get() = amazonAps.toBoolean()

    fun isProfileToggleEnabled(): Boolean {
        return profileToggle.toBoolean()
    }
}
