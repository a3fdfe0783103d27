/*
 * Describes the "labels" JSON section as a tree that Gson fills by reflection. The outer Labels
 * object holds one optional object per layout key, and each nested class maps "slot_N" keys to
 * nullable strings. All keys come from the companion constants, so every nested class shares the
 * same slot names. A missing key leaves its property null, so callers must null-check both the
 * layout and the slot. Every type implements Serializable, so a parsed tree can be serialized as a
 * whole only while each nested type keeps that interface.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Labels(
    @SerializedName("layout_default")
    val layoutDefault: LayoutPage?,
    @SerializedName("layout_adfree_upsell")
    val layoutAdFree: LayoutPage?,
    @SerializedName("layout_hero")
    val layoutHero: LayoutHero?,
    @SerializedName("layout_info")
    val layoutInfo: LayoutInfo?,
    @SerializedName("layout_content_list_item")
    val layoutContentListItem: LayoutContentListItem?,
    @SerializedName("layout_video")
    val layoutVideo: LayoutVideo?,
    @SerializedName("layout_content_details")
    val layoutContentDetails: LayoutContentDetails?,
    @SerializedName("layout_video_player")
    val layoutVideoPlayer: LayoutVideoPlayer?,
    @SerializedName("layout_content_list")
    val layoutContentList: LayoutContentList?,
    @SerializedName("layout_page")
    val layoutPage: LayoutPage?,
    @SerializedName("layout_poster")
    val layoutPoster: LayoutPoster?,
    @SerializedName("layout_video_player_movie")
    val layoutVideoPlayerMovie: LayoutVideoPlayerMovie?,
    @SerializedName("layout_hero_stack")
    val layoutHeroStack: LayoutHeroStack?,
    @SerializedName("layout_schedule")
    val layoutSchedule: LayoutVideoPlayer?,
    @SerializedName("layout_button")
    val layoutButton: LayoutButton?,
) : Serializable {

    /**
     * Only slots 1, 2 and 6 are read here. Any other slot keys under "layout_hero" are dropped,
     * because no property exists to receive them.
     */
    data class LayoutHero(
        @SerializedName(SLOT_1)
        val slot1: String?,
        @SerializedName(SLOT_2)
        val slot2: String?,
        @SerializedName(SLOT_6)
        val slot6: String?,
    ) : Serializable

    data class LayoutInfo(
        @SerializedName(SLOT_1)
        val slot1: String?,
    ) : Serializable

    data class LayoutVideo(
        @SerializedName(SLOT_1)
        val slot1: String?,
        @SerializedName(SLOT_2)
        val slot2: String?,
    ) : Serializable

    data class LayoutContentListItem(
        @SerializedName(SLOT_1)
        val slot1: String?,
        @SerializedName(SLOT_2)
        val slot2: String?,
        @SerializedName(SLOT_3)
        val slot3: String?,
        @SerializedName(SLOT_4)
        val slot4: String?,
        @SerializedName(SLOT_5)
        val slot5: String?,
        @SerializedName(SLOT_6)
        val slot6: String?,
    ) : Serializable

    /**
     * Of all the shapes, only this one reaches slot_10.
     */
    data class LayoutContentDetails(
        @SerializedName(SLOT_1)
        val slot1: String?,
        @SerializedName(SLOT_2)
        val slot2: String?,
        @SerializedName(SLOT_3)
        val slot3: String?,
        @SerializedName(SLOT_4)
        val slot4: String?,
        @SerializedName(SLOT_5)
        val slot5: String?,
        @SerializedName(SLOT_6)
        val slot6: String?,
        @SerializedName(SLOT_7)
        val slot7: String?,
        @SerializedName(SLOT_8)
        val slot8: String?,
        @SerializedName(SLOT_9)
        val slot9: String?,
        @SerializedName(SLOT_10)
        val slot10: String?,
    ) : Serializable

    data class LayoutVideoPlayer(
        @SerializedName(SLOT_1)
        val slot1: String?,
        @SerializedName(SLOT_2)
        val slot2: String?,
        @SerializedName(SLOT_3)
        val slot3: String?,
        @SerializedName(SLOT_4)
        val slot4: String?,
        @SerializedName(SLOT_5)
        val slot5: String?,
        @SerializedName(SLOT_6)
        val slot6: String?,
    ) : Serializable

    data class LayoutContentList(
        @SerializedName(SLOT_1)
        val slot1: String?,
        @SerializedName(SLOT_2)
        val slot2: String?,
    ) : Serializable

    data class LayoutPage(
        @SerializedName(SLOT_1)
        val slot1: String?,
        @SerializedName(SLOT_2)
        val slot2: String?,
        @SerializedName(SLOT_3)
        val slot3: String?,
        @SerializedName(SLOT_4)
        val slot4: String?,
        @SerializedName(SLOT_5)
        val slot5: String?,
        @SerializedName(SLOT_6)
        val slot6: String?,
        @SerializedName(SLOT_7)
        val slot7: String?,
        @SerializedName(SLOT_8)
        val slot8: String?,
        @SerializedName(SLOT_9)
        val slot9: String?,
    ) : Serializable {
        /**
         * Builds a new nine-element array on each call, in slot order, so index i holds slot i+1.
         * For example, slot3 sits at index 2. Null slots stay in place, so the length is always 9
         * and positions never shift.
         */
        fun getAllSlots() = arrayOf(slot1, slot2, slot3, slot4, slot5, slot6, slot7, slot8, slot9)
    }

    data class LayoutPoster(
        @SerializedName(SLOT_1)
        val slot1: String?,
        @SerializedName(SLOT_2)
        val slot2: String?,
    ) : Serializable

    data class LayoutVideoPlayerMovie(
        @SerializedName(SLOT_1)
        val slot1: String?,
        @SerializedName(SLOT_2)
        val slot2: String?,
        @SerializedName(SLOT_3)
        val slot3: String?,
    ) : Serializable

    data class LayoutHeroStack(
        @SerializedName(SLOT_1)
        val slot1: String?,
        @SerializedName(SLOT_2)
        val slot2: String?,
        @SerializedName(SLOT_3)
        val slot3: String?,
    ) : Serializable

    data class LayoutButton(
        @SerializedName(SLOT_1)
        val slot1: String?,
    ) : Serializable

    companion object {
        /**
         * Changing one of these values renames that key in every nested class that uses it at
         * once.
         */
        const val SLOT_1 = "slot_1"
        const val SLOT_2 = "slot_2"
        const val SLOT_3 = "slot_3"
        const val SLOT_4 = "slot_4"
        const val SLOT_5 = "slot_5"
        const val SLOT_6 = "slot_6"
        const val SLOT_7 = "slot_7"
        const val SLOT_8 = "slot_8"
        const val SLOT_9 = "slot_9"
        const val SLOT_10 = "slot_10"

        /**
         * Each of these equals the serialized key of one Labels property. LAYOUT_ACCOUNT carries
         * the same key as layoutPage, not a key of its own.
         */
        const val LAYOUT_ACCOUNT = "layout_page"
        const val LAYOUT_HERO = "layout_hero"
        const val LAYOUT_INFO = "layout_info"
        const val LAYOUT_VIDEO = "layout_video"
        const val LAYOUT_CONTENT_LIST_ITEM = "layout_content_list_item"
        const val LAYOUT_CONTENT_DETAILS = "layout_content_details"
        const val LAYOUT_VIDEO_PLAYER = "layout_video_player"
        const val LAYOUT_POSTER = "layout_poster"
        const val LAYOUT_HERO_STACK = "layout_hero_stack"
        const val LAYOUT_SCHEDULE = "layout_schedule"

        /**
         * Three distinct Int codes for a letter-case choice, with 0 as the default.
         */
        const val STRING_CASE_DEFAULT = 0
        const val STRING_CASE_UPPER = 1
        const val STRING_CASE_LOWER = 2
    }
}
