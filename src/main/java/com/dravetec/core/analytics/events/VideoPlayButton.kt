/*
 * Fixed mvpd_auth event with action prompt_login and label VIDEO_PLAY_BUTTON for the given post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class VideoPlayButton(selectedPost: Post?) : BaseAnalyticsEvent(
    Category.mvpd_auth,
    Action.prompt_login,
    Label.VIDEO_PLAY_BUTTON,
    selectedPost
)
