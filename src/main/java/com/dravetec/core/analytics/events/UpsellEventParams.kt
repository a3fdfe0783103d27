/*
 * Upsell event inputs: a required label plus an optional post and swimlane position; @JvmOverloads
 * gives Java callers constructors that omit trailing defaults.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseEventParams
import com.dravetec.core.model.amcn.feeds.schema.Post

class UpsellEventParams @JvmOverloads constructor(
    val eventLabel: String,
    val showData: Post? = null,
    val swimlaneRow: Int? = null,
    val swimlaneCol: Int? = null
) : BaseEventParams
