/*
 * Builds the string key-value map that describes an ad decision request for a video.
 * buildAdDecisionDataMap reads the cmsid and SAM key from string resources and the holiday ad tag
 * map, then takes one of two paths: a non-empty tag map is carried as decisionData, otherwise iu
 * and vid are derived from the video and mvpd. Either path ends by flattening an AdDecisionData
 * instance through getAdDecisionDataMap, which writes each field under a companion key.
 */
package com.dravetec.core.model.chromemodel

import com.dravetec.core.AppClass
import com.dravetec.core.R
import com.dravetec.core.adobe.BaseAdobeHelper
import com.dravetec.core.extensions.equalsIgnoreCase
import com.dravetec.core.extensions.getStringOrNone
import com.dravetec.core.model.amcn.feeds.schema.AdHoliday
import com.dravetec.core.model.theplatform.schema.VideoData

data class AdDecisionData(
    val decisionData: HashMap<String, String> = HashMap(),
    val type: String = "android",
    val iu: String = "",
    val mvpd: String = NONE,
    val vid: String = "",
    val dfpMsid: String = "com.dravetec.core",
    val cmsid: String = "",
    val newCmsid: String = "",
    val sz: String = "",
    val streamActivityKey: String = "",
    val url: String = ""
) {
    /**
     * Keys of the flattened map; NONE is also the default mvpd field value and the mvpd value
     * reported for unauthenticated users.
     */
    companion object {
        const val NONE = "none"
        const val CSID = "encrypted_csid"
        const val CSID_UNENCRYPTED = "unencrypted_csid"
        const val APPTYPE = "apptype"
        const val MVPD = "mvpd"
        const val IU = "ui"
        const val VID = "vid"
        const val DFP_MSID = "dfp_msid"
        const val CMSID = "cmsid"
        const val NEW_CMSID = "newCMSid"
        const val SZ = "sz"
        const val STREAM_ACTIVITY_KEY = "stream_activity_key"
        const val URL = "url"

        private fun getAdDecisionMvpdId(currentSignedMvpd: String?): String {
            return currentSignedMvpd.getStringOrNone()
        }

        // Unauthenticated users are reported with the "none" mvpd
        private fun replaceMvpdIdForUnAuthUser(params: HashMap<String, String>) {
            // Only the value under the exact key MVPD is read and replaced, whatever the case of
            // the key that matched; this matters because the tag map is merged last in
            // getAdDecisionDataMap, so its mvpd entry overrides the mvpd field.
            params.keys.forEach { key ->
                if (key.equalsIgnoreCase(MVPD) && BaseAdobeHelper.AuthState.unauth.name.equalsIgnoreCase(params[MVPD])) {
                    params[MVPD] = NONE
                }
            }
        }

        /**
         * Builds a slash-separated ad unit path: a fixed base, then the video category when it is
         * non-null, then the mvpd id passed through getStringOrNone; a null videoData gives the
         * base plus the mvpd only.
         */
        private fun getAdDecisionUi(mvpdId: String, videoData: VideoData?): String {
            var IU = "3824/AMCMobile"
            videoData?.let {
                if (it.videoCategory != null) {
                    IU = "3824/AMCMobile/" + it.videoCategory
                }
            }
            return (IU + "/" + mvpdId.getStringOrNone())
        }

        /**
         * Falls back to the asset_key string resource when videoData, its guid, or the guid's text
         * is missing or empty.
         */
        private fun getAdDecisionVideoAssetId(videoData: VideoData?): String {
            var videoAssetId = AppClass.get().applicationContext.getString(R.string.asset_key)
            videoData?.let {
                it.guid?.let {
                    if (it.isNotEmpty()) {
                        videoAssetId = it
                    }
                }
            }
            return videoAssetId
        }

        fun buildAdDecisionDataMap(
            adHoliday: AdHoliday,
            videoData: VideoData,
            currentSignedMvpd: String?
        ): HashMap<String, String> {
            val mvpdId = getAdDecisionMvpdId(currentSignedMvpd)
            val cmsid = AppClass.get().applicationContext.getString(R.string.cmsid)
            val samKey = AppClass.get().applicationContext.getString(R.string.SAM_key)

            val adTagMap = adHoliday.getAdTagMap()

            // A non-empty holiday tag map replaces the computed iu, vid, cmsid, sz and stream key;
            // the map's own values for them are sent, and keys it lacks are sent empty.
            val adDecisionData = if (adTagMap.isNotEmpty()) {
                // Mutates the map returned by getAdTagMap in place before it is stored as
                // decisionData.
                replaceMvpdIdForUnAuthUser(adTagMap)

                AdDecisionData(
                    decisionData = adTagMap,
                    type = "android",
                    mvpd = mvpdId,
                    dfpMsid = "com.dravetec.core",
                    newCmsid = cmsid,
                    url = "amc_android"
                )
            } else {
                val iu = getAdDecisionUi(mvpdId, videoData)
                val vid = getAdDecisionVideoAssetId(videoData)
                // Fallback path: sz is fixed at 640x480 and the stream key comes from the SAM_key
                // resource.
                AdDecisionData(
                    type = "android",
                    iu = iu,
                    mvpd = mvpdId,
                    vid = vid,
                    dfpMsid = "com.dravetec.core",
                    cmsid = cmsid,
                    newCmsid = cmsid,
                    sz = "640x480",
                    streamActivityKey = samKey,
                    url = "amc_android"
                )
            }

            // A new HashMap is built from the chosen instance, so the caller receives only the
            // map, never the instance.
            return adDecisionData.getAdDecisionDataMap()
        }
    }

    /**
     * decisionData is put after the explicit fields, so a tag map entry wins over the field with
     * the same key; unset fields that the tag map does not hold appear as empty strings.
     */
    fun getAdDecisionDataMap(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put(APPTYPE, type)
            put(IU, iu)
            put(MVPD, mvpd)
            put(VID, vid)
            put(DFP_MSID, dfpMsid)
            put(CMSID, cmsid)
            put(NEW_CMSID, newCmsid)
            put(SZ, sz)
            put(STREAM_ACTIVITY_KEY, streamActivityKey)
            put(URL, url)
            putAll(decisionData)
        }
    }
}
