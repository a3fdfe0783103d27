/*
 * Stateless helpers used across the app, gathered on one object. They check whether a Post is
 * playable by comparing the current Unix time in seconds against playback windows, and they build
 * request-argument maps and API URLs. They also store and read objects as Gson JSON in a private
 * SharedPreferences file, pick image URLs with fallbacks, and clean, test or format strings and
 * times. Other helpers style TextViews and Drawables. The object keeps no state of its own, but
 * several methods read global config through CoreAppClass and parseAuthZErrorMessage overwrites
 * CoreAppClass.AUTHZ_ERROR_MESSAGE. saveJSONObject and loadJSONObject form a pair linked by the
 * stored object's simple class name.
 */
package com.dravetec.core.utils

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.dravetec.core.CoreAppClass
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.analytics.events.BaseAnalyticsEvent
import com.dravetec.core.extensions.capitalize
import com.dravetec.core.extensions.findUrlOffset
import com.dravetec.core.model.amcn.feeds.schema.AuthZError
import com.dravetec.core.model.amcn.feeds.schema.Images
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.amcn.feeds.schema.Request
import com.dravetec.core.model.auth.AuthEntitlements
import com.google.gson.Gson
import java.net.InetAddress
import java.net.NetworkInterface
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * This class contains house-keeping and other miscellaneous methods.
 */
object Util {

