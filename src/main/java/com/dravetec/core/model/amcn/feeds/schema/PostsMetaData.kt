/*
 * Concrete MetaData that supplies storage for posts, the request and search terms through plain
 * getter and setter overrides. Posts and request come from the "posts" and "request" JSON keys,
 * and the setters keep the exact references they are given.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName

class PostsMetaData : MetaData(){

    @SerializedName("posts")
    private var _posts : ArrayList<Post>? = null

    @SerializedName("request")
    private var _request : SelfRequest? = null

    private var _searchTerms : HashMap<String, ArrayList<String>>? = null

    override fun internalGetPosts(): ArrayList<Post>? {
        return _posts
    }

    override fun setPosts(posts: ArrayList<Post>?) {
        this._posts = posts
    }

    override fun getRequest(): SelfRequest? {
        return _request
    }

    override fun setRequest(request: SelfRequest?) {
        this._request = request
    }

    override fun internalGetSearchTerms(): HashMap<String, ArrayList<String>>? {
        return _searchTerms
    }

    override fun setSearchTerms(searchTerms: HashMap<String, ArrayList<String>>?) {
        this._searchTerms = searchTerms
    }
}
