/*
 * Reports a movie-page dropdown choice, sending the caller's action name in snake case as the
 * event action.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.extensions.toSnakeCase
import com.dravetec.core.model.amcn.feeds.schema.Post

class MoviePageFilter(
    private val actionName: String,
    selectedPost: Post?
) : BaseAnalyticsEvent(Category.movie_page, null, Label.MOVIE_DROPDOWN, selectedPost) {

    /**
     * The base class was given a null action, so this override alone supplies the reported action.
     */
    override fun getAction(): String {
        return actionName.toSnakeCase()
    }

}
