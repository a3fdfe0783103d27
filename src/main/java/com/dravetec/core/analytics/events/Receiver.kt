/*
 * Chromecast receiver events share category chromecast and action chromecast. The base class adds
 * the AMCN user id as an extra parameter and exposes the selected post through VideoDataEvent's
 * getPost.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.model.amcn.feeds.schema.Post

abstract class Receiver protected constructor(
    amcnUUID: String,
    category: Category,
    action: Action,
    label: Label,
    selectedPost: Post?
) : BaseAnalyticsEvent(category, action, label, selectedPost), VideoDataEvent {

    /**
     * This runs for every subclass, so each receiver event carries the user id without repeating
     * the call.
     */
    init {
        addAdditionalParam(CustomDimensions.AMCN_USER_ID, amcnUUID)
    }

    override fun getPost(): Post? {
        return mSelectedPost
    }

    /**
     * startPosition is kept as a public property, but it is not added here as an additional
     * parameter.
     */
    class CastStart(
        amcnUUID: String, selectedPost: Post?,
        val startPosition: Long
    ) : Receiver(amcnUUID, Category.chromecast, Action.chromecast, Label.RECEIVER_CAST_START, selectedPost)
    class CastExit(amcnUUID: String, selectedPost: Post?) :
        Receiver(amcnUUID, Category.chromecast, Action.chromecast, Label.RECEIVER_CAST_EXIT, selectedPost)

}
