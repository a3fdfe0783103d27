/*
 * A single search event with action focus and an empty label, carrying the selected post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class SearchFocus(selectedPost: Post?) : BaseAnalyticsEvent(Category.search, Action.focus, Label.EMPTY, selectedPost)
