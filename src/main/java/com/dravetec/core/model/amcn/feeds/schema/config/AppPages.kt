package com.dravetec.core.model.amcn.feeds.schema.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, like App, which holds it.
 */
data class AppPages(
    @SerializedName("webview_newsletter_signup")
    val webviewNewsletterSignup: String?
) : Serializable