    /**
     * Builds a display name from Build.MANUFACTURER and Build.MODEL, passing each through the
     * capitalize extension, so the manufacturer is not repeated when the model already begins with
     * it.
     */
    val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // The prefix test is case-sensitive, so a model that starts with the manufacturer in
            // different letter case still gets the manufacturer put in front of it.
            return if (model.startsWith(manufacturer)) {
                model.capitalize()
            } else {
                manufacturer.capitalize() + " " + model
            }
        }

    // 'yyyy/MM/dd HH:mm:ss 'GMT' Z'
    fun unixTimeToString(unixTime: Long): String {
        // unixTime is in milliseconds, because Date(Long) takes milliseconds since the epoch. With
        // no Locale or zone given, the format uses the device defaults. parseTempPassTime reads
        // this same pattern back.
        val tempPassTemplate = "yyyy/MM/dd HH:mm:ss 'GMT' Z"
        val sdf = SimpleDateFormat(tempPassTemplate)
        val date = Date(unixTime)
        return sdf.format(date)
    }

    @Deprecated("Post is not present in Content Compiler", ReplaceWith("VideoProperties.Meta.PlaybackWindows.isPlayableForUserState(authEntitlements: AuthEntitlements)"))
    @JvmStatic
    fun isPostPlayableForCurrentUserState(post: Post, authEntitlements: AuthEntitlements): Boolean {
        // The windows hold seconds, so the millisecond clock is divided by 1000 before it is
        // compared.
        val currentTimeStampInSeconds = System.currentTimeMillis() / 1000
        val restrictedFields = post.attached?.meta?.restrictedFields
        // Selects one of two sources: per-entitlement restricted windows when the channel config
        // asks for them and the post has them, or else the generic window fields on meta.
        val checkRestrictedFieldsNeeded = CoreAppClass.get().channelConfig.needToCheckRestrictedFields()
        if (checkRestrictedFieldsNeeded && restrictedFields != null) {
            // A missing bound stays open, with start 0 and end Long.MAX_VALUE. An entitlement that
            // is not listed falls into the else branch and keeps both defaults, so it is playable
            // at any time after the epoch.
            var start = 0L
            var end = Long.MAX_VALUE
            when (authEntitlements) {
                AuthEntitlements.amc_premiere_amcn -> {
                    restrictedFields.windowStart?.amcPremiereAmcn?.let { start = it }
                    restrictedFields.windowEnd?.amcPremiereAmcn?.let { end = it }
                }
                AuthEntitlements.amc_premiere_amcn_voyager -> {
                    restrictedFields.windowStart?.amcVoyager?.let { start = it }
                    restrictedFields.windowEnd?.amcVoyager?.let { end = it }
                }
                AuthEntitlements.amc_premiere_mvpd -> {
                    restrictedFields.windowStart?.amcPremiereMvpd?.let { start = it }
                    restrictedFields.windowEnd?.amcPremiereMvpd?.let { end = it }
                }
                AuthEntitlements.amc_tve -> {
                    // amc_tve reads the meltaNix window fields.
                    restrictedFields.windowStart?.meltaNix?.let { start = it }
                    restrictedFields.windowEnd?.meltaNix?.let { end = it }
                }
                AuthEntitlements.amc_unauth -> {
                    restrictedFields.windowStart?.amcUnauth?.let { start = it }
                    restrictedFields.windowEnd?.amcUnauth?.let { end = it }
                }
                else -> { }
            }

            // Both comparisons are strict. With start 1000 and end 2000, a time of 1500 gives
            // true, while 1000 and 2000 both give false.
            return currentTimeStampInSeconds > start && currentTimeStampInSeconds < end
        } else {
            // A post with no attached meta is never playable on this path.
            return post.attached?.meta?.let {
                currentTimeStampInSeconds > it.amcnFieldPlaybackStatesWindowsStart && currentTimeStampInSeconds < it.amcnFieldPlaybackStatesWindowsEnd
            } ?: false
        }
    }

    @JvmStatic
    fun isPostPlayableForPremiere(post: Post): Boolean {
        // A missing window or bound returns false here, while isPostPlayableForCurrentUserState
        // treats a missing bound as open.
        val restrictedFields = post.attached?.meta?.restrictedFields ?: return false
        val start = restrictedFields.windowStart?.amcPremiereAmcn ?: return false
        val end = restrictedFields.windowEnd?.amcPremiereAmcn ?: return false

        val currentTimeStampInSeconds = System.currentTimeMillis() / 1000
        return currentTimeStampInSeconds > start && currentTimeStampInSeconds < end
    }

    /**
     * For example, "Hello, World 2!" is lowercased to "hello, world 2!", stripped to "hello world
     * 2" and then returned as "hello_world_2". A null input gives "".
     */
    fun regExForGA(str: String?): String {
        var str = str
        if (str != null) {
            str = str.lowercase(Locale.getDefault())
            // Only ASCII letters, digits and spaces survive, so accented letters produced by
            // lowercasing in the default locale are dropped.
            str = str.replace("[^a-zA-Z0-9 ]".toRegex(), "")
            // Each space becomes its own underscore, so two spaces in a row become "__".
            str = str.replace(" ".toRegex(), "_")
            return str
        }
        return ""
    }

    /**
     * extraArgs are copied first, so the three fixed keys always overwrite any entry with the same
     * name. LinkedHashMap keeps insertion order. With isPremier true, the map gets restricted
     * "true" and publish_state "restricted".
     */
    fun getDefaultArguments(extraArgs: Map<String, String>?, isPremier: Boolean): Map<String, String> {
        val argMap = LinkedHashMap<String, String>()

        if (extraArgs != null) {
            argMap.putAll(extraArgs)
        }

        argMap["device"] = CoreAppClass.getDeviceType()
        argMap["restricted"] = isPremier.toString()
        argMap["publish_state"] = if (!isPremier) "public" else "restricted"

        return argMap
    }

    /**
     * Later sources override earlier ones: first the request args, then the post's
     * nextRequestedArgs, then the publish_state override, and last the explicit args. Entries with
     * null values are skipped.
     */
    fun mergeArgs(request: Request?, selectedPost: Post?, args: Map<String, String>?): Map<String, String> {
        val map = LinkedHashMap<String, String>()

        request?.args?.filterValues { it != null }?.toList()?.forEach { (k, v) -> map[k] = v }

        if (selectedPost != null) {
            // This requires nextRequestedArgs to be non-null whenever a post is given, because !!
            // throws NullPointerException otherwise.
            map.putAll(selectedPost.nextRequestedArgs!!)

            // These four post types force publish_state to "public", but a publish_state entry in
            // args still overrides it afterwards.
            if (selectedPost.postType == "episode" || selectedPost.postType == "video_movie" || selectedPost.postType == "video_extra" ||
                    selectedPost.postType == "video_episode") {
                map["publish_state"] = "public"
            }
        }

        args?.filterValues { it != null }?.toList()?.forEach { (k, v) -> map[k] = v }

        return map
    }

    @JvmStatic
    fun saveJSONObject(context: Context, anyObject: Any) {
        // Every object is stored in the same private "app_key" file under its runtime simple class
        // name, so saving another instance of a class replaces the earlier one. apply() writes
        // asynchronously.
        val sharedPreferences = context.getSharedPreferences("app_key", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val gson = Gson()
        val json = gson.toJson(anyObject)
        editor.putString(anyObject.javaClass.simpleName, json)
        editor.apply()
    }

    @JvmStatic
    fun loadJSONObject(context: Context, parameterType: Class<*>): Any? {
        val sharedPreferences = context.getSharedPreferences("app_key", Context.MODE_PRIVATE)
        // When nothing has been saved, the empty default string is parsed, and Gson returns null
        // for empty input.
        val json = sharedPreferences.getString(parameterType.simpleName, "")
        val gson = Gson()
        // Callers must pass the class that was saved, because the lookup key is its simple name.
        // Two classes with the same simple name in different packages share one key.
        return gson.fromJson<Any>(json, parameterType)
    }

    @JvmStatic
    fun parseJSONObject(json: String? = null, parameterType: Class<*>): Any? {
        val gson = Gson()
        // A null json is parsed as an empty string.
        return gson.fromJson<Any>(json ?: "", parameterType)
    }

    @JvmStatic
    fun objectToString(anyObject: Any): String {
        val gson = Gson()
        return gson.toJson(anyObject)
    }

    @JvmStatic
    fun stringToObject(json: String, parameterType: Class<*>): Any? {
        // Any failure during parsing is swallowed, so malformed JSON and a type mismatch both give
        // null.
        var anyObject: Any? = null
        try {
            val gson = Gson()
            anyObject = gson.fromJson<Any>(json, parameterType)
        } catch (e: Exception) { }
        return anyObject
    }

    /**
     * Determine whether this post can be downloaded
     * @param post
     * @param isPremiereUser
     * @return when user is PremiereUser and the video is downloadable then return true else false
     */
    @JvmStatic
    fun isMediaDownloadable(post: Post?, isPremiereUser: Boolean): Boolean {
        // The attached post is checked when it exists; otherwise the post itself is checked.
        val attachedPost = post?.attached ?: post
        val isPostDownloadable = attachedPost?.meta?.isVideoDownloadable() ?: false

        return isPostDownloadable && isPremiereUser
    }

    /**
     * Retrieves video pid out of given post.
     * @param post the Post
     * @return the pid
     */
    @JvmStatic
    fun getPostPid(post: Post?): String {
        // When an attached post exists, its pid or "" is returned, and the outer post's meta is
        // not consulted. The outer meta is read only when there is no attached post.
        return post?.attached?.let { it.meta?.amcnFieldVideoPid ?: "" }
            ?: post?.meta?.amcnFieldVideoPid
            ?: ""
    }

    @JvmStatic
    fun getImageWideUrl(images: Images?, skipHD: Boolean = false): String {
        val urlWideDefault = images?.wide?.defaultWide?.full ?: ""
        val urlWideHD = images?.wide?._1280x720?.full ?: ""
        val urlWideSD = images?.wide?._800x450?.full ?: ""

        // When an HD URL exists and skipHD is false, it wins. Otherwise the order is 800x450, then
        // default, then the HD value, which is "" unless skipHD was set. So with skipHD true and
        // no other image, the HD URL is still returned.
        return when {
            skipHD || urlWideHD.isEmpty() ->
                when {
                    urlWideSD.isNotEmpty() -> urlWideSD
                    urlWideDefault.isNotEmpty() -> urlWideDefault
                    else -> urlWideHD
                }
            else -> urlWideHD
        }
    }

    @JvmStatic
    fun getStandardImageUrl(images: Images?): String {
        return images?.standard?.image?.full ?: ""
    }

    @JvmStatic
    fun getLongImageUrl(images: Images?): String {
        return images?.longImage?._1125x1374?.full ?: ""
    }

    @JvmStatic
    fun getSmallestWideImageUrl(images: Images?): String {
        val urlWideSmall = images?.wide?.defaultWide?.full ?: ""
        val urlWideSmallest = images?.wide?._318x72?.full ?: ""
        val urlWideLarge = images?.wide?._1280x720?.full ?: ""

        // The preference order is 318x72, then the default wide image, then 1280x720, which may be
        // "".
        return when {
            urlWideSmallest.isNotEmpty() -> urlWideSmallest
            else -> when {
                urlWideSmall.isNotEmpty() -> urlWideSmall
                else -> urlWideLarge
            }
        }
    }

    @JvmStatic
    fun getImageUltraWideUrl(images: Images?): String{
        return images?.ultraWide?.full ?: ""
    }

    @JvmStatic
    fun removeUrlScheme(commentStr: String?): String {
        if (commentStr != null) {
            var finalStr: String = commentStr
            // Each match found in the original string is then removed from the working copy with
            // replace, which drops every occurrence of that text, and the result is trimmed after
            // each removal. A null input gives "".
            val pattern = Pattern.compile(
                    "((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\\\\\))+[\\\\w\\\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE
            )
            val m: Matcher = pattern.matcher(commentStr)
            while (m.find()) {
                val tempStr: String = m.group()
                finalStr = finalStr.replace(tempStr, "")
                finalStr = finalStr.trim()
            }
            return finalStr
        }
        return ""
    }

    @JvmStatic
    fun isTextEllipsized(ellipsizedTextView: TextView?, originalText: String?): Boolean {
        ellipsizedTextView?.let {
            val layout = it.layout ?: return false
            // Compares the laid-out text with the original; any difference counts as ellipsized.
            // The layout is null before the view has been measured, and the result is then
            // false.
            return layout.text != (originalText ?: "")
        }

        return false
    }

    @JvmStatic
    fun isColorValid(color: String?): Boolean {
        if(color == null) return false
        // Only "#RGB" or "#RRGGBB" is accepted, so "#fff" passes while an eight-digit ARGB value
        // such as "#FF000000" fails.
        val regex = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})\$")
        return regex.matcher(color).matches()
    }

    @JvmStatic
    fun parseLongValue(toParse: Long?): Long {
        // Null becomes 0.
        return toParse ?: 0
    }

    @JvmStatic
    fun setTextValue(textView: TextView?, post: Post?, moduleType: String?, slot: String, defaultValue: String = "") {
        textView?.let {
            val text = getTextValue(post, moduleType, slot)
            val textValue = if (text.isNullOrEmpty()) defaultValue else text
            it.text = textValue
            it.visibility = if(textValue.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    @JvmStatic
    fun getTextValue(post: Post?, moduleType: String?, slot: String) : String {
        moduleType?.let {
            val type = it.replace("-", "_")
            post?.jsonLabels?.let {
                it.labelsMap?.let {
                    it[type]?.let { labelsMap ->
                        labelsMap[slot]?.let { textValue ->
                            return textValue
                        }
                    }
                }
            }
            val type2 = it.replace("_", "-")
            post?.jsonLabels?.let {
                it.labelsMap?.let {
                    it[type2]?.let { labelsMap ->
                        labelsMap[slot]?.let { textValue ->
                            return textValue
                        }
                    }
                }
            }
        }

        // Reached when moduleType is null or neither spelling has the slot.
        return ""
    }

    @JvmStatic
    fun parseTempPassTime(timeStamp: String) : Long{
        // The offset in the "Z" part of the string sets the zone, and the result is in
        // milliseconds since the epoch. Text that does not parse leaves the result at 0.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss 'GMT' Z", Locale.getDefault())
        var parseValue: Long = 0
        sdf.let {
            try {
                parseValue = it.parse(timeStamp).time
            } catch (e: ParseException) { }
        }

        return parseValue
    }

    @JvmStatic
    fun getActionUrl(commentStr: String?): String {
        if (commentStr != null) {
            // Only the first match is used; group 1 is the whole URL. Returns "" when the input is
            // null or has no match.
            val pattern = Pattern.compile(
                "((https|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)",
                Pattern.CASE_INSENSITIVE
            )
            val m: Matcher = pattern.matcher(commentStr)
            if (m.find()) {
                return m.group(1)
            }
        }
        return ""
    }

    /**
     * Checks if network is available.
     *
     * @return the boolean
     */

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        // Uses the application context from CoreAppClass. Returns false when the service or the
        // active network is missing.
        val cm = (CoreAppClass.get().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)) as ConnectivityManager?
        val activeNetworkInfo: NetworkInfo? = cm?.activeNetworkInfo
        return activeNetworkInfo?.isConnected ?: false
    }

    @JvmStatic
    fun setTextColor(textView: TextView?, color: String?) {
        if(textView != null && color != null) {
            // Color.parseColor throws IllegalArgumentException for text it cannot read, and
            // nothing catches it here, so callers need a color string that parses.
            textView.setTextColor(Color.parseColor(color))
        }
    }

    @JvmStatic
    fun setText(textView: TextView?, textValue: String?) {
        textView?.let {
            it.text = textValue
            // Null or empty text hides the view.
            it.visibility = if(textValue.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    @JvmStatic
    fun setColorToDrawable(drawable: Drawable?, color: String?) {
        var finalColor: Int
        if (drawable != null) {
            try{
                // A null color or one that cannot be parsed returns early and leaves the drawable
                // unchanged. Only ShapeDrawable, GradientDrawable and ColorDrawable are recolored;
                // any other type is left as it is.
                finalColor = Color.parseColor(color ?: return)
            } catch (iae: IllegalArgumentException) {
                return
            }
            if (drawable is ShapeDrawable) {
                (drawable as ShapeDrawable).paint.color = finalColor
            } else if (drawable is GradientDrawable) {
                (drawable as GradientDrawable).setColor(finalColor)
            } else if (drawable is ColorDrawable) {
                (drawable as ColorDrawable).setColor(finalColor)
            }
        }
    }

    @JvmStatic
    fun readFileFromAsset(context: Context, fileName: String): String? {
        var advertisingConfigString: String? = null
        val manager = context.resources.assets
        try {
            // use closes the stream whether or not reading succeeds. The bytes are decoded as
            // UTF-8 by Kotlin's String(ByteArray). On any exception the stack trace is printed and
            // null is returned.
            manager.open(fileName, AssetManager.ACCESS_BUFFER).use { input ->
                val buffer = ByteArray(input.available())
                input.read(buffer)
                advertisingConfigString = String(buffer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return advertisingConfigString
    }

    /**
     * Retrieves full link path
     * @param post the Post
     * @return the full link or none if not available
     */
    @JvmStatic
    fun getFullUrl(post: Post?): String = post?.meta?.amcnFieldPermalinkFull ?: "none"


    @JvmStatic
    fun isEmailValid(email: String?): Boolean {
        if (email == null) return false
        val regex = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}\$", Pattern.CASE_INSENSITIVE)
        return regex.matcher(email).matches()
    }

    @JvmStatic
    fun setStartTypingEventListener(editText: EditText, analyticsEvent: BaseAnalyticsEvent) {
        // Fires the event only on the first change that inserts characters (count > 0); pure
        // deletions do not count. The listener then removes itself, so each call sends at most one
        // event, and each call adds its own listener.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count > 0) {
                    AnalyticsManager.sendEvent(analyticsEvent)
                    editText.removeTextChangedListener(this)
                }
            }
        })
    }

    @JvmStatic
    fun hideKeyboard(context: Context?, view: View?) {
        if (context != null && view != null) {
            // Needs a view that is attached to a window for its token. Flags 0 means no hide
            // options.
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    @JvmStatic
    fun parseAuthZErrorMessage(authZErrorMessage: AuthZError?) {
        // Builds the message from the first error only: primary text, a newline, numbered reasons
        // each ending in a newline, then secondary text. For primary "P" and reasons ["A","B"],
        // the message is "P\n1. A\n2. B\n" followed by the secondary text. With no errors, the
        // global is left unchanged.
        authZErrorMessage?.data?.errors?.firstOrNull()?.let {
            CoreAppClass.AUTHZ_ERROR_MESSAGE = it.messages?.primary ?: ""
            CoreAppClass.AUTHZ_ERROR_MESSAGE += "\n"
            for (i in it.reasons.indices) {
                CoreAppClass.AUTHZ_ERROR_MESSAGE += (i+1).toString() + ". " + it.reasons[i] + "\n"
            }
            CoreAppClass.AUTHZ_ERROR_MESSAGE += it.messages?.secondary
        }
    }

    @JvmStatic
    fun isEmpty(string: CharSequence?): Boolean {
        return (string == null || string.isEmpty())
    }

    @JvmStatic
    fun getTimeZone(): String {

        // Takes the first letter of the short standard-time name and appends "ST", so "PST" gives
        // "P" + "ST" = "PST".
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
            .substring(0, 1) + "ST"
    }

    @JvmStatic
    fun getDateDiff(
        date1: Date,
        date2: Date,
        timeUnit: TimeUnit
    ): Long {
        // The result is positive when date2 is later. TimeUnit.convert truncates, so 90 minutes in
        // HOURS gives 1.
        val diffInMillies: Long = date2.getTime() - date1.getTime()
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS)
    }

    @JvmStatic
    fun getTempPassCampaignParams() : Map<String, String> {
        // Each call returns a new HashMap, so a caller may change it without affecting other
        // callers.
        val campaignMap = HashMap<String, String>()
        campaignMap["cs"] = "adobe_temp_pass"
        campaignMap["cm"] = "adobe_temp_pass_login"
        campaignMap["cn"] = "in_app"
        return campaignMap
    }

    @JvmStatic
    fun formatTimeYYYY_MM_DD(time: Long): String {
        // UTC and Locale.US make the output independent of the device settings. For example, 0
        // gives "1970-01-01".
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(Date(time))
    }

    /**
     * Retrieves short value by parsing number from string.
     * @param daysString String which might contain number.
     */
    @JvmStatic
    fun parseDays(daysString: String): Short {
        // Every non-digit is removed before parsing, so "30 days" gives 30, while "1 of 2" joins
        // its digits into 12. No digits, or a value above 32767, hits NumberFormatException and
        // returns -1.
        if (TextUtils.isEmpty(daysString)) return -1
        var result: Short = -1
        try {
            val tail = daysString.replace("\\D".toRegex(), "")
            result = tail.toShort()
        } catch (e: NumberFormatException) {
        }
        return result
    }

    /**
     * Converts miliseconds to human-readable format in minutes and seconds.
     *
     * @param ms the milliseconds to format
     * @return the formatted time
     */
    @JvmStatic
    fun formatAdTime(ms: Long): String {
        // Hours are dropped because minutes are taken modulo 60. 65,000 ms gives "1:05", and
        // 3,725,000 ms (1h 2m 5s) gives "2:05".
        return "%d:%02d".format(
            TimeUnit.MILLISECONDS.toMinutes(ms) % 60,
            TimeUnit.MILLISECONDS.toSeconds(ms) % 60
        )
    }

    /**
     * Converts miliseconds to human-readable format in hours minutes and seconds.
     *
     * @param ms the milliseconds to format
     * @return the formatted time
     */
    @JvmStatic
    fun formatTimeToHMS(ms: Long): String {
        // 3,600,000 ms is one hour. 65,000 gives "01:05" and 3,725,000 gives "01:02:05". Hours are
        // not wrapped, so 25 hours shows as "25:00:00".
        return if (ms < 3600000) { // Less than an hour
            "%02d:%02d".format(
                TimeUnit.MILLISECONDS.toMinutes(ms) % 60,
                TimeUnit.MILLISECONDS.toSeconds(ms) % 60
            )
        } else { // More than an hour
            "%02d:%02d:%02d".format(
                TimeUnit.MILLISECONDS.toHours(ms),
                TimeUnit.MILLISECONDS.toMinutes(ms) % 60,
                TimeUnit.MILLISECONDS.toSeconds(ms) % 60
            )
        }
    }

    @JvmStatic
    fun setSpannableStringToTextView(textView: TextView, linkText: String?, colorHex: Int) {
        if (null != linkText) {
            val spans = SpannableString(linkText)
            // colorHex is a packed int color. Only the single range returned by findUrlOffset is
            // colored, and a null linkText leaves the view untouched.
            val urlPattern = Pattern.compile(
                "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                        + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                        + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
                Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.DOTALL
            )
            val offset = linkText.findUrlOffset(urlPattern)
            if (offset != null) {
                spans.setSpan(
                    ForegroundColorSpan(colorHex),
                    offset.first, offset.second,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            textView.text = spans
        }
    }

    @JvmStatic
    fun setSpannableStringToTextView(textView: TextView, colorHex: Int) {
        // The current text is converted to a plain String first, so any spans already on the view
        // are replaced.
        setSpannableStringToTextView(textView, textView.text.toString(), colorHex)
    }

    @JvmStatic
    fun getRequestArgumentFromModule(module: Manifest.Module?, argumentKey: String): String {
        // Returns "" when the module, its request, its args or the key is missing.
        module?.request?.let {
            it.args?.let {
                it[argumentKey]?.let { value ->
                    return value
                }
            }
        }
        return ""
    }

    @JvmStatic
    fun getUriFromDrawable(context: Context, drawableId: Int) : Uri {
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(context.resources.getResourcePackageName(drawableId))
            .appendPath(context.resources.getResourceTypeName(drawableId))
            .appendPath(context.resources.getResourceEntryName(drawableId))
            .build()
    }

    @JvmStatic
    fun createApiUrlFromModule(module: Manifest.Module?): String {
        // Returns "" when there is no config or the module has no args. With server S, endpoint E
        // and args {a=1, b=2}, the result is "SE?&a=1&b=2". Keys and values are appended as they
        // are, without encoding.
        val config = CoreAppClass.getConfig() ?: return ""
        val endPoint = module?.request?.endpoint ?: ""
        val url = config.api?.apiServer + "$endPoint?"
        val finalUrl = StringBuilder(url)
        module?.request?.args?.let {
            it.mapValues {
                finalUrl.append("&${it.key}=${it.value}")
            }
        } ?: return ""
        return finalUrl.toString()
    }

    @JvmStatic
    fun setUpSellModule(upSellBadge: String?, upSellBadgeTextView: TextView?, upSellTextColor: Int?) {
        // The color span covers the whole badge, and a null badge becomes an empty string. Nothing
        // is shown unless both the view and the color are present.
        val spans = SpannableString(upSellBadge ?: "")
        val startIndex = 0;
        val endIndex = upSellBadge?.length ?: 0

        if(upSellBadgeTextView != null && upSellTextColor != null){
            spans.setSpan(ForegroundColorSpan(upSellTextColor), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            upSellBadgeTextView.text = spans
        }
    }

    @JvmStatic
    fun getIPAddress() : String {
        try {
            val interfaces: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                val addrs: List<InetAddress> = Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr: String = addr.hostAddress
                        val isIPv4 = sAddr.indexOf(':') < 0
                        if (isIPv4) return sAddr
                    }
                }
            }
        } catch (ex: Exception) {
            Logger.e(Util::class.java.simpleName, "::getIPAddress:catch()", ex)
        }

        return ""
    }

    @JvmStatic
    fun isBestChristmasPost(post: Post) : Boolean {
        // Exact match after lowercasing, so extra spaces or punctuation fail, and a null title
        // gives false.
        val title = post.meta?.amcnFieldPostTitle?.lowercase(Locale.getDefault())
        return (title == "best christmas ever")
    }

    @JvmStatic
    fun removeAlphaFromColor(color: Int) : Int {
        // Sets the alpha byte to 0xFF, so 0x80112233 becomes 0xFF112233.
        return color or 0xFF000000.toInt()
    }

    @JvmStatic
    fun setAlphaToColor(color: Int, alpha: Int) : Int {
        // Evaluates as (color and 0xFFFFFF) or alpha, keeping the RGB bits. alpha is not shifted,
        // so it must already sit in the top byte: 0x80000000.toInt() applied to 0xFF112233 gives
        // 0x80112233.
        return color and 0xFFFFFF or alpha
    }
}
