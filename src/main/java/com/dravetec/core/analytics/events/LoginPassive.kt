/*
 * Passive login event under the adobepass category, storing the cable provider as an additional
 * param.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.model.amcn.feeds.schema.Post

class LoginPassive(cableProvider: String, selectedPost: Post?) : BaseAnalyticsEvent(
    Category.adobepass,
    Action.login,
    Label.PASSIVE,
    selectedPost
) {
    init {
        addAdditionalParam(CustomDimensions.CABLE_PROVIDER, cableProvider)
    }
}
