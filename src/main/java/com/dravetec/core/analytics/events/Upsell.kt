/*
 * Builds click and focus analytics events for upsell prompts and swimlane rows. Each nested class
 * passes a fixed category, action and label plus the selected post to BaseAnalyticsEvent. Its init
 * block then attaches campaign parameters under the cs, cm, cn and ck keys, and custom dimensions
 * such as API_URL and EVENT_TYPE. Classes built with Action.none and Label.NONE override getAction
 * and getLabel to produce text from row, item or tab positions instead.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.extensions.getApiUrl
import com.dravetec.core.extensions.toSnakeCase
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post

object Upsell {
    /**
     * Hamburger-menu upsell click. Unlike Season and Episode, it receives the API URL directly
     * instead of deriving it from a module.
     */
    class Menu(selectedPost: Post?, apiUrl: String?) : BaseAnalyticsEvent(
        Category.amcp_upsell,
        Action.click,
        Label.nav_hamburger,
        selectedPost
    ) {
        init {
            addCampaignParams(hashMapOf<String, String>().apply {
                put("cs", "amcp_upsell")
                put("cm", "in_app")
                put("cn", "hamburger")
            })
            addAdditionalParam(CustomDimensions.API_URL, apiUrl)
        }
    }

    class Season(
        selectedPost: Post?,
        season: String?,
        show: String?,
        module: Manifest.Module?
    ) : BaseAnalyticsEvent(
        Category.amcp_upsell,
        Action.click,
        Label.nav_seasonpage,
        selectedPost
    ) {
        init {
            addCampaignParams(hashMapOf<String, String>().apply {
                put("cs", "amcp_upsell")
                put("cm", "in_app")
                put("cn", "season_page_upsell")
                // Built by a string template, so a null show or season becomes the text null: show
                // "Breaking" and season "2" give "Breaking_2", and both null give "null_null".
                put("ck", "${show}_${season}")
            })
            // getApiUrl is called on a nullable module, so the URL comes from that extension even
            // when no module is supplied.
            addAdditionalParam(CustomDimensions.API_URL, module.getApiUrl(selectedPost))
        }
    }

    object SwimLane {
        /**
         * Records which item in which row has focus: the item index goes into the action and the
         * row index into the label, so item 4 in row 2 gives action "focus | 4" and label "2".
         */
        class Focus(
            selectedPost: Post?,
            private val mFocusedRow: Int,
            private val mFocusedItem: Int,
            rowName: String?
        ) :
            BaseAnalyticsEvent(Category.swimlane, Action.none, Label.NONE, selectedPost) {
            init {
                // A null row name is sent as an empty string; otherwise the name is snake-cased.
                addAdditionalParam(CustomDimensions.EVENT_TYPE, (rowName?.toSnakeCase() ?: ""))
            }

            override fun getAction(): String {
                return "focus | $mFocusedItem"
            }

            override fun getLabel(): String {
                return mFocusedRow.toString()
            }
        }

        class Click(
            selectedPost: Post?,
            private val mFocusedRow: Int,
            private val mFocusedItem: Int,
            rowName: String?
        ) :
            BaseAnalyticsEvent(Category.swimlane, Action.none, Label.NONE, selectedPost) {
            init {
                addAdditionalParam(CustomDimensions.EVENT_TYPE, (rowName?.toSnakeCase() ?: ""))
            }

            override fun getAction(): String {
                return "click | $mFocusedItem"
            }

            override fun getLabel(): String {
                return mFocusedRow.toString()
            }
        }

        /**
         * Keeps the base Action.click_tab and replaces only the label with the tab position; for
         * example, tab 1 gives label "1".
         */
        class ClickTab(private val mTabPosition: Int, selectedPost: Post?) :
            BaseAnalyticsEvent(Category.swimlane, Action.click_tab, Label.NONE, selectedPost) {
            override fun getLabel(): String {
                return mTabPosition.toString()
            }
        }

        class ClickItem(
            selectedPost: Post?,
            private val mFocusedRow: Int,
            private val mClickedItem: Int,
            eventType: String?
        ) : BaseAnalyticsEvent(Category.swimlane, Action.none, Label.NONE, selectedPost) {
            var eventType: String? = null

            init {
                // Null or empty event types are normalised to "" before snake-casing
                this.eventType = (if (eventType.isNullOrEmpty()) "" else eventType).toSnakeCase()
                addAdditionalParam(CustomDimensions.EVENT_TYPE, this.eventType)
            }

            override fun getAction(): String {
                return "click | $mClickedItem"
            }

            override fun getLabel(): String {
                return mFocusedRow.toString()
            }
        }
    }

    /**
     * Like Authentication, this sends campaign parameters only, with no API_URL dimension.
     */
    class Settings(selectedPost: Post?) : BaseAnalyticsEvent(
        Category.amcp_upsell,
        Action.click,
        Label.nav_settings,
        selectedPost
    ) {
        init {
            addCampaignParams(hashMapOf<String, String>().apply {
                put("cs", "amcp_upsell")
                put("cm", "in_app")
                put("cn", "settings_upsell")
            })
        }
    }

    class Episode(
        selectedPost: Post?,
        module: Manifest.Module?
    ) : BaseAnalyticsEvent(
        Category.amcp_upsell,
        Action.click,
        Label.nav_videopage,
        selectedPost
    ) {
        init {
            addCampaignParams(hashMapOf<String, String>().apply {
                put("cs", "amcp_upsell")
                put("cm", "in_app")
                put("cn", "video_page_upsell")
                // Joins show name, season name and episode number with underscores; with a null
                // post or missing meta each part renders as null, giving "null_null_null".
                put(
                    "ck",
                    "${selectedPost?.meta?.amcnFieldRelationShowName}" +
                        "_${selectedPost?.meta?.amcnFieldRelationSeasonName}" +
                        "_${selectedPost?.meta?.amcnFieldRelationEpisodeNumber}"
                )
            })
            addAdditionalParam(CustomDimensions.API_URL, module.getApiUrl(selectedPost))
        }

        override fun getAction(): String {
            // Appends the attached post's video pid to the base action text, or "none" when the
            // post, its attachment, meta or pid is null.
            return "${super.getAction()} | ${mSelectedPost?.attached?.meta?.amcnFieldVideoPid ?: "none"}"
        }
    }

    class Authentication(selectedPost: Post?) : BaseAnalyticsEvent(
        Category.amcp_upsell,
        Action.click, Label.nav_authentication,
        selectedPost
    ) {
        init {
            addCampaignParams(hashMapOf<String, String>().apply {
                put("cs", "amcp_upsell")
                put("cm", "in_app")
                put("cn", "authentication_upsell")
            })
        }
    }

    /**
     * Upsell click on a swimlane item: the campaign name and EVENT_TYPE come from the row, and the
     * campaign key and SHOW come from the show name.
     */
    class SwimlaneClick(
        selectedPost: Post?,
        private val focusedRow: Int,
        private val focusedItem: Int,
        var rowName: String?,
        showName: String?,
        apiUrl: String?
    ) : BaseAnalyticsEvent(Category.amcp_upsell, Action.none, Label.NONE, selectedPost) {

        init {
            // Normalises rowName in place first, turning null into an empty string before
            // snake-casing. The campaign name and EVENT_TYPE below both read this normalised
            // value, so this line must run before them.
            this.rowName = this.rowName.orEmpty().toSnakeCase()
            addCampaignParams(hashMapOf<String, String>().apply {
                put("cs", "amcp_upsell")
                put("cm", "in_app")
                // The qualifier is needed because inside apply, this refers to the map; an empty
                // row name gives "swimlane_".
                put("cn", "swimlane_${this@SwimlaneClick.rowName}")
                put("ck", showName.orEmpty())
            })
            addAdditionalParam(CustomDimensions.EVENT_TYPE, this.rowName)
            addAdditionalParam(CustomDimensions.API_URL, apiUrl)
            addAdditionalParam(CustomDimensions.SHOW, showName)
        }

        override fun getAction(): String {
            return "click | $focusedItem"
        }

        override fun getLabel(): String {
            // Row 2 gives label "nav:swimlane_2", unlike the SwimLane classes, which send the bare
            // row number.
            return "nav:swimlane_$focusedRow"
        }
    }
}
