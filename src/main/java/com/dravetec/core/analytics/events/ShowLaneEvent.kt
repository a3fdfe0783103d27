/*
 * A plain event holder that names an event and pairs an optional post with its row number.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseEvent
import com.dravetec.core.model.amcn.feeds.schema.Post

class ShowLaneEvent(
        val eventName : String,
        val post : Post?,
        val row : Int
):BaseEvent
