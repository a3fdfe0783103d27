/*
 * String keys that name app screens. Only the values listed in the StringDef below are what
 * Android lint accepts for a String marked with @ScreenName; the constants that are not listed
 * there are plain string constants.
 */
package com.dravetec.core.model.app

import androidx.annotation.StringDef

/**
 * A value passed where this annotation is applied must be one of these listed constants, for
 * example HOME or ALL_SHOWS, rather than an arbitrary literal.
 */
@StringDef(
        ScreenName.NONE,
        ScreenName.HOME,
        ScreenName.EPISODE,
        ScreenName.SEASON,
        ScreenName.LIVESTREAM,
        ScreenName.MOVIE,
        ScreenName.EXTRA,
        ScreenName.AMCP_UPSELL,
        ScreenName.SLOTH,
        ScreenName.COMEDY_CRIB,
        ScreenName.ACCOUNT_SIGN_IN,
        ScreenName.ACCOUNT_CREATION,
        ScreenName.WELCOME_SCREEN,
        ScreenName.UPSELL_SCREEN,
        ScreenName.EXTRAS_LIST,
        ScreenName.LIVE,
        ScreenName.SHORTS,
        ScreenName.ALL_MOVIES,
        ScreenName.ALL_SHOWS
)
/**
 * SOURCE retention means the annotation is dropped after compilation, so it adds no runtime check
 * or reflection data.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ScreenName {
    companion object {

        const val NONE = "none"
        const val HOME = "home"

        const val ALL_MOVIES = "all_movies"
        const val ALL_SHOWS = "all_shows"

        const val EPISODE = "episode"
        const val SEASON = "season"

        const val MOVIE = "movie"
        const val EXTRA = "extra"
        const val SLOTH = "sloth"
        const val SLOTH_STREAM = "sloth_stream"
        const val AMCP_UPSELL = "amcp_upsell"
        const val AMC_PLUS = "amc_plus"

        /**
         * This key uses a hyphen where the other multi-word keys use underscores, so code that
         * compares strings must use it exactly.
         */
        const val COMEDY_CRIB = "comedy-crib"

        const val ACCOUNT_SIGN_IN = "account_sign_in"
        const val ACCOUNT_CREATION = "account_creation"

        const val LIVESTREAM = "livestream"
        const val LIVESTREAM_SCHEDULE = "livestream_schedule"

        const val CONTINUE_WATCHING = "continue_watching"
        const val WELCOME_SCREEN = "welcome_screen"
        const val UPSELL_SCREEN = "upsell_screen"
        const val EXCLUSIVES = "exclusives"
        const val LIVE = "live"
        const val MOVIE_DETAILS = "movie_details"
        const val EPISODE_DETAILS = "episode_details"
        // screen to view all the timelines of season
        const val SEASON_EXTRAS = "season_extras"
        // list of all extras of an episode or season
        const val EXTRAS_LIST = "extras_list"
        const val SEARCH = "search"
        const val SHORTS = "shorts"
        const val SETTINGS = "settings"
    }
}
