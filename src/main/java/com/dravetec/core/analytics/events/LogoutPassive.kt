/*
 * Passive logout event under adobepass; the required cable provider is stored as an additional
 * param during init.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.model.amcn.feeds.schema.Post

class LogoutPassive(cableProvider: String, selectedPost: Post?) : BaseAnalyticsEvent(
    Category.adobepass,
    Action.logout,
    Label.PASSIVE,
    selectedPost
) {
    init {
        addAdditionalParam(CustomDimensions.CABLE_PROVIDER, cableProvider)
    }
}
