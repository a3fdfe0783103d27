package com.dravetec.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Columns use search-suggestion names so a Cursor from this table can be returned as suggestions
 * without remapping.
 */
@Entity(tableName = "global_search")
class GlobalSearchVideo(
    contentName: String?,
    mimeType: String?,
    description: String?,
    duration: Long?,
    relativeUrl: String?,
    cardImage: String?,
    year: Int?
) {

    /**
     * 0 lets Room assign the key on insert; a non-zero id is used as given.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0

    @ColumnInfo(name = COLUMN_CONTENT_NAME)
    var contentName: String? = contentName

    @ColumnInfo(name = COLUMN_MIME_TYPE)
    var mimeType: String? = mimeType

    @ColumnInfo(name = COLUMN_DESCRIPTION)
    var description: String? = description

    @ColumnInfo(name = COLUMN_DURATION)
    var duration: Long? = duration

    /**
     * The play URL is stored under the intent-data column so the suggestion opens that content.
     */
    @ColumnInfo(name = COLUMN_INTENT_DATA)
    var relativeUrl: String? = relativeUrl

    @ColumnInfo(name = COLUMN_CARD_IMAGE)
    var cardImage: String? = cardImage

    @ColumnInfo(name = COLUMN_PRODUCTION_YEAR)
    var year: Int? = year


    /**
     * Only the constants used by the fields above map to table columns; the others are names only.
     */
    companion object Entry {

        /**
         * The data provider mime type string for text.
         */
        const val COLUMN_MIME_TYPE = "suggest_content_type"

        /**
         * The video's duration in milliseconds.
         * Type: optional integer
         *
         * *Note:* For `MIME_TYPE_VIDEO_MOVIE` and `MIME_TYPE_VIDEO_SERIES`, the
         * duration will be displayed in the search results card.
         */
        const val COLUMN_DURATION = "suggest_duration"

        /**
         * The data provider content name.
         */
        const val COLUMN_CONTENT_NAME = "suggest_text_1"

        /**
         * The text field intended for additional description.
         */
        const val COLUMN_DESCRIPTION = "suggest_text_2"

        /**
         * An image icon URI displayed on the search result card.
         */
        const val COLUMN_CARD_IMAGE = "suggest_result_card_image"

        /**
         * An audio channel config (can be one of `AudioChannelConfig`). The data provider should
         * not set this column if unknown.
         */
        const val COLUMN_AUDIO_CHANNEL_CONFIG = "suggest_audio_channel_config"

        /**
         * The purchasing price and currency type displayed on the result card.
         *
         * *Note:* This string can either be a pricing value for purchase or for rent. However,
         * the desired text needs to already include proper currency type, such as "$9.99"
         * or "Rent for $4.99".
         */
        const val COLUMN_PURCHASE_PRICE = "suggest_purchase_price"

        /**
         * The rental price and currency type displayed on the result card.
         *
         * *Note:* This string can either be a pricing value for purchase or for rent. However,
         * the desired text needs to already include proper currency type, such as "$9.99"
         * or "Rent for $4.99".
         */
        const val COLUMN_RENTAL_PRICE = "suggest_rental_price"

        /**
         * Rating style represents the following five rating styles:
         * THUMBS_UP_DOWN, PERCENTAGE, 3_STARS, 4_STARS, or 5_STARS (Refer to RatingStyle). If set, the rating
         * style provides a hint to the UI to interpret the `suggest_rating_score` and
         * display the appropriate rating.
         */
        const val COLUMN_RATING_STYLE = "suggest_rating_style"

        /**
         * The rating score from the metadata provider.
         *
         * Value should be a number (as a string) within the following rating ranges:
         * THUMBS_UP_DOWN, from 0 to 1.
         * PERCENTAGE, from 0 to 100.
         * STAR_1, from 0 to 1.
         * STAR_2, from 0 to 2.
         * STAR_3, from 0 to 3.
         * STAR_4, from 0 to 4.
         * STAR_5, from 0 to 5.
         */
        const val COLUMN_RATING_SCORE = "suggest_rating_score"

        /**
         * The production year.
         */
        const val COLUMN_PRODUCTION_YEAR = "suggest_production_year"

        /**
         * The resolution width of the video (in pixels).
         */
        const val COLUMN_VIDEO_WIDTH = "suggest_video_width"

        /**
         * The resolution height of the video (in pixels).
         */
        const val COLUMN_VIDEO_HEIGHT = "suggest_video_height"

        /**
         * A column containing the URL to play the content.
         */
        const val COLUMN_INTENT_DATA = "suggest_intent_data_id"

        /**
         * Indicates whether the content provider returns a live stream or a progressive download
         * mp4 file as a content.
         */
        const val COLUMN_IS_LIVE = "suggest_is_live"

        /** A column containing the intent action used to play the content. */
        const val COLUMN_INTENT_ACTION = "suggest_intent_action"
    }
}
