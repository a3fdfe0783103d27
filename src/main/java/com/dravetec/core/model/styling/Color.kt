/*
 * Holds one color both as an optional hex string and as separate red, green, blue and alpha
 * integers, each mapped from JSON by Gson.
 */
package com.dravetec.core.model.styling

import com.google.gson.annotations.SerializedName

data class Color(
    @SerializedName("hex")
    val hex: String?,
    @SerializedName("red")
    val red: Int,
    @SerializedName("green")
    val green: Int,
    @SerializedName("blue")
    val blue: Int,
    @SerializedName("alpha")
    val alpha: Int
)
