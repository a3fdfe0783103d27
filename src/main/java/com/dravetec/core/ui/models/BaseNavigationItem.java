/*
 * An abstract, Serializable base for navigation items, each wrapping a feed Post. The constructor
 * copies the title from the post's metadata, subclasses name the fragment class to show, and
 * getLinkType reports the post's link type. The string constants are item and link-type keys, and
 * several share a value: settings, shorts and comedy_crib each appear under two names.
 */
package com.dravetec.core.ui.models;

import com.dravetec.core.model.amcn.feeds.schema.Post;

import java.io.Serializable;

public abstract class BaseNavigationItem implements Serializable {

    public static final String MOBILE_ITEM_SCHEDULE = "schedule";
    public static final String MOBILE_ITEM_ACCOUNT = "account";
    public static final String MOBILE_ITEM_SIGN_OUT = "sign_out";
    public static final String MOBILE_ITEM_NEED_HELP = "need_help";
    public static final String MOBILE_ITEM_DOWNLOADS = "downloads";
    public static final String MOBILE_ITEM_SETTINGS = "settings";
    public static final String MOBILE_ITEM_RECENTLY_WATCHED = "recently_watched";
    public static final String MOBILE_ITEM_PREMIER = "premiere";
    public static final String AMC_PREMIER_TITLE = "AMC Premiere";
    public static final String MOBILE_ITEM_WATCH_AD_FREE = "watch_ad_free";
    public static final String MOBILE_ITEM_SHORTS = "shorts";
    /**
     * Same value as MOBILE_ITEM_SETTINGS, so matching on the string cannot tell the two apart.
     */
    public static final String BAR_ITEM_SETTING = "settings";
    public static final String BAR_ITEM_SEARCH = "search";
    public static final String BAR_ITEM_SHOWS = "shows";
    public static final String BAR_ITEM_MOVIES = "movies";
    public static final String BAR_ITEM_PREMIER = "ad_free_landing";
    public static final String BAR_ITEM_LIVE = "live";
    public static final String BAR_ITEM_SHORTS = "shorts";
    public static final String BAR_ITEM_SLOTH = "sloth_tv";
    public static final String BAR_ITEM_EXCLUSIVES = "exclusives";
    public static final String BAR_ITEM_COMEDY_CRIB = "comedy_crib";
    public static final String MOBILE_ITEM_COMEDY_CRIB = "comedy_crib";
    public static final String BAR_ITEM_DARTS = "live_darts";
    public static final String BAR_ITEM_FAQ = "amc_adfree_faq";
    public static final String MOBILR_ITEM_HOME = "home";
    public static final String MOBILE_ITEM_LIVE_TV = "live_tv";
    public static final String LINK_TYPE_PRIMARY = "primary";
    public static final String LINK_TYPE_SECONDARY = "secondary";
    public static final String LINK_TYPE_EMPTY = "empty";

    private String title;
    /**
     * Serializing an item works only if the Post held here is itself serializable.
     */
    protected Post mPost;

    /**
     * post and its meta must be non-null, because both are dereferenced at once.
     */
    protected BaseNavigationItem(Post post) {
        mPost = post;
        // Copied once, so later changes to the post's meta do not update the title.
        title = post.getMeta().getAmcnFieldPostTitle();
    }

    public String getTitle() {
        return title;
    }

    public Post getPost() {
        return mPost;
    }

    public abstract Class getFragmentClass();

    public String getLinkType() {
        // An empty string maps to "empty", while null and any other value are returned as they
        // are. For example, "" gives "empty", "primary" gives "primary", and null gives null.
        if ((mPost.getMeta().getAmcnFieldLinkType() != null) &&
                mPost.getMeta().getAmcnFieldLinkType().isEmpty()) {
            return LINK_TYPE_EMPTY;
        }
        return mPost.getMeta().getAmcnFieldLinkType();
    }
}
