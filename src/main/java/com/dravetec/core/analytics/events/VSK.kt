/*
 * voice_command event whose getters return caller-supplied action and label strings instead of the
 * base Action.vsk_location and Label.VSK_DIRECTIVE values.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class VSK(
    selectedPost: Post?,
    private val action: String,
    private val label: String
) : BaseAnalyticsEvent(
    Category.voice_command,
    Action.vsk_location,
    Label.VSK_DIRECTIVE,
    selectedPost
) {
    override fun getAction(): String {
        return action
    }

    override fun getLabel(): String {
        return label
    }
}
