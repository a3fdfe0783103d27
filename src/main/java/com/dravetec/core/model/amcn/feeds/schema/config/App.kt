/*
 * Gson model of app settings: id, label, description, keys, toggle and pages, with the toggle read
 * through a getter that never returns null.
 */
package com.dravetec.core.model.amcn.feeds.schema.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class App(
    @SerializedName("app_id")
    val appId: String?,

    @SerializedName("app_label")
    val appLabel: String?,

    @SerializedName("app_desciption")
    val appDescription: String?,

    @SerializedName("app_keys")
    val appKeys: AppKeys?,

    @SerializedName("app_toggle")
    private val _appToggle: Toggle?,

    @SerializedName("app_pages")
    val appPages: AppPages?
) : Serializable {
    /**
     * Gives a fresh default Toggle whenever app_toggle was absent, so callers need no null check.
     */
    val appToggle: Toggle
        get() = _appToggle ?: Toggle()
}
