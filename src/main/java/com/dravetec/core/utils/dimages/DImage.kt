/*
 * Builds a resized-image URL on a fixed host by chaining the scheme, host, a size segment, the
 * fixed "smart" segment, a filter string and the source URL without its scheme. The Builder holds
 * those three inputs with defaults, and each setter returns the builder so calls can chain before
 * build().
 */
package com.dravetec.core.utils.dimages

import android.net.Uri

class DImage(val size: DImageSize,
             val filters: String,
             val sourceUrl: String) {

    data class Builder(var size: DImageSize = DImageSize(),
                       var filters: String = "filters:",
                       var sourceUrl: String = ""){

        fun size(size: DImageSize) : Builder {
            this.size = size
            return this
        }

        fun filters(filters: String) = apply { this.filters = filters}

        fun source(sourceUrl: String) = apply { this.sourceUrl = sourceUrl}

        fun build() = DImage(size = size,
                filters = filters,
                sourceUrl = sourceUrl)
    }

    fun url(): String {
         return Uri.Builder().scheme(urlScheme)
                .authority(dImageBaseUrl)
                .appendEncodedPath(size.getSize())
                .appendEncodedPath(dImageBaseUrlSmartPath)
                .appendEncodedPath(filters)
                .appendEncodedPath(stripScheme())
                .build().toString()
    }

    private fun stripScheme() : String {
        return sourceUrl.replace("https://","").replace("http://","")
    }

    companion object {
        const val dImageBaseUrl = "dimages.amcnetworks.com"
        const val urlScheme = "https"
        const val dImageBaseUrlSmartPath = "smart"
    }

}
