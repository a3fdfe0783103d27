/*
 * Models the manifest JSON that Gson maps into nested Serializable data classes: a top-level
 * success flag and status, a data object holding a module list and a request, and per-module
 * display and custom-field details. Every property is nullable, so a key absent from the JSON is
 * left null rather than failing the parse, and success folds a missing flag into false.
 * containsModuleWithType walks the module list looking for a type string. The companion objects
 * hold the string values that module types and other fields are compared against.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Base Manifest schema.  Handles only top level fields.
 */
data class Manifest(

    @SerializedName("success")
    private val _success: Boolean?,

    @SerializedName("status")
    val status: Int?,

    @SerializedName("data")
    val configs: ManifestData?

): Serializable {

    /**
     * Reads the nullable backing field, so a missing or null "success" key reads as false and
     * callers never see null.
     */
    val success: Boolean
        get() = _success ?: false

    // Yields true when a module of the given type is present, false otherwise
    fun containsModuleWithType(type: String): Boolean {
        // The result is true as soon as one module's type matches the given type.
        return configs?.modules?.any {
            // A null configs or modules list gives false through the elvis, as does an empty list;
            // a module whose type is null never equals the given type, so modules typed null and
            // "search" checked for "search" give true from the second.
            type == it.type
        } ?: false
    }

    /**
     * Contents of the "data" key; modules is the list that containsModuleWithType searches.
     */
    data class ManifestData(
        @SerializedName("modules")
        val modules: List<Module>?,

        @SerializedName("request")
        val request: SelfRequest?

    ): Serializable

    /**
     * One manifest entry; its type is meant to be compared against the constants in this class's
     * companion. requestFallback is typed Any?, so whatever JSON shape arrives is accepted, and a
     * caller must check its runtime type before using it.
     */
    data class Module(

        @SerializedName("type")
        val type: String?,

        @SerializedName("display")
        val display: Display?,

        @SerializedName("request")
        val request: Request?,

        @SerializedName("request_fallback")
        val requestFallback: Any?,

        @SerializedName("id")
        val id: String?,

        @SerializedName("custom_fields")
        val customFields: CustomFields?,

    ): Serializable {
        data class Display(
            @SerializedName("title")
            val title: String?,

            @SerializedName("layout")
            val layout: String?,

            @SerializedName("view")
            val view: String?,

            @SerializedName("template")
            val template: String?,

            @SerializedName("additional_layout")
            val additionalLayout: String?,

            ): Serializable {
            /**
             * Known values for view; view is a plain String, so other values can still arrive and
             * should be handled.
             */
            companion object {
                const val VIEW_HORIZONTAL = "horizontal"
                const val VIEW_VERTICAL = "vertical"
            }
        }

        /**
         * Optional per-module settings under "custom_fields"; each is null when its key is absent.
         */
        data class CustomFields(
            @SerializedName("source")
            val source: String?,

            @SerializedName("filter_by")
            val filterBy: String?,

            @SerializedName("swimlane_endpoint")
            val swimLaneEndpoint: String?,

            @SerializedName("secondary_title")
            val secondaryTitle: String?
        ) : Serializable

        /**
         * MANIFEST Module types
         */
        companion object {
            const val ID_CONTINUE_WATCHING = "continue-watching"

            /**
             * Values for Module.type; containsModuleWithType compares with ==, which is exact and
             * case-sensitive, so "Swim-Lane" would not match TYPE_SWIM_LANE.
             */
            const val TYPE_SWIM_LANE = "swim-lane"
            const val TYPE_SIGN_IN = "sign-in"
            const val TYPE_SIGN_OUT = "sign-out"
            const val TYPE_HERO_STACk = "hero-stack"
            const val TYPE_SHORTS = "hero-stack"
            const val TYPE_FEATURED_HERO = "featured-hero"
            const val TYPE_PAGE_LIST = "page-list"
            const val TYPE_TOP_NAV = "top-nav"
            const val TYPE_TITLE_NAV = "title-nav"
            const val TYPE_SHOW_MENU = "show-menu"
            const val TYPE_LANDING_PAGE = "landing-page"
            const val TYPE_CONTENT_DETAIL = "content-detail"
            const val TYPE_PROGRAM_SCHEDULE = "program-schedule"
            const val TYPE_LINK_LIST = "link-list"
            const val TYPE_SUGGESTIONS = "suggestions"
            const val TYPE_SEARCH = "search"
            const val TYPE_SWIM_LANE_GROUP = "swim-lane-group"
            const val TYPE_POSTER_STACK = "poster-stack"

            // upsell
            const val TYPE_UPSELL_LANDING = "upsell_landing"
            /**
             * These values use underscores while most above use hyphens; since matching is exact,
             * "upsell-faq" would not match TYPE_UPSELL_FAQ.
             */
            const val TYPE_UPSELL_SIGN_IN = "upsell_sign_in"
            const val TYPE_UPSELL_FAQ = "upsell_faq"
            const val TYPE_UPSELL_CREATE_ACCOUNT = "upsell_create_account"

            const val TYPE_SHOW_HERO = "show-hero"
            const val TYPE_CONTENT_FRAME = "content-frame"
            const val TYPE_BRANDING = "branding"
            /**
             * TYPE_EPISODE_VIDEO_PLAYER and TYPE_VIDEO_PLAYER hold the same string, so a module
             * that matches one also matches the other.
             */
            const val TYPE_EPISODE_VIDEO_PLAYER = "video-player"
            const val TYPE_EXTRAS_TILE = "extras-tile"
            const val TYPE_VIDEO_PLAYER = "video-player"
            const val TYPE_VIDEO_LIST_ITEMS = "video-list-item"
            const val TYPE_CONTENT_LIST_FILTER = "content-list-filter"
            const val TYPE_CONTENT_LIST = "content-list"
            const val TYPE_CONTENT_LIST_ITEM = "content-list-item"
            const val TYPE_CONTENT_LIST_ITEM_MORE = "content-list-item-more"
            /**
             * The MOBILE_ constants carry the same strings as the TYPE_ constants of matching
             * names, so either name matches the same modules.
             */
            const val MOBILE_TYPE_CONTENT_LIST_ITEM_MORE = "content-list-item-more"
            const val MOBILE_TYPE_CONTENT_LIST = "content-list"
            const val MOBILE_TYPE_CONTENT_LIST_ITEM = "content-list-item"
        }
    }

    /**
     * Constants at the Manifest level, kept apart from Module's; several, such as TYPE_SIGN_IN and
     * TYPE_SEARCH, share names and strings with Module's companion, so references need qualifying
     * as Manifest or Module.
     */
    companion object {
        const val TYPE_DARTS = "live_darts"
        const val TYPE_SLOTH_TV = "sloth-tv"
        const val TYPE_CLOSED_CAPTIONS = "closed-captions"
        const val TYPE_ADVERTISING_TARGETING = "your-advertising-choices"
        const val TYPE_HOME = "home"
        const val TYPE_LIVE = "live"
        const val TYPE_EPISODE = "episode"
        const val TYPE_MOVIE = "movie"
        const val TYPE_SHOW = "show"
        const val TYPE_EXTRAS = "extras"
        const val TYPE_MOVIES = "movies"
        const val TYPE_MOVIES_GRID = "movies_grid"
        const val TYPE_SHOWS = "shows"
        const val TYPE_EXCLUSIVES = "exclusives"
        const val TYPE_SHORTS = "shorts"
        const val TYPE_PREMIERE = "amc-premiere"
        const val TYPE_COMEDY_CRIB = "comedy-crib"
        const val TYPE_ABOUT = "about"
        const val TYPE_ABOUT_AMC = "about-amc"
        const val TYPE_ABOUT_IFC = "about-ifc"
        const val TYPE_ABOUT_NIELSEN = "about-nielsen-measurement"
        const val TYPE_ABOUT_SUNDANCE = "about-sundance"
        const val TYPE_ABOUT_BBCA = "about-bbca"
        const val TYPE_ABOUT_WETV = "about-wetv"
        const val TYPE_CLEAR_HISTORY = "clear-viewing-history"
        const val TYPE_FAQ = "faq"
        const val TYPE_HELP = "help"
        const val TYPE_LEGAL = "legal"
        /**
         * Separators vary here too (video_extra and video_movie use underscores, video-episode a
         * hyphen), so each value must be copied exactly when compared.
         */
        const val TYPE_VIDEO_EXTRA = "video_extra"
        const val TYPE_VIDEO_EPISODE = "video-episode"
        const val TYPE_VIDEO_MOVIE = "video_movie"
        const val TYPE_AMC_SIGN_IN = "premiere_sign_in"
        const val TYPE_AMC_SIGN_OUT = "premiere_sign_out"
        const val TYPE_NONE = "none"
        const val TYPE_SIGN_IN = "sign-in"
        const val TYPE_SIGN_OUT = "sign-out"
        const val TYPE_SETTINGS = "settings"
        const val TYPE_SEARCH = "search"
        const val TYPE_UPSELL = "amcp_upsell"
    }
}
