/*
 * Logs an adobepass login with label ACTIVE. Campaign parameters are attached at construction, and
 * the registration code is exposed through RegCode.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class RestLogin(
    private val registrationCode: String,
    selectedPost: Post?,
    campaignParams: Map<String, String>
) : BaseAnalyticsEvent(Category.adobepass,
    Action.login,
    Label.ACTIVE,
    selectedPost
), RegCode {
    init {
        addCampaignParams(campaignParams)
    }
    /**
     * Gives read-only access to the private constructor value.
     */
    override val regCode: String
        get() = registrationCode
}
