/*
 * A hamburger-menu click event whose label depends on the menu item. The sign_out item reports the
 * current sign-in state, and any other item reports the post's title in snake case.
 */
package com.dravetec.core.analytics.events

import android.text.TextUtils
import com.dravetec.core.CoreAppClass
import com.dravetec.core.extensions.toSnakeCase
import com.dravetec.core.model.amcn.feeds.schema.Post

class Select(private val menuItem: String, private val post: Post?) : BaseAnalyticsEvent(
        Category.hamburger,
        Action.click,
        Label.NONE,
        post
) {
    override fun getLabel(): String {
        var label = post?.meta?.amcnFieldPostTitle

        // The match ignores case, so "Sign_Out" also takes this branch. A signed-in user gets
        // SIGN_OUT's name, and anyone else gets SIGN_IN's.
        if ("sign_out".equals(menuItem, ignoreCase = true)) {
            label = if (CoreAppClass.sharedAuthModel.isSignedIn) {
                Label.SIGN_OUT.getName()
            } else {
                Label.SIGN_IN.getName()
            }
        } else if (!TextUtils.isEmpty(label)) {
            label = label!!.toSnakeCase()
        }

        // When there is no post or title, the label ends up null, and it is sent as an empty
        // string.
        return label ?: ""
    }
}
