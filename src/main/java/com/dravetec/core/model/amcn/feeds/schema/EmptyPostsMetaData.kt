/*
 * Null-object MetaData that always reports no posts, no search terms and no request. Its setters
 * ignore their input, so it stays empty however callers try to fill it.
 */
package com.dravetec.core.model.amcn.feeds.schema

import java.util.ArrayList
import java.util.HashMap

open class EmptyPostsMetaData : MetaData() {
    /**
     * The same list instance is returned on every call, so anything a caller adds is seen by later
     * callers.
     */
    private val _posts = ArrayList<Post>(0)

    private val _searchTerms = HashMap<String, ArrayList<String>>(0)

    override fun internalGetPosts(): ArrayList<Post> {
        return _posts;
    }

    override fun internalGetSearchTerms(): HashMap<String, ArrayList<String>> {
        return _searchTerms;
    }

    /**
     * Setters deliberately do nothing, so the getters keep returning empty values.
     */
    override fun setRequest(request: SelfRequest?) {

    }

    override fun setPosts(posts: ArrayList<Post>?) {

    }

    override fun getRequest(): SelfRequest? {
        return null
    }

    override fun setSearchTerms(searchTerms: HashMap<String, ArrayList<String>>?) {

    }
}
