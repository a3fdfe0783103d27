/*
 * Holds two click events under category nielsen that differ only in label: OPT_IN for opting in
 * and OPT_OUT for opting out.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

object Nielsen {

    class OptIn(selectedPost: Post?) : BaseAnalyticsEvent(Category.nielsen, Action.click,
        Label.OPT_IN, selectedPost)
    class OptOut(selectedPost: Post?) : BaseAnalyticsEvent(Category.nielsen, Action.click,
        Label.OPT_OUT, selectedPost)
}
