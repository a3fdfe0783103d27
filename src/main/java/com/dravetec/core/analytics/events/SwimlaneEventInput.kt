/*
 * Parameters for swimlane events: an optional post, row and column positions, and an optional
 * name.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseEventParams
import com.dravetec.core.model.amcn.feeds.schema.Post

class SwimlaneEventInput(
        val post: Post?,
        val rowNum: Int,
        val colNum : Int,
        val name : String?
) : BaseEventParams
