/*
 * Exposes the post an event refers to; implementations may return null.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

interface VideoDataEvent {
    fun getPost(): Post?
}
