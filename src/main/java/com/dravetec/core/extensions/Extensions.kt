/*
 * Extension helpers for text, feed posts and views: null-safe string normalising, finding a URL
 * inside text, deciding whether media needs authentication, choosing IDs and URLs from feed
 * models, and checking playback windows per entitlement. Most functions stand alone.
 * isMediaRequireAuth on Post reads CoreAppClass.sharedAuthModel, and getApiUrl reads
 * CoreAppClass.config, which must be non-null or the !! throws.
 */
package com.dravetec.core.extensions

import android.view.View
import android.widget.TextView
import com.dravetec.core.CoreAppClass
import com.dravetec.core.configurations.CoreChannelConfiguration
import com.dravetec.core.model.amcn.content_compiler.schema.Meta
import com.dravetec.core.model.amcn.content_compiler.schema.VideoPlayerModule
import com.dravetec.core.model.amcn.feeds.schema.Images
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.auth.AuthEntitlements
import com.dravetec.core.model.auth.SharedAuthModel
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Group 1 needs at least one "label." segment and must follow a line start or a non-word
 * character. The trailing class has no whitespace, so a match stops at the next space.
 */
private val URL_PATTERN =
    """(?:^|[\W])(([\w\-]+\.){1,}?([\w\-.~]+\/?)*[\p{Alnum}.,%_=?&#\-+()\[\]\*$~@!:/{};']*)""".toPattern(
        Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.DOTALL
    )

/**
 * Null and non-numeric input both give 0, so "abc" cannot be told apart from "0".
 */
fun String?.parseLong(): Long = this?.toLongOrNull() ?: 0L

/**
 * Trimming happens before replacing, so " Top Picks-New " becomes "top_picks_new" with no edge
 * underscores.
 */
fun String?.toSnakeCase(): String = if (this == null) "" else toLowerCase().trim().let { text ->
    text.replace(" ", "_")
        .replace("-", "_")
}

fun String?.equalsIgnoreCase(value: String?): Boolean =
    if (this == null || value == null) false else {
        // If either side is null the result is false, even when both are null.
        this.lowercase(Locale.getDefault()) == value.lowercase(Locale.getDefault())
    }

@JvmOverloads
fun String.findUrlOffset(pattern: Pattern = URL_PATTERN): Pair<Int, Int>? {
    val matcher = pattern.matcher(this)
    return if (matcher.find())
        // start(1) skips the leading non-word character that the pattern consumes. For example,
        // "go to a.com" gives (6, 11). With no match the result is null.
        matcher.start(1) to matcher.end()
    else
        null
}

/**
 * Voyager users never need auth. Otherwise the result is true when the category of either the
 * attached post or the post itself contains "-auth" in any case.
 */
fun Post?.isMediaRequireAuth(): Boolean =
    if (CoreAppClass.sharedAuthModel.isVoyager) {
        false
    } else {
        ((this?.attached?.meta?.amcnFieldVideoCategory?.toLowerCase()?.contains("-auth")
            ?: false) ||
                (this?.meta?.amcnFieldVideoCategory?.toLowerCase()?.contains("-auth")
                    ?: false))
    }

/**
 * This is the same rule, but it reads the current video's category and uses the auth model passed
 * in.
 */
fun VideoPlayerModule?.isMediaRequireAuth(sharedAuthModel: SharedAuthModel): Boolean {
    return if (sharedAuthModel.isVoyager) {
        false
    } else this?.properties?.currentVideo?.meta?.videoCategory?.toLowerCase()
        ?.contains("-auth") ?: false
}

/**
 * The first non-null value wins, in this order: video pid, attached video pid, release pid. An
 * empty pid is non-null, so it still wins.
 */
fun Post?.getPostPid(): String {
    return this?.meta?.amcnFieldVideoPid
        ?: this?.attached?.meta?.amcnFieldVideoPid
        ?: this?.meta?.amcnFieldReleasePid
        ?: ""
}

fun String?.getStringOrEmpty(): String {
    // "-1" counts as absent, the same as null or empty.
    if (this.isNullOrEmpty() || this == "-1")
        return ""
    return this
}

fun String?.getStringOrNone(): String {
    if (this.isNullOrEmpty() || this == "-1")
        return "none"
    return this
}

val String?.stringOrNone: String
    @JvmName("stringOrNone") get() = getStringOrNone()

fun Manifest.Module?.getApiUrl(selectedPost: Post?): String {
    // The result is "none" when the module or its request is null.
    if (this?.request == null) return "none"
    // Values are appended without encoding, and a trailing "&" is left. For server S, endpoint
    // /feed, show X and args {page=1}, the result is "S/feed?show=X&page=1&".
    var url: String =
        "${CoreAppClass.config!!.api?.apiServer}${this.request.endpoint}?${selectedPost?.let { "show=${it.meta?.amcnFieldRelationShowName}&" } ?: ""}"
    this.request.args?.let { map ->
        map.forEach {
            url = "$url${it.key}=${it.value}&"
        }
    }
    return url
}

