/*
 * Active logout event under adobepass; both constructors store the cable provider, and the
 * three-argument one also stores the user ID.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.model.amcn.feeds.schema.Post

class LogoutActive : BaseAnalyticsEvent {
    constructor(cableProvider: String?, selectedPost: Post?) : super(
        Category.adobepass,
        Action.logout,
        Label.ACTIVE,
        selectedPost
    ) {
        addAdditionalParam(CustomDimensions.CABLE_PROVIDER, cableProvider)
    }

    /**
     * Delegates to the two-argument constructor first, so the cable provider is added before the
     * user ID.
     */
    constructor(cableProvider: String?, amcUserId: String?, selectedPost: Post?) : this(
        cableProvider,
        selectedPost
    ) {
        addAdditionalParam(CustomDimensions.AMCN_USER_ID, amcUserId)
    }
}
