/*
 * A settings-navigation click event whose label is the snake-cased title of the selected post
 * rather than a fixed constant.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.extensions.toSnakeCase
import com.dravetec.core.model.amcn.feeds.schema.Post

class SettingsNavClick(post: Post?) : BaseAnalyticsEvent(
        Category.settings_nav,
        Action.click,
        Label.NONE,
        post
) {
    /**
     * This replaces the Label.NONE given to the base. With no post or title, the result is
     * whatever toSnakeCase returns for null.
     */
    override fun getLabel(): String? {
        var label = mSelectedPost?.meta?.amcnFieldPostTitle

        label = label.toSnakeCase()

        return label
    }
}
