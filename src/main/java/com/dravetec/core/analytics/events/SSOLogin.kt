/*
 * Logs an adobepass login with label ACTIVE, as RestLogin does. Here the cable provider is
 * recorded as a custom dimension in place of a registration code.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.model.amcn.feeds.schema.Post

class SSOLogin(
    cableProvider: String,
    selectedPost: Post?,
    campaignParams: Map<String, String>
) : BaseAnalyticsEvent(Category.adobepass,
    Action.login,
    Label.ACTIVE,
    selectedPost
) {

    init {
        addAdditionalParam(CustomDimensions.CABLE_PROVIDER, cableProvider)
        // Campaign parameters are added after the provider dimension, through a separate base
        // method.
        this.addCampaignParams(campaignParams)
    }
}
