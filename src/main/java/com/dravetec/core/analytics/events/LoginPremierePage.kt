/*
 * Login prompt raised from the premiere page, under the mvpd_auth category.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class LoginPremierePage(selectedPost: Post?) : BaseAnalyticsEvent(
    Category.mvpd_auth,
    Action.prompt_login,
    Label.nav_premiere_page,
    selectedPost
)
