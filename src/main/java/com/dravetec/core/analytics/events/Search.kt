/*
 * Groups search analytics events, all under category search. Query, Show and Video append their
 * text to the category string after a " | " separator. SearchClick and SearchTabClick instead send
 * the query as a custom dimension, and SearchTabClick also swaps the label for the snake-cased tab
 * title.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.extensions.toSnakeCase
import com.dravetec.core.model.amcn.feeds.schema.Post

object Search {

    class Query : BaseAnalyticsEvent {
        private val searchQuery: String

        constructor(searchQuery: String, selectedPost: Post?) : super(Category.search,
            Action.click, Label.SEARCH, selectedPost) {
            this.searchQuery = searchQuery
        }

        /**
         * This overload also tags EVENT_TYPE as voice_command; the two-argument constructor adds
         * no event type.
         */
        constructor(searchQuery: String, selectedPost: Post?, voiceCommand : Boolean) : super(Category.search,
            Action.click, Label.SEARCH, selectedPost) {
            this.searchQuery = searchQuery
            addAdditionalParam(CustomDimensions.EVENT_TYPE, "voice_command")
        }

        /**
         * Example: with searchQuery "walking", the result is the base category text followed by "
         * | walking".
         */
        override fun getCategory(): String {
            return super.getCategory() + " | " + searchQuery
        }
    }

    class Show(private val showName: String, selectedPost: Post?) : BaseAnalyticsEvent(
        Category.search, Action.click, Label.SEARCH_SHOW, selectedPost) {

        override fun getCategory(): String {
            return super.getCategory() + " | " + showName
        }
    }

    class Video(private val videoName: String, selectedPost: Post?) : BaseAnalyticsEvent(
        Category.search, Action.click, Label.SEARCH_VIDEO, selectedPost) {

        override fun getCategory(): String {
            return super.getCategory() + " | " + videoName
        }
    }

    /**
     * The label stays EMPTY; the query and the chosen destination name go out as two custom
     * dimensions.
     */
    class SearchClick : BaseAnalyticsEvent {
        constructor(query: String, destinationName: String, selectedPost: Post?) : super(
            Category.search, Action.click, Label.EMPTY, selectedPost) {
            addAdditionalParam(CustomDimensions.SEARCH_QUERY, query)
            addAdditionalParam(CustomDimensions.DESTINATION_NAME, destinationName)
        }
    }

    class SearchTabClick : BaseAnalyticsEvent {
        private val snakeTabTitle: String

        constructor(query: String, tabTitle: String, selectedPost: Post?) : super(
            Category.search, Action.click, Label.NONE,selectedPost) {
            // The title is snake-cased once here and getLabel returns the stored result, so the
            // Label.NONE given to the base is never reported.
            snakeTabTitle = tabTitle.toSnakeCase()
            addAdditionalParam(CustomDimensions.SEARCH_QUERY, query)
        }

        override fun getLabel(): String {
            return snakeTabTitle
        }
    }
}
