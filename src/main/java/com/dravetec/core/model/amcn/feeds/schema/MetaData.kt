/*
 * Abstract base for meta data payloads: subclasses store posts, request and search terms behind
 * the abstract getters and setters, and the properties here turn a null raw value into a new empty
 * collection on each read, so adding to that collection stores nothing.
 */
package com.dravetec.core.model.amcn.feeds.schema

import java.io.Serializable

/**
 * Base Meta Data schema.
 */
abstract class MetaData : Serializable {

    val posts: ArrayList<Post>
        get() = internalGetPosts() ?: ArrayList(0)

    protected abstract fun internalGetPosts(): ArrayList<Post>?
    abstract fun setPosts(posts: ArrayList<Post>?)
    abstract fun getRequest(): SelfRequest?
    abstract fun setRequest(request: SelfRequest?)

    protected abstract fun internalGetSearchTerms(): HashMap<String, ArrayList<String>>?
    abstract fun setSearchTerms(searchTerms: HashMap<String, ArrayList<String>>?)

    /**
     * Null when posts is empty, which includes posts never being set.
     */
    val firstPostOrNull: Post?
        get() = posts.firstOrNull()

    val searchTerms: HashMap<String, ArrayList<String>>
        get() = internalGetSearchTerms() ?: HashMap(0)
}