fun Post?.isLiveStream(): Boolean = "video_livestream".equals(this?.postType, true)

@Suppress("NestedBlockDepth")
fun Post?.getRelativeUrl(manifest: String?): String {
    // A non-blank relative permalink wins. Otherwise a non-blank manifest is used with a leading
    // slash ("shows" becomes "/shows"), and failing both the result is "none".
    return this?.meta?.amcnFieldPermalinkRelative
        ?.takeIf { it.isNotBlank() }
        ?: manifest
            ?.takeIf { it.isNotBlank() }
            ?.let { "/$it" }
        ?: "none"
}

fun Images?.getImageWidePosterUrl(): String {
    // dImageUrl is preferred over full. With no wide poster or no image, the result is "".
    return this?.widePoster?.let { wide ->
        wide.image?.let { it.dImageUrl ?: "${it.full}" }
    } ?: ""
}

fun String?.capitalize(): String {
    // Only the first letter after each whitespace run is uppercased, and other letters are left as
    // they are. So "(ok)  now" becomes "(Ok)  Now".
    if (isNullOrEmpty()) return ""
    val sb = StringBuilder()
    var capitalize = true
    for (c in this.toCharArray()) {
        var current = c
        if (capitalize && current.isLetter()) {
            current = current.uppercaseChar()
            capitalize = false
        } else if (Character.isWhitespace(current)) {
            capitalize = true
        }
        sb.append(current)
    }
    return sb.toString()
}

inline fun <T> Iterable<T>.contains(predicate: (T) -> Boolean): Boolean {
    // This stops at the first matching element. If that element is null the result is false, and
    // later elements are not checked.
    for (element in this) if (predicate(element)) return element != null
    return false
}

fun String?.decodeUTF8(): String {
    return try {
        // Null input gives "". Malformed % escapes make URLDecoder throw IllegalArgumentException,
        // which is not caught here.
        this?.let { URLDecoder.decode(it, "UTF-8") }
    } catch (e: UnsupportedEncodingException) {
        null
    } ?: ""
}

// Playable only while the current time lies inside the start/end window of the given entitlement.
fun Meta.PlaybackWindows.isPlayableForUserState(
    channelConfig: CoreChannelConfiguration,
    authEntitlements: AuthEntitlements
): Boolean {
    val currentEpoch: Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
    // Channels that skip restricted-field checks always report playable.
    return if (channelConfig.needToCheckRestrictedFields())
        // The when yields "blocked" and is negated. Entitlements not listed fall to false, which
        // means playable.
        !when (authEntitlements) {
            // Missing start counts as 0 and missing end as Long.MAX_VALUE. With start 100 and end
            // 200, now=100 is blocked, 101 and 199 are playable, and 200 is blocked.
            AuthEntitlements.amc_premiere_amcn -> {
                ((start?.amc_premiere_amcn
                    ?: 0) + 1 > currentEpoch) || ((end?.amc_premiere_amcn
                    ?: Long.MAX_VALUE) <= currentEpoch)
            }

            AuthEntitlements.amc_tve -> {
                ((start?.amc_tve
                    ?: 0) + 1 > currentEpoch) || ((end?.amc_tve
                    ?: Long.MAX_VALUE) <= currentEpoch)
            }

            AuthEntitlements.amc_premiere_amcn_voyager -> {
                ((start?.amc_premiere_amcn_voyager
                    ?: 0) + 1 > currentEpoch) || ((end?.amc_premiere_amcn_voyager
                    ?: Long.MAX_VALUE) <= currentEpoch)
            }

            AuthEntitlements.amc_premiere_mvpd -> {
                ((start?.amc_premiere_mvpd
                    ?: 0) + 1 > currentEpoch) || ((end?.amc_premiere_mvpd
                    ?: Long.MAX_VALUE) <= currentEpoch)
            }

            AuthEntitlements.amc_unauth -> {
                ((start?.amc_unauth
                    ?: 0) + 1 > currentEpoch) || ((end?.amc_unauth
                    ?: Long.MAX_VALUE) <= currentEpoch)
            }

            else -> false
        }
    else
        true
}

fun TextView.setTextOrHide(text: String?) {
    // Null hides the view with GONE, so it takes no layout space. An empty string still shows the
    // view.
    if (text != null) {
        this.text = text
        this.visibility = View.VISIBLE
    } else
        this.visibility = View.GONE
}
