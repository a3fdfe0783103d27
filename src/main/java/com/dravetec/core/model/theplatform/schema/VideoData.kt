/*
 * Holds one media entry parsed from JSON by Gson, where each SerializedName maps a prefixed JSON
 * key to a property and the alternate lists let any of several prefixed spellings fill the same
 * property. Raw values stay nullable, and the computed properties and functions in the body derive
 * display values from them: a cleaned thumbnail URL, a chosen image URL, a season and episode
 * label, category checks and a length. Nothing is validated during parsing, so each derived member
 * handles null itself. Being Serializable lets an instance be passed around whole.
 */
package com.dravetec.core.model.theplatform.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * When a JSON object holds more than one of a field's listed keys, Gson keeps the value of the
 * last one it reads. Every property is nullable because any key may be absent.
 */
data class VideoData(
    @SerializedName("id")
    var id: String? = null,

    @SerializedName("media\$availableDate")
    var mediaAvailableDate: Long? = null,

    @SerializedName("media\$expirationDate")
    var expirationDate: Long? = null,

    @SerializedName("media\$copyright")
    var copyright: String? = null,

    @SerializedName("media\$keywords")
    var keywords: String? = null,

    @SerializedName("media\$text")
    var mediaText: String? = null,

    @SerializedName("media\$content")
    var mediaContentItems: MutableList<MediaContentItem>? = null,

    @SerializedName("media\$thumbnails")
    var thumbnails: MutableList<MediaContentItem>? = null,

    @SerializedName("plmedia\$pid")
    var plmediaPid: String? = null,

    @SerializedName(
        "amc\$genre",
        alternate = [
            "ifc\$genre",
            "wetv\$genre",
            "WETV\$genre",
            "bbca\$genre",
            "BBCA\$genre",
            "sundance\$genre"
        ]
    )
    var genre: String? = null,

    @SerializedName("plmedia\$publicUrl")
    var plmediaPublicUrl: String? = null,

    @SerializedName(
        "amc\$actor",
        alternate = [
            "ifc\$actor",
            "wetv\$actor",
            "WETV\$actor",
            "bbca\$actor",
            "BBCA\$actor",
            "sundance\$actor"
        ]
    )
    var actor: String? = null,

    @SerializedName(
        "amc\$episode",
        alternate = [
            "ifc\$episode",
            "wetv\$episode",
            "WETV\$episode",
            "bbca\$episode",
            "BBCA\$episode",
            "sundance\$episode"
        ]
    )
    var episode: String? = null,

    @SerializedName(
        "amc\$featured",
        alternate = [
            "ifc\$featured",
            "wetv\$featured",
            "WETV\$featured",
            "bbca\$featured",
            "BBCA\$featured",
            "sundance\$featured"
        ]
    )
    var featured: Boolean? = false,

    @SerializedName(
        "amc\$premiereDate",
        alternate = [
            "ifc\$premiereDate",
            "wetv\$premiereDate",
            "WETV\$premiereDate",
            "bbca\$premiereDate",
            "BBCA\$premiereDate",
            "sundance\$premiereDate"
        ]
    )
    var premiereDate: String? = null,

    @SerializedName(
        "amc\$shortDescription",
        alternate = [
            "ifc\$shortDescription",
            "wetv\$shortDescription",
            "WETV\$shortDescription",
            "bbca\$shortDescription",
            "BBCA\$shortDescription",
            "sundance\$shortDescription"
        ]
    )
    var shortDescription: String? = null,

    @SerializedName(
        "amc\$show",
        alternate = [
            "ifc\$show",
            "wetv\$show",
            "WETV\$show",
            "bbca\$show",
            "BBCA\$show",
            "sundance\$show"
        ]
    )
    var show: String? = null,

    @SerializedName(
        "amc\$videoCategory",
        alternate = [
            "ifc\$videoCategory",
            "wetv\$videoCategory",
            "WETV\$videoCategory",
            "bbca\$videoCategory",
            "BBCA\$videoCategory",
            "sundance\$videoCategory"
        ]
    )
    private val _videoCategory: String? = null,

    @SerializedName(
        "amc\$videoType",
        alternate = [
            "ifc\$videoType",
            "wetv\$videoType",
            "WETV\$videoType",
            "bbca\$videoType",
            "BBCA\$videoType",
            "sundance\$videoType"
        ]
    )
    var videoType: String? = null,

    @SerializedName(
        "amc\$season",
        alternate = [
            "ifc\$season",
            "wetv\$season",
            "WETV\$season",
            "bbca\$season",
            "BBCA\$season",
            "sundance\$season"
        ]
    )
    var season: String? = null,

    @SerializedName("media\$ratings")
    var ratings: MutableList<VideoRating>? = null,

    @SerializedName("plmedia\$defaultThumbnailUrl")
    private val _defaultThumbnailUrl: String? = null,

    @SerializedName("guid")
    var guid: String? = null,

    @SerializedName("title")
    var title: String? = null,

    @SerializedName("description")
    var description: String? = null,

    @SerializedName("pubDate")
    var pubDate: Long? = null,

    @SerializedName(
        "amc\$restrictedAds",
        alternate = [
            "ifc\$restrictedAds",
            "wetv\$restrictedAds",
            "WETV\$restrictedAds",
            "bbca\$restrictedAds",
            "BBCA\$restrictedAds",
            "sundance\$restrictedAds"
        ]
    )
    var restrictedAds: Boolean? = false,

    @SerializedName("plmedia\$availabilityTags")
    var availabilityTags: MutableList<String>? = null,

    @SerializedName(
        "amc\$restrictedPublishTime",
        alternate = [
            "ifc\$restrictedPublishTime",
            "wetv\$restrictedPublishTime",
            "WETV\$restrictedPublishTime",
            "bbca\$restrictedPublishTime",
            "BBCA\$restrictedPublishTime",
            "sundance\$restrictedPublishTime"
        ]
    )
    var restrictedPublishTime: String? = null,
    @SerializedName("ownerId")
    var ownerId: String? = null,
    @SerializedName(
        "amc\$endCreditsStart",
        alternate = [
            "bbca\$endCreditsStart",
            "ifc\$endCreditsStart",
            "wetv\$endCreditsStart",
            "sundance\$endCreditsStart"
        ]

    )
    var endCreditsStart: Long? = null
) : Serializable {

    // The raw category stays private, so this public view never yields null and reads a missing
    // category as an empty string. The category checks below read the raw field and so can tell
    // null from empty.
    val videoCategory: String
        get() = _videoCategory ?: ""

    val defaultThumbnailUrl: String?
        get() = _defaultThumbnailUrl?.replace("{ssl:s}", "")

    // Only the first tag is exposed; this is null when the list is missing or empty.
    val availabilityTag: String?
        get() = availabilityTags?.firstOrNull()

    // Gives the scheme of the first rating only, or an empty string when there are no ratings or
    // that rating has no scheme.
    val scheme: String
        get() = ratings?.firstOrNull()?.scheme ?: ""

    // Prefers an image 480..640 wide, then any image, then the last thumbnail.
    val imageUrl: String?
        get() {
            // A missing list yields null, while an empty list falls through to lastOrNull below
            // and also yields null.
            if (thumbnails == null) {
                return null
            }
            var thumbnailUrl: String? = null
            // Because run is inline, the return inside it leaves the getter itself.
            thumbnails?.run {
                for (media in this) {
                    // This first pass skips entries with no width; the bounds are inclusive, so
                    // widths 480 and 640 both qualify.
                    media.width?.run {
                        if (this >= 480 && this <= 640 && media.isImage) {
                            thumbnailUrl = media.url
                        }
                    }
                    // The loop stops at the first qualifying entry with a non-null url; a
                    // qualifying entry whose url is null leaves thumbnailUrl null and the search
                    // goes on.
                    if (thumbnailUrl != null) {
                        break
                    }
                }

                if (thumbnailUrl == null) {
                    // The second pass drops the width rule and takes the first image entry with a
                    // non-null url.
                    for (media in this) {
                        if (media.isImage) {
                            thumbnailUrl = media.url
                        }
                        if (thumbnailUrl != null) {
                            break
                        }
                    }
                }

                // If no image matched, the last entry's url is used even when that entry is not an
                // image, and it may itself be null.
                return thumbnailUrl ?: thumbnails!!.lastOrNull()?.url
            }

            return null
        }

    val seasonAndEpisode: String
        get() {
            // Season 2 with episode 03 gives Season 2, Episode 3; only a season gives Season 2;
            // only an episode gives Episode 3; neither gives an empty string.
            var seasonAndEpisode = ""
            val season = season
            if (season != null && season.isNotEmpty()) {
                seasonAndEpisode += "Season $season"
                val episode = episode
                if (episode != null && episode.isNotEmpty()) {
                    // The comma is added only when both parts will be present.
                    seasonAndEpisode += ", "
                }
            }
            val episode = episode
            if (episode != null && episode.isNotEmpty()) {
                // The regex removes leading zeros but keeps the final character, so 007 becomes 7
                // and 0 or 00 becomes 0; the season value is not stripped this way.
                seasonAndEpisode += "Episode " + episode.replace("^0+(?!$)".toRegex(), "")
            }
            return seasonAndEpisode
        }

    // True when a category is present and contains neither prefix, so an empty category counts as
    // an extra while a null one does not.
    fun isExtra(): Boolean =
        this._videoCategory?.let { !it.contains("TVE-") && !it.contains("Movies-") } ?: false

    // Matches Movies- anywhere in the category, for example Movies-Auth; a null category yields
    // false.
    fun isMovie(): Boolean =
        this._videoCategory?.contains("Movies-") ?: false

    // Only exact matches count: a category such as TVE-Auth-Free, or null, yields false, even
    // though isMovie accepts a Movies- value with any suffix.
    fun isAuthRequired(): Boolean =
        "TVE-Auth" == this._videoCategory || "Movies-Auth" == this._videoCategory

    // Takes the duration of the first content item converted with toInt, or 0 when the list is
    // missing or empty or that item has no duration.
    val length: Int
        get() = mediaContentItems?.firstOrNull()?.duration?.toInt() ?: 0
}
