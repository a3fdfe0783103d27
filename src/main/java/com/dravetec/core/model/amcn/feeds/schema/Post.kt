/*
 * Gson-mapped model of one feed post, with its nested metadata, that can also be copied through
 * Java serialization. `Post` holds the top-level JSON fields and derives type checks, a podcast
 * flag and a map of request arguments from its type string and `Meta`. `Meta` keeps most feed
 * values as raw strings, turns the playback and publish window strings into `Long` values through
 * `parseLong`, and nests smaller objects for extras tiles, tabs, upsell, FAQ and restricted
 * windows. Every nested type implements `Serializable` because `deepClone` writes the whole object
 * graph to a byte stream and reads it back.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.dravetec.core.extensions.equalsIgnoreCase
import com.dravetec.core.extensions.parseLong
import com.dravetec.core.utils.DeepCloneable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

@Suppress("MemberVisibilityCanBePrivate", "unused")
open class Post @JvmOverloads constructor(
    @SerializedName("id")
    val id: Long? = -1L,

    @SerializedName("post_type")
    var postType: String? = TYPE_VIDEO_EXTRA,

    @SerializedName("labels")
    val jsonLabels: LabelsRaw? = null,

    @SerializedName("request")
    val request: Request? = null,

    @SerializedName("images")
    val images: Images? = null,

    @SerializedName("meta")
    var meta: Meta? = null,

    @SerializedName(POST_ATTACHED_FIELD)
    val attached: Post? = null,

    @SerializedName("title")
    val title: String? = null,

    /**
     * Posts from the `items` list, used in post pickers.
     */
    @SerializedName("items")
    val itemsForPicker: List<Post>? = null
) : DeepCloneable<Post>, Serializable, Cloneable {
    /**
     * Kept outside the constructor, so every new instance starts at false and callers must set it;
     * as a plain field it is still written by Java serialization, so `deepClone` copies its
     * current value.
     */
    var isDownloaded: Boolean = false

    /**
     * Unwraps the parsed labels object and is null whenever `jsonLabels` is null.
     */
    val labels: Labels?
        get() = jsonLabels?.labels

    /**
     * Checks the attached chain first, recursively, so a post whose attached post has
     * `amcnFieldVideoType` "Podcast" is a podcast even when its own meta says otherwise; the
     * comparison is case-sensitive, unlike `isMovie` and `isExtra`.
     */
    val isPodcast: Boolean
        get() = attached?.isPodcast == true || meta?.amcnFieldVideoType == VIDEO_TYPE_PODCAST

    /**
     * A value assigned here is returned as is; while the backing field is null, each read builds a
     * new map from the current `meta` and `postType`, so the result is never cached and later meta
     * edits show up on the next read.
     */
    var nextRequestedArgs: Map<String, String>? = null
        get() {
            // Assigning null goes back to the computed map.
            field?.let { return it }
            return mutableMapOf<String, String>().apply {
                // With null `meta` the getter returns an empty map, not null.
                meta?.let {
                    // Movies get only a "movie" key; e.g. postType "VIDEO_MOVIE" with post name
                    // "m1" gives {movie=m1} and ignores show, season and episode names.
                    if ("video_movie".equalsIgnoreCase(postType)) {
                        it.amcnFieldPostName?.let { postName -> put("movie", postName) }
                    } else {
                        // Every non-movie type takes this branch, and each key is added only when
                        // its source value is non-null.
                        it.amcnFieldRelationShowName?.let { showName -> put("show", showName) }
                        val episodeName = it.amcnFieldRelationEpisodeName
                        // An episode name of "-1" is treated as no episode and left out of the
                        // map.
                        if (episodeName != null && episodeName != "-1") {
                            put("episode", episodeName)
                        }
                        it.amcnFieldRelationSeasonName?.let { seasonName -> put("season", seasonName) }
                        // Only extras add the post name; e.g. a "video_extra" with show "s",
                        // season "s2", episode "-1" and post name "clip" gives {show=s, season=s2,
                        // extra=clip}.
                        if (isExtra) {
                            it.amcnFieldPostName?.let { postName -> put("extra", postName) }
                        }
                    }
                }
            }
        }

    /**
     * Falls back to this post when nothing is attached; it looks only one level deep, unlike
     * `isPodcast`.
     */
    val attachedOrThis: Post
        get() = attached ?: this

    /**
     * Case-insensitive, so "VIDEO_MOVIE" also counts as a movie.
     */
    val isMovie: Boolean
        get() = "video_movie".equalsIgnoreCase(postType)

    val isExtra: Boolean
        get() = "video_extra".equalsIgnoreCase(postType)

    /**
     * Uses exact, case-sensitive equality, so "VIDEO_MOVIE" makes `isMovie` true but this false; a
     * null `postType` is false here too.
     */
    val isLongFormVideo: Boolean
        get() = TYPE_VIDEO_EPISODE == postType || TYPE_VIDEO_MOVIE == postType

    /**
     * Writes this post and everything it references into an in-memory byte array and reads a new
     * graph back, so the copy shares no objects with the original. Every object reachable from the
     * post must be `Serializable`; otherwise `writeObject` throws `NotSerializableException`,
     * which is an `IOException` and makes this return null.
     */
    override fun deepClone(): Post? {
        try {
            ByteArrayOutputStream().use { byteArrayOutputStream ->
                ObjectOutputStream(byteArrayOutputStream).use { objectOutputStream ->
                    objectOutputStream.writeObject(this)
                    // Reading happens inside both `use` blocks, which close the streams as the
                    // return leaves them; the byte array already holds the full graph when
                    // `toByteArray` is called because `writeObject` has returned.
                    return ObjectInputStream(ByteArrayInputStream(byteArrayOutputStream.toByteArray())).readObject() as Post
                }
            }
        } catch (ex: IOException) {
            // Stream failures are swallowed and reported as null, so callers must handle a null
            // copy.
            return null
        } catch (ex: ClassNotFoundException) {
            // Also reported as null when a class in the stream cannot be loaded on reading.
            return null
        }
    }

    /**
     * Shallow copy from `Object.clone`: fields are copied, but `meta`, `attached`, lists and other
     * nested objects stay shared, so changing a `var` on a shared `Meta` affects both posts; use
     * `deepClone` for independent copies. It returns `Any`, so callers must cast.
     */
    public override fun clone(): Any = super.clone()

    /**
     * Flat feed metadata: most values stay strings as received, and the few needing numeric use
     * are read through the derived `Long` properties below. Private underscored fields hold the
     * raw window strings and are reachable only through those properties.
     */
    class Meta(
        @SerializedName("amcn_field_amcn_tribune_id")
        val amcnFieldAmcnTribuneId: String? = null,

        @SerializedName("amcn_field_extras_tile")
        val amcnFieldExtrasTile: AmcnFieldExtrasTile? = null,

        @SerializedName("amcn_field_network")
        val amcnFieldNetwork: String? = null,

        @SerializedName("amcn_field_permalink_full")
        var amcnFieldPermalinkFull: String? = null,

        @SerializedName("amcn_field_permalink_relative")
        var amcnFieldPermalinkRelative: String? = null,

        @SerializedName("amcn_field_post_date_gmt")
        val amcnFieldPostDateGmt: String? = null,

        @SerializedName("amcn_field_post_id")
        val amcnFieldPostId: String? = null,

        @SerializedName("amcn_field_post_modified_gmt")
        val amcnFieldPostModifiedGmt: String? = null,

        @SerializedName("amcn_field_post_name")
        var amcnFieldPostName: String? = null,

        @SerializedName("amcn_field_post_title")
        var amcnFieldPostTitle: String? = null,

        @SerializedName("amcn_field_link_type")
        var amcnFieldLinkType: String? = null,

        @SerializedName("amcn_field_page_source")
        val amcnFieldPageSource: String? = null,

        @SerializedName("amcn_field_post_type")
        var amcnFieldPostType: String? = null,

        @SerializedName("amcn_field_relation")
        val amcnFieldRelation: String? = null,

        @SerializedName("amcn_field_relation_episode_display")
        val amcnFieldRelationEpisodeDisplay: String? = null,

        @SerializedName("amcn_field_release_pid")
        val amcnFieldReleasePid: String? = null,

        @SerializedName("amcn_field_relation_episode_id")
        val amcnFieldRelationEpisodeId: String? = null,

        @SerializedName("amcn_field_relation_episode_name")
        var amcnFieldRelationEpisodeName: String? = null,

        @SerializedName("amcn_field_relation_episode_number")
        var amcnFieldRelationEpisodeNumber: String? = null,

        @SerializedName("amcn_field_relation_season_display")
        val amcnFieldRelationSeasonDisplay: String? = null,

        @SerializedName("amcn_field_relation_season_id")
        val amcnFieldRelationSeasonId: String? = null,

        @SerializedName("amcn_field_relation_season_name")
        var amcnFieldRelationSeasonName: String? = null,

        @SerializedName("amcn_field_relation_season_number")
        var amcnFieldRelationSeasonNumber: String? = null,

        @SerializedName("amcn_field_relation_show_display")
        val amcnFieldRelationShowDisplay: String? = null,

        @SerializedName("amcn_field_relation_show_id")
        val amcnFieldRelationShowId: String? = null,

        @SerializedName("amcn_field_relation_show_name")
        var amcnFieldRelationShowName: String? = null,

        @SerializedName("amcn_field_show_accent_color")
        val amcnFieldShowAccentColor: String? = null,

        @SerializedName("amcn_field_show_accent_hover_color")
        val amcnFieldShowAccentHoverColor: String? = null,

        // Cover both show & page branding posts
        @SerializedName(value = "amcn_field_show_branding", alternate = ["amcn_field_page_branding"])
        val amcnFieldShowBranding: AmcnFieldShowBranding? = null,

        @SerializedName("amcn_field_show_current_season")
        val amcnFieldShowCurrentSeason: String? = null,

        @SerializedName("amcn_field_show_featured")
        val amcnFieldShowFeatured: String? = null,

        @SerializedName("amcn_field_show_menu_active_color")
        @Expose
        var amcnFieldShowMenuActiveColor: String? = null,

        @SerializedName("amcn_field_show_menu_color")
        val amcnFieldShowMenuColor: String? = null,

        @SerializedName("amcn_field_show_mobile_order")
        val amcnFieldShowMobileOrder: String? = null,

        @SerializedName("amcn_field_show_nielsen_program_name")
        val amcnFieldShowNielsenProgramName: String? = null,

        @SerializedName("amcn_field_show_nielsen_summary_type_code")
        var amcnFieldShowNielsenSummaryTypeCode: String? = null,

        @SerializedName("amcn_field_show_nielsen_summary_type_description")
        private val amcnFieldShowNielsenSummaryTypeDescription: String? = null,

        @SerializedName("amcn_field_show_nielson_detail_type_code")
        val amcnFieldShowNielsonDetailTypeCode: String? = null,

        @SerializedName("amcn_field_show_season")
        var amcnFieldShowSeason: String? = null,

        @SerializedName("amcn_field_updated")
        val amcnFieldUpdated: String? = null,

        @SerializedName("amcn_field_publish_states_windows_restricted_end")
        private val _amcnFieldPublishStatesWindowsRestrictedEnd: String? = null,

        @SerializedName("amcn_field_playback_states_windows_end")
        private val _amcnFieldPlaybackStatesWindowsEnd: String? = null,

        @SerializedName("amcn_field_playback_states_windows_start")
        private val _amcnFieldPlaybackStatesWindowsStart: String? = null,

        @SerializedName("amcn_field_publish_states_windows_restricted_start")
        private val _amcnFieldPublishStatesWindowsRestrictedStart: String? = null,

        @SerializedName("amcn_field_video_restricted_publish")
        private val _amcnFieldVideoRestrictedPublish: String? = null,

        @SerializedName("amcn_field_video_id")
        var amcnFieldVideoId: String? = null,

        @SerializedName("amcn_field_video_pid")
        var amcnFieldVideoPid: String? = null,

        @SerializedName("amcn_field_video_category")
        var amcnFieldVideoCategory: String? = null,

        @SerializedName("amcn_field_video_premiere_date")
        val amcnFieldVideoPremierDate: String? = null,

        @SerializedName("amcn_field_video_genre")
        val amcnFieldVideoGenre: String? = null,

        @SerializedName("amcn_field_video_type")
        val amcnFieldVideoType: String? = null,

        @SerializedName("amcn_field_video_platform_link")
        var amcnFieldVideoPlatformLink: String? = null,

        @SerializedName("amcn_field_video_rating")
        val amcnFieldVideoRating: String? = null,

        @SerializedName("amcn_field_url")
        var amcnFieldUrl: String? = null,

        @SerializedName("amcn_field_publish_states_current_tag")
        val amcnFieldPublishStatesCurrentTag: String? = null,

        @SerializedName("amcn_field_ott_cta")
        val amcnFieldOttCta: String? = null,

        @SerializedName("amcn_field_show_type")
        val amcnFieldShowType: String? = null,

        @SerializedName("amcn_field_video_guid")
        val guid: String? = null,

        @SerializedName("amcn_field_nonpremiere_badging")
        val amcnFieldNonpremiereBadging: String? = null,

        @SerializedName("amcn_field_permalink")
        val amcnFieldPermalink: String? = null,

        @SerializedName("amcn_field_video_downloadable")
        val amcnFieldVideoDownloadable: String? = null,

        @SerializedName("amcn_field_page_tabs")
        val adFreeTabList: List<AdFreeTab>? = null,

        @SerializedName("amcn_field_show_upsell")
        val showUpsell: ShowUpsell? = null,

        @SerializedName("amcn_field_start_time")
        var startTime: Long? = null,

        @SerializedName("amcn_field_end_time")
        var endTime: Long? = null,

        @SerializedName("amcn_field_faq")
        val faqPages: List<FaqPage>? = null,

        @SerializedName("amcn_field_has_drm")
        val isFieldHasDrm: Boolean = false,

        @SerializedName("amcn_field_video_intro_start")
        val amcnFieldVideoIntroStart: String? = null,

        @SerializedName("amcn_field_video_intro_end")
        val amcnFieldVideoIntroEnd: String? = null,

        @SerializedName("amcn_field_video_opening_titles_start")
        val amcnFieldVideoOpeningTitlesStart: String? = null,

        @SerializedName("amcn_field_video_opening_titles_end")
        val amcnFieldVideoOpeningTitlesEnd: String? = null,

        @SerializedName("amcn_field_video_end_credits_start")
        val amcnFieldVideoEndCreditsStart: String? = null,

        @SerializedName("amcn_field_video_end_credits_end")
        val amcnFieldVideoEndCreditsEnd: String? = null,

        @SerializedName("amcn_field_video_next_on_start")
        val amcnFieldVideoNextOnStart: String? = null,

        @SerializedName("amcn_field_video_next_on_end")
        val amcnFieldVideoNextOnEnd: String? = null,

        @SerializedName("amcn_field_restricted_fields")
        val restrictedFields: RestrictedFields? = null
    ) : Serializable {
        // A missing or non-positive end means the playback window never closes
        val amcnFieldPlaybackStatesWindowsEnd: Long
            get() = if (_amcnFieldPlaybackStatesWindowsEnd.parseLong() > 0) {
                // The string is parsed twice per read; e.g. "1700000000" returns 1700000000, while
                // "0" or "-5" fail the check and fall through to `Long.MAX_VALUE`.
                _amcnFieldPlaybackStatesWindowsEnd.parseLong()
            } else {
                Long.MAX_VALUE
            }

        // Unlike the end value, the start value has no fallback, so whatever `parseLong` returns
        // for a missing or bad value is used directly.
        val amcnFieldPlaybackStatesWindowsStart: Long
            get() = _amcnFieldPlaybackStatesWindowsStart.parseLong()

        val amcnFieldPublishStatesWindowsRestrictedEnd: Long
            get() = _amcnFieldPublishStatesWindowsRestrictedEnd.parseLong()

        val amcnFieldPublishStatesWindowsRestrictedStart: Long
            get() = _amcnFieldPublishStatesWindowsRestrictedStart.parseLong()

        val amcnFieldVideoRestrictedPublish: Long
            get() = _amcnFieldVideoRestrictedPublish.parseLong()

        // Only the exact strings "1" and "true" count; "TRUE", "yes" and null all give false.
        fun isVideoDownloadable(): Boolean {
            return amcnFieldVideoDownloadable?.equals("1") == true || amcnFieldVideoDownloadable?.equals("true") == true
        }

        // Tile describing a show's extras: title, image, relative link and count, each nullable
        // when absent from the JSON.
        class AmcnFieldExtrasTile(
            @SerializedName("title")
            val title: String? = null,

            @SerializedName("image")
            val image: Image? = null,

            @SerializedName("permalink_relative")
            val permalinkRelative: String? = null,

            @SerializedName("extra_count")
            val extraCount: Int? = null
        ) : Serializable {

            /**
             * Image sizes arrive as strings here, while `AdFreeTab.Background` uses `Int` for the
             * same keys.
             */
            class Image(
                @SerializedName("full")
                val full: String? = null,

                @SerializedName("relative")
                val relative: String? = null,

                @SerializedName("width")
                val width: String? = null,

                @SerializedName("height")
                val height: String? = null
            ) : Serializable
        }

        // The resolution keys begin with a digit, which a Kotlin identifier cannot, so their
        // properties carry a leading underscore while `@SerializedName` keeps the JSON keys.
        class AdFreeTab(
            @SerializedName("id")
            var id: String? = null,

            @SerializedName("tab_name")
            val tabName: String? = null,

            @SerializedName("background")
            val background: Background? = null,

            @SerializedName("background_sd")
            val backgroundSd: BackgroundSd? = null,

            @SerializedName("text")
            val text: List<TextBlock>? = null,

            @SerializedName("720x1280")
            val _720x1280: Images.Image? = null,

            @SerializedName("1280x720")
            val _1280x720: Images.Image? = null,

            @SerializedName("768x1024")
            val _768x1024: Images.Image? = null,

            @SerializedName("1024x768")
            val _1024x768: Images.Image? = null,

            @SerializedName("750x1334")
            val _750x1334: Images.Image? = null,

            @SerializedName("1125x2436")
            val _1125x2436: Images.Image? = null
        ) : Serializable {
            class Background(
                @SerializedName("full")
                @Expose
                var full: String? = null,

                @SerializedName("width")
                val width: Int? = null,

                @SerializedName("height")
                val height: Int? = null
            ) : Serializable {

                /**
                 * A fixed stream version for `Background` only, so compatible edits to this class
                 * keep old streams readable; every other class here uses the computed default,
                 * which changes when the class shape changes.
                 */
                companion object {
                    private const val serialVersionUID = 7403689996438147261L
                }
            }

            /**
             * Same shape as `Background` but without a fixed `serialVersionUID`.
             */
            class BackgroundSd(
                @SerializedName("full")
                @Expose
                var full: String? = null,

                @SerializedName("width")
                val width: Int? = null,

                @SerializedName("height")
                val height: Int? = null
            ) : Serializable

            /**
             * One headline and body pair shown on a tab.
             */
            class TextBlock(
                @SerializedName("headline")
                val headline: String? = null,

                @SerializedName("body")
                val body: String? = null
            ) : Serializable
        }

        // Upsell texts and flag, all kept as strings.
        class ShowUpsell(
            @SerializedName("upsell_copy")
            @Expose
            var upsellCopy: String? = null,

            @SerializedName("upsell_badge")
            val upsellBadge: String? = null,

            @SerializedName("upsell_flag")
            val upsellFlag: String? = null
        ) : Serializable

        // A single FAQ entry; `Meta.faqPages` holds them in feed order.
        class FaqPage(
            @SerializedName("headline")
            val headline: String? = null,

            @SerializedName("body")
            val body: String? = null
        ) : Serializable

        // Start and end windows each map several JSON keys to nullable `Long` values; any key
        // absent from the JSON stays null.
        class RestrictedFields(
            @SerializedName("amcn_meta_playback_states_windows_start")
            val windowStart: Window? = null,

            @SerializedName("amcn_meta_playback_states_windows_end")
            val windowEnd: Window? = null
        ) : Serializable {

            /**
             * Property names follow the code as written; `meltaNix` reads the "amc_tve" key.
             */
            class Window(
                @SerializedName("amc_unauth")
                val amcUnauth: Long? = null,

                @SerializedName("amc_tve")
                val meltaNix: Long? = null,

                @SerializedName("amc_premiere_amcn")
                val amcPremiereAmcn: Long? = null,

                @SerializedName("amc_premiere_mvpd")
                val amcPremiereMvpd: Long? = null,

                @SerializedName("amc_premiere_amcn_voyager")
                val amcVoyager: Long? = null
            ) : Serializable
        }

        // String values for a show type; nothing in this class compares against them.
        companion object {
            const val SHOW_TYPE_COMEDY_CRIB = "comedy-crib"
            const val SHOW_TYPE_SHOWS = "shows"
        }
    }

    /**
     * Shared keys and values: `POST_ATTACHED_FIELD` is the JSON name of `attached`,
     * `TYPE_VIDEO_EXTRA` is the default `postType`, and `isMovie` and `isExtra` compare against
     * literals equal to `TYPE_VIDEO_MOVIE` and `TYPE_VIDEO_EXTRA`.
     */
    companion object {
        const val CAST_LIVE = "cast_live"
        const val DEEP_LINK_LANDING = "landing"
        const val DEEP_LINK_LIVE = "live"
        const val DEEP_LINK_MOVIES = "movies"
        const val DEEP_LINK_PURCHASE = "purchase"
        const val DEEP_LINK_SCHEDULE = "schedule"
        const val DEEP_LINK_SEARCH = "search"
        const val DEEP_LINK_SHORTS = "shorts"
        const val DEEP_LINK_SHOWS = "shows"
        const val POST_ATTACHED_FIELD = "attached"
        const val TYPE_ABOUT_SHOW = "type_about_show"
        const val TYPE_AMC_PREMIER = "type_amc_premier"
        const val TYPE_AUTHORIZATION = "authorization"
        const val TYPE_ENDCARD = "type_endcard"
        const val TYPE_EPISODE = "episode"
        const val TYPE_EXTRAS = "extras"
        const val TYPE_HARDCODED_PAGE = "hardcoded_page"
        const val TYPE_INFORM_MESSAGE = "inform_message"
        const val TYPE_LANDING = "landing"
        const val TYPE_LIVESTREAM = "video_livestream"
        const val TYPE_PLAYBACK = "playback"
        const val TYPE_SEASON = "season"
        const val TYPE_SEASON_EXTRAS = "season_extras"
        const val TYPE_SETTING_ITEM = "navigation_item"
        const val TYPE_SHOW = "show"
        const val TYPE_SIGN_IN = "sign_in"
        const val TYPE_SIGN_OUT = "sign_out"
        const val TYPE_SPECIALS = "specials"
        const val TYPE_SSO_PROVIDER_PICKER = "sso_provider_picker"
        const val TYPE_UPSELL = "upsell"
        /**
         * `isLongFormVideo` matches `postType` against this and `TYPE_VIDEO_MOVIE` exactly,
         * without ignoring case.
         */
        const val TYPE_VIDEO_EPISODE = "video_episode"
        const val TYPE_VIDEO_EXTRA = "video_extra"
        const val TYPE_VIDEO_MOVIE = "video_movie"
        /**
         * Capitalised as written, because `isPodcast` compares `amcnFieldVideoType` to it
         * case-sensitively.
         */
        const val VIDEO_TYPE_PODCAST = "Podcast"
    }
}
