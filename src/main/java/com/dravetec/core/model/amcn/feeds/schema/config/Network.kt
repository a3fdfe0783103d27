/*
 * Gson-mapped model of a network entry from the config feed, with nested branding, image-default
 * and color groups, all Serializable so whole objects can be passed along. Network decides which
 * branding callers see: premiere accounts get the ad-free branding when the feed has one, and
 * everyone else gets the standard branding. Nested types mirror the feed's JSON keys through
 * @SerializedName, and nearly every field is nullable because any key may be absent. Two getters
 * add defaults: a missing controls-color block becomes an all-null set, and a missing divider
 * color becomes a fixed gray.
 */
package com.dravetec.core.model.amcn.feeds.schema.config

import com.dravetec.core.CoreAppClass
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The standard branding field is private, so callers go through either the premiere-aware getter
 * or the base getter and choose that view explicitly.
 */
data class Network(
        @SerializedName("network_id") val networkId: String?,
        @SerializedName("network_label") val networkLabel: String?,
        @SerializedName("network_branding") private val _networkBranding: NetworkBranding?,
        @SerializedName("network_branding_adfree") val networkBrandingAdFree: NetworkBranding?
) : Serializable {

    /**
     * Computed on every access, so it follows the current sharedAuthModel.isPremiere value rather
     * than the value at parse time. For a premiere account whose feed has no
     * network_branding_adfree, the elvis operator falls back to the standard branding.
     */
    val networkBranding: NetworkBranding?
        get() =
            if (CoreAppClass.sharedAuthModel.isPremiere) {
                networkBrandingAdFree ?: _networkBranding
            } else {
                _networkBranding
            }

    /**
     * Skips the premiere check, for callers that need the standard branding whatever the account
     * type.
     */
    val baseNetworkBranding: NetworkBranding?
        get() = _networkBranding

    data class NetworkBranding(
            @SerializedName("font_primary") val fontPrimary: String?,
            @SerializedName("font_secondary") val fontSecondary: String?,
            @SerializedName("font_icon_primary") val fontIconPrimary: String?,
            @SerializedName("image_logo") val imageLogo: String?,
            @SerializedName("image_logo_sunset") val imageLogoSunset: String?,
            @SerializedName("image_background") val imageBackground: String?,
            @SerializedName("color_primary") val colorPrimary: String?,
            @SerializedName("color_secondary") val colorSecondary: String?,
            @SerializedName("color_tertiary") val colorTertiary: String?,
            @SerializedName("color_quaternary") val colorQuaternary: String?,
            @SerializedName("color_quinary") val colorQuinary: String?,
            @SerializedName("color_accent") val colorAccent: String?,
            @SerializedName("color_accent_active") val colorAccentActive: String?,
            @SerializedName("color_accent_text") val colorAccentText: String?,
            @SerializedName("color_accent_text_active") val colorAccentTextActive: String?,
            @SerializedName("upsell_landing_type") val upsellLandingType: String?,
            @SerializedName("image_defaults") val imageDefaults: ImageDefaults?,
            @SerializedName(NetworkBranding.APPLICATION_BACKGROUND_COLORS) val applicationBackground: ApplicationBackground?,
            @SerializedName(NetworkBranding.APPLICATION_CONTROLS_COLORS) private val _applicationControlsColors: ApplicationControlsColors?,
            @SerializedName(NetworkBranding.APPLICATION_TEXT_COLORS) val applicationTextColors: ApplicationTextColors?
    ) : Serializable {
        /**
         * A feed that omits the controls colors yields an empty set here, so callers always get a
         * non-null object.
         */
        val applicationControlsColors: ApplicationControlsColors
            get() = _applicationControlsColors ?: ApplicationControlsColors(null, null, null, null, null)

        // Each aspect-ratio group holds strings under feed keys named by size. Any group may be
        // null when its key is missing.
        data class ImageDefaults(
                @SerializedName("poster") val poster: Poster?,
                @SerializedName("square") val square: Square?,
                @SerializedName("wide") val wide: Wide?,
                @SerializedName("ultrawide") val ultraWide: UltraWide?
        ) : Serializable {

            data class Poster(
                    @SerializedName("200x300") val image: String
            ) : Serializable

            // Gson reads "200x300", or "320x180" when only that key is present. If both keys
            // appear, the one processed last in the JSON wins.
            data class Square(
                    @SerializedName(value = "200x300", alternate = ["320x180"]) val image: String?
            ) : Serializable

            // The leading underscores are needed because Kotlin identifiers cannot begin with a
            // digit. The JSON keys themselves are plain size labels.
            data class Wide(
                    @SerializedName("427x240") val _427x240: String?,
                    @SerializedName("800x450") val _800x450: String?,
                    @SerializedName("1280x720") val _1280x720: String?
            ) : Serializable

            data class UltraWide(
                    @SerializedName("533x240") val _533x240: String?,
                    @SerializedName("1600x720") val _1600x720: String?
            ) : Serializable
        }

        data class ApplicationControlsColors(
                @SerializedName("border_color") val borderColor: String?,
                @SerializedName("button_color") val buttonColor: String?,
                @SerializedName("get_new_code_button_color") val newCodeButtonColor: String?,
                @SerializedName("toggle_button_color") val toggleButtonColor: String?,
                @SerializedName("divider_color") private val _dividerColor: String?
        ) : Serializable {
            /**
             * Falls back to a fixed gray when the feed omits divider_color, while the other
             * control colors stay nullable. Combined with the applicationControlsColors default,
             * this makes dividerColor non-null even when the whole controls block is missing.
             */
            val dividerColor: String
                get() = _dividerColor ?: "#5E5E5E"
        }

        data class ApplicationBackground(
                @SerializedName("page_background_color") val pageBackgroundColor: String?,
                @SerializedName("sunset_background_color") val sunsetBackgroundColor: String?
        ) : Serializable

        data class ApplicationTextColors(
                @SerializedName("primary_text_color") val primaryTextColor: String?,
                @SerializedName("secondary_text_color") val secondaryTextColor: String?,
                @SerializedName("tertiary_text_color") val tertiaryTextColor: String?,
                @SerializedName("default_season_item_color") val defaultSeasonItemColor: String?,
                @SerializedName("active_season_item_color") val activeSeasonItemColor: String?,
                @SerializedName("url_text_color") val urlTextColor: String?,
                @SerializedName("default_nav_item_color") val defaultNavItemColor: String?,
                @SerializedName("active_nav_item_color") val activeNavItemColor: String?,
                @SerializedName("default_accent_color") val defaultAccentColor: String?
        ) : Serializable

        // @SerializedName needs compile-time constants, hence const val. Keeping the keys here
        // lets other code refer to the same spelling as the annotations.
        companion object {
            const val APPLICATION_BACKGROUND_COLORS = "application_background_colors"

            const val APPLICATION_CONTROLS_COLORS = "application_controls_colors"

            const val APPLICATION_TEXT_COLORS = "application_text_colors"
        }
    }
}
