/*
 * Base class for deep links: a subclass turns an incoming intent into a post and a post into a
 * list of intents, and this class starts them as one back stack. The post and the two flags live
 * in the companion, so every instance shares them, while the link-generation listener belongs to
 * each instance.
 */
package com.dravetec.core.utils

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import com.dravetec.core.model.amcn.feeds.schema.Post
import io.reactivex.Single

abstract class DeepLinkHelper {

    companion object {
        const val TAG = "DeepLinkHelper"

        private var deepLinkPost: Post? = null

        private var generatingLink = false

        private var deepLinkActivityStarted = false

        @JvmStatic
        fun setDeepLinkPost(post: Post?) {
            // Storing a post, or clearing it with null, also resets both flags.
            deepLinkPost = post
            generatingLink = false
            deepLinkActivityStarted = false
        }
    }

    private var linkGenerationListener: LinkGenerationListener? = null

    abstract fun handleFirebaseDeepLink(intent: Intent): Single<Post?>

    fun getDeepLinkPost(): Post? {
        return deepLinkPost
    }

    fun isDeepLinkActivityStarted(): Boolean {
        return deepLinkActivityStarted
    }

    fun setLinkGenerationListener(linkGenerationListener: LinkGenerationListener) {
        this.linkGenerationListener = linkGenerationListener
    }

    /**
     * The listener fires at most once for each registration and is dropped afterwards, so a later
     * call only clears the flag.
     */
    fun notifyLinkGenerated() {
        generatingLink = false
        if (linkGenerationListener != null) {
            linkGenerationListener?.onLinkGenerated()
            linkGenerationListener = null
        }
    }

    fun startActivitiesForDeepLink(context: Context, deepLinkPost: Post) {
        buildTaskStack(context, createDeepLinkIntents(deepLinkPost)).startActivities()
        // setDeepLinkPost(null) also sets deepLinkActivityStarted to false, so the flag must be
        // set after this call or it would stay false.
        setDeepLinkPost(null)
        deepLinkActivityStarted = true
    }

    protected abstract fun createDeepLinkIntents(post: Post?): List<Intent>

    fun isGeneratingLink(): Boolean {
        return generatingLink
    }

    private fun buildTaskStack(context: Context, intents: List<Intent>): TaskStackBuilder {
        // Intents are added in list order, so the first intent becomes the root of the stack and
        // the last is the one shown.
        val stackBuilder = TaskStackBuilder.create(context)
        for (intent in intents) {
            stackBuilder.addNextIntent(intent)
        }
        return stackBuilder
    }

    fun setIsGeneratingLink(generatingLink: Boolean) {
        Companion.generatingLink = generatingLink
    }

    interface LinkGenerationListener {
        fun onLinkGenerated()
    }
}
