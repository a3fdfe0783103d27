/*
 * Models the image block of a feed item as Gson-mapped Serializable data classes. Images groups
 * named slots, and each slot class maps size-keyed JSON objects onto the shared Image leaf. Every
 * field is nullable, so a missing key leaves null instead of failing the parse.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The ultraWide, thumbnail, background and backgroundSd slots hold an Image directly, with no
 * size-keyed wrapper between them and the JSON object.
 */
data class Images(
    @SerializedName("poster") var poster: Poster? = null,
    @SerializedName("square") var square: Square? = null,
    @SerializedName("wide") var wide: Wide? = null,
    @SerializedName("ultrawide") var ultraWide: Image? = null,
    @SerializedName("standard") var standard: Standard? = null,
    @SerializedName("amcn_field_page_branding") var amcnFieldPageBranding: PremiereBanner? = null,
    @SerializedName("amcn_field_page_upsell") var amcnFieldPageUpsell: PremiereBanner? = null,
    @SerializedName("long") var longImage: LongImage? = null,
    @SerializedName("wide_poster") var widePoster: WidePoster? = null,
    @SerializedName("thumbnail") var thumbnail: Image? = null,
    @SerializedName("background") var background: Image? = null,
    @SerializedName("background_sd") var backgroundSd: Image? = null,
) : Serializable {
    /**
     * Every slot ends in this type. All five fields may be null, so callers must check before
     * using a URL or a size.
     */
    data class Image(
        @SerializedName("full") val full: String?,
        @SerializedName("relative") val relative: String?,
        @SerializedName("width") val width: Int?,
        @SerializedName("height") val height: Int?,
        @SerializedName("dimage") val dImageUrl: String?
    ): Serializable

    /**
     * Gson fills image from "200x300" or from either alternate key. If several of these keys
     * appear, the last one read wins.
     */
    data class Poster(@SerializedName(value = "200x300", alternate = ["320x180", "640x136"]) val image: Image?) :
        Serializable

    /**
     * A "1024x1024" or "800x800" object fills image when "3000x3000" is absent.
     */
    data class Square(@SerializedName(value = "3000x3000", alternate = ["1024x1024", "800x800"]) val image: Image?) :
        Serializable

    /**
     * Only defaultWide accepts an alternate key, so an "853x480" entry lands there. The other
     * sizes map one key to one field.
     */
    data class Wide(
        @SerializedName("1280x720") val _1280x720: Image?,
        @SerializedName("800x450") val _800x450: Image?,
        @SerializedName("427x240", alternate = ["853x480"]) val defaultWide: Image?,
        @SerializedName("318x72") val _318x72: Image?,
        @SerializedName("106x25") val _106x25: Image?,
        @SerializedName("1080x230") val _1080x230: Image?,
    ) : Serializable

    data class Standard(@SerializedName("800x600") val image: Image?) : Serializable

    /**
     * Images uses this type for both the branding slot and the upsell slot.
     */
    data class PremiereBanner(
        @SerializedName("premiere_banner") val premiereBanner: Image?,
        @SerializedName("premiere_banner_hd") val premiereBannerHd: Image?,
        @SerializedName("banner") val banner: Image?,
        @SerializedName("background") val background: Image?,
    ) : Serializable

    data class LongImage(
        @SerializedName("1125x1374") val _1125x1374: Image?
    ) : Serializable

    /**
     * Reads the same "427x240" key as Wide.defaultWide, but without the "853x480" fallback.
     */
    data class WidePoster(
        @SerializedName("427x240") val image: Image?
    ) : Serializable
}
