/*
 * A single event with category mvpd_auth, action prompt_login and label NAV_SIGN_IN.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class NavSignIn(selectedPost: Post?) : BaseAnalyticsEvent(Category.mvpd_auth,
    Action.prompt_login, Label.NAV_SIGN_IN, selectedPost)
