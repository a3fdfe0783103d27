/*
 * Holds one pager page's data: a tab title, a subtitle, the layout key its rows use and a copy of
 * its post list taken at construction.
 */
package com.meltanix.mobile.ui.screens.show;

import com.dravetec.core.model.amcn.feeds.schema.Post;

import java.util.ArrayList;
import java.util.List;

class ShowMobilePage {
    private String title, subtitle, layoutKey;
    private List<Post> pages = new ArrayList<>();

    /**
     * The posts are copied into a new list, so a null list throws NullPointerException; getPosts
     * later returns that internal copy.
     */
    public ShowMobilePage(String title, String subtitle, String layoutKeys, List<Post> pages){
        this.title = title;
        this.subtitle = subtitle;
        this.layoutKey = layoutKeys;
        this.pages.addAll(pages);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLayoutKey() {
        return layoutKey;
    }

    public List<Post> getPosts() {
        return pages;
    }
}
